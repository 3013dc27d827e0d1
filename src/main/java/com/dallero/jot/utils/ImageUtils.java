/*
 * Converts camera frames, given as an Image or as raw bytes, into OpenCV Mats, and converts Mats
 * into Bitmaps. YUV frames become one single-channel Mat of height * 1.5 rows, with luma rows
 * first and chroma rows below. JPEG data is wrapped still compressed as a MatOfByte. matToBitmap
 * turns a YUV or BGR Mat into RGBA and rotates landscape results to portrait.
 */
package com.dallero.jot.utils;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.os.Build;

import java.nio.ByteBuffer;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.imgproc.Imgproc;

public class ImageUtils {

    /**
     * Picks the copier by format: YUV_420_888 and NV21 go through plane-by-plane copying, JPEG
     * keeps its compressed bytes, and any other format throws.
     */
    public static Mat imageToMat(Image image) {
        if (image.getFormat() == ImageFormat.YUV_420_888 || image.getFormat() == ImageFormat.NV21) {
            return yuvImageToMat(image);
        } else if (image.getFormat() == ImageFormat.JPEG) {
            return jpegImageToMat(image);
        } else
            throw new UnsupportedOperationException("Not a valid image format.");
    }

    /**
     * A single-channel Mat is read as YUV 4:2:0 with 1.5 * height rows. Above Lollipop it is read
     * as planar Y, U, V, the order yuvImageToMat writes; otherwise it is read as NV21, the layout
     * nv21BytesToMat stores. A three-channel Mat is read as BGR and swapped to RGB.
     */
    public static Bitmap matToBitmap(Mat mat) {
        int conversion = 0;

        Mat processedMat = new Mat();

        if (mat.type() == CvType.CV_8UC1) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                conversion = Imgproc.COLOR_YUV2RGBA_IYUV;
            else
                conversion = Imgproc.COLOR_YUV2RGBA_NV21;
            Imgproc.cvtColor(mat, processedMat, conversion);
        } else if (mat.type() == CvType.CV_8UC3) {
            Imgproc.cvtColor(mat, processedMat, Imgproc.COLOR_BGR2RGB);
        }

        // Landscape images are rotated to portrait
        if (processedMat.width() > processedMat.height()) {
            // Transposing and then flipping around the vertical axis (flip code 1) rotates the
            // image 90 degrees clockwise, so a 640x480 result becomes 480x640.
            Mat flipped = new Mat();
            Core.flip(processedMat.t(), flipped, 1);
            processedMat = flipped;
        }

        // The bitmap takes its size from the processed Mat after rotation, because
        // Utils.matToBitmap needs both to have the same dimensions.
        Bitmap bitmap = Bitmap.createBitmap(processedMat.cols(), processedMat.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(processedMat, bitmap);

        return bitmap;
    }

    /**
     * width and height are used only for NV21, where the bytes carry no size of their own; JPEG
     * bytes stay compressed.
     */
    public static Mat bytesToMat(byte[] bytes, int imageFormat, int width, int height) {
        if (imageFormat == ImageFormat.JPEG) {
            return jpegBytesToMat(bytes);
        } else if (imageFormat == ImageFormat.NV21) {
            return nv21BytesToMat(bytes, width, height);
        } else
            throw new RuntimeException("image format not supported");
    }

