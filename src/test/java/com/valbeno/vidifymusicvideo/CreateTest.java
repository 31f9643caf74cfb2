/*
 * Drives the create screen under Robolectric with ffmpeg and ffprobe run as real processes on the
 * host. Taps choose the inputs through activity results, confirm starts FfmpegService, and helpers
 * idle the main looper until the service's events reach the screen and notification 1. Each test
 * builds a fresh screen in setUp over the LegacyMediaStore provider and writes its media into
 * external storage. Feed turns the music into a FIFO that is fed a quarter at a time, so a test
 * can hold ffmpeg between progress lines while it rotates, pauses or aborts the screen.
 */
package com.valbeno.vidifymusicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valbeno.vidifymusicvideo.activity.CreateActivity;
import com.valbeno.vidifymusicvideo.activity.SuccessActivity;
import com.valbeno.vidifymusicvideo.service.FfmpegService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

/**
 * The create screen's jobs, from the user's taps through FfmpegService and Debian's ffmpeg back to
 * the screen and the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTest {

    /**
     * The external storage directory, where every test writes its inputs and under which the
     * output folder lies.
     */
    private File dir;
    private ActivityController<CreateActivity> controller;
    private Activity activity;

    /**
     * Storage is marked mounted and the provider registered before the screen is built, so the
     * screen's checks and queries see both from its first step.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = Environment.getExternalStorageDirectory();
        LegacyMediaStore.install();
        controller = Robolectric.buildActivity(CreateActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Taking the screen down to destroyed keeps it from staying active into the next test.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Request codes are 1 for picking a video, 2 for recording one and 3 for picking music; a
     * media store row, a missing file and an existing file each take a different path.
     */
    @Test
    public void choosesVideoFromMediaStoreOrCameraAndMusicFromFile() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file("clip.mp4").getPath());
        // The row's _data names an existing empty file, so the content URI resolves to a real
        // path.
        Uri row = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        Intent pick = choose(R.id.create_video_select, row, 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A chosen video marks both video buttons as selected, since either way the screen holds
        // one video.
        assertTrue(selected(R.id.create_video_select) && selected(R.id.create_video_record));

        // A file URI whose file does not exist is refused, and both video buttons are cleared.
        choose(R.id.create_video_select, Uri.fromFile(new File(dir, "gone.mp4")), 1);
        assertEquals(activity.getString(R.string.message_video_not_found), ShadowToast.getTextOfLatestToast());
        assertFalse(selected(R.id.create_video_select) || selected(R.id.create_video_record));

        // Registering an activity with a default-category VIDEO_CAPTURE filter is what lets the
        // record button start its request instead of showing a message.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Record");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        choose(R.id.create_video_record, Uri.fromFile(file("recorded.mp4")), 2);
        assertTrue(selected(R.id.create_video_record));

        choose(R.id.create_music_select, Uri.fromFile(new File(dir, "gone.mp3")), 3);
        assertEquals(activity.getString(R.string.message_music_not_found), ShadowToast.getTextOfLatestToast());
        choose(R.id.create_music_select, Uri.fromFile(file("song.mp3")), 3);
        assertTrue(selected(R.id.create_music_select));
    }

    @Test
    public void withoutAppsToChooseOrRecordShowsMessages() {
        // With activity checking on, starting an intent that no activity resolves fails, so each
        // button falls back to its message.
        shadowOf(activity.getApplication()).checkActivities(true);
        int[][] cases = {
                { R.id.create_video_select, R.string.message_no_video_app },
                { R.id.create_music_select, R.string.message_no_music_app },
                { R.id.create_video_record, R.string.message_not_available } };
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            assertEquals(activity.getString(c[1]), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * The dialog names the first thing missing, in the order video, music, then storage, and none
     * of these cases starts the service.
     */
    @Test
    public void confirmNeedsVideoMusicAndStorage() throws Exception {
        confirmShows(R.string.message_no_video);
        choose(R.id.create_video_select, Uri.fromFile(file("clip.mp4")), 1);
        confirmShows(R.string.message_no_music);
        choose(R.id.create_music_select, Uri.fromFile(file("song.mp3")), 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        confirmShows(R.string.message_no_sd);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void mergeWritesTheVideoWithTheMusicAndOpensSuccess() throws Exception {
        // A two-second clip at 10 fps and one second of music, so the music is the shorter input.
        choose(R.id.create_video_select, Uri.fromFile(media("clip.mp4",
                "testsrc=duration=2:size=160x120:rate=10", "-pix_fmt", "yuv420p")), 1);
        choose(R.id.create_music_select, Uri.fromFile(media("My Song.mp3", "sine=duration=1")), 3);
        Intent service = confirm();
        String output = service.getStringExtra("com.valbeno.vidifymusicvideo.service.extra.OUTPUT");
        assertEquals(new File(dir, "VidifyMusicVideo"), new File(output).getParentFile());
        // The space in "My Song" is dropped from the name that follows the prefix.
        assertTrue(new File(output).getName().startsWith("VidifyMusicVideo_MySong_"));
        // What the system's retriever would read from the file.
        ShadowMediaMetadataRetriever.addMetadata(output, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        // Robolectric only records a started service, so it is run here by hand.
        run(service);

        assertEquals(activity.getString(R.string.message_finished), progressText());
        // The shorter input, the music, is the whole: the 2 s video would stop near 50%.
        int progress = ((ProgressBar) activity.findViewById(R.id.create_progress_bar)).getProgress();
        assertTrue(progress >= 90 && progress <= 100);
        assertTrue(activity.findViewById(R.id.create_confirm).isEnabled());
        // The video's picture, cut short, and the music's whole second of sound.
        String probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration",
                "-of", "csv=p=0", output);
        // ffprobe prints one csv line per stream: the picture lasts 1.x seconds and the audio
        // exactly 1.0.
        assertTrue(probe, probe.matches("video,1\\.\\d+\\s+audio,1\\.0+\\s*"));

        // The success screen gets the MIME type from the metadata added above, and a media store
        // row for the output.
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("video/mp4", success.getStringExtra("mime"));
        Cursor cursor = activity.getContentResolver().query((Uri) success.getParcelableExtra("uri"),
                new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE }, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(output, cursor.getString(0));
        // The row's size matches the output file's byte length.
        assertEquals(new File(output).length(), cursor.getLong(1));
        cursor.close();

        Notification notification = notification();
        assertEquals(activity.getString(R.string.message_success), text(notification));
        assertEquals(activity.getString(R.string.action_share), notification.actions[0].title);
        // Tapping the notification opens a back stack: the create screen under a success screen
        // flagged as opened from the notification.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(CreateActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(SuccessActivity.class.getName(), stack[1].getComponent().getClassName());
        assertTrue(stack[1].getBooleanExtra("notification", false));
    }

    /**
     * A text file named .mp3 makes ffmpeg fail. The screen's text starts with the error message
     * for that path, the notification says error, and confirm is usable again but no longer
     * selected.
     */
    @Test
    public void ffmpegErrorShowsItsLastLine() throws Exception {
        choose(R.id.create_video_select, Uri.fromFile(media("clip.mp4",
                "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p")), 1);
        File notMusic = file("notes.mp3");
        Files.write(notMusic.toPath(), "not music".getBytes());
        choose(R.id.create_music_select, Uri.fromFile(notMusic), 3);
        run(confirm());

        String error = activity.getString(R.string.message_error_message, notMusic.getPath());
        assertTrue(progressText(), progressText().startsWith(error));
        assertEquals(activity.getString(R.string.message_error), text(notification()));
        assertTrue(activity.findViewById(R.id.create_confirm).isEnabled());
        assertFalse(activity.findViewById(R.id.create_confirm).isSelected());
    }

    /**
     * After the first progress line the screen is recreated, as on a rotation. The new screen must
     * show the same inputs, a running merge and a disabled confirm, and one more quarter of music
     * must give a later line. A cancel then removes the partial output and the notification.
     */
    @Test
    public void abortStopsFfmpegAtItsNextProgressLineAfterARotation() throws Exception {
        Feed feed = startFedMerge("clip");
        int progress = nextProgress(-1);
        controller.recreate();
        // recreate replaces the instance, so every later lookup must go through the new one.
        activity = controller.get();
        feed.feed(1);
        nextProgress(progress);
        assertTrue(selected(R.id.create_video_select) && selected(R.id.create_music_select));
        assertFalse(activity.findViewById(R.id.create_confirm).isEnabled());
        assertTrue(progressText().endsWith("%"));

        abort(feed);
        assertFalse(feed.output.exists());
        assertNull(notification());
        assertTrue(activity.findViewById(R.id.create_confirm).isEnabled());
        assertFalse(activity.findViewById(R.id.create_confirm).isSelected());
    }

    /**
     * A pause and resume in the middle of the merge, then a pause that lasts through its end.
     */
    @Test
    public void leavingTwiceDuringAMergeEndsWithTheScreenFree() throws Exception {
        Feed feed = startFedMerge("clip");
        int progress = nextProgress(-1);
        controller.pause().resume();
        feed.feed(1);
        nextProgress(progress);
        assertTrue(selected(R.id.create_video_select) && selected(R.id.create_music_select));
        assertFalse(activity.findViewById(R.id.create_confirm).isEnabled());

        controller.pause();
        // One quarter from startFedMerge and one above, plus these two, make all four, so ffmpeg
        // reads the whole music and the merge ends while the screen is paused.
        feed.feed(2);
        // Robolectric keeps the builder's own notification, so its text changes at once; the
        // share action shows only from the last build, after the success event is posted.
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.message_success).equals(text(notification()))
                        && notification().actions != null;
            }
        });
        // The success event reaches the bus while the screen is away.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Resuming shows the finished state delivered while the screen was away: confirm is
        // enabled and the video choice is cleared.
        controller.resume();
        assertEquals(activity.getString(R.string.message_finished), progressText());
        assertTrue(activity.findViewById(R.id.create_confirm).isEnabled());
        assertFalse(selected(R.id.create_video_select));

        // A new merge keeps its own inputs through its progress and a cancel, so trying again
        // merges the same files.
        FfmpegService.cancelNotification(activity);
        Feed next = startFedMerge("next");
        nextProgress(-1);
        abort(next);
        // The next confirm starts a service whose input video is still next.mp4.
        assertEquals(new File(dir, "next.mp4").getPath(),
                confirm().getStringExtra("com.valbeno.vidifymusicvideo..service.extra.INPUT_VIDEO"));
    }

    /**
     * 65.5 of 131 seconds gives 50%, and the text groups thousands and keeps two decimals in the
     * default locale; 3 seconds over an unbounded duration comes to 0.
     */
    @Test
    public void progressIsTheTimeOverTheShorterDuration() {
        FfmpegService.ProgressEvent event = new FfmpegService.ProgressEvent(65.5, 131);
        assertEquals(50.0, event.getPercent(), 1e-9);
        assertEquals(String.format("%,.2f%%", 50.0), event.getPercentText());
        assertEquals(0.0, new FfmpegService.ProgressEvent(3, Double.MAX_VALUE).getPercent(), 1e-9);
    }

    /**
     * Music that ffmpeg reads from a FIFO, a quarter at each feed, so the test decides when ffmpeg
     * goes on and prints its next progress line.
     */
    private static class Feed extends Thread {
        /**
         * The semaphore starts with no permits, so the writer blocks until feed releases one
         * permit per quarter.
         */
        private final Semaphore parts = new Semaphore(0);
        private final File fifo;
        private final byte[] data;
        /**
         * Set by startFedMerge to the service's output path, so a test can check it after a
         * cancel.
         */
        private File output;

        Feed(File music) throws Exception {
            // As a daemon, a writer left blocked on the FIFO or the semaphore does not keep the
            // JVM running.
            setDaemon(true);
            fifo = music;
            // The bytes are read before the file is removed and the FIFO takes its path, so the
            // music path ffmpeg opens leads to the FIFO.
            data = Files.readAllBytes(music.toPath());
            music.delete();
            assertEquals(0, new ProcessBuilder("mkfifo", music.getPath()).start().waitFor());
        }

        @Override
        public void run() {
            try {
                // Opening a FIFO for writing blocks until a reader, here ffmpeg, opens the other
                // end.
                OutputStream out = new FileOutputStream(fifo);
                for (int i = 0; i < 4; i++) {
                    parts.acquire();
                    // Each slice runs from i*n/4 to (i+1)*n/4, so with n = 10 the four writes are
                    // 2, 3, 2 and 3 bytes, covering every byte once.
                    out.write(data, i * data.length / 4, (i + 1) * data.length / 4 - i * data.length / 4);
                    out.flush();
                }
                // Closing after the fourth quarter gives ffmpeg the end of the music.
                out.close();
            } catch (Exception e) {
                // ffmpeg was stopped
            }
        }

        // Waits past ffmpeg's half second between two progress lines first.
        void feed(int count) throws InterruptedException {
            Thread.sleep(600);
            parts.release(count);
        }
    }

    private Feed startFedMerge(String name) throws Exception {
        // A one-minute clip at 1 fps and 64x48, and a minute of sine at 8000 Hz, keep the inputs
        // small.
        choose(R.id.create_video_select, Uri.fromFile(media(name + ".mp4",
                "testsrc=duration=60:size=64x48:rate=1", "-pix_fmt", "yuv420p")), 1);
        Feed feed = new Feed(media(name + ".wav", "sine=duration=60:sample_rate=8000"));
        choose(R.id.create_music_select, Uri.fromFile(feed.fifo), 3);
        Intent service = confirm();
        feed.output = new File(service.getStringExtra("com.valbeno.vidifymusicvideo.service.extra.OUTPUT"));
        // The service starts before the writer, whose open of the FIFO waits for ffmpeg.
        Robolectric.buildService(FfmpegService.class, service).create().startCommand(0, 1);
        feed.start();
        // The first quarter lets ffmpeg begin reading the music.
        feed.feed(1);
        return feed;
    }

    // Taps cancel and lets ffmpeg print the progress line at which the service stops it.
    private void abort(Feed feed) throws Exception {
        activity.findViewById(R.id.create_abort).performClick();
        feed.feed(1);
        // Waits until the screen is back in its not-started state.
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progressText().equals(activity.getString(R.string.create_not_started));
            }
        });
    }

    // Waits for a progress line beyond the last one, then lets its event reach the screen.
    private int nextProgress(final int last) throws Exception {
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A last value of -1 accepts any first line, including 0%.
                return notification() != null
                        && notification().extras.getInt(Notification.EXTRA_PROGRESS) > last;
            }
        });
        // The check reads the notification; idling once more lets the same event reach the screen.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return notification().extras.getInt(Notification.EXTRA_PROGRESS);
    }

    // Runs the started service, as Android would, until the screen shows the merge is over.
    private void run(Intent service) throws Exception {
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(FfmpegService.class, service).create().startCommand(0, 1);
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress text ends in % only while merging, so this waits for a finished or
                // an error message.
                return !progressText().endsWith("%");
            }
        });
    }

    private Intent confirm() {
        activity.findViewById(R.id.create_confirm).performClick();
        // Percent text right after the tap shows that the merge began.
        assertTrue(progressText().endsWith("%"));
        // Robolectric records the started service's intent rather than running it.
        return shadowOf(activity.getApplication()).getNextStartedService();
    }

    private void confirmShows(int message) {
        activity.findViewById(R.id.create_confirm).performClick();
        assertEquals(activity.getString(message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private Intent choose(int button, Uri result, int requestCode) {
        activity.findViewById(button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // RESULT_OK with the URI as data, as the picking app would return it.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(result));
        return request.intent;
    }

    private boolean selected(int id) {
        return activity.findViewById(id).isSelected();
    }

    private String progressText() {
        return ((TextView) activity.findViewById(R.id.create_progress_text)).getText().toString();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) activity.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notifications under id 1.
        return shadowOf(manager).getNotification(1);
    }

    private static String text(Notification notification) {
        // A missing text comes back as the string "null".
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private File file(String name) throws Exception {
        File file = new File(dir, name);
        // An empty file is enough wherever only its existence matters.
        file.createNewFile();
        return file;
    }

    // ffmpeg makes a small media file from one of its lavfi sources.
    private File media(String name, String source, String... options) throws Exception {
        File file = new File(dir, name);
        // -nostdin keeps ffmpeg off the test's input, -y overwrites a file from an earlier run,
        // and the error log level limits output to failures; the options follow the input so they
        // apply to the output.
        List<String> command = new ArrayList<String>(Arrays.asList(
                "ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i", source));
        command.addAll(Arrays.asList(options));
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        return file;
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout and reading to the end drains both, so the process cannot
        // stall on a full pipe; the text also serves as the failure message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }
}
