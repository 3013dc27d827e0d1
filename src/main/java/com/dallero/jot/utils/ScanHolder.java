/*
 * Process-wide singleton that carries one scan's state between parts of the app: the starting Mat,
 * the detected Quad and the result Bitmap. The setters only assign, so the holder and its callers
 * share the same objects until a setter replaces one.
 */
package com.dallero.jot.utils;

import android.graphics.Bitmap;

import com.dallero.jot.models.Quad;

import org.opencv.core.Mat;

public class ScanHolder {

    private static ScanHolder mInstance;

    private Mat mStartingMat = null;
    private Bitmap mResultBitmap = null;
    private Quad mQuad = null;

    private ScanHolder() { }

    /**
     * The instance is created on the first call; every later call returns that same object.
     */
    public static ScanHolder getHolder() {
        if (mInstance == null)
            mInstance = new ScanHolder();
        return mInstance;
    }

    public void setStartingMat(Mat mat) {
        mStartingMat = mat;
    }

    public void setResultBitmap(Bitmap bitmap) {
        mResultBitmap = bitmap;
    }

    public void setQuad(Quad quad) {
        mQuad = quad;
    }

    public Bitmap getResultBitmap() {
        return mResultBitmap;
    }

    public Mat getStartingMat() {
        return mStartingMat;
    }

    public Quad getQuad() {
        return mQuad;
    }
}
