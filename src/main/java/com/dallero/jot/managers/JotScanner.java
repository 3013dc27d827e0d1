package com.dallero.jot.managers;

import android.os.Build;

import com.dallero.jot.models.Quad;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Passes OpenCV Mat native addresses to native code, which writes its results into the output Mat.
 */
public class JotScanner {

    public static native void n_findRect(long input, long output);
    public static native void n_scan(long input, long output, long quad);

    private static final String TAG = "JotScanner";

    /**
     * Find the quad for the image in the input mat
     *
     * @param colorMat {@link Mat} containing the image to analyze
     * @return {@link Quad} found in {@link Mat}
     */
    public static Quad findQuad(Mat colorMat) {
        // findQuad and scan normalize the input the same way, so a quad found here is in the
        // coordinates scan expects.
        Mat workingMat = normalize(colorMat);
        Mat rectMat = new Mat();
        n_findRect(workingMat.getNativeObjAddr(), rectMat.getNativeObjAddr());
        return Quad.fromMat(rectMat);
    }

    /**
     * Extract and adjust the image in a given quad from the src mat and return it as a new mat
     *
     * @param colorMat {@link Mat} containing the image to analyze
     * @param quad {@link Quad} containing the {@link android.graphics.PointF}s to adjust
     * @return an adjusted {@link Mat} from the image defined by the {@link Quad}
     */
    public static Mat scan(Mat colorMat, Quad quad) {
        Mat workingMat = normalize(colorMat);
        Mat quadMat = quad.toMat();
        Mat resultMat = new Mat();
        n_scan(workingMat.getNativeObjAddr(), resultMat.getNativeObjAddr(), quadMat.getNativeObjAddr());
        return resultMat;
    }

    /**
     * Converts 8-bit 1- and 3-channel images with fixed conversion codes; the 1-channel code
     * depends on the SDK level. Other types are not converted and return an empty Mat.
     */
    private static Mat normalize(Mat colorMat) {
        Mat mat = new Mat();
        if (colorMat.type() == CvType.CV_8UC1) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Imgproc.cvtColor(colorMat, mat, Imgproc.COLOR_YUV2BGRA_IYUV);
            } else {
                Imgproc.cvtColor(colorMat, mat, Imgproc.COLOR_YUV2BGRA_NV21);
            }
        } else if (colorMat.type() == CvType.CV_8UC3) {
            Imgproc.cvtColor(colorMat, mat, Imgproc.COLOR_BGR2BGRA);
        }

        // Transposing and then flipping around the y axis turns landscape into portrait, so the
        // result always has height >= width.
        if (mat.width() > mat.height()) {
            Mat flipped = new Mat();
            Core.flip(mat.t(), flipped, 1);
            mat = flipped;
        }

        return mat;
    }
}
