/*
 * Runs the camera-independent side of the scan screen. A background HandlerThread lives from
 * onResume to onPause, and subclasses open and close the camera and pass each preview frame to
 * processNewMat. Only one FindQuadTask runs at a time. Its result becomes the last Scan and the
 * outline that GlimmerView draws, and in automatic mode a non-zero quad starts initiateScan.
 * processLastFoundScan hands that scan to CropActivity through ScanHolder, and configureTransform
 * fits the preview buffer to the view.
 */
package com.dallero.jot.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.jot.R;
import com.dallero.jot.activities.CropActivity;
import com.dallero.jot.models.Quad;
import com.dallero.jot.models.Scan;
import com.dallero.jot.tasks.BaseTask;
import com.dallero.jot.tasks.FindQuadTask;
import com.dallero.jot.utils.Preferences;
import com.dallero.jot.utils.ScanHolder;
import com.dallero.jot.utils.Size;
import com.dallero.jot.views.widgets.AutoFitTextureView;
import com.dallero.jot.views.widgets.GlimmerView;

import org.opencv.core.Mat;

/**
 * The camera-independent part of the scan screen: the preview, the live page outline, the scan
 * button and the search for a page in each frame.
 */
public abstract class BaseScanFragment extends Fragment implements
        TextureView.SurfaceTextureListener, BaseTask.OnTaskCompleteListener {
    protected AutoFitTextureView mTextureView;
    protected GlimmerView mGlimmerView;
    /**
     * Set by subclasses; configureTransform does nothing while it is null.
     */
    protected Size mPreviewSize;
    protected Size mScanSize;
    /**
     * Non-null only between onResume and onPause, so subclasses may post camera work to it only in
     * that window.
     */
    protected Handler mBackgroundHandler;
    protected int mState;

    private HandlerThread mBackgroundThread;
    /**
     * Non-null exactly while a search runs; onTaskCompleted clears it again.
     */
    private FindQuadTask mFindQuadTask;
    /**
     * The latest frame with its quad, null until the first search finishes; processLastFoundScan
     * reads it.
     */
    private Scan mLastScan;

    /**
     * openCamera is called only after the background handler exists, and closeCamera is called
     * before that handler is torn down.
     */
    protected abstract void openCamera();
    protected abstract void closeCamera();
    protected abstract void onScanButtonTapped();
    protected abstract boolean cameraAvailable();
    protected abstract boolean manualFocusSupported();
    protected abstract void initiateScan();
    protected abstract void onManualFocus(float x, float y);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan, container, false);
        mTextureView = view.findViewById(R.id.textureView);
        mGlimmerView = view.findViewById(R.id.glimmerView);
        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus happens only when the finger lifts, and only once a camera is open and
                // supports it. Returning true consumes every touch event on the preview.
                if (event.getAction() == MotionEvent.ACTION_UP && cameraAvailable() && manualFocusSupported())
                    onManualFocus(event.getX(), event.getY());
                return true;
            }
        });
        view.findViewById(R.id.scanButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the camera is ready are ignored.
                if (cameraAvailable())
                    onScanButtonTapped();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new thread is made on each resume, since onPause quits and drops the old one.
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

        // Otherwise the camera opens in onSurfaceTextureAvailable
        if (mTextureView.isAvailable())
            openCamera();
    }

    @Override
    public void onPause() {
        // The order matters: closeCamera runs while mBackgroundHandler is still set, and after the
        // join below it is null.
        closeCamera();
        // quitSafely still runs messages already due. join then waits for the thread to end, so no
        // queued camera work outlives the pause.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mBackgroundThread = null;
        mBackgroundHandler = null;
        super.onPause();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        configureTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) { }

    /**
     * Looks for a page in the frame. Frames that come while a search runs are dropped.
     */
    protected void processNewMat(Mat mat) {
        if (mFindQuadTask != null)
            return;

        mFindQuadTask = new FindQuadTask(mat);
        mFindQuadTask.setOnTaskCompleteListener(this);
        mFindQuadTask.execute();
    }

    @Override
    public void onTaskCompleted(BaseTask task, Object result) {
        // Cleared before the isAdded check, so the next frame can start a search even if this
        // result is thrown away.
        mFindQuadTask = null;
        // The screen may have gone while the search ran
        if (!isAdded())
            return;

        Quad quad = (Quad) result;
        // The Scan keeps the task's own mat, so the crop screen gets the same frame the quad was
        // found in.
        mLastScan = new Scan(((FindQuadTask) task).getMat(), quad);
        mGlimmerView.setQuad(quad);

        // "1" is the automatic scan mode, "0" (the default) scans only from the button
        String mode = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(Preferences.INITIAL_SCAN_MODE_KEY, "0");
        // Automatic mode scans on each result whose quad is not zero. The outline above is updated
        // either way.
        if ("1".equals(mode) && !quad.isZero())
            initiateScan();
    }

    /**
     * Hands the last frame and its quad to the crop screen. Can be called from any thread.
     */
    protected void processLastFoundScan() {
        final Activity activity = getActivity();
        // These are copied to locals because a later search can replace mLastScan, and
        // getActivity() can become null, before the runnable runs on the UI thread.
        final Scan scan = mLastScan;
        if (activity == null || scan == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CropFragment reads these two values back from ScanHolder in onViewCreated.
                ScanHolder.getHolder().setStartingMat(scan.getMat());
                ScanHolder.getHolder().setQuad(scan.getQuad());
                activity.startActivity(new Intent(activity, CropActivity.class));
            }
        });
    }

    /**
     * Scales and rotates the preview buffer onto the view for the display's rotation.
     */
    protected void configureTransform() {
        Activity activity = getActivity();
        if (mTextureView == null || mPreviewSize == null || activity == null)
            return;

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int viewWidth = mTextureView.getWidth();
        int viewHeight = mTextureView.getHeight();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are swapped relative to mPreviewSize.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger ratio fills the view and crops the overflow rather than leaving bars. For
            // example, a 1920x1080 preview in a 1280x720 view gives max(720/1080, 1280/1920) =
            // 0.667.
            float scale = Math.max(
                    (float) viewHeight / mPreviewSize.getHeight(),
                    (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) gives 90*(1-2) = -90 degrees, and ROTATION_270 (3) gives +90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            // Upside down needs only a half turn; in ROTATION_0 the matrix stays the identity.
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }
}
