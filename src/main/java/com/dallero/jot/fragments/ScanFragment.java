/*
 * Drives the back-facing camera through the android.hardware.Camera API for scanning. openCamera
 * picks the first back-facing camera, then sets flash, focus, orientation and picture size,
 * connects the preview to the texture view and registers this fragment for preview frames before
 * starting the preview. Each preview frame becomes an OpenCV Mat passed to processNewMat, while
 * the scan button and initiateScan both call processLastFoundScan. A touch focus switches to auto
 * focus on one metering area, and onAutoFocus restores the default focus mode afterwards.
 */
package com.dallero.jot.fragments;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.dallero.jot.utils.ImageUtils;
import com.dallero.jot.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;

@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
public class ScanFragment extends BaseScanFragment implements Camera.PreviewCallback,
        Camera.AutoFocusCallback {
    private static String TAG = ScanFragment.class.getSimpleName();
    private Camera mCamera;
    /**
     * Stays -1 when no back-facing camera is found, which cameraAvailable reports as no camera.
     */
    private int mCameraId;
    /**
     * Set in setCameraParameters when the camera reports at least one focus area; onManualFocus
     * does nothing while it is false.
     */
    private boolean focusAreasSupported;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        mCameraId = -1;
        focusAreasSupported = false;
    }

    @Override
    protected void openCamera() {
        int number = Camera.getNumberOfCameras();
        for( int i = 0; i < number ; i++ ) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo( i, info );
            if( info.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                mCameraId = i;
                break;
            }
        }

        // Parameters and outputs are applied before startPreview, so the first frames already use
        // them.
        if( mCameraId != -1 ) {
            mCamera = Camera.open( mCameraId );
            setCameraParameters();
            setCameraOutputs();
            configureTransform();
            mCamera.startPreview();
        }

        else {
            Log.e( TAG, "No camera available" );
        }
    }

    @Override
    protected void closeCamera() {
        if( mCamera != null ) {
            // Clearing the callback before release keeps onPreviewFrame from being invoked with a
            // released camera.
            mCamera.setPreviewCallback( null );
            mCamera.release();
        }
    }

    @Override
    protected void onScanButtonTapped() {
        processLastFoundScan();
    }

    @Override
    protected boolean cameraAvailable() {
        return mCameraId != -1;
    }

    @Override
    protected boolean manualFocusSupported() {
        return focusAreasSupported;
    }

    @Override
    protected void initiateScan() {
        processLastFoundScan();
    }

    private void setCameraParameters() {
        setDefaultFlashMode();
        setDefaultFocusMode();
        setOrientation();
        setOutputPictureSize();
        Camera.Parameters p = mCamera.getParameters();
        focusAreasSupported = p.getMaxNumFocusAreas() > 0;
    }

    private void setCameraOutputs() {
        try {
            Camera.Parameters camParams = mCamera.getParameters();

            Camera.Size s = camParams.getPreviewSize();
            // Width and height are swapped, so a 1280x720 preview gives a 720x1280 Size; the
            // aspect ratio and quad boundaries use the same swapped order.
            mPreviewSize = new Size( s.height, s.width );
            mTextureView.setAspectRatio( s.height, s.width );

            mCamera.setPreviewTexture( mTextureView.getSurfaceTexture() );
            mGlimmerView.setQuadBoundaries( new Size( s.height, s.width ) );
            mCamera.setPreviewCallback( this );
        }

        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void setDefaultFocusMode() {
        Camera.Parameters camParams = mCamera.getParameters();

        // try continuous picture
        if( hasFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) )
            camParams.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );

        // fall back to auto
        else if( hasFocusMode( Camera.Parameters.FOCUS_MODE_AUTO) )
            camParams.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );

        // If neither mode is supported, the parameters are written back without a focus change.
        mCamera.setParameters( camParams );
    }

    private boolean hasFocusMode( String mode ) {
        Camera.Parameters camParams = mCamera.getParameters();
        List<String> supportedModes = camParams.getSupportedFocusModes();

        if( supportedModes.indexOf( mode ) != -1 )
            return true;

        return false;
    }

    private void setDefaultFlashMode() {
        Camera.Parameters camParams = mCamera.getParameters();
        List<String> supportedFlashModes = camParams.getSupportedFlashModes();
        // A camera without a flash reports no flash modes at all.
        int index = supportedFlashModes == null ? -1 : supportedFlashModes.indexOf( Camera.Parameters.FLASH_MODE_OFF );

        // Flash is set off only where FLASH_MODE_OFF is listed; otherwise the flash mode is left
        // as it was.
        if( index != -1 ) {
            camParams.setFlashMode( supportedFlashModes.get( index ) );
        }

        mCamera.setParameters( camParams );
    }

    private void setOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo( mCameraId, info );
        int degrees = 0;
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch(rotation){
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Sensor orientation 90 with the display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90,
        // and at ROTATION_90 it gives 0.
        int displayOrientation = (info.orientation - degrees + 360)  % 360;
        mCamera.setDisplayOrientation(displayOrientation);
    }

    private void setOutputPictureSize() {
        int maxDimension = 4096;
        float ratioThreshold = (float)3 / 2;
        Camera.Parameters camParams = mCamera.getParameters();
        List<Camera.Size> supportedPictureSizes = camParams.getSupportedPictureSizes();

        Camera.Size size = null;
        for(Camera.Size s : supportedPictureSizes){
            float ratio = (float)s.width / s.height;

            // Keeps the widest size with both sides under 4096 and width/height below 1.5;
            // 4000x3000 (ratio 1.33) qualifies, but 1920x1080 (ratio 1.78) does not.
            if( (s.width < maxDimension) && (s.height < maxDimension) && (ratio < ratioThreshold) ) {
                if( size == null || s.width > size.width ) {
                    size = s;
                }
            }
        }

        if(size == null){
            // This runs inside openCamera, so the preview is never started when no size passes the
            // filter.
            throw new RuntimeException("picture size could not be set");
        }
        camParams.setPictureSize(size.width, size.height);
        mCamera.setParameters(camParams);
    }

    @Override
    public void onPreviewFrame( byte[] data, Camera camera ) {
        Camera.Parameters p = camera.getParameters();
        Camera.Size size = p.getPreviewSize();
        // Uses the preview format and the sensor's unswapped width and height to read the raw
        // frame bytes.
        Mat mat = ImageUtils.bytesToMat( data, p.getPreviewFormat(), size.width, size.height );
        processNewMat( mat );
    }

    @Override
    protected void onManualFocus( float x, float y ) {
        if( focusAreasSupported ) {
            Rect focusRect = calculateFocusArea( x, y );
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Camera.Area weights range from 1 to 1000, so 800 gives this area a high weight.
            focusAreas.add( new Camera.Area( focusRect, 800 ) );
            Camera.Parameters camParams = mCamera.getParameters();
            // autoFocus needs auto mode; onAutoFocus switches back to the default mode once
            // focusing ends.
            camParams.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
            camParams.setFocusAreas( focusAreas );
            mCamera.setParameters( camParams );
            mCamera.autoFocus( this );
        }
    }

    private Rect calculateFocusArea( float x, float y ) {
        int areaSize = 300;
        // Rotates the touch into sensor space: flipped view x becomes sensor y and view y becomes
        // sensor x, each scaled to -1000..1000. On a 1080x1920 view, a touch at (540, 960) gives
        // weights 0.5 and 0.5, centres of 0, and a rect from -150 to 150.
        float touchedY = mTextureView.getWidth() - x;
        float touchedX = y;
        float yCenterWeight = touchedY / mTextureView.getWidth();
        float xCenterWeight = touchedX / mTextureView.getHeight();
        int centerX = (int)clamp( xCenterWeight * 2000 - 1000, areaSize );
        int centerY = (int)clamp( yCenterWeight * 2000 - 1000, areaSize );
        return new Rect( centerX, centerY, centerX + areaSize, centerY + areaSize );
    }

    /**
     * Returns the left or top edge of a square of the given size centered on x, shifted inward so
     * the square stays within -1000..1000. With size 300, x = 950 gives 700, and x = -950 gives
     * -1000.
     */
    private float clamp( float x, int size ) {
        double half = size / 2.0;
        if( Math.abs(x) + half > 1000 )
            return x > 0 ? 1000 - size : -1000;

        return x - size / 2;
    }

    @Override
    public void onAutoFocus( boolean success, Camera camera ) {
        if( !success ) {
            Log.e( TAG, "auto focus failed" );
        }
        // Runs whether focusing succeeded or not, so the camera always leaves the touch auto-focus
        // mode.
        setDefaultFocusMode();
    }
}
