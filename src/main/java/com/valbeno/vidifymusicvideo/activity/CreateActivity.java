/*
 * Entry screen that shows a CreateFragment under the shared ad layout, adds its own create menu on
 * top of the common one, and opens the gallery from that menu.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.CreateFragment;

/**
 *  The create activity.
 */
public class CreateActivity extends AdActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come first: this class sets no layout itself and relies on the one AdActivity
        // sets.
        super.onCreate(savedInstanceState);
        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, new CreateFragment())
            .a();
        }

        this.g().a(R.string.title_activity_create);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.create, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch(item.getItemId()) {
        case R.id.menu_gallery:
            this.startActivity(new Intent(getApplicationContext(), GalleryActivity.class));
            result = true;
            break;
        }
        // Every item other than menu_gallery falls through to BaseActivity and its MenuHelper.
        if(!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
}
