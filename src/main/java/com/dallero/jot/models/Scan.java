/*
 * Pairs an image Mat with its corner quad. The quad can be replaced after construction, but the
 * Mat cannot.
 */
package com.dallero.jot.models;

import org.opencv.core.Mat;

public class Scan {
    private Mat mMat;
    private Quad mQuad;

    public Scan(Mat mat, Quad quad) {
        mMat = mat;
        mQuad = quad;
    }

    public void setQuad(Quad quad) {
        mQuad = quad;
    }

    public Quad getQuad() {
        return mQuad;
    }

    public Mat getMat() {
        return mMat;
    }
}
