package com.valbeno.vidifymusicvideo.activity;

import android.support.v7.a.d;
import android.view.Menu;
import android.view.MenuItem;

import com.valbeno.vidifymusicvideo.util.MenuHelper;

/**
 * Base class for all activities of the application. Provides standard menu actions.
 */
public abstract class BaseActivity extends d {
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All activities share one menu through MenuHelper. Anything it does not handle falls
        // through to super.
        return MenuHelper.inflateMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        return MenuHelper.onMenuItemSelected(this, item) 
                || super.onOptionsItemSelected(item);
    }
}
