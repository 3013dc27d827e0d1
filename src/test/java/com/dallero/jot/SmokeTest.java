package com.dallero.jot;

import static org.junit.Assert.assertNotNull;

import com.dallero.jot.activities.PagesGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void launches() {
        PagesGridActivity a = Robolectric.setupActivity(PagesGridActivity.class);
        assertNotNull(a.findViewById(R.id.recyclerView));
        org.opencv.core.Mat m = null;
        System.loadLibrary(org.opencv.core.Core.NATIVE_LIBRARY_NAME);
        System.loadLibrary("jot_scanner");
        m = new org.opencv.core.Mat(2, 2, 0);
        assertNotNull(m);
    }
}