    /**
     * Copies each plane into one packed array and drops the row padding (rowStride beyond the
     * width) and the gaps between interleaved samples. The Y plane is copied at full size, then
     * each chroma plane at half width and half height. For 640x480 that is 307200 Y bytes plus two
     * 320x240 planes of 76800 bytes each, 460800 in total.
     */
    private static Mat yuvImageToMat(Image image) {
        int width = image.getWidth(),
                height = image.getHeight();

        int pixelPos = 0;

        // YUV_420_888 reports 12 bits per pixel, so the array holds 1.5 bytes per pixel: 640 * 480
        // * 12 / 8 = 460800.
        byte[] yuvBytes = new byte[image.getWidth() * image.getHeight()
                * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
        // One scratch row, sized by plane 0's stride, is reused for every chroma row that is read
        // sample by sample.
        byte[] rowBytes = new byte[image.getPlanes()[0].getRowStride()];

        for (int plane = 0; plane < image.getPlanes().length; plane++) {
            int bytesPerPixel;
            ByteBuffer buffer = image.getPlanes()[plane].getBuffer();
            int rowStride = image.getPlanes()[plane].getRowStride();
            int pixelStride = image.getPlanes()[plane].getPixelStride();

            int w = (plane == 0) ? image.getWidth() : image.getWidth() / 2;
            int h = (plane == 0) ? image.getHeight() : image.getHeight() / 2;
            for (int row = 0; row < h; row++) {
                // 12 / 8 is 1 in integer division, so the test below asks whether the plane's
                // samples are packed with pixel stride 1.
                bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8;
                if (pixelStride == bytesPerPixel) {
                    int length = w * bytesPerPixel;
                    buffer.get(yuvBytes, pixelPos, length);
                    // The padding skip is left out on the last row, because the buffer may end
                    // right after the last sample and moving position past the limit would throw.
                    if (h - row != 1) {
                        buffer.position(buffer.position() + rowStride - length);
                    }
                    pixelPos += length;
                } else {
                    // On the last row of an interleaved plane only the bytes up to the final
                    // sample are read. With width 640 and pixel stride 2 that is 639 bytes, which
                    // covers the last sample at index 638.
                    if (h - row == 1) {
                        buffer.get(rowBytes, 0, width - pixelStride + 1);
                    } else {
                        buffer.get(rowBytes, 0, rowStride);
                    }
                    // Keeps every pixelStride-th byte, taking w samples from the row.
                    for (int col = 0; col < w; col++) {
                        yuvBytes[pixelPos] = rowBytes[col * pixelStride];
                        pixelPos += 1;
                    }
                }
            }
        }

        // The Mat has height * 1.5 rows so that luma and chroma fit one channel; 480 rows of image
        // give 720 rows.
        Mat mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
        mat.put(0, 0, yuvBytes);

        return mat;
    }

    private static Mat jpegImageToMat(Image image) {
        ByteBuffer jpegByteBuffer = image.getPlanes()[0].getBuffer();
        byte[] jpegBytes = new byte[jpegByteBuffer.remaining()];
        jpegByteBuffer.get(jpegBytes);
        // The JPEG stream is not decoded; the Mat holds its raw bytes.
        return new MatOfByte(jpegBytes);
    }

    private static Mat jpegBytesToMat(byte[] bytes) {
        return new MatOfByte(bytes);
    }

    private static Mat nv21BytesToMat(byte[] bytes, int width, int height) {
        // The bytes are expected to be NV21 already, width * height * 1.5 long, and are stored
        // unchanged.
        Mat mat = new Mat(height + height / 2, width, CvType.CV_8UC1);
        mat.put(0, 0, bytes);
        return mat;
    }

    /**
     * Returns a readable name for an ImageFormat constant; values not listed fall back to
     * "UNKNOWN", the same text as the UNKNOWN constant.
     */
    public static String stringForImageFormat(int format) {
        switch (format) {
            case ImageFormat.DEPTH16:
                return "DEPTH16";
            case ImageFormat.DEPTH_POINT_CLOUD:
                return "DEPTH_POINT_CLOUD";
            case ImageFormat.FLEX_RGBA_8888:
                return "FLEX_RGBA_8888";
            case ImageFormat.FLEX_RGB_888:
                return "FLEX_RGB_888";
            case ImageFormat.JPEG:
                return "JPEG";
            case ImageFormat.NV16:
                return "NV16";
            case ImageFormat.NV21:
                return "NV21";
            case ImageFormat.PRIVATE:
                return "PRIVATE";
            case ImageFormat.RAW10:
                return "RAW10";
            case ImageFormat.RAW12:
                return "RAW12";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            case ImageFormat.RGB_565:
                return "RGB_565";
            case ImageFormat.UNKNOWN:
                return "UNKNOWN";
            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.YUV_422_888:
                return "YUV_422_888";
            case ImageFormat.YUV_444_888:
                return "YUV_444_888";
            case ImageFormat.YUY2:
                return "YUY2";
            case ImageFormat.YV12:
                return "YV12";
            default:
                return "UNKNOWN";
        }
    }
}
