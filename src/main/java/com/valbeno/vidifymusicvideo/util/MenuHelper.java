/*
 * Shared menu handling for activities: inflateMenu adds the main menu to the given menu, and
 * onMenuItemSelected opens HelpActivity for the help item or finishes the activity for the home
 * button.
 */
package com.valbeno.vidifymusicvideo.util;

import android.content.Intent;
import android.support.v7.a.d;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.activity.HelpActivity;

public class MenuHelper {

    public static boolean inflateMenu(d activity, Menu menu) {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    public static boolean onMenuItemSelected(d activity, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_help:
                activity.startActivity(new Intent(activity, HelpActivity.class));
                return true;
            case android.R.id.home:
                activity.finish();
                return true;
        }
        // Any other item returns false, so the calling activity can still handle it itself.
        return false;
    }
}
