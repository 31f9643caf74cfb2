/*
 * Help screen without ads: it sets the plain activity_view layout itself and places a HelpFragment
 * on first creation. It hides the help entry of the shared menu and opens the legal notice from
 * the layout's link.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.HelpFragment;

/**
 *  The help activity.
 */
public class HelpActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view);

        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, new HelpFragment())
            .a();
        }
       
        android.support.v7.a.a_2 actionBar = this.g();
        actionBar.a(true);
        actionBar.a(R.string.title_activity_help);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Super fills the shared menu first, so menu_help exists to be hidden; the result is then
        // forced to true so the menu always shows.
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_help).setVisible(false);
        return true;
    }

    // The legal notice link of the help layout calls this.
    public void openLegalNotice(View view) {
        this.startActivity(new Intent(this, LegalNoticeActivity.class));
    }
}
