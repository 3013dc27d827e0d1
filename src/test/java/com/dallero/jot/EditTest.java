/*
 * Robolectric tests of the edit screen. The first test opens a written page and draws a stroke,
 * undoes it, picks a new colour and draws a second stroke. It then saves through the done menu and
 * checks the saved file's size, its pixels, the finishing activity and the media store's change
 * date. The second test opens an edit for an image row that no page was written for, and expects
 * the activity to finish.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.dallero.jot.activities.EditActivity;
import com.dallero.jot.fragments.EditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Drags a finger across the view at the given share of its height.
     */
    private static void stroke(View view, float y) {
        // The height share becomes pixels: 0.25 of a 400 px tall view is 100.
        y *= view.getHeight();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The x values step through 0.1, 0.5 and 0.9 of the width for down, move and up: 30,
            // 150 and 270 on a 300 px view.
            float x = view.getWidth() * (0.1f + 0.4f * i);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x, y, 0));
        }
    }

    @Test
    public void drawsUndoesChangesColourAndSaves() throws Exception {
        TestHost.setUp();
        File file = TestHost.writePage("p.png", 300, 400, Color.WHITE, 100);

        Uri page = PagePagerTest.pageUri("p.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(EditFragment.EXTRA_PAGE_URI, page);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View canvas = activity.findViewById(R.id.canvasView);

        // This stroke at a quarter of the height is undone, so the matching row of the saved page
        // stays white.
        stroke(canvas, 0.25f);
        activity.findViewById(R.id.undoButton).performClick();
        activity.findViewById(R.id.colorButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the list's second entry. The later assertion expects red strokes, so this entry
        // must be red.
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stroke at three quarters of the height maps to y 300 on the 400 px page, where red
        // is expected.
        stroke(canvas, 0.75f);
        shadowOf(activity).clickMenuItem(R.id.action_done);

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved file keeps the page's own 300x400 size, whatever size the view had.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(Color.WHITE, saved.getPixel(150, 100));
        assertEquals(Color.RED, saved.getPixel(150, 300));
        assertTrue(activity.isFinishing());
        // The media store dates the change in seconds.
        try (Cursor cursor = activity.getContentResolver().query(page,
                new String[]{MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null)) {
            cursor.moveToFirst();
            // The time now is divided to seconds to match the column, and the two may differ by up
            // to 60 seconds.
            assertEquals(new Date().getTime() / 1000, cursor.getLong(0), 60);
        }
    }

    @Test
    public void closesWhenThePageIsGone() {
        TestHost.setUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(EditFragment.EXTRA_PAGE_URI, ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        // A device resumes and lays out no activity that finished while starting.
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent)
                .create().start().get();
        assertTrue(activity.isFinishing());
    }
}
