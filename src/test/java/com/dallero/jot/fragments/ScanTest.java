/*
 * Robolectric tests of the scan screen on both camera paths. setUp loads OpenCV and registers one
 * back camera with camera2 characteristics. start() builds ScanActivity and fakes the preview
 * texture becoming available, so the fragment opens the camera on its background looper. deliver()
 * hands a synthetic YUV frame to the fragment's image listener, and assertPage checks the quad
 * shown by the overlay against PAGE. The legacy Camera path is covered by forcing SDK_INT to 21.
 */
package com.dallero.jot.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.*;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;

import com.dallero.jot.R;
import com.dallero.jot.activities.CropActivity;
import com.dallero.jot.activities.ScanActivity;
import com.dallero.jot.models.Quad;
import com.dallero.jot.utils.Preferences;
import com.dallero.jot.utils.ScanHolder;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.*;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scan screen. All but tapSetsFocusRegion need the real scanner (n_findRect) to find the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Landscape sensor frame size; the portrait image the scanner sees is H wide and W tall.
     */
    private static final int W = 640, H = 480;
    // The page's corners tl, tr, br, bl in the portrait image the scanner works on
    private static final float[] PAGE = {100, 120, 400, 150, 370, 520, 80, 490};

    /** A device posts the session callbacks to the calling thread's looper when given no Handler. */
    @Implements(CameraDeviceImpl.class)
    public static class ShadowSessionDevice extends ShadowCameraDeviceImpl {
        @Implementation
        protected void createCaptureSession(List<Surface> outputs,
                CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
            // Falls back to the calling thread's looper, so session callbacks run when the test
            // idles that looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** A device whose camera service refuses every open, as when a policy disables the camera. */
    @Implements(CameraManager.class)
    public static class ShadowRefusingCameraManager extends ShadowCameraManager {
        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // Throws before any callback, so the fragment's open fails at once.
            throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
        }
    }

    /** Hands out the frame the test sets, as the camera fills a reader (legacy base: a subclass of
     *  ShadowNativeImageReader gets no surface). */
    @Implements(ImageReader.class)
    public static class ShadowFrameReader extends ShadowImageReader {
        /**
         * Static because the reader is built inside the fragment; deliver sets it before calling
         * the listener.
         */
        static Image sFrame;

        @Implementation
        protected Image acquireLatestImage() { return sFrame; }
    }

    /** A YUV_420_888 frame: full Y plane, then quarter U and V planes. */
    static class Frame extends Image {
        /**
         * Offsets for 640x480: Y at 0 (307200 bytes, stride 640), U at 307200 and V at 384000
         * (76800 bytes each, stride 320), ending at 460800 = W*H*3/2.
         */
        private final Plane[] mPlanes = {plane(0, W), plane(W * H, W / 2), plane(W * H * 5 / 4, W / 2)};
        private final byte[] mBytes;

        Frame(byte[] bytes) { mBytes = bytes; }

        private Plane plane(final int offset, final int stride) {
            return new Plane() {
                public int getRowStride() { return stride; }
                public int getPixelStride() { return 1; }
                public ByteBuffer getBuffer() {
                    // wrap leaves position at offset; slice makes that byte index 0, so readers of
                    // the plane start at its first row. Y spans H rows and chroma H/2.
                    return ByteBuffer.wrap(mBytes, offset, stride * (offset == 0 ? H : H / 2)).slice();
                }
            };
        }

        public int getFormat() { return ImageFormat.YUV_420_888; }
        public int getWidth() { return W; }
        public int getHeight() { return H; }
        public long getTimestamp() { return 0; }
        public int getTransform() { return 0; }
        public int getScalingMode() { return 0; }
        public Plane[] getPlanes() { return mPlanes; }
        public void close() { }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The scanner and the Mats built in frame() need the native OpenCV library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        // FindQuadTask runs right away; its result still goes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);

        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Offers 1280x720 and 640x480, with YUV_420_888 and without a format.
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new android.util.Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new android.util.Size(W, H))
                .addOutputSize(new android.util.Size(1280, 720))
                .addOutputSize(new android.util.Size(W, H)).build());
        s.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        // One AF region allowed, which tapSetsFocusRegion relies on.
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        shadowOf(mApp.getSystemService(CameraManager.class)).addCamera("0", c);
    }

    /** Y plane of a dark frame, with the light page if asked, then grey chroma (I420 and NV21 alike). */
    private static byte[] frame(boolean page) {
        // Background luma 40, page 220, so the page stands out as a bright quad.
        Mat y = new Mat(H, W, CvType.CV_8UC1, new Scalar(40));
        Point[] corners = new Point[4];
        // Portrait (x, y) is landscape (y, H - 1 - x), see JotScanner.normalize
        for (int i = 0; i < 4; i++)
            corners[i] = new Point(PAGE[2 * i + 1], H - 1 - PAGE[2 * i]);
        if (page)
            Imgproc.fillConvexPoly(y, new MatOfPoint(corners), new Scalar(220));
        // 460800 bytes filled with 128 give neutral chroma. y.get then overwrites only the first
        // 307200 with luma.
        byte[] bytes = new byte[W * H * 3 / 2];
        Arrays.fill(bytes, (byte) 128);
        y.get(0, 0, bytes);
        return bytes;
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField sees only fields declared in c itself, so callers must pass the
        // declaring class, not a subclass.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Starts the scan screen and lets its preview surface come up, as the display would. */
    private BaseScanFragment start() {
        ScanActivity a = Robolectric.buildActivity(ScanActivity.class).setup().get();
        BaseScanFragment f = (BaseScanFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Surface size is given in portrait (480x640) to match a phone held upright.
        SurfaceTexture texture = new SurfaceTexture(0);
        f.mTextureView.setSurfaceTexture(texture);
        f.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
        // Idling the background looper runs the camera open and session setup the fragment posted
        // there.
        shadowOf(f.mBackgroundHandler.getLooper()).idle();
        return f;
    }

    private void deliver(BaseScanFragment f, boolean page) throws Exception {
        // Set first, because the listener pulls the frame through acquireLatestImage.
        ShadowFrameReader.sFrame = new Frame(frame(page));
        ImageReader reader = (ImageReader) field(f, ScanFragmentv21.class, "mImageReader");
        ((ImageReader.OnImageAvailableListener) field(f, ScanFragmentv21.class, "mOnImageAvailableListener"))
                .onImageAvailable(reader);
        // FindQuadTask ran inline, but its result is posted to the main looper and reaches the
        // view only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Quad assertPage(BaseScanFragment f) throws Exception {
        // mQuad is read from the view's own class, whichever overlay class it is.
        Quad q = (Quad) field(f.mGlimmerView, f.mGlimmerView.getClass(), "mQuad");
        PointF[] corners = {q.getTl(), q.getTr(), q.getBr(), q.getBl()};
        for (int i = 0; i < 4; i++) {
            // Each coordinate may be off by up to 8 pixels from the drawn corner.
            assertEquals(PAGE[2 * i], corners[i].x, 8);
            assertEquals(PAGE[2 * i + 1], corners[i].y, 8);
        }
        return q;
    }

    private String started(BaseScanFragment f) {
        Intent i = shadowOf(f.getActivity()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void outlinesPageAndScanButtonOpensCrop() throws Exception {
        BaseScanFragment f = start();
        deliver(f, true);
        Quad quad = assertPage(f);
        // With no stored scan mode, finding the page alone opens nothing.
        assertNull(started(f));

        f.getView().findViewById(R.id.scanButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CropActivity.class.getName(), started(f));
        // The crop screen receives the very Quad the overlay showed, not a copy.
        assertSame(quad, ScanHolder.getHolder().getQuad());
        byte[] held = new byte[W * H * 3 / 2];
        ScanHolder.getHolder().getStartingMat().get(0, 0, held);
        // The held Mat must hold all 460800 bytes of the delivered frame unchanged.
        assertArrayEquals(frame(true), held);
    }

    @Test
    public void automaticModeOpensCropOncePageIsFound() throws Exception {
        // Stored mode "1": the blank frame opens nothing, and the first frame with a page opens
        // crop unprompted.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(Preferences.INITIAL_SCAN_MODE_KEY, "1").commit();
        BaseScanFragment f = start();
        deliver(f, false);
        assertNull(started(f));
        deliver(f, true);
        assertEquals(CropActivity.class.getName(), started(f));
    }

    @Test
    public void tapSetsFocusRegion() throws Exception {
        BaseScanFragment f = start();
        // A tap is a down then an up at the same point (100, 200).
        f.mTextureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        f.mTextureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        CaptureRequest.Builder b = (CaptureRequest.Builder) field(f, ScanFragmentv21.class, "mRequestBuilder");
        // The tap sets exactly one AF region, the maximum declared in setUp.
        assertEquals(1, b.get(CaptureRequest.CONTROL_AF_REGIONS).length);
    }

    /** An open that never starts, refused or without the permission, leaves the camera free. */
    @Test
    @Config(shadows = ShadowRefusingCameraManager.class)
    public void failedOpenLeavesCameraFree() {
        BaseScanFragment f = start();
        // Denied after start, so the second open fails on the missing permission while the first
        // was refused by the camera service.
        shadowOf(mApp).denyPermissions(Manifest.permission.CAMERA);
        // Each open waits for the one before to let go, and throws after 2.5 s if it never does.
        f.openCamera();
        // The test passes only if both calls return: a second open would wait on a camera the
        // first never released.
        f.openCamera();
    }

    @Test
    public void oldCameraFindsPageInPreviewFrame() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK 21 makes the screen pick the legacy Camera fragment; the real value is restored in
        // finally so later tests run unchanged.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // Sensor mounted at 90 degrees, so preview frames are landscape and must be turned to
            // portrait.
            info.orientation = 90;
            ShadowCamera.addCameraInfo(0, info);
            // A camera without a flash, that focuses on an area
            Camera.Parameters p = Camera.open(0).getParameters();
            // Removing the flash modes leaves the camera without a flash.
            p.remove("flash-mode-values");
            shadowOf(p).setMaxNumFocusAreas(1);
            BaseScanFragment f = start();
            assertTrue(f instanceof ScanFragment);
            Camera camera = (Camera) field(f, ScanFragment.class, "mCamera");
            // frame() bytes serve as NV21 here, since every chroma byte is 128.
            shadowOf(camera).invokePreviewCallback(frame(true));
            shadowOf(Looper.getMainLooper()).idle();
            assertPage(f);

            // A tap at the top edge is at the sensor's left edge: the focus square starts there.
            f.mTextureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1, 0));
            // Camera.Area coordinates run from -1000 to 1000, so the sensor's left edge is -1000.
            assertEquals(-1000, camera.getParameters().getFocusAreas().get(0).rect.left);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
