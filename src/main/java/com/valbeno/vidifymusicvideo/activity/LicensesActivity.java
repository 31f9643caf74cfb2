/*
 * Licenses screen without ads: it sets the plain activity_view layout, places a LicensesFragment
 * in fragment_view on first creation only, and gives the action bar the licenses title; menus come
 * unchanged from BaseActivity.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.os.Bundle;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.LicensesFragment;

/**
 *  The licenses activity.
 */
public class LicensesActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_view);

        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, new LicensesFragment())
            .a();
        }
       
        android.support.v7.a.a_2 actionBar = this.g();
        actionBar.a(true);
        actionBar.a(R.string.title_activity_licenses);
    }
}
