package com.dallero.jot.fragments;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.dallero.jot.utils.Size;
import com.dallero.jot.views.widgets.AutoFitTextureView;
import com.dallero.jot.views.widgets.GlimmerView;

import org.opencv.core.Mat;

public abstract class BaseScanFragment extends Fragment {
    protected AutoFitTextureView mTextureView;
    protected GlimmerView mGlimmerView;
    protected Size mPreviewSize;
    protected Size mScanSize;
    protected Handler mBackgroundHandler;
    protected int mState;

    protected abstract void openCamera();
    protected abstract void closeCamera();
    protected abstract void onScanButtonTapped();
    protected abstract boolean cameraAvailable();
    protected abstract boolean manualFocusSupported();
    protected abstract void initiateScan();
    protected abstract void onManualFocus(float x, float y);

    protected void processNewMat(Mat mat) { }
    protected void processLastFoundScan() { }
    protected void configureTransform() { }
}
