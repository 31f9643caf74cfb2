/*
 * Opens each screen other than the create screen directly under Robolectric, with the intents it
 * would get, over LegacyMediaStore rows written as the media scanner would write them. Helpers
 * click views and read the next started activity from the application's shadow, build option menus
 * to find visible items, and accept delete dialogs. After each step they idle the main looper so
 * posted work and cursor change notifications reach the views. Gallery checks poll with idleUntil,
 * since the grid's count changes only after the looper runs.
 */
package com.valbeno.vidifymusicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.valbeno.vidifymusicvideo.activity.CreateActivity;
import com.valbeno.vidifymusicvideo.activity.GalleryActivity;
import com.valbeno.vidifymusicvideo.activity.HelpActivity;
import com.valbeno.vidifymusicvideo.activity.LegalNoticeActivity;
import com.valbeno.vidifymusicvideo.activity.LicensesActivity;
import com.valbeno.vidifymusicvideo.activity.SuccessActivity;
import com.valbeno.vidifymusicvideo.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * The success screen, the gallery, help, the legal notice and the licences, on the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application context, used for the resolver, notifications and strings.
     */
    private Context context;

    /**
     * Storage is marked mounted and the provider installed before any screen is built.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LegacyMediaStore.install();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The notification with id 1 is posted first, to show that the screen cancels it when opened
     * without the notification extra.
     */
    @Test
    public void successScreenPlaysSharesRatesAndDeletesTheVideo() {
        Uri video = insert(new File(FileUtils.getAppDirectory(), "a.mp4"), 1000, 1000, 0);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(context).setSmallIcon(R.drawable.ic_notification).build());
        Activity activity = Robolectric.buildActivity(SuccessActivity.class,
                SuccessActivity.createIntent(context, video, "video/mp4")).setup().get();
        assertEquals(context.getString(R.string.title_activity_success), activity.getActionBar().getTitle());
        assertNull(shadowOf(notifications).getNotification(1));

        Intent play = started(activity, R.id.success_video);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video, play.getData());
        assertEquals("video/mp4", play.getType());
        assertShares(started(activity, R.id.success_share), video);
        // With default resolving, rate starts the market URI.
        assertEquals("market://details?id=com.valbeno.vidifymusicvideo", started(activity, R.id.success_rate).getDataString());

        // With activity checking on and no player installed, play shows its message; a browser
        // registered for http then makes rate fall back to the web address.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.success_video).performClick();
        assertEquals(context.getString(R.string.message_error_play), ShadowToast.getTextOfLatestToast());
        ComponentName browser = new ComponentName("browser.app", "browser.app.Browse");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("http://play.google.com/store/apps/details?id=com.valbeno.vidifymusicvideo",
                started(activity, R.id.success_rate).getDataString());

        // A confirmed delete removes the row and finishes the screen.
        confirmDelete(activity.findViewById(R.id.success_delete));
        assertEquals(0, count(video));
        assertTrue(activity.isFinishing());
    }

    /**
     * Same setup, but with the notification extra set the screen leaves notification 1 in place.
     */
    @Test
    public void successScreenFromTheNotificationKeepsIt() {
        Uri video = insert(new File(FileUtils.getAppDirectory(), "a.mp4"), 1000, 1000, 0);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(context).setSmallIcon(R.drawable.ic_notification).build());
        Intent intent = SuccessActivity.createIntent(context, video, "video/mp4").putExtra("notification", true);
        Robolectric.buildActivity(SuccessActivity.class, intent).setup();
        assertNotNull(shadowOf(notifications).getNotification(1));
    }

    /**
     * Three rows dated 100, 200 and 300; the third lies outside the app directory, so the gallery
     * shows two.
     */
    @Test
    public void galleryListsTheAppsVideosNewestFirstAndActsOnEach() throws Exception {
        File app = FileUtils.getAppDirectory();
        Uri older = insert(new File(app, "old.mp4"), 125000, 1536, 100);
        final Uri newer = insert(new File(app, "new.mp4"), 3725000, 0, 200);
        insert(new File(Environment.getExternalStorageDirectory(), "other.mp4"), 1000, 1000, 300);
        Activity activity = menu(createScreen(),
                R.id.menu_gallery, GalleryActivity.class);
        final GridView grid = (GridView) activity.findViewById(R.id.gallery_grid);
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 2;
            }
        });
        assertEquals(context.getString(R.string.title_activity_gallery), activity.getActionBar().getTitle());
        // Item ids are the rows' ids, the last URI segment, and the newer row by date added comes
        // first.
        assertEquals(newer.getLastPathSegment(), String.valueOf(grid.getItemIdAtPosition(0)));
        assertEquals(older.getLastPathSegment(), String.valueOf(grid.getItemIdAtPosition(1)));

        View row = grid.getAdapter().getView(1, null, grid);
        // 125000 ms is 125 s, shown as 2:05; 1536 bytes is 1.5 KB.
        assertEquals("2:05", ((TextView) row.findViewById(R.id.gallery_duration)).getText().toString());
        assertEquals("1.5 KB", ((TextView) row.findViewById(R.id.gallery_size)).getText().toString());
        // 3725000 ms is 3725 s, or 62 minutes and 5 seconds, so minutes run past 59 with no hour
        // field.
        assertEquals("62:05", ((TextView) grid.getAdapter().getView(0, null, grid)
                .findViewById(R.id.gallery_duration)).getText().toString());

        Intent play = started(row, R.id.gallery_play);
        assertEquals(older, play.getData());
        assertEquals("video/mp4", play.getType());
        assertShares(started(row, R.id.gallery_share), older);
        // Deleting the older row leaves the newer one; the grid drops to one after the provider's
        // change notification reaches its cursor.
        confirmDelete(row.findViewById(R.id.gallery_delete));
        assertEquals(0, count(older));
        assertEquals(1, count(newer));
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 1;
            }
        });
        // Deleting the last row empties the grid and shows its empty view.
        confirmDelete(grid.getAdapter().getView(0, null, grid).findViewById(R.id.gallery_delete));
        LegacyMediaStore.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getCount() == 0 && grid.getEmptyView().getVisibility() == View.VISIBLE;
            }
        });
    }

    /**
     * The help item is visible on the create and gallery screens but hidden on help itself, where
     * home finishes the screen.
     */
    @Test
    public void helpFromEveryScreenButItselfAndUpCloses() {
        Activity help = menu(createScreen(),
                R.id.menu_help, HelpActivity.class);
        assertEquals(context.getString(R.string.title_activity_help), help.getActionBar().getTitle());
        assertFalse(options(help).findItem(R.id.menu_help).isVisible());
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
        menu(Robolectric.buildActivity(GalleryActivity.class).setup().get(), R.id.menu_help, HelpActivity.class);
    }

    @Test
    public void legalNoticeOpensFromHelpAndShowsTheLicenses() throws Exception {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        Activity notice = Robolectric.buildActivity(LegalNoticeActivity.class,
                started(help, R.id.help_legal_notice)).setup().get();
        assertEquals(LegalNoticeActivity.class.getName(), notice.getIntent().getComponent().getClassName());
        Intent back = menu(notice, R.id.menu_help, HelpActivity.class).getIntent();
        // Help opened from the legal notice goes back with CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        TextView label = (TextView) notice.findViewById(R.id.legal_notice_licenses);
        // Exactly one underline span marks the licences text as a link.
        assertEquals(1, ((Spanned) label.getText()).getSpans(0, label.length(), UnderlineSpan.class).length);
        Activity licenses = Robolectric.buildActivity(LicensesActivity.class,
                started(notice, R.id.legal_notice_licenses)).setup().get();
        assertEquals(LicensesActivity.class.getName(), licenses.getIntent().getComponent().getClassName());
        // The licences fragment's first child is the web view that loads the bundled page.
        WebView page = (WebView) ((android.view.ViewGroup) licenses.findViewById(R.id.fragment_view)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/licenses.html", url);
        String html = new Scanner(licenses.getAssets().open("licenses.html")).useDelimiter("\\A").next();
        // The bundled page names the libraries used, FFmpeg among them.
        assertTrue(html.contains("Otto") && html.contains("FFmpeg"));
    }

    // Only created: a resumed create screen would stay on the bus through the later tests.
    private static Activity createScreen() {
        return Robolectric.buildActivity(CreateActivity.class).create().get();
    }

    // A row as the system's media scanner makes it.
    private Uri insert(File file, long duration, long size, long added) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        values.put(MediaStore.Video.Media.SIZE, size);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The values are cleared and the date added is set by a separate update.
        values.clear();
        values.put(MediaStore.Video.Media.DATE_ADDED, added);
        context.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    private int count(Uri uri) {
        // With no projection or selection, the count is 1 while the row exists and 0 after a
        // delete.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void confirmDelete(View button) {
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_confirm),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog's button posted.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static void assertShares(Intent chooser, Uri video) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps ACTION_SEND, with the video URI as the stream and video/mp4 as the
        // type.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(video, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/mp4", send.getType());
    }

    // Clicks the view with that id and returns what it started.
    private static Intent started(Object parent, int id) {
        // The parent may be an activity or a view, since each gallery row is a view.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        view.performClick();
        // Activities started from any view are read from the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Menu options(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // The menu is filled by the activity's own onCreateOptionsMenu, so item visibility is what
        // that method sets.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    // Selects a menu item and opens the activity that it starts, which must be of that class.
    private static Activity menu(Activity activity, int item, Class<? extends Activity> opened) {
        // The item must be visible in the activity's menu before it is selected.
        assertTrue(options(activity).findItem(item).isVisible());
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        // The opened screen is built through setup, so it is created, started and resumed.
        return Robolectric.buildActivity(opened, intent).setup().get();
    }
}
