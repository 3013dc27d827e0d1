/*
 * Lets the user drag four corner handles over an image to mark a quadrilateral. The Quad is kept
 * in drawable pixel coordinates and is mapped to handle positions through the ImageView's image
 * matrix, the padding and half a handle's width. The inverse of that matrix is stored so getQuad
 * can map dragged handles back. The outline view is redrawn from the handle positions after each
 * move. setImageBitmap must come before setQuad, since setQuad reads the drawable's size.
 */
package com.dallero.jot.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallero.jot.R;
import com.dallero.jot.models.Quad;

public class CropView extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = CropView.class.getSimpleName();

    private View mTopLeftControlPoint;
    private View mTopRightControlPoint;
    private View mBottomRightControlPoint;
    private View mBottomLeftControlPoint;

    /**
     * Offset between the dragged handle's position and the finger's raw screen position at
     * touch-down, so the handle keeps that distance instead of jumping under the finger.
     */
    private float dX = 0;
    private float dY = 0;

    private ImageView mImageView;
    private AnimatedPathView mAnimatedPathView;
    private Quad mQuad;

    /**
     * Maps handle positions back to drawable coordinates; it is rebuilt by each
     * updateControlPoints call and stays null until the first one.
     */
    private Matrix mInvertedMatrix;

    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View viewGroup = inflater.inflate(R.layout.view_crop, this);

        mImageView = viewGroup.findViewById(R.id.imageView);
        mAnimatedPathView = viewGroup.findViewById(R.id.animatedPath);

        mAnimatedPathView.setPercentage(1.0f);

        mTopLeftControlPoint = viewGroup.findViewById(R.id.topLeftControlPoint);
        mTopLeftControlPoint.setOnTouchListener(this);
        mTopRightControlPoint = viewGroup.findViewById(R.id.topRightControlPoint);
        mTopRightControlPoint.setOnTouchListener(this);
        mBottomRightControlPoint = viewGroup.findViewById(R.id.bottomRightControlPoint);
        mBottomRightControlPoint.setOnTouchListener(this);
        mBottomLeftControlPoint = viewGroup.findViewById(R.id.bottomLeftControlPoint);
        mBottomLeftControlPoint.setOnTouchListener(this);

        // The first layout gives the ImageView its size and image matrix, so the handles and
        // outline are placed then; the listener removes itself so this runs only once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                updateControlPoints();
                updatePathView();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size can change the image matrix, so the handles are placed again; the outline is
        // not redrawn here.
        updateControlPoints();
    }

    public void setQuad(Quad quad) {
        // The quad is copied so that later drags do not change the caller's object.
        mQuad = new Quad(quad);

        // A zero quad is replaced by the whole drawable; a 1000x1500 image gives corners (0,0),
        // (1000,0), (1000,1500) and (0,1500).
        if (mQuad.isZero())
            mQuad = new Quad(new PointF(0, 0),
                    new PointF(mImageView.getDrawable().getIntrinsicWidth(), 0),
                    new PointF(mImageView.getDrawable().getIntrinsicWidth(),
                            mImageView.getDrawable().getIntrinsicHeight()),
                    new PointF(0, mImageView.getDrawable().getIntrinsicHeight()));

        updateControlPoints();
        updatePathView();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Bounds for a handle's X/Y: the ImageView's area inside the padding, shifted up and left
        // by half a handle width so the limit applies to the handle's centre. The width is used
        // for both axes.
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + mImageView.getWidth(), getPaddingTop() + mImageView.getHeight());

        rect.offset(-(mBottomLeftControlPoint.getWidth() / 2),
                -(mBottomLeftControlPoint.getWidth() / 2));

        int viewHeight = mImageView.getHeight();
        int viewWidth = mImageView.getWidth();
        int drawableHeight = mImageView.getDrawable().getIntrinsicHeight();
        int drawableWidth = mImageView.getDrawable().getIntrinsicWidth();

        // Limit dragging to the area actually covered by the scaled image
        float scaleFactor = Math.min(viewHeight / (float) drawableHeight,
                                     viewWidth / (float) drawableWidth);
        // The scale is the fit-inside scale, and the rect shrinks by the empty margins on each
        // side. For a 1080x1500 view and a 2000x3000 image the scale is min(0.5, 0.54) = 0.5,
        // giving a 1000x1500 image, xDiff = 40 and yDiff = 0.
        float xDiff = Math.abs(drawableWidth * scaleFactor - viewWidth) / 2.0f;
        float yDiff = Math.abs(drawableHeight * scaleFactor - viewHeight) / 2.0f;
        rect.inset((int) xDiff, (int) yDiff);

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dX = view.getX() - event.getRawX();
                dY = view.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                // A move that would leave the rect is ignored, so the handle stays at its last
                // position inside the rect rather than being clamped to the edge.
                if (rect.contains((int) newX, (int) newY)) {
                    // A zero-duration animation places the handle at once.
                    view.animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(0)
                            .start();

                    updatePathView();
                }
                break;
            default:
                break;
        }
        // Consuming the down event is what keeps the following move events coming to this
        // listener.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The container also consumes touches that miss every handle.
        return true;
    }

    /**
     * Builds the drawable-to-handle matrix: the image matrix, then the padding, then minus half a
     * handle. With an image matrix of scale 0.5 and shift (40,0), padding 16 and a 48 px handle,
     * the point (1000,0) goes to (540,0), then (556,16), then (532,-8). The order tl, tr, br, bl
     * in the points array must match the setX/setY pairs below.
     */
    private void updateControlPoints() {
        Matrix matrix = new Matrix();
        matrix.postConcat(mImageView.getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.postTranslate(-mTopLeftControlPoint.getWidth() / 2,
                             -mTopLeftControlPoint.getWidth() / 2);

        float[] points = new float[] {
                mQuad.getTl().x, mQuad.getTl().y,
                mQuad.getTr().x, mQuad.getTr().y,
                mQuad.getBr().x, mQuad.getBr().y,
                mQuad.getBl().x, mQuad.getBl().y,
        };

        matrix.mapPoints(points);

        mTopLeftControlPoint.setX(points[0]);
        mTopLeftControlPoint.setY(points[1]);
        mTopRightControlPoint.setX(points[2]);
        mTopRightControlPoint.setY(points[3]);
        mBottomRightControlPoint.setX(points[4]);
        mBottomRightControlPoint.setY(points[5]);
        mBottomLeftControlPoint.setX(points[6]);
        mBottomLeftControlPoint.setY(points[7]);

        // If the matrix cannot be inverted, Matrix.invert leaves the new matrix as identity.
        mInvertedMatrix = new Matrix();
        matrix.invert(mInvertedMatrix);
    }

    private  void updatePathView() {

        // The outline view starts at the padding, while a handle's centre lies half a handle past
        // its X/Y, so a point moves by the padding less half a handle.
        int offset = getPaddingLeft() - mTopLeftControlPoint.getWidth() / 2;

        // The top-left point is repeated at the end so the outline closes.
        float points[][] = new float[][] {
                new float[] {
                        mTopLeftControlPoint.getX() - offset,
                        mTopLeftControlPoint.getY() - offset
                },
                new float[] {
                        mTopRightControlPoint.getX() - offset,
                        mTopRightControlPoint.getY() - offset
                },
                new float[] {
                        mBottomRightControlPoint.getX() - offset,
                        mBottomRightControlPoint.getY() - offset
                },
                new float[] {
                        mBottomLeftControlPoint.getX() - offset,
                        mBottomLeftControlPoint.getY() - offset
                },
                new float[] {
                        mTopLeftControlPoint.getX() - offset,
                        mTopLeftControlPoint.getY() - offset
                }
        };
        mAnimatedPathView.setPath(points);
        mAnimatedPathView.invalidate();
    }

    /**
     * Maps the current handle positions through the stored inverse, so the Quad comes back in the
     * same drawable coordinates that setQuad takes; it needs updateControlPoints to have run at
     * least once.
     */
    public Quad getQuad() {

        float points[] = new float[] {
                mTopLeftControlPoint.getX(), mTopLeftControlPoint.getY(),
                mTopRightControlPoint.getX(), mTopRightControlPoint.getY(),
                mBottomRightControlPoint.getX(), mBottomRightControlPoint.getY(),
                mBottomLeftControlPoint.getX(), mBottomLeftControlPoint.getY()
        };

        mInvertedMatrix.mapPoints(points);

        return new Quad(new PointF(points[0], points[1]),
                        new PointF(points[2], points[3]),
                        new PointF(points[4], points[5]),
                        new PointF(points[6], points[7]));
    }
}
