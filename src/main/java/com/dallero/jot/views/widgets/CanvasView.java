/*
 * A view to draw on with a finger, over a page bitmap. Each touch drag adds a stroke with its own
 * copy of the current paint, so width and colour changes apply to later strokes only.
 */
package com.dallero.jot.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {

    private Bitmap mBitmap;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Path> mPaths = new ArrayList<>();
    private List<Paint> mPaints = new ArrayList<>();

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Sets the page drawn under the strokes, at the view's top left.
     */
    public void drawBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setPaintStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    public void setPaintStrokeColor(int color) {
        mPaint.setColor(color);
    }

    public void undo() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            mPaints.remove(mPaints.size() - 1);
            invalidate();
        }
    }

    /**
     * The page with its strokes as the view shows them, scaled to width x height.
     */
    public Bitmap getScaleBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(bitmap));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null)
            canvas.drawBitmap(mBitmap, 0, 0, null);
        for (int i = 0; i < mPaths.size(); i++) {
            canvas.drawPath(mPaths.get(i), mPaints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                mPaths.add(path);
                mPaints.add(new Paint(mPaint));
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mPaths.get(mPaths.size() - 1).lineTo(x, y);
                break;

            default:
                return false;
        }

        invalidate();
        return true;
    }
}
