/*
 * Lets the user pick or record a video and pick a music track, checks them, then passes both to
 * FfmpegService.merge and shows the service's progress, success, error and cancel events on
 * screen. Selections are kept in videoUri and musicUri, and setVideo and setMusic accept a
 * selection only when it resolves to an existing file. inProgress is saved with both URIs and
 * records that a merge was started. When that flag is restored, or is set when the bus
 * registration happens, the inputs are parked through setPending until a progress event shows the
 * merge is still running. The event handlers run only between the bus register and unregister
 * calls.
 */
package com.valbeno.vidifymusicvideo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.valbeno.vidifymusicvideo.R;
import com.valbeno.vidifymusicvideo.activity.SuccessActivity;
import com.valbeno.vidifymusicvideo.service.FfmpegService;
import com.valbeno.vidifymusicvideo.util.BusProvider;
import com.valbeno.vidifymusicvideo.util.FileUtils;
import com.valbeno.vidifymusicvideo.util.MediaUtils;

import java.io.File;

public class CreateFragment extends g {

    private View selectVideoButton;
    private View recordVideoButton;
    private View selectMusicButton;
    private View confirmButton;

    private ImageView abortButton;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Inputs of a merge that may still be running, held by setPending and restored by the next
     * progress event; null when nothing is parked.
     */
    private Uri pendingVideo;
    private Uri pendingMusic;

    /**
     * Validated selections; null means nothing was chosen or the chosen item had no existing file.
     */
    private Uri videoUri;
    private Uri musicUri;

    /**
     * True from the merge call until a finish, error or cancel event; saved under "progress" so a
     * recreated screen knows a merge was started.
     */
    private boolean inProgress = false;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are kept in fields because the
        // event handlers update them later.
        View result = inflater.inflate(R.layout.fragment_create, container, false);
        selectVideoButton = result.findViewById(R.id.create_video_select);
        recordVideoButton = result.findViewById(R.id.create_video_record);
        selectMusicButton = result.findViewById(R.id.create_music_select);
        confirmButton = result.findViewById(R.id.create_confirm);
        
        progressBar = (ProgressBar) result.findViewById(R.id.create_progress_bar);
        progressText = (TextView) result.findViewById(R.id.create_progress_text);
        
