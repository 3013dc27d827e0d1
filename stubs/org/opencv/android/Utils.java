package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bitmap) { }
}
