/*
 * Shows the merged video's thumbnail and offers play, share, delete and rate actions. newInstance
 * stores the URI and MIME type in an argument bundle, and the method taking a Bundle reads them
 * into videoUri and mime, which the click handlers use. The view setup parses the video id from
 * videoUri, so videoUri must be set by then. ThumbnailTask decodes the thumbnail in the background
 * and sets it only if the image view still exists.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.util.MediaUtils;

import java.lang.ref.WeakReference;

public class SuccessFragment extends g {

    private Uri videoUri;

    private String mime;

    public static SuccessFragment newInstance(Uri uri, String mimeType) {
        SuccessFragment f = new SuccessFragment();
        Bundle args = new Bundle();
        // The keys "uri" and "mime" must match the ones read back from the arguments.
        args.putParcelable("uri", uri);
        args.putString("mime", mimeType);
        f.g(args);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_success, container, false);

        v.findViewById(R.id.success_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer is chosen by both URI and MIME type; when no app matches, a toast is
                // shown instead of a crash.
                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(videoUri, mime);
                try {
                    SuccessFragment.this.a(videoIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SuccessFragment.this.h(), R.string.message_error_play, Toast.LENGTH_SHORT).show();
                }
            }
        });
        v.findViewById(R.id.success_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.shareVideo(SuccessFragment.this.h(), videoUri, mime);
            }
        });
        v.findViewById(R.id.success_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs confirmation. Yes removes the row through the content resolver,
                // then calls finish on what h() returns; cancel only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(SuccessFragment.this.h());
                builder.setMessage(R.string.message_confirm)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SuccessFragment.this.h().getContentResolver().delete(videoUri, null, null);
                                        SuccessFragment.this.h().finish();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        v.findViewById(R.id.success_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = SuccessFragment.this.h().getPackageName();
                try {
                    // The store app scheme is tried first, and if no app handles it, the same
                    // package id is opened as a web page.
                    SuccessFragment.this.a(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    SuccessFragment.this.a(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });

        // parseId reads the trailing numeric path segment, so a URI ending in /42 gives 42, which
        // is the id the thumbnail lookup needs.
        long videoId = ContentUris.parseId(videoUri);
        new ThumbnailTask((ImageView) v.findViewById(
                R.id.success_image)).execute(videoId);

        return v;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Without arguments, videoUri and mime stay null.
        Bundle args = g();
        if (args != null) {
            videoUri = args.getParcelable("uri");
            mime = args.getString("mime");
        }
    }

    /**
     * A non-static inner class, so decodeThumbnail can reach h() of the enclosing fragment.
     */
    class ThumbnailTask extends AsyncTask<Long, Void, Bitmap> {

        /**
         * Held weakly so that a running task does not keep the view alive after the screen is
         * gone.
         */
        private final WeakReference<ImageView> thumbnailView;

        public ThumbnailTask(ImageView view) {
            this.thumbnailView = new WeakReference<ImageView>(view);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // Runs off the main thread, while onPostExecute runs on it, so decoding never touches
            // the view.
            return decodeThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showThumbnail(result);
        }

        protected Bitmap decodeThumbnail(Long... params) {
            Bitmap result = null;
            try {
                long videoId = params[0];
                // MINI_KIND asks for the small thumbnail. Any exception leaves the result null,
                // and then no thumbnail is shown.
                result = MediaStore.Video.Thumbnails.getThumbnail(
                        h().getContentResolver(), videoId,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                // no thumbnail is shown if it cannot be loaded
            }
            return result;
        }

        protected void showThumbnail(Bitmap bitmap) {
            // Nothing is drawn when decoding gave null or the view has already been collected.
            if (thumbnailView != null && bitmap != null) {
                ImageView v = thumbnailView.get();
                if (v != null) {
                    v.setImageBitmap(bitmap);
                }

            }
        }
    }
}
