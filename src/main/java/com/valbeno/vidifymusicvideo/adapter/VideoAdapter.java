/*
 * Binds rows of the MediaStore video table to the gallery item layout. The constructor pairs
 * cursor columns with six views, and a binder fills each: a thumbnail loaded off the UI thread,
 * play and share buttons that pass the row's content URI and MIME type to MediaUtils, formatted
 * duration and size, and a delete button behind a confirmation dialog. Each ImageView's
 * AsyncDrawable placeholder weakly references its ThumbnailTask, which lets cancelPotentialWork
 * and showBitmap tell whether a recycled view still belongs to that task. videoProjection lists
 * every column the binder reads.
 */
package com.valbeno.vidifymusicvideo.adapter;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.util.FileUtils;
import com.valbeno.vidifymusicvideo.util.MediaUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends SimpleCursorAdapter {

    
    /**
     * Placeholder bitmap wrapped by every AsyncDrawable while a thumbnail loads; nothing here
     * assigns it, so the placeholder holds no bitmap.
     */
    Bitmap loadingBitmap = null;

    public VideoAdapter(Context context) {
        // The two arrays pair by position. _ID is mapped four times because the image, play,
        // delete and share views each need only the row id, from which the binder builds a
        // thumbnail request or a content URI. The cursor starts null, and
        // FLAG_REGISTER_CONTENT_OBSERVER has the adapter watch it for content changes.
        super(context, R.layout.adapter_gallery, null, 
                new String[] {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media._ID}, 
                new int[] { 
                    R.id.gallery_image, 
                    R.id.gallery_play, 
                    R.id.gallery_duration, 
                    R.id.gallery_size, 
                    R.id.gallery_delete, 
                    R.id.gallery_share}, 
                FLAG_REGISTER_CONTENT_OBSERVER);

        // Returning true tells SimpleCursorAdapter the view is bound; for any other view id the
        // result stays false and default binding applies.
        setViewBinder(new SimpleCursorAdapter.ViewBinder() { 
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                boolean result = false;
                switch (view.getId()) {
                case R.id.gallery_image: {
                    long id = cursor.getLong(column);
                    ImageView imageView = (ImageView) view;
                    // This is false only when the view's current task already loads this same id,
                    // so rebinding an unchanged row does not restart it. A recycled view still
                    // loading id 12 and now bound to id 40 has its old task cancelled and gets a
                    // new one.
                    if (cancelPotentialWork (id, imageView)) {
                        // Create and run the thumbnail task
                        ThumbnailTask task = new ThumbnailTask(imageView);
                        AsyncDrawable asyncDrawable =
                                new AsyncDrawable(mContext.getResources(), loadingBitmap, task);
                        // The drawable is set before execute so that later bindings of this view
                        // and the task's own showBitmap find this task through it.
                        imageView.setImageDrawable(asyncDrawable);
                        task.execute(id);
                    }
                  result = true;
                  break;
                }
                case R.id.gallery_play: {
                    long id = cursor.getLong(column);
                    // MIME_TYPE is looked up by name rather than mapped, so the cursor must
                    // contain it or getColumnIndex yields -1.
                    final String type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    final Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MediaUtils.playVideo(mContext, video, type);
                        }
                    });
                    result = true;
                    break;
                }
                case R.id.gallery_duration: {
                    long duration = cursor.getLong(column);
                    // This shows whole minutes, then the seconds left over. 125000 ms gives 2
                    // minutes and 125 - 120 = 5 seconds, shown as 2:05; minutes are not folded
                    // into hours, so 3725000 ms shows 62:05.
                    String text = String.format("%d:%02d", 
                            TimeUnit.MILLISECONDS.toMinutes(duration), 
                            TimeUnit.MILLISECONDS.toSeconds(duration) - 
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
                    ((TextView) view).setText(text);
                    result = true;
                    break;
                }
                case R.id.gallery_size: {
                    long size = cursor.getLong(column);
                    String text = FileUtils.formatFileSize(size);
                    ((TextView) view).setText(text);
                    result = true;
                    break;
                }
                case R.id.gallery_delete: {
                    long id = cursor.getLong(column);
                    final Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(R.string.message_confirm)
                                   .setCancelable(true)
                                   .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           // Deletes by the row's content URI with no selection,
                                           // so only this video is removed, and only after the
                                           // positive button is pressed.
                                           mContext.getContentResolver().delete(video, null, null);
                                       }
                                   })
                                   .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                                       public void onClick(DialogInterface dialog, int id) {
                                           dialog.cancel();
                                       }
                                   });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                    result = true;
                    break;
                }
                case R.id.gallery_share: {
                    long id = cursor.getLong(column);
                    final String type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    final Uri video = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MediaUtils.shareVideo(mContext, video, type);
                        }
                    });
                    result = true;
                    break;
                }
                }
                return result;
            }
        });
    }
    
    /**
     * This is an inner class so it can read the adapter's mContext. videoId stays 0 until
     * doInBackground runs, and cancelPotentialWork treats 0 as not yet started.
     */
    class ThumbnailTask extends AsyncTask<Long, Void, Bitmap> {
        private long videoId = 0;
        private final WeakReference<ImageView> imageViewReference;

        public ThumbnailTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        /**
         * Fetches the MINI_KIND thumbnail for the id; any exception leaves the result null, which
         * showBitmap ignores, so the placeholder stays.
         */
        protected Bitmap loadThumbnail(Long... params) {
            Bitmap bitmap = null;
            videoId = params[0];
            try {
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                // ignore
            }
            return bitmap;
        }       
       
        /**
         * A cancelled task's result is dropped. Otherwise the bitmap is set only if the view still
         * exists and its drawable still points to this task; a view rebound to another row holds a
         * different task, so a stale thumbnail is not shown there.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final ThumbnailTask task = getThumbnailTask(imageView);
                if (this == task && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            return loadThumbnail(params);
        }
        
        /**
         * onPostExecute runs on the UI thread, the only place this task touches the ImageView;
         * doInBackground only loads.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBitmap(bitmap);
        }
    }
    
    /**
     * Placeholder that ties an ImageView to the task loading its thumbnail. The weak reference
     * lets a finished or discarded task be collected, after which getTask returns null.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<ThumbnailTask>(task);
        }

        public ThumbnailTask getTask() {
            return taskReference.get();
        }
    }

    /**
     * Returns whether the caller should start a new task. No task on the view gives true. A task
     * whose videoId is 0 or differs from videoId is cancelled, with interruption allowed, and
     * gives true. A task already on the same id gives false.
     */
    public static boolean cancelPotentialWork(long videoId, ImageView imageView) {
        boolean status = true;
        final ThumbnailTask task = getThumbnailTask(imageView);

        if (task != null) {
            final long containingId = task.videoId;
            // If the video id is not yet set or it differs from the new one
            if (containingId == 0 || containingId != videoId) {
                // Cancel previous task
                task.cancel(true);
            } else {
                // The same work is already in progress
                status = false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return status;
    }

    /**
     * Returns null when the view is null or the task was collected. It is also null when the
     * drawable is not an AsyncDrawable, for example after showBitmap replaced it with the real
     * thumbnail, so a later bind of the same row loads again.
     */
    private static ThumbnailTask getThumbnailTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }
    
    public static String[] videoProjection() {
        return new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };
    }

    
}
