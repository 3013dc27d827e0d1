package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() { return false; }
}
