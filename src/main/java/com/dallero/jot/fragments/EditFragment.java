/*
 * Lets the user draw over a stored page image and write the result back to the same content URI.
 * onActivityCreated decodes the full-size bitmap from the URI in the host activity's intent. Once
 * the canvas view has been laid out, the view is shrunk to the image's aspect ratio and a scaled
 * copy of the bitmap is drawn into it. Undo and colour buttons act on the canvas directly. The
 * done menu item rescales the drawing to the original bitmap's pixel size, saves it and closes the
 * activity. The layout callback relies on mBitmap already having been set in onActivityCreated.
 */
package com.dallero.jot.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dallero.jot.R;
import com.dallero.jot.managers.ImageManager;
import com.dallero.jot.views.widgets.CanvasView;

import java.io.IOException;

public class EditFragment extends Fragment implements View.OnClickListener, ColorDialogFragment.ColorDialogFragmentListener {

    /**
     * Intent extra key whose Uri value names the page image that is both loaded and overwritten.
     */
    public static final String EXTRA_PAGE_URI = "page_uri";

    private CanvasView mCanvasView;
    /**
     * The image at its original resolution. Sizing, drawing and saving all read its width and
     * height.
     */
    private Bitmap mBitmap;
    private Uri mPageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, and the
        // done action would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        mCanvasView = view.findViewById(R.id.canvasView);
        mCanvasView.setPaintStrokeWidth(15.0F);

        view.findViewById(R.id.undoButton).setOnClickListener(this);
        view.findViewById(R.id.colorButton).setOnClickListener(this);

        /* Delay setting the canvas bitmap until the canvas view layout has finished, or else
         * it won't have the final size and we won't properly scale. */
        mCanvasView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener is removed first so sizing runs only once. updateCanvasSize calls
                // setLayoutParams, which triggers another layout pass, and that pass would
                // otherwise fire this callback again.
                mCanvasView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateCanvasSize();
                // The view still reports its pre-resize width and height here. ScaleToFit.CENTER
                // picks the same smaller ratio that updateCanvasSize used, so the scaled bitmap
                // comes out at exactly the size the view is about to take.
                drawBitmapToCanvas();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The URI comes from the host activity's intent, not from fragment arguments.
        mPageUri = getActivity().getIntent().getParcelableExtra(EXTRA_PAGE_URI);

        try {
            // Decodes the whole image at full resolution. An IOException is only printed, and
            // mBitmap then stays unset.
            mBitmap = MediaStore.Images.Media.getBitmap(getActivity()
                    .getContentResolver(), mPageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A page that cannot be opened or decoded leaves nothing to draw on, so the editor closes.
        if (mBitmap == null)
            getActivity().finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Done saves the page and finishes. Every other item, including the toolbar's back arrow,
        // goes to the superclass.
        if (item.getItemId() == R.id.action_done) {
            savePage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Finds the largest size with the image's aspect ratio that fits inside the laid-out view.
     * Example: a 1000x2000 image in a 1080x1600 view gives ratios 1.08 and 0.8, so the scale is
     * 0.8 and the view becomes 800x1600.
     */
    private void updateCanvasSize() {

        int imageWidth = mBitmap.getWidth();
        int imageHeight = mBitmap.getHeight();

        int projectedCanvasWidth = mCanvasView.getWidth();
        int projectedCanvasHeight = mCanvasView.getHeight();

        float proportionalWidth = (projectedCanvasWidth / (float) imageWidth);
        float proportionalHeight = (projectedCanvasHeight / (float) imageHeight);
        float projectedScale = Math.min(proportionalWidth, proportionalHeight);

        // The casts truncate, so the result can be a pixel smaller than the exact product.
        int newWidth = (int) (imageWidth * projectedScale);
        int newHeight = (int) (imageHeight * projectedScale);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
        // Centres the shrunken view in the space its parent gave it, so the unused margin is split
        // evenly.
        params.gravity = Gravity.CENTER;
        mCanvasView.setLayoutParams(params);

    }

    private void drawBitmapToCanvas() {

        Matrix matrix = new Matrix();
        RectF srcRect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF dstRect = new RectF(0, 0, mCanvasView.getWidth(), mCanvasView.getHeight());
        matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        // Builds a new filtered bitmap and leaves mBitmap untouched, so savePage can still read
        // the original dimensions.
        Bitmap scaledBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                mBitmap.getHeight(), matrix, true);

        mCanvasView.drawBitmap(scaledBitmap);
    }

    private void savePage() {

        // Asks the canvas for its content at the original image's pixel size, so the saved file
        // keeps the source resolution rather than the screen size.
        Bitmap bitmap = mCanvasView.getScaleBitmap(mBitmap.getWidth(), mBitmap.getHeight());
        ImageManager.updateImage(getActivity(), mPageUri, bitmap);

        // Closes the host activity once the image has been written.
        getActivity().finish();
    }

    private void showColorDialog() {

        Bundle args = new Bundle();

        ColorDialogFragment fragment = ColorDialogFragment.newInstance();
        fragment.setArguments(args);
        // Registering this fragment routes the chosen colour back to onColorDialogPositiveClick.
        fragment.setOnColorDialogFragmentListener(this);
        fragment.show(getFragmentManager(), "ColorDialogFragment");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.undoButton:
                mCanvasView.undo();
                break;

            case R.id.colorButton:
                showColorDialog();
                break;

        }

    }

    @Override
    public void onColorDialogPositiveClick(ColorDialogFragment fragment, int color) {
        mCanvasView.setPaintStrokeColor(color);
    }
}
