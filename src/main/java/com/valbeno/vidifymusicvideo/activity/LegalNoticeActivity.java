/*
 * Legal notice screen without ads: it sets the activity_view layout, places a LegalNoticeFragment
 * on first creation, keeps the full shared menu, and sends the help item back to HelpActivity.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.LegalNoticeFragment;

/**
 *  The legal notice activity.
 */
public class LegalNoticeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view);

        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, new LegalNoticeFragment())
            .a();
        }
       
        android.support.v7.a.a_2 actionBar = this.g();
        actionBar.a(true);
        actionBar.a(R.string.title_activity_legal_notice);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Super's result is discarded and true returned, so the menu shows whatever MenuHelper
        // returns.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
        case R.id.menu_help:
            Intent intent = new Intent(this, HelpActivity.class);
            // With CLEAR_TOP, if a HelpActivity is already in the task, such as the one whose link
            // opened this screen, the activities above it, this one included, are cleared instead
            // of a new help screen stacking on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
            result = true;
            break;
        }
        if(!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
