package com.dallero.jot.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Surface;

import com.dallero.jot.utils.ImageUtils;
import com.dallero.jot.utils.Size;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;

/**
 * The scanner fragment built on the camera2 API, which does not use the deprecated camera API.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class ScanFragmentv21 extends BaseScanFragment {
    private static String TAG = ScanFragmentv21.class.getSimpleName();

    /**
     * Information for this camera returned from CameraManager
     */
    private CameraCharacteristics mCameraCharacteristics;

    /**
     * A {@link CameraDevice} for controlling the camera
     */
    private CameraDevice mCameraDevice;

    /**
     * A {@link CameraCaptureSession} for camera preview
     */
    private CameraCaptureSession mCaptureSession;

    /**
     * An {@link ImageReader} to handle YUV format scans
     */
    private ImageReader mImageReader;

    /**
     * The current request builder used for configuring the camera session and receiving the camera
     * frames
     */
    private CaptureRequest.Builder mRequestBuilder;

    /**
     * the current request sent after the session has been configured
     */
    private CaptureRequest mRequest;

    /**
     * The camera id of the camera to use for this fragment
     */
    private String mCameraId;

    /**
     * Indicates that touch focus is supported
     */
    private boolean focusRegionsSupported;

    /**
     * A {@link Semaphore} to prevent the app from exiting before closing the camera
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore( 1 );

    /**
     * A {@link CameraDevice.StateCallback} used with the camera device to receive the camera
     * device when it has been opened
     */
    private final CameraDevice.StateCallback mStateCallback
    = new CameraDevice.StateCallback() {
        @Override
        public void onOpened( @NonNull CameraDevice cameraDevice ) {
            // Releases the lock taken in openCamera on every outcome (open, disconnect or error).
            // Without that, the next open or close blocks.
            mCameraOpenCloseLock.release();
            mCameraDevice = cameraDevice;
            createCameraSession();
        }

        @Override
        public void onDisconnected( @NonNull CameraDevice cameraDevice ) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError( @NonNull CameraDevice cameraDevice, int error ) {
            mCameraOpenCloseLock.release();
            cameraDevice.close();
            mCameraDevice = null;
            Activity activity = getActivity();
            if( activity != null ) {
                activity.finish();
            }
        }
    };

    /**
     * Handles the capture callback of the camera session. Depending on the current state, it
     * waits for focus and exposure to settle before processing the last found scan.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback
    = new CameraCaptureSession.CaptureCallback() {

        // mState: 0 means waiting for a scan, 1 means waiting for the focus lock, 2 means waiting
        // for precapture to start, and 3 means waiting for precapture to finish. Results are
        // handled on the background handler thread.
        private void process( CaptureResult result ) {
            switch( mState ) {

                /**
                 * The camera is waiting for touch auto focus to capture the image
                 */
                case 1:
                    Integer afState = result.get( CaptureResult.CONTROL_AF_STATE );
                    // Devices that report no AF state cannot be waited on, so the scan is
                    // processed right away.
                    if( afState == null ) {
                        processLastFoundScan();
                    }

                    /**
                     * When the auto focus has been found, process the scan if the exposure has
                     * converged, otherwise run the exposure algorithms.
                     */
                    else if( CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState ) {
                        Integer aeState = result.get( CaptureResult.CONTROL_AE_STATE );
                        // A null AE state is treated as converged, so devices without AE reporting
                        // never stall in this state.
                        if( aeState == null ||
                                aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED ) {
                            processLastFoundScan();
                        }

                        else {
                            runPrecaptureSequence();
                        }
                    }
                    break;

                /**
                 * The camera is waiting for the exposure algorithm to finish converging.
                 */
                case 2:
                    Integer aeState = result.get( CaptureResult.CONTROL_AE_STATE );
                    // Any of these states means the precapture trigger was accepted, so the next
                    // step waits for PRECAPTURE to end. Other states keep the machine in state 2.
                    if( aeState == null ||
                            aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE ||
                            aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED ||
                            aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED ) {
                        mState = 3;
                    }
                    break;

                /**
                 * The camera has started capturing frames after the exposure algorithm has been
                 * initiated.
                 */
                case 3:
                    aeState = result.get( CaptureResult.CONTROL_AE_STATE );
                    // Processes the scan once AE leaves PRECAPTURE. mState is not reset here.
                    if( aeState == null ||
                            aeState != CaptureResult.CONTROL_AE_STATE_PRECAPTURE ) {
                        processLastFoundScan();
                    }
                    break;
            }
        }

        @Override
        public void onCaptureProgressed( @NonNull CameraCaptureSession session,
                                         @NonNull CaptureRequest request,
                                         @NonNull CaptureResult partialResult ) {
            process( partialResult );
        }

        @Override
        public void onCaptureCompleted( @NonNull CameraCaptureSession session,
                                        @NonNull CaptureRequest request,
                                        @NonNull TotalCaptureResult result ) {
            process( result );
        }

    };

    /**
     * Returns when there is an new image ready for processing. While waiting for a scan, it
     * converts the new image and passes it to the fragment on the UI thread.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
    = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable( ImageReader imageReader ) {
            // acquireLatestImage drops older frames. Every acquired image must be closed or the
            // reader runs out of its 3 buffers, which is why both branches close it.
            Image image = imageReader.acquireLatestImage();
            if( image == null ) {
                return;
            }

            // state 0: waiting for a scan
            if( mState == 0 ) {
                // Converts the image before closing it, because the image's planes become invalid
                // after close. Only the Mat is handed to the UI thread.
                final Mat mat = ImageUtils.imageToMat( image );
                image.close();
                getActivity().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        processNewMat( mat );
                    }
                } );
            }

            else {
                image.close();
            }
        }
    };

    @Override
    protected void openCamera() {
        // Sets mCameraId, mPreviewSize and mImageReader, all of which the code below and
        // createCameraSession depend on.
        setUpCameraOutputs(
                mTextureView.getWidth(),
                mTextureView.getHeight()
        );
        configureTransform();
        CameraManager manager = (CameraManager) getActivity().getSystemService( Context.CAMERA_SERVICE );
        if( mCameraId != null ) {
            try {
                // The permit is released by mStateCallback once the camera opens or fails. Where
                // no open starts, it is released here.
                if( !mCameraOpenCloseLock.tryAcquire( 2500, TimeUnit.MILLISECONDS ) )
                    throw new RuntimeException( "Time out waiting to lock camera opening." );

                if( ActivityCompat.checkSelfPermission( getActivity(), Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
                    mCameraOpenCloseLock.release();
                    return;
                }

                manager.openCamera( mCameraId, mStateCallback, mBackgroundHandler );
            }

            catch( CameraAccessException e ) {
                mCameraOpenCloseLock.release();
                e.printStackTrace();
            }

            catch( InterruptedException e ) {
                throw new RuntimeException( "Interrupted while trying to lock camera opening.", e );
            }
        }

        else {
            Log.e( TAG, "There is no camera on the device." );
        }
    }

    @Override
    protected void closeCamera() {
        try {
            // Waits for any pending open to finish so the device is not closed while it is being
            // opened. Resources are closed session first, then device, then reader.
            mCameraOpenCloseLock.acquire();
            if( mCaptureSession != null ) {
                mCaptureSession.close();
                mCaptureSession = null;
            }

            if( mCameraDevice != null ) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

            if( mImageReader != null ) {
                mImageReader.close();
                mImageReader = null;
            }
        }

        catch( InterruptedException e ) {
            throw new RuntimeException( "Interrupted while trying to lock camera closing.", e );
        }

        finally {
            mCameraOpenCloseLock.release();
        }
    }

    @Override
    protected void onScanButtonTapped() {
        if( mCameraId != null ) {
            processLastFoundScan();
        }

        else
            throw new RuntimeException( "something went wrong" );
    }

    @Override
    protected void onManualFocus( float x, float y ) {
        try {
            // This is a one-shot capture on the current builder, so the regions also carry into
            // later builds of mRequestBuilder.
            mRequestBuilder.set( CaptureRequest.CONTROL_AF_REGIONS, calculateFocusRectangle( x, y ) );
            mCaptureSession.capture( mRequestBuilder.build(), mCaptureCallback, mBackgroundHandler );
        }

        catch( CameraAccessException e ) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean cameraAvailable() {
        return mCameraId != null;
    }

    @Override
    protected boolean manualFocusSupported() {
        return focusRegionsSupported;
    }

    @Override
    protected void initiateScan() {
        processLastFoundScan();
    }

    private MeteringRectangle[] calculateFocusRectangle( float x, float y ) {
        int size = 300;
        float touchedY = mTextureView.getWidth() - x;
        Rect sensorArraySize = mCameraCharacteristics.get(
                CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE
        );
        if( sensorArraySize != null ) {
            // The same 90-degree mapping as the view is used, scaled into active-array pixels. The
            // rectangle starts at the touch point rather than being centered on it.
            int xPos = (int)(y / mTextureView.getHeight() * sensorArraySize.width());
            int yPos = (int)(touchedY / mTextureView.getWidth() * sensorArraySize.height());
            return new MeteringRectangle[]{ new MeteringRectangle( xPos, yPos, size, size, 800 ) };
        }

        else {
            Log.e( TAG, "sensor rect was null" );
        }

        // An empty array is returned when the sensor size is unknown.
        return new MeteringRectangle[0];
    }

    /**
     * Determines the camera id and size of the preview and image capture usages, and creates the
     * image reader with the parameters for the scanning usages.
     */
    private void setUpCameraOutputs( int width, int height ) {
        CameraManager manager = (CameraManager)getActivity().getSystemService( Context.CAMERA_SERVICE );

        try {
            for( String cameraId : manager.getCameraIdList() ) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics( cameraId );

                // if we're using the front facing camera, skip it
                Integer facing = characteristics.get( CameraCharacteristics.LENS_FACING );
                // Front-facing cameras are skipped. The first remaining camera that has a stream
                // map is used, and the loop returns right after setup.
                if( facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT )
                    continue;

                StreamConfigurationMap map = characteristics.get(
                        CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
                );
                if( map == null )
                    continue;

                mCameraCharacteristics = characteristics;

                // May be null when no sizes are offered; later calls on mPreviewSize then throw
                // the NullPointerException caught below.
                mPreviewSize = chooseOptimalPreviewSize( map.getOutputSizes( SurfaceTexture.class ), width, height );
                int imageFormat = chooseOutputFormat( map );

                // Without this key, focusRegionsSupported keeps its previous value.
                Integer maxRegions = mCameraCharacteristics.get( CameraCharacteristics.CONTROL_MAX_REGIONS_AF );
                if( maxRegions != null ) {
                    focusRegionsSupported = maxRegions > 0;
                }

                mScanSize = chooseOptimalScanSize(
                        map.getOutputSizes( imageFormat ),
                        mCameraCharacteristics.get(
                                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL
                        ),
                        mPreviewSize
                );

                mImageReader = ImageReader.newInstance(
                        mScanSize.getWidth(),
                        mScanSize.getHeight(),
                        imageFormat,
                        3 );
                mImageReader.setOnImageAvailableListener( mOnImageAvailableListener, mBackgroundHandler );
                mGlimmerView.setQuadBoundaries( mScanSize );

                int orientation = getResources().getConfiguration().orientation;
                // The view's aspect ratio follows the screen orientation; in portrait the sensor's
                // landscape size is swapped.
                if( orientation == Configuration.ORIENTATION_LANDSCAPE )
                    mTextureView.setAspectRatio( mPreviewSize.getWidth(), mPreviewSize.getHeight() );

                else
                    mTextureView.setAspectRatio( mPreviewSize.getHeight(), mPreviewSize.getWidth() );

                mCameraId = cameraId;
                return;
            }
        }

        catch( CameraAccessException e ) {
            e.printStackTrace();
        }

        catch( NullPointerException e ) {
            throw new RuntimeException( "no camera available" );
        }
    }

    /**
     * Creates a new {@link CameraCaptureSession} for camera preview.
     */
    private void createCameraSession() {
        try {
            SurfaceTexture texture = mTextureView.getSurfaceTexture();

            // We configure the size of default buffer to be the size of camera preview we want.
            texture.setDefaultBufferSize( mPreviewSize.getWidth(), mPreviewSize.getHeight() );

            // This is the output Surface we need to start preview.
            Surface surface = new Surface( texture );

            // We set up a CaptureRequest.Builder with the output Surface.
            mRequestBuilder = mCameraDevice.createCaptureRequest( CameraDevice.TEMPLATE_PREVIEW );
            // Both surfaces must also be in the session's output list below, or the request would
            // target an unconfigured surface.
            mRequestBuilder.addTarget( mImageReader.getSurface() );
            mRequestBuilder.addTarget( surface );

            // Here, we create a CameraCaptureSession for camera preview.
            mCameraDevice.createCaptureSession(
                    Arrays.asList( surface, mImageReader.getSurface() ),
                    new CameraCaptureSession.StateCallback() {

                        @Override
                        public void onConfigured( @NonNull CameraCaptureSession cameraCaptureSession ) {
                            // The camera is already closed
                            if( null == mCameraDevice ) {
                                return;
                            }

                            // When the session is ready, we start displaying the preview.
                            mCaptureSession = cameraCaptureSession;
                            try {
                                if( isFocusModeAvailable( CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE ) ) {
                                    mRequestBuilder.set(
                                            CaptureRequest.CONTROL_AF_MODE,
                                            CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                    );
                                }

                                if( isExposureModeAvailable( CaptureResult.CONTROL_AE_MODE_ON ) ) {
                                    mRequestBuilder.set(
                                            CaptureRequest.CONTROL_AE_MODE,
                                            CaptureResult.CONTROL_AE_MODE_ON
                                    );
                                }

                                mRequest = mRequestBuilder.build();

                                mCaptureSession.setRepeatingRequest(
                                        mRequest,
                                        mCaptureCallback,
                                        mBackgroundHandler
                                );
                            }

                            catch( CameraAccessException e ) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfigureFailed(
                                @NonNull CameraCaptureSession cameraCaptureSession ) {
                            Log.e( TAG, "configure failed" );
                        }
                    }, null
            );

        }

        catch( CameraAccessException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Run the precapture sequence for capturing a still image. This method should be called when
     * we get a response in {@link #mCaptureCallback} from {@link #lockFocus()}.
     */
    private void runPrecaptureSequence() {
        try {
            // This is how to tell the camera to trigger.
            mRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER_START
            );

            // Tell #mCaptureCallback to wait for the precapture sequence to be set.
            mState = 2;
            // mState is set before the capture is sent, so its results reach state 2.
            mCaptureSession.capture( mRequestBuilder.build(), mCaptureCallback, mBackgroundHandler );
        }

        catch( CameraAccessException e ) {
            e.printStackTrace();
        }
    }

    private void lockFocus() {
        try {
            // This is how to tell the camera to lock focus.
            mRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START );

            // Tell #mCaptureCallback to wait for the lock.
            mState = 1;
            if( mCaptureSession != null ) {
                mCaptureSession.capture( mRequestBuilder.build(), mCaptureCallback, mBackgroundHandler );
            }
        }

        catch( CameraAccessException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    private static class CompareSizesByArea implements Comparator<android.util.Size> {

        @Override
        public int compare( android.util.Size lhs, android.util.Size rhs ) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum(
                    (long)lhs.getWidth() * lhs.getHeight() - (long)rhs.getWidth() * rhs.getHeight()
            );
        }
    }

    /**
     * Chooses a suitable preview size based on the supported sizes and aspect ratio.
     */
    private static Size chooseOptimalPreviewSize(
            android.util.Size[] choices, int width, int height ) {
        // The target ratio is height/width of the view, compared with sensor width/height, because
        // the sensor is landscape while the view is portrait. A 1080x1920 view gives about 1.78,
        // which matches 1920x1080.
        double targetRatio = (double)height / width;
        Size optimalSize = null;

        if( choices == null )
            return null;

        /**
         * Try to find a size that meets the aspect ratio and is under 1080p with
         * the height closest to the requested height.
         */
        double minDiff = Double.MAX_VALUE;
        for( android.util.Size next : choices ) {
            // The first pass accepts only sizes within 0.1 of the ratio, between 800x600 and
            // 1920x1080, and picks the one whose height is closest to the view height. Ties keep
            // the earlier entry.
            if( Math.abs( next.getWidth() / (double)next.getHeight() - targetRatio ) > 0.1 ||
                    next.getWidth() > 1920 || next.getHeight() > 1080 ||
                    next.getWidth() < 800 || next.getHeight() < 600 )
                continue;

            if( Math.abs( next.getHeight() - height ) < minDiff ) {
                optimalSize = new Size( next.getWidth(), next.getHeight() );
                minDiff = Math.abs( next.getHeight() - height );
            }
        }

        /**
         * If we cannot find a size that meets the aspect ratio and is under 1080p,
         * then find a size that is under 1080p and sacrifice the aspect ratio.
         */
        if( optimalSize == null ) {
            minDiff = Double.MAX_VALUE;
            for( android.util.Size next : choices ) {
                // The fallback ignores the ratio and the lower bound, and can still return null if
                // every size is larger than 1080p.
                if( next.getWidth() > 1920 || next.getHeight() > 1080 )
                    continue;

                if( Math.abs( next.getHeight() - height ) < minDiff ) {
                    optimalSize = new Size( next.getWidth(), next.getHeight() );
                    minDiff = Math.abs( next.getHeight() - height );
                }
            }
        }

        return optimalSize;
    }

    /**
     * Chooses a suitable resolution for more detailed scans selecting the highest resolution
     * possible.
     *
     * @param choices an array of possible scan sizes
     * @param hardwareLevel the supported hardware level of the camera to configure
     * @param previewSize the selected preview size
     * @return a scan size matching the preview, or under 4,000,000 pixels with the preview's
     * aspect ratio, or one close to 720p
     */
    private static Size chooseOptimalScanSize(
            android.util.Size[] choices, int hardwareLevel, Size previewSize ) {
        Size selectedSize;

        // LIMITED and LEGACY devices get the preview size, since those levels may not support a
        // larger YUV stream alongside the preview.
        if( hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ||
                hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY ) {
            for( android.util.Size choice : choices ) {
                if( choice.getWidth() == previewSize.getWidth() &&
                        choice.getHeight() == previewSize.getHeight() ) {
                    selectedSize = new Size( previewSize.getWidth(), previewSize.getHeight() );
                    return selectedSize;
                }
            }
        }

        else {
            // find the highest resolution under 4 megapixels with the preview's aspect ratio
            android.util.Size current = new android.util.Size( 0, 0 );
            selectedSize = new Size( current.getWidth(), current.getHeight() );
            for( android.util.Size choice : choices ) {
                // Requires an exact aspect match by cross-multiplication. With a 1920x1080
                // preview, 2560x1440 (3.7 MP) is kept, but 2592x1944 is rejected on ratio.
                if( choice.getWidth() * choice.getHeight() < 4000000 &&
                        choice.getWidth() * previewSize.getHeight() == choice.getHeight() * previewSize.getWidth() &&
                        choice.getHeight() > current.getHeight() ) {
                    current = choice;
                    selectedSize = new Size( current.getWidth(), current.getHeight() );
                }
            }

            // A height of 0 means no choice matched, so the 720p fallbacks are tried.
            if( selectedSize.getHeight() > 0 )
                return selectedSize;
        }

        /**
         * Otherwise go with 720p if it is available.
         */

        for( android.util.Size choice : choices ) {
            if( choice.getWidth() == 1280 && choice.getHeight() == 720 )
                return new Size( 1280, 720 );
        }

        /**
         * Go ahead and just get the closest value to 720 at this point
         */
        android.util.Size current = new android.util.Size( 0, 0 );
        for( android.util.Size choice : choices ) {
            // Only landscape sizes count. If none exists, 0x0 is returned.
            if( Math.abs(current.getHeight() - 720) > Math.abs(choice.getHeight() - 720) &&
                    choice.getWidth() > choice.getHeight() )
                current = choice;
        }
        return new Size( current.getWidth(), current.getHeight() );
    }

    /**
     * Determines the desired output format for this camera.
     *
     * @param map the Stream Configuration Map of the current camera
     *
     * @return the desired output format
     */
    private static int chooseOutputFormat( StreamConfigurationMap map ) {
        // Only YUV_420_888 above Lollipop is accepted; anything else throws, which aborts setup.
        if( Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                map.isOutputSupportedFor( ImageFormat.YUV_420_888 ) ) {
            return ImageFormat.YUV_420_888;
        }

        throw new RuntimeException( "Could not find suitable format" );
    }

    /**
     * Returns false when the device lists no AF modes.
     */
    private boolean isFocusModeAvailable( int mode ) {
        int[] modes = mCameraCharacteristics.get(
                CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES
        );
        if( modes != null ) {
            for( int availableMode : modes ) {
                if( availableMode == mode )
                    return true;
            }
        }
        return false;
    }

    private boolean isExposureModeAvailable( int mode ) {
        int[] modes = mCameraCharacteristics.get(
                CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES
        );
        if( modes != null ) {
            for( int availableMode : modes ) {
                if( availableMode == mode )
                    return true;
            }
        }
        return false;
    }
}
