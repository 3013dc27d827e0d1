/*
 * Stands in for the OpenCV Android SDK's org.opencv.android.OpenCVLoader, which Debian's OpenCV
 * lacks. initDebug loads Debian's OpenCV JNI library from java.library.path.
 */
package org.opencv.android;

import org.opencv.core.Core;

public class OpenCVLoader {

    /**
     * Loads the OpenCV library and answers whether it loaded.
     */
    public static boolean initDebug() {
        try {
            System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
            return true;
        } catch (UnsatisfiedLinkError e) {
            return false;
        }
    }
}
