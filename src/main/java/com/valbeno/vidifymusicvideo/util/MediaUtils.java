/*
 * Resolves a media URI to a file path, and from that path to the file's name without extension. It
 * also starts the activities that play or share a video. getFileName builds on getFilePath, and
 * shareVideo wraps the intent from createShareIntent in a system chooser.
 */
package com.valbeno.vidifymusicvideo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.valbeno.vidifymusicvideo.R;

import java.io.File;

public class MediaUtils {

    /**
     * The file path of a file URI, or of a content URI through its _data column; null when the
     * content URI gives none.
     */
    public static String getFilePath(Uri uri, Context context) {
        // A file URI already carries its path, so no content resolver query is made for it.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the _data column is requested, so it sits at index 0, and only the first row is
        // read.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    // the file's name without its extension, e.g. "song" for .../song.mp3
    public static String getFileName(Uri uri, Context context) {
        String path = getFilePath(uri, context);
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Requiring dot > 0 keeps a name that only starts with a dot whole: ".mp3" stays ".mp3",
        // while "a.b.mp4" gives "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static Intent createShareIntent(Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mime);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    public static void playVideo(Context context, Uri uri, String mime) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.message_error_play, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareVideo(Context context, Uri uri, String mime) {
        context.startActivity(Intent.createChooser(createShareIntent(uri, mime),
                context.getString(R.string.action_share)));
    }
}
