/*
 * Robolectric tests of the page grid. They cover the empty view, newest-first order, the flow for
 * refused permissions with its error dialog, and sharing and deleting two selected pages through
 * the action mode. Each test starts from TestHost.setUp in the @Before method. launch builds and
 * sets up the activity and keeps its controller for later lifecycle steps. The helpers reach
 * cells, item URIs, dialogs by fragment tag, and the fragment's action mode.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ImageView;

import com.dallero.jot.activities.PagesGridActivity;
import com.dallero.jot.fragments.PagesGridFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesGridTest {

    /**
     * Kept so a test can drive the same activity through pause, stop, restart and resume.
     */
    private ActivityController<PagesGridActivity> mController;
    private PagesGridActivity mActivity;

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private void launch() {
        mController = Robolectric.buildActivity(PagesGridActivity.class).setup();
        mActivity = mController.get();
    }

    private RecyclerView grid() {
        return mActivity.findViewById(R.id.recyclerView);
    }

    /** Idles the main looper until the grid shows count pages: the loader runs on other threads. */
    private void waitForPages(int count) throws InterruptedException {
        TestHost.idleUntil(() -> grid().getAdapter().getItemCount() == count);
        // Checked again after the wait, so a wrong count fails here with both numbers shown.
        assertEquals(count, grid().getAdapter().getItemCount());
    }

    private View cell(int position) {
        // Works only for positions that are laid out; otherwise no view holder is found.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private Uri uri(int position) {
        // The adapter's item ids are used as row ids under the external images URI, so each item's
        // URI compares equal to the one the app uses.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                grid().getAdapter().getItemId(position));
    }

    /** Long-presses the first cell, taps the second and clicks the action mode's item. */
    private void selectTwoAndClick(int itemId) {
        assertTrue(cell(0).performLongClick());
        cell(1).performClick();
        PagesGridFragment fragment = (PagesGridFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // Read by reflection from the fragment's mActionMode field, which the long press sets up.
        ActionMode mode = ReflectionHelpers.getField(fragment, "mActionMode");
        // The title counts the selected cells: the long-pressed first cell and the tapped second
        // one.
        assertEquals("2", mode.getTitle());
        // The item click goes straight to the fragment's callback, with a menu item that carries
        // only the given id.
        fragment.onActionItemClicked(mode, new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) mActivity.getSupportFragmentManager()
                .findFragmentByTag(tag);
        // Each dialog is shown by a DialogFragment found under its tag, such as
        // "DeleteDialogFragment".
        return (AlertDialog) fragment.getDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work that the button click posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsPagesNewestFirstOrEmptyView() throws Exception {
        launch();
        // No page has been written yet, so the grid stays empty and the empty view shows.
        waitForPages(0);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.emptyView).getVisibility());

        TestHost.writePage("old.png", 40, 60, Color.RED, 1000);
        TestHost.writePage("new.png", 40, 60, Color.BLUE, 2000);
        // Running the lifecycle round again makes the grid load the two pages written after
        // launch.
        mController.pause().stop().restart().start().resume();
        waitForPages(2);
        assertEquals(View.GONE, mActivity.findViewById(R.id.emptyView).getVisibility());
        // The content description is the file name without its extension. new (2000) comes before
        // old (1000).
        assertEquals("new", cell(0).findViewById(R.id.imageView).getContentDescription());
        assertEquals("old", cell(1).findViewById(R.id.imageView).getContentDescription());
        assertNotNull(((ImageView) cell(0).findViewById(R.id.imageView)).getDrawable());
    }

    /**
     * Answers the permission request by granting the camera alone, if asked, and returns the
     * error dialog that the refused storage brings.
     */
    private AlertDialog refuse() {
        // The permission request reaches the shadow as a started activity with the request action.
        Intent request = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(
                PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // The camera is answered as granted and every other name as denied.
            results[i] = names[i].equals(Manifest.permission.CAMERA)
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The shadow application also grants the camera, so later permission checks agree with the
        // reported results.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The answer comes back as that activity's result, carrying the names and their results.
        shadowOf(mActivity).receiveResult(request, android.app.Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog("ErrorDialogFragment");
    }

    @Test
    public void refusedPermissionsOpenSettingsOrClose() {
        // All three permissions start out denied, so launching the activity asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        // The first request asks for the camera too, and is granted it.
        click(refuse(), DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button opens this app's details page in the system settings.
        Intent settings = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.dallero.jot"), settings.getData());

        // Back from the settings page, still refused.
        mController.pause().stop().restart().start().resume();
        // Coming back from settings alone does not close the activity; another request and error
        // dialog follow.
        assertFalse(mActivity.isFinishing());
        click(refuse(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button closes the activity.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void sharesSelectedPages() throws Exception {
        TestHost.writePage("a.png", 40, 60, Color.RED, 1000);
        TestHost.writePage("b.png", 40, 60, Color.BLUE, 2000);
        launch();
        waitForPages(2);
        // Expected in grid order: b (2000) and then a (1000).
        List<Uri> expected = Arrays.asList(uri(0), uri(1));

        selectTwoAndClick(R.id.action_share);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream lists exactly the two selected URIs, in selection order.
        assertEquals(expected, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deletesSelectedPages() throws Exception {
        File a = TestHost.writePage("a.png", 40, 60, Color.RED, 1000);
        File b = TestHost.writePage("b.png", 40, 60, Color.BLUE, 2000);
        File c = TestHost.writePage("c.png", 40, 60, Color.GREEN, 3000);
        launch();
        waitForPages(3);
        // The grid order is c, b, a. Selecting cells 0 and 1 removes c and b, so a, at position 2,
        // stays.
        Uri kept = uri(2);

        selectTwoAndClick(R.id.action_delete);
        click(dialog("DeleteDialogFragment"), DialogInterface.BUTTON_POSITIVE);
        // The confirmed delete removes the selected files from storage.
        assertFalse(c.exists());
        assertFalse(b.exists());
        assertTrue(a.exists());
        // The grid reloads to the single remaining page, which must be a.
        waitForPages(1);
        assertEquals(kept, uri(0));
    }
}
