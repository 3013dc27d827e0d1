/*
 * Starts the app the way a launcher does and renders the result to a PNG. TestHost.setUp registers
 * the media provider and grants permissions. Then the package's launch intent is resolved and
 * PagesGridActivity is built from it. Finally the decor view is drawn into a bitmap written to
 * target/screen.png.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dallero.jot.activities.PagesGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start command: opens the app as Android does, through its launcher intent, and saves what
 * the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Must run before the activity is built, since the grid queries media and needs the
        // permissions.
        TestHost.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallero.jot");
        Activity activity = Robolectric.buildActivity(PagesGridActivity.class, launch).setup().get();
        // Checks that the manifest's launcher entry really points at PagesGridActivity.
        assertEquals(PagesGridActivity.class.getName(), launch.getComponent().getClassName());

        View screen = activity.getWindow().getDecorView();
        // The decor view has its size only after setup() has laid it out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
