/*
 * Opens the app through the launch intent that the package manager resolves from the manifest, and
 * checks that it names CreateActivity. It then builds and sets up that activity under Robolectric
 * and checks the action bar title, four buttons and two options menu items. Finally it draws the
 * whole window into a PNG file, so the screen can be looked at after the run.
 */
package com.valbeno.vidifymusicvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.valbeno.vidifymusicvideo.activity.CreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the activity that the manifest names as launcher opens
 * with the create screen, which is drawn into target/create-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensTheCreateScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This gives null when the manifest declares no launcher activity, and the next line would
        // then throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(CreateActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the window is attached
        // and laid out before the views are checked or drawn.
        ActivityController<CreateActivity> controller = Robolectric.buildActivity(CreateActivity.class, launch).setup();
        Activity activity = controller.get();

        assertEquals(context.getString(R.string.title_activity_create), activity.getActionBar().getTitle());
        for (int id : new int[] { R.id.create_video_select, R.id.create_video_record,
                R.id.create_music_select, R.id.create_confirm }) {
            Button button = (Button) activity.findViewById(id);
            // isShown is true only when the button and every ancestor are visible and the view is
            // attached to a window, which the visible step of setup provides.
            assertTrue(button.isShown() && button.isEnabled() && button.getText().length() > 0);
        }
        Menu menu = new RoboMenu(activity);
        // The options menu is filled directly into Robolectric's in-memory RoboMenu, with no
        // action bar involved.
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.menu_gallery));
        assertTrue(menu.findItem(R.id.menu_help).isVisible());

        View screen = activity.getWindow().getDecorView();
        // The sizes come from the layout done during setup, and createBitmap throws
        // IllegalArgumentException if either is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels rather than recording calls.
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist
        // or a FileNotFoundException is thrown.
        FileOutputStream out = new FileOutputStream("target/create-screen.png");
        // PNG is lossless, so the quality of 100 has no effect.
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Paused, the screen leaves the bus, which outlives this test.
        controller.pause();
    }
}
