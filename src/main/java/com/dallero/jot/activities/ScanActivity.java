/*
 * Hosts the scan screen and chooses its fragment by platform level: ScanFragmentv21 from API 22
 * (LOLLIPOP_MR1) and ScanFragment below that. The OpenCV and jot_scanner native libraries load
 * once, when the class is first loaded.
 */
package com.dallero.jot.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dallero.jot.fragments.ScanFragment;
import com.dallero.jot.fragments.ScanFragmentv21;

import org.opencv.android.OpenCVLoader;

public class ScanActivity extends AppCompatActivity {

    static {
        // Both libraries must be loaded before any Mat is made
        OpenCVLoader.initDebug();
        System.loadLibrary("jot_scanner");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the fragment manager brings back the fragment chosen the first time, so
        // none is added again.
        if (savedInstanceState == null) {
            // camera2 from API 22, where the YUV decoding also switches
            Fragment fragment = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? new ScanFragmentv21() : new ScanFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        }
    }
}
