/*
 * Runs JotScanner.findQuad on a Mat in the background and keeps that Mat, so the completion
 * listener can read it back with getMat next to the found Quad.
 */
package com.dallero.jot.tasks;

import com.dallero.jot.managers.JotScanner;
import com.dallero.jot.models.Quad;

import org.opencv.core.Mat;

public class FindQuadTask extends BaseTask<Void, Integer, Quad> {

    private Mat mMat;

    public FindQuadTask(Mat mat) {
        mMat = mat;
    }

    @Override
    protected Quad doInBackground(Void... params) {
        return JotScanner.findQuad(mMat);
    }

    public Mat getMat() {
        return mMat;
    }
}
