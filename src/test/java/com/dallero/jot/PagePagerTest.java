/*
 * Robolectric test that follows a tap in the page grid into the pager. It checks that the pager
 * opens at the tapped page and that the toolbar title follows the current item. It also checks
 * that the edit action passes the current page, that an image update redraws the shown bitmaps,
 * and that recreation keeps the page count and title. pageUri is shared with the other tests and
 * turns a display name into its media store URI.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dallero.jot.activities.PagePagerActivity;
import com.dallero.jot.activities.PagesGridActivity;
import com.dallero.jot.fragments.EditFragment;
import com.dallero.jot.managers.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PagePagerTest {

    /**
     * The name must already be in the media store, as the first row is read without checking
     * moveToFirst.
     */
    static Uri pageUri(String name) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(images,
                new String[]{"_id"}, "_display_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return ContentUris.withAppendedId(images, cursor.getLong(0));
        }
    }

    /**
     * Checks each page view that the pager holds, not just the current one, for a red top-left
     * pixel.
     */
    private static boolean showsRed(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED)
                return true;
        }
        return false;
    }

    @Test
    public void opensAtTheTappedPageAndSwipes() throws Exception {
        TestHost.setUp();
        // The last values order the pages. The grid lists c, b, a, so b sits at position 1 and a
        // at position 2, as the later asserts confirm.
        TestHost.writePage("a.png", 30, 40, Color.WHITE, 100);
        TestHost.writePage("b.png", 30, 40, Color.WHITE, 200);
        TestHost.writePage("c.png", 30, 40, Color.WHITE, 300);

        // Tapping the grid's second cell opens the pager there.
        RecyclerView grid = Robolectric.setupActivity(PagesGridActivity.class)
                .findViewById(R.id.recyclerView);
        // The grid fills in asynchronously, so the main looper is idled until all three pages are
        // there.
        TestHost.idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pageUri("b.png"), intent.getParcelableExtra("initial_uri"));
        ActivityController<PagePagerActivity> controller =
                Robolectric.buildActivity(PagePagerActivity.class, intent).setup();
        PagePagerActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager gets its adapter only after the pages load.
        TestHost.idleUntil(() -> pager.getAdapter() != null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("b.png", toolbar.getTitle().toString());

        // Item 2 is the oldest page, a.png, and the title follows the selected item.
        pager.setCurrentItem(2);
        assertEquals("a.png", toolbar.getTitle().toString());

        // The edit action opens the current page.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(pageUri("a.png"), edit.getParcelableExtra(EditFragment.EXTRA_PAGE_URI));

        // A saved edit reloads the pages, and the edited page redraws from its file.
        assertFalse(showsRed(pager));
        Bitmap red = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Writes a red bitmap over page a through its URI. The pager reloads its pages and redraws
        // a.
        ImageManager.updateImage(activity, pageUri("a.png"), red);
        TestHost.idleUntil(() -> showsRed(pager));
        assertTrue(showsRed(pager));

        // Recreated (e.g. rotated), it keeps its pages and title.
        int pages = pager.getChildCount();
        // recreate destroys the activity and builds a new one from its saved state.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildCount());
        assertEquals("a.png", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
