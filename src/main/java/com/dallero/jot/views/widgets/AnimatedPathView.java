/*
 * Strokes the leading part of a closed outline. setPath rebuilds the outline from a point array,
 * and setPercentage sets how much of its length shows. Each onDraw measures the outline again and
 * copies the part from its start into a reused path, which it draws with a 3dp accent-coloured
 * stroke. Either setter invalidates, so the next frame shows the change.
 */
package com.dallero.jot.views.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dallero.jot.R;

/**
 * Draws the closed path through the points given to setPath, as far along its length as
 * setPercentage (0 to 1) says.
 */
public class AnimatedPathView extends View {

    private Path mPath = new Path();
    private Path mSegment = new Path();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPercentage;

    public AnimatedPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels in device pixels: at density 2 the stroke is 6 px wide.
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Each point is {x, y} in this view's coordinates.
     */
    public void setPath(float[][] points) {
        mPath.reset();
        // points must hold at least one point, since the first one is read without a check.
        mPath.moveTo(points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++)
            mPath.lineTo(points[i][0], points[i][1]);
        // Closing adds the edge back to the first point, so a percentage of 1 draws the whole
        // loop.
        mPath.close();
        invalidate();
    }

    public void setPercentage(float percentage) {
        mPercentage = percentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PathMeasure measure = new PathMeasure(mPath, false);
        mSegment.reset();
        // The segment runs from length 0 to length times percentage: on a 100 px square (length
        // 400), 0.5 gives 200, two sides.
        measure.getSegment(0, measure.getLength() * mPercentage, mSegment, true);
        canvas.drawPath(mSegment, mPaint);
    }
}
