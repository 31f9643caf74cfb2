package com.valbeno.vidifymusicvideo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.concurrent.Callable;

/**
 * The media store as Android gives it to an app that targets an SDK below 29, as this one does:
 * an insert may name its file in _data. Robolectric's FakeMediaProvider keeps the rows but refuses
 * _data on an insert, so it is set by an update right after; and as Android's does, it tells the
 * cursors it gave when a row is deleted. Also the tests' small helpers.
 */
public class LegacyMediaStore extends ContentProvider {

    private final ContentProvider store =
            ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

    public static void install() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
    }

    // Runs the main looper until the condition holds, for work that other threads hand on to it.
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues rest = new ContentValues(values);
        rest.remove(MediaStore.MediaColumns.DATA);
        Uri row = store.insert(uri, rest);
        ContentValues data = new ContentValues();
        data.put(MediaStore.MediaColumns.DATA, values.getAsString(MediaStore.MediaColumns.DATA));
        store.update(row, data, null, null);
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = store.query(uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(RuntimeEnvironment.getApplication().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return store.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = store.delete(uri, selection, selectionArgs);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return store.getType(uri);
    }
}
