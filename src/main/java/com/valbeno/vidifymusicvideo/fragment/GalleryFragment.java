/*
 * Shows the videos stored under the app's directory in a grid, newest first. The view method
 * builds the grid with a VideoAdapter and an empty view. The Bundle method starts query id 0 with
 * this class as callbacks, and the query object is built over the media store's external videos.
 * Each delivered cursor is handed to the adapter, and a reset hands it null.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.a.i;
import android.support.v4.app.g;
import android.support.v4.app.n;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.adapter.VideoAdapter;
import com.valbeno.vidifymusicvideo.util.FileUtils;

public class GalleryFragment extends g implements n.a_2<Cursor> {

    private VideoAdapter adapter;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_gallery, container, false);
        GridView grid = (GridView) result.findViewById(R.id.gallery_grid);
        adapter = new VideoAdapter(h());
        grid.setAdapter(adapter);
        // The grid shows this view whenever the adapter has no rows.
        grid.setEmptyView(result.findViewById(android.R.id.empty));
        return result;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        o().a(0, null, this);
    }

    @Override
    public i<Cursor> a(int id, Bundle args) {
        // Appending % makes the like clause match every _data path that starts with the app
        // directory; rows are ordered by date_added, newest first.
        String[] queryArgs = new String[] { FileUtils.getAppDirectory() + "%" };
        return new android.support.v4.a.f(h().getApplicationContext(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoAdapter.videoProjection(),
                "_data like?", queryArgs, "date_added desc");
    }

    @Override
    public void a(i<Cursor> loader) {
        adapter.b(null);
    }

    @Override
    public void a(i<Cursor> loader, Cursor cursor) {
        adapter.b(cursor);
    }
}
