/*
 * Holds the four corner points of a quadrilateral and converts them to and from the formats used
 * elsewhere: OpenCV Mats and an Android perspective Matrix. Both Mat methods use the same row
 * order (top-left, top-right, bottom-right, bottom-left), so toMat reverses fromMat. An all-zero
 * quad marks a failed detection, which isZero checks.
 */
package com.dallero.jot.models;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Quad {

    private static final String TAG = "Quad";

    private PointF mTl;
    private PointF mTr;
    private PointF mBl;
    private PointF mBr;

    /**
     * Every corner starts at (0, 0), so a new quad counts as zero until its points are set.
     */
    public Quad() {
        mTl = new PointF();
        mTr = new PointF();
        mBl = new PointF();
        mBr = new PointF();
    }

    /**
     * Parameters go clockwise from top-left, which differs from the order of the fields.
     */
    public Quad(PointF topLeft, PointF topRight, PointF bottomRight,
                PointF bottomLeft) {
        mTl = topLeft;
        mTr = topRight;
        mBr = bottomRight;
        mBl = bottomLeft;
    }

    /**
     * Copies only the references, so both quads share the same PointF objects and changing a
     * point's coordinates affects both.
     */
    public Quad(Quad quad) {
        this(quad.getTl(), quad.getTr(), quad.getBr(), quad.getBl());
    }

    /**
     * The getters return the stored PointF objects themselves, not copies.
     */
    public PointF getTl() {
        return mTl;
    }

    public PointF getTr() {
        return mTr;
    }

    public PointF getBr() {
        return mBr;
    }

    public PointF getBl() {
        return mBl;
    }

    public void setTl(PointF tl) {
        mTl = tl;
    }

    public void setTr(PointF tr) {
        mTr = tr;
    }

    public void setBr(PointF br) {
        mBr = br;
    }

    public void setBl(PointF bl) {
        mBl = bl;
    }

    public boolean isZero() {
        return mTl.equals(0, 0) &&
                mTr.equals(0, 0) &&
                mBl.equals(0, 0) &&
                mBr.equals(0, 0);
    }

    /**
     * Expects a 4×1 Mat with two channels per row, holding x then y. Any other shape returns an
     * all-zero quad, which callers can detect with isZero.
     */
    public static Quad fromMat(Mat rectMat) {
        Quad quad = new Quad();
        if ((rectMat.cols() == 1) && (rectMat.rows() == 4)) {
            quad.setTl(new PointF((float) rectMat.get(0, 0)[0],
                    (float) rectMat.get(0, 0)[1]));
            quad.setTr(new PointF((float) rectMat.get(1, 0)[0],
                    (float) rectMat.get(1, 0)[1]));
            quad.setBr(new PointF((float) rectMat.get(2, 0)[0],
                    (float) rectMat.get(2, 0)[1]));
            quad.setBl(new PointF((float) rectMat.get(3, 0)[0],
                    (float) rectMat.get(3, 0)[1]));
        }
        return quad;
    }

    public Mat toMat() {
        // Four rows of two 32-bit float channels, matching the layout fromMat reads.
        Mat mat = new Mat(4, 1, CvType.CV_32FC2);
        mat.put(0, 0, new float[]{mTl.x, mTl.y});
        mat.put(1, 0, new float[]{mTr.x, mTr.y});
        mat.put(2, 0, new float[]{mBr.x, mBr.y});
        mat.put(3, 0, new float[]{mBl.x, mBl.y});

        return mat;
    }

    /**
     * With four point pairs, setPolyToPoly builds a perspective transform that maps each corner of
     * src onto the matching corner of dst.
     */
    public static Matrix quadToQuad(Quad src, Quad dst) {
        Matrix matrix = new Matrix();

        if (!matrix.setPolyToPoly(new float[]{
                        src.getTl().x, src.getTl().y,
                        src.getTr().x, src.getTr().y,
                        src.getBr().x, src.getBr().y,
                        src.getBl().x, src.getBl().y
                }, 0, new float[]{
                        dst.getTl().x, dst.getTl().y,
                        dst.getTr().x, dst.getTr().y,
                        dst.getBr().x, dst.getBr().y,
                        dst.getBl().x, dst.getBl().y
                }, 0, 4)) {
            // On failure the error is only logged and the matrix is still returned.
            Log.e(TAG, "Failed to convert polys");

        }

        return matrix;
    }
}
