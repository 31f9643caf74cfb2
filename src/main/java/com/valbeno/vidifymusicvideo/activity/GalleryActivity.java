/*
 * Gallery screen that places a GalleryFragment under the shared ad layout on first creation only,
 * then sets up the action bar with the gallery title.
 */
package com.valbeno.vidifymusicvideo.activity;

import android.os.Bundle;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.fragment.GalleryFragment;

/**
 *  The gallery activity.
 */
public class GalleryActivity extends AdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped on recreation, when savedInstanceState is non-null.
        if(savedInstanceState == null){
            f().a()
            .a(R.id.fragment_view, new GalleryFragment())
            .a();
        }
       
        android.support.v7.a.a_2 actionBar = this.g();
        actionBar.a(true);
        actionBar.a(R.string.title_activity_gallery);
    }
    
}
