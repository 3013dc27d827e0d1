/*
 * Stands in for the OpenCV Android SDK's org.opencv.android.Utils, which Debian's OpenCV lacks and
 * which can't run on the JVM. Only matToBitmap(Mat, Bitmap), as the app uses it.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {

    /**
     * Copies an 8-bit 1-, 3- or 4-channel Mat (gray, RGB, RGBA) into an ARGB_8888 bitmap of the
     * same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int channels = mat.channels();
        byte[] bytes = new byte[(int) mat.total() * channels];
        mat.get(0, 0, bytes);
        int[] pixels = new int[(int) mat.total()];
        for (int i = 0; i < pixels.length; i++) {
            int p = i * channels;
            int r = bytes[p] & 0xff;
            int g = channels < 3 ? r : bytes[p + 1] & 0xff;
            int b = channels < 3 ? r : bytes[p + 2] & 0xff;
            int a = channels == 4 ? bytes[p + 3] & 0xff : 0xff;
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bitmap.setPixels(pixels, 0, mat.cols(), 0, 0, mat.cols(), mat.rows());
    }
}
