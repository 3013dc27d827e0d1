package com.dallero.jot;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallero.jot.activities.PagesGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PagesGridTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    @Test
    public void emptyViewWithoutPages() {
        PagesGridActivity activity = Robolectric.setupActivity(PagesGridActivity.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
    }
}