        abortButton = (ImageView) result.findViewById(R.id.create_abort);

        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });

        recordVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordVideo();
            }
        });

        selectMusicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickMusic();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEncoding();
            }
        });

        abortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is not reset here; onAbort does that when a CancelledEvent comes back
                // on the bus.
                FfmpegService.markCancelled();
            }
        });

        return result;
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        super.a(requestCode, resultCode, data);
        // Request codes match those passed by pickVideo (1), recordVideo (2) and pickMusic (3),
        // and picked and recorded videos take the same path. Cancelled results are ignored, so the
        // previous selection stays.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    setVideo(data.getData());
                    break;
                case 3:
                    setMusic(data.getData());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        if (savedInstanceState != null) {
            inProgress = savedInstanceState.getBoolean("progress", false);
            // A saved running merge is not trusted: its inputs are parked and the screen is shown
            // as finished until a progress event says otherwise.
            if (inProgress) {
                setPending((Uri) savedInstanceState.get("videoUri"), (Uri) savedInstanceState.get("musicUri"));
            } else {
                setVideo((Uri) savedInstanceState.get("videoUri"));
                setMusic((Uri) savedInstanceState.get("musicUri"));
            }
        } else {
            // With no saved state both selections start empty, which also clears the buttons'
            // selected look.
            setVideo(null);
            setMusic(null);
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        // Keys match the ones read back when a saved bundle is present: videoUri, musicUri and
        // progress.
        outState.putParcelable("videoUri", videoUri);
        outState.putParcelable("musicUri", musicUri);
        outState.putBoolean("progress", inProgress);
    }

    private void pickVideo() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        // Any exception from the launch, such as no app handling the pick action, ends in a toast
        // instead of a crash.
        try {
            a(i, 1);
        } catch (Exception e) {
            Toast.makeText(h(), R.string.message_no_video_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void recordVideo() {
        Intent i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        PackageManager pm = h().getPackageManager();
        // Unlike the pickers, this checks up front through the package manager whether some app
        // can handle the capture.
        if (i.resolveActivity(pm) != null) {
            a(i, 2);
        } else {
            Toast.makeText(h(), R.string.message_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void pickMusic() {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        try {
            a(i, 3);
        } catch (Exception e) {
            Toast.makeText(h(), R.string.message_no_music_app, Toast.LENGTH_SHORT).show();
        }
    }

    private void startEncoding() {
        // Checks run in the order video, music, storage; the first that fails shows a dismiss-only
        // dialog and returns, so one tap shows at most one dialog.
        if (videoUri == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(h());
            builder.setMessage(R.string.message_no_video)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        if (musicUri == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(h());
            builder.setMessage(R.string.message_no_music)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
        if (!FileUtils.isExternalStorageMounted()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(h());
            builder.setMessage(R.string.message_no_sd)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }

        // All checks passed, start encoding
        File output = FileUtils.createVideoFile(MediaUtils.getFileName(musicUri, h()));
        // Confirm keeps its selected look while every input is disabled. The progress text formats
        // 0.0 as "0.00%".
        confirmButton.setSelected(true);
        setButtonsEnabled(false);
        showProgress(0, String.format("%,.2f%%", 0.0));
        // Inputs parked for a merge that finished unseen must not replace this merge's inputs.
        pendingVideo = null;
        pendingMusic = null;
        // inProgress is set only after the call returns; results come back through the bus
        // handlers below.
        FfmpegService.merge(h().getApplicationContext(), videoUri, musicUri, output);
        inProgress = true;
    }

    /**
     * Keeps v and m for the next progress event and resets the screen as though the work had
     * finished. If no progress event follows, the finished message stays and the selection stays
     * empty, and the next startEncoding drops v and m.
     */
    private void setPending(Uri v, Uri m) {
        pendingVideo = v;
        pendingMusic = m;
        resetAfterFinish();
    }

    private void resetAfterFinish() {
        // Shared by setPending and onFinished: shows the finished text, clears both selections and
        // re-enables every input.
        showStatusMessage(R.string.message_finished);
        setVideo(null);
        setMusic(null);
        confirmButton.setSelected(false);
        setButtonsEnabled(true);
        inProgress = false;
    }

    private void setVideo(Uri uri) {
        // A URI is kept only if MediaUtils resolves it to a path whose file exists; otherwise a
        // toast is shown and the selection becomes null. A null argument skips the check and
        // clears the selection without a toast.
        if (uri != null) {
            String path = MediaUtils.getFilePath(uri, h());
            File file = null;
            if (path != null) {
                file = new File(path);
            }
            if (file == null || !file.exists()) {
                Toast.makeText(h(), R.string.message_video_not_found,
                        Toast.LENGTH_SHORT).show();
                uri = null;
            }
        }
        videoUri = uri;
        // Both video buttons show whether a video is chosen, since either one can supply it.
        selectVideoButton.setSelected(videoUri != null);
        recordVideoButton.setSelected(videoUri != null);
    }

    private void setMusic(Uri uri) {
        // Same validation as setVideo, but with the music message, and only the music button is
        // updated.
        if (uri != null) {
            String path = MediaUtils.getFilePath(uri, h());
            File file = null;
            if (path != null) {
                file = new File(path);
            }
            if (file == null || !file.exists()) {
                Toast.makeText(h(), R.string.message_music_not_found,
                        Toast.LENGTH_SHORT).show();
                uri = null;
            }
        }
        musicUri = uri;
        selectMusicButton.setSelected(musicUri != null);
    }

    private void showProgress(int percent, String progressMessage) {
        // percent is on a 0–100 scale, so 42 fills 42% of the bar.
        progressBar.setMax(100);
        progressBar.setProgress(percent);
        updateProgressView(true, progressMessage);
    }

    private void showStatusMessage(int message) {
        updateProgressView(false, a(message));
    }

    private void updateProgressView(boolean showProgress, String message) {
        // The abort button is shown exactly when the bar is, so cancel is offered only while
        // progress is visible; INVISIBLE keeps the layout space.
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        abortButton.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
        progressText.setText(message);
    }

    private void setButtonsEnabled(boolean enabled) {
        // Confirm is disabled too, so it cannot be tapped again while a merge runs.
        selectVideoButton.setEnabled(enabled);
        recordVideoButton.setEnabled(enabled);
        selectMusicButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    /**
     * Each event disables the inputs again and marks the merge as in progress, so a screen that
     * was reset by setPending goes back to the busy state. Pending inputs are restored once and
     * then cleared.
     */
    @Subscribe
    public void onProgress(FfmpegService.ProgressEvent event) {
        // The percent is cast to int for the bar, so 42.9 shows as 42; the text comes already
        // formatted from the event.
        showProgress((int) event.getPercent(), event.getPercentText());
        // Only pendingVideo is tested, and the music is restored together with it.
        if (pendingVideo != null) {
            setVideo(pendingVideo);
            pendingVideo = null;
            setMusic(pendingMusic);
            pendingMusic = null;
        }
        confirmButton.setSelected(true);
        setButtonsEnabled(false);
        inProgress = true;
    }

    @Subscribe
    public void onFinished(FfmpegService.SuccessEvent event) {
        resetAfterFinish();
        // SuccessActivity is started only when h() returns non-null.
        if (h() != null) {
            a(SuccessActivity.createIntent(h(), event.getUri(),
                    event.getMimeType()));
        }
    }

    @Subscribe
    public void onError(FfmpegService.ErrorEvent event) {
        // A service message is inserted into the formatted error string; without one the generic
        // error text is used. The selections are kept, so the user can retry.
        if (event.getMessage() != null) {
            updateProgressView(false, a(R.string.message_error_message,
                    event.getMessage()));
        } else {
            showStatusMessage(R.string.message_error);
        }
        confirmButton.setSelected(false);
        setButtonsEnabled(true);
        inProgress = false;
    }

    @Subscribe
    public void onAbort(FfmpegService.CancelledEvent event) {
        // Like an error, a cancel keeps both selections and only unlocks the inputs.
        showStatusMessage(R.string.create_not_started);
        confirmButton.setSelected(false);
        setButtonsEnabled(true);
        inProgress = false;
    }

    @Override
    public void q() {
        super.q();
        // A merge marked as running is parked before registering, so the screen looks finished
        // unless a progress event arrives afterwards.
        if (inProgress) {
            setPending(videoUri, musicUri);
        }
        BusProvider.getBus().register(this);
    }

    @Override
    public void r() {
        super.r();
        // After this call no events reach this instance. The registering method parks the inputs
        // first because events posted in between are missed.
        BusProvider.getBus().unregister(this);
    }
}
