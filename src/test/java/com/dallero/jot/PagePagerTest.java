package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dallero.jot.activities.PagePagerActivity;
import com.dallero.jot.fragments.EditFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagePagerTest {

    static Uri pageUri(String name) {
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(images,
                new String[]{"_id"}, "_display_name=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            return ContentUris.withAppendedId(images, cursor.getLong(0));
        }
    }

    @Test
    public void opensAtTheTappedPageAndSwipes() throws Exception {
        TestHost.setUp();
        TestHost.writePage("a.png", 30, 40, Color.WHITE, 100);
        TestHost.writePage("b.png", 30, 40, Color.WHITE, 200);
        TestHost.writePage("c.png", 30, 40, Color.WHITE, 300);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PagePagerActivity.class)
                .putExtra("initial_uri", pageUri("b.png"));
        PagePagerActivity activity = Robolectric.buildActivity(PagePagerActivity.class, intent)
                .setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("b.png", toolbar.getTitle().toString());

        pager.setCurrentItem(2);
        assertEquals("a.png", toolbar.getTitle().toString());

        // The edit action opens the current page.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(pageUri("a.png"), edit.getParcelableExtra(EditFragment.EXTRA_PAGE_URI));
    }
}
