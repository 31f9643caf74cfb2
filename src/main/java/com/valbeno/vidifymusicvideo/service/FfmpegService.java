/*
 * Merges one video file and one audio file per intent into an output file, and reports the run
 * both as a notification and as events on the shared bus. merge or startMerge packs the three
 * paths into an intent; a(Intent) unpacks them into runMerge, whose callback turns each output
 * line into progress and, on the exit code, goes on to onMergeSuccess or showError. The static
 * cancelled flag is shared state: markCancelled sets it, updateProgress checks it to stop the run
 * and clean up, showError reads it to stay silent, and runMerge clears it at the start of each
 * run. Events go through handler, which is created in onCreate, so the bus receives them on the
 * main thread.
 */
package com.valbeno.vidifymusicvideo.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.aj;
import android.support.v4.app.u;
import android.util.Log;

import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.activity.CreateActivity;
import com.valbeno.vidifymusicvideo.activity.SuccessActivity;
import com.valbeno.vidifymusicvideo.util.BusProvider;
import com.valbeno.vidifymusicvideo.util.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegService extends com.a.a.a.a_2 {

    private static final String ACTION_MERGE = "com.valbeno.vidifymusicvideo..service.action.MERGE";

    private static final String EXTRA_INPUT_VIDEO = "com.valbeno.vidifymusicvideo..service.extra.INPUT_VIDEO";
    private static final String EXTRA_INPUT_AUDIO = "com.valbeno.vidifymusicvideo..service.extra.INPUT_AUDIO";
    private static final String EXTRA_OUTPUT = "com.valbeno.vidifymusicvideo.service.extra.OUTPUT";

    /**
     * One id is shared by the progress, success and error notifications, so each replaces the one
     * before, and cancelNotification or cleanupCancelled remove whichever is showing.
     */
    private static final int NOTIFICATION_ID = 1;

    // Event posted to report the merge progress on the UI thread.
    public static class ProgressEvent {
        private double currentTime;
        private double totalDuration;
        private double percent;

        public ProgressEvent(double currentTime, double totalDuration) {
            this.currentTime = currentTime;
            this.totalDuration = totalDuration;
            // For example, a currentTime of 30 and a totalDuration of 120 give 25.0.
            percent = currentTime / totalDuration * 100;
        }

        public double getPercent() {
            return percent;
        }

        public String getPercentText() {
            // The value is rounded to two decimals and followed by a percent sign, so 25.0 becomes
            // "25.00%".
            return String.format("%,.2f%%", percent);
        }
    }

    // Event posted if the merge was cancelled.
    public static class CancelledEvent {}

    // Event posted if an error occurred while merging. It carries the last ffmpeg output line
    // or the exception message.
    public static class ErrorEvent {
        private String message;

        public ErrorEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    // Event posted if the merge was successful. It carries the file system path, the content
    // resolver uri for the media and the mime type of the final merged file.
    public static class SuccessEvent {
        private String filePath; // actual file path of the video file
        private Uri uri; // video file uri
        private String mimeType;

        public SuccessEvent(String filePath, Uri uri, String mimeType) {
            this.filePath = filePath;
            this.uri = uri;
            this.mimeType = mimeType;
        }

        public Uri getUri() {
            return uri;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    private Handler handler;
    private u.d notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Static so that markCancelled, which needs no instance, reaches the running merge; it is
     * reset to false each time runMerge starts, so a cancel made before then is dropped.
     */
    private static boolean cancelled;

    public FfmpegService() {
        super("FfmpegService");
    }

    // mark the process as cancelled
    public static void markCancelled() {
        cancelled = true;
    }

    // update the progress on both a notification and on an event in the UI thread
    private void updateProgress(double currentTime, double totalDuration, String filePath, a.a.a.b ffmpeg) {
        // Cancellation is only acted on here, when the next progress line arrives, and not at the
        // moment markCancelled is called.
        if (cancelled) {
            ffmpeg.a();
            cleanupCancelled(filePath);
        } else {
            final ProgressEvent event = new ProgressEvent(currentTime, totalDuration);
            handler.post(new BusPost(event));
            // The cast to int truncates the percent, so 25.9 is shown as 25.
            notificationBuilder.b(getString(R.string.notification_progress))
                    .a(100, (int) event.getPercent(), false)
                    .a(false);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.a());
        }
    }

    // cancel the progress bar notification
    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Wraps one event so handler can post it to the bus later on its own thread, instead of on the
     * thread that produced it.
     */
    private static class BusPost implements Runnable {

        Object event;

        public BusPost(Object event) {
            this.event = event;
        }

        @Override
        public void run() {
            BusProvider.getBus().post(event);
        }
    }

    // start the intent service with that static method
    public static void merge(Context context, Uri videoUri, Uri audioUri, File output) {
        // The URIs are turned into file paths here because the intent and the merge itself carry
        // plain path strings.
        String videoPath = MediaUtils.getFilePath(videoUri, context);
        String audioPath = MediaUtils.getFilePath(audioUri, context);
        startMerge(context, videoPath, audioPath, output.getAbsolutePath());
    }

    public static void startMerge(Context context, String videoPath, String audioPath, String outputPath) {
        Intent intent = new Intent(context, FfmpegService.class);
        intent.setAction(ACTION_MERGE);
        intent.putExtra(EXTRA_INPUT_VIDEO, videoPath);
        intent.putExtra(EXTRA_INPUT_AUDIO, audioPath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        com.a.a.a.a_2.a(context, intent);
    }

    private void onMergeSuccess(String filePath) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        metadata.setDataSource(filePath);

        String mimeType = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        // put the video into the media store
        ContentValues values = new ContentValues(6);
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.SIZE, new File(filePath).length());
        values.put(MediaStore.Video.Media.DURATION,
                metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The height and width columns of the media store exist only from Jelly Bean on, so on
        // older versions they are left out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put(MediaStore.Video.Media.HEIGHT,
                    metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            values.put(MediaStore.Video.Media.WIDTH,
                    metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        }
        try {
            metadata.release();
        } catch (IOException e) {
            // every value is already read
        }
        // The uri returned by this insert is reused by the SuccessEvent, the share intent and the
        // SuccessActivity intent.
        Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        handler.post(new BusPost(new SuccessEvent(filePath, uri, mimeType)));

        notificationBuilder.b(getString(R.string.message_success))
                .a(0, 0, false)
                .a(true);

        Intent shareIntent = MediaUtils.createShareIntent(uri, mimeType);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(
                this, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.a(R.drawable.ic_action_share,
                        getString(R.string.action_share), sharePendingIntent);

        Intent actionIntent = SuccessActivity.createIntent(this, uri, mimeType);
        // The extra marks that SuccessActivity was opened from the notification and not from
        // within the app.
        actionIntent.putExtra("notification", true);
        aj stackBuilder = aj.a(this);
        stackBuilder.a(SuccessActivity.class);
        stackBuilder.a(actionIntent);
        PendingIntent actionPendingIntent = stackBuilder.a(0, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.a(actionPendingIntent);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.a());
    }

    private void runMerge(String videoPath, String audioPath, String outputPath) {
        // While the merge is running, tapping the notification opens CreateActivity;
        // onMergeSuccess later replaces this with a SuccessActivity intent.
        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, CreateActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The builder is created anew for each run, before cancelled is reset, and every later
        // notify call goes through this same instance.
        notificationBuilder = new u.d(this);
        notificationBuilder.a(getString(R.string.notification_title))
                .a(R.drawable.ic_notification)
                .a(notificationIntent);

        cancelled = false;

        File cacheDir = getCacheDir();
        File filesDir = new File(getApplicationInfo().dataDir);

        final a.a.a.a_2 inVideo = new a.a.a.a_2(videoPath);
        final a.a.a.a_2 inAudio = new a.a.a.a_2(audioPath);
        final a.a.a.a_2 out = new a.a.a.a_2(outputPath);

        try {
            final a.a.a.b ffmpeg = new a.a.a.b(cacheDir, filesDir);

            a.a.a.c.a_2 callback = new a.a.a.c.a_2() {

                // A line with "Duration: 00:03:25.50," yields 0 * 3600 + 3 * 60 + 25.50 = 205.5
                // seconds.
                Pattern durationPattern = Pattern.compile(".*Duration: (\\d{2}?):(\\d{2}?):(\\d{2}.\\d{2}?),.*");
                Pattern progressPattern = Pattern.compile("frame=.*? time=(\\d{2}?):(\\d{2}?):(\\d{2}.\\d{2}?) .*");
                // Starting at the largest double means the first Duration line always replaces it;
                // later lines can only lower it, so lines of 200 and 180 seconds leave 180.
                double totalDuration = Double.MAX_VALUE;
                String lastLine;

                @Override
                public void a(String line) {
                    Matcher durationMatcher = durationPattern.matcher(line);
                    if (durationMatcher.matches()) {
                        double inputDuration = Integer.parseInt(durationMatcher.group(1)) * 3600
                                + Integer.parseInt(durationMatcher.group(2)) * 60
                                + Double.parseDouble(durationMatcher.group(3));
                        if (inputDuration < totalDuration) {
                            totalDuration = inputDuration;
                        }
                    }

                    Matcher progressMatcher = progressPattern.matcher(line);
                    if (progressMatcher.matches()) {
                        // A progress line with "time=00:01:30.00 " gives 90 seconds; with a total
                        // of 180 that is reported as 50 percent.
                        double currentTime = Integer.parseInt(progressMatcher.group(1)) * 3600
                                + Integer.parseInt(progressMatcher.group(2)) * 60
                                + Double.parseDouble(progressMatcher.group(3));
                        updateProgress(currentTime, totalDuration, out.i, ffmpeg);
                    }

                    // The last line is kept because it becomes the error message when the exit
                    // code is non-zero.
                    lastLine = line;
                    Log.d("ffmpeg.so", line);
                }

                @Override
                public void a(int exitCode) {
                    // Only an exit code of exactly zero counts as success; a non-zero code reports
                    // the last output line through showError.
                    if (exitCode != 0) {
                        System.err.println("non-zero exit: " + exitCode);
                        showError(lastLine);
                    } else {
                        onMergeSuccess(out.i);
                    }
                }
            };

            ffmpeg.a(inVideo, inAudio, out, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(ex.getMessage());
        }
    }

    private void showError(String message) {
        // After a cancel, errors are not reported, so the cancelled state and its removed
        // notification are not replaced by an error.
        if (!cancelled) {
            handler.post(new BusPost(new ErrorEvent(message)));
            notificationBuilder.b(getString(R.string.message_error))
                    .a(0, 0, false)
                    .a(true);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.a());
        }
    }

    private void cleanupCancelled(String filePath) {
        handler.post(new BusPost(new CancelledEvent()));
        File destFile = new File(filePath);
        // Deleting only when the file exists avoids acting on output that was never written.
        if (destFile.exists()) {
            destFile.delete();
        }
        notificationManager.cancel(NOTIFICATION_ID);
    }

    @Override
    protected void a(Intent intent) {
        // A null intent, or any action other than ACTION_MERGE, is ignored and starts no merge.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_MERGE.equals(action)) {
                final String videoPath = intent.getStringExtra(EXTRA_INPUT_VIDEO);
                final String audioPath = intent.getStringExtra(EXTRA_INPUT_AUDIO);
                final String outputPath = intent.getStringExtra(EXTRA_OUTPUT);
                runMerge(videoPath, audioPath, outputPath);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the Handler here binds it to the main thread, where onCreate runs, so every
        // BusPost reaches the bus on that thread.
        handler = new Handler();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
