/*
 * Draws a fixed rounded outline, traced in a 215x330 reference frame, warped onto a given Quad.
 * The drawing matrix first maps the reference rectangle onto the Quad, then applies
 * mInitialTransform, which scales the Quad's coordinates from a boundary size into the view with
 * centre-crop fill. setQuad bakes the current mInitialTransform into its matrix, so
 * setQuadBoundaries must be called before setQuad to take effect. Nothing is drawn while the Quad
 * is null or zero.
 */
package com.dallero.jot.views.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.dallero.jot.models.Quad;
import com.dallero.jot.utils.Size;
import com.dallero.jot.utils.SizeF;

public class GlimmerView extends View {

    /**
     * The rectangle whose corners the reference outline is warped from onto the target Quad.
     */
    private static final Quad GLIMMER_QUAD = new Quad(
            new PointF(0, 0),
            new PointF(215, 0),
            new PointF(215, 330),
            new PointF(0, 330)
    );

    private Paint mOutlinePaint;
    private Path mOutlinePath;
    private Quad mQuad;
    private Matrix mInitialTransform;
    private Matrix mQuadTransform;

    public GlimmerView(Context context) {
        super(context);
        init();
    }

    public GlimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GlimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GlimmerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutlinePaint.setColor(Color.rgb(0, 184, 232));
        mOutlinePaint.setStrokeWidth(10);
        mOutlinePaint.setStyle(Paint.Style.STROKE);

        // The outline is built once in the reference frame and ends back at its start point, so it
        // closes.
        mOutlinePath = new Path();
        mOutlinePath.moveTo(208.41f, 162.18f);
        mOutlinePath.cubicTo(208.04f, 122.77f, 212.71f, 10.6f, 212.71f, 10.603f);
        mOutlinePath.cubicTo(212.86f, 7.27f, 210.25f, 4.25f, 206.92f, 4.106f);
        mOutlinePath.cubicTo(206.92f, 4.11f, 150.41f, 0, 107.92f, 0);
        mOutlinePath.cubicTo(67.38f, 0, 8.91f, 4.12f, 8.91f, 4.118f);
        mOutlinePath.cubicTo(5.59f, 4.35f, 2.98f, 7.27f, 3.11f, 10.604f);
        mOutlinePath.cubicTo(3.11f, 10.6f, 7.53f, 122.97f, 7.16f, 162.4516f);
        mOutlinePath.cubicTo(6.77f, 203.3f, 0, 319.69f, 0, 319.685f);
        mOutlinePath.cubicTo(-0.18f, 323.02f, 2.37f, 326.0f, 5.69f, 326.327f);
        mOutlinePath.quadTo(43.0f, 330.0f, 106.32f, 330.0f);
        mOutlinePath.quadTo(160.364f, 330.0f, 210.13f, 326.196f);
        mOutlinePath.cubicTo(213.46f, 325.95f, 216.01f, 323.02f, 215.81f, 319.685f);
        mOutlinePath.cubicTo(215.81f, 319.69f, 208.79f, 203.11f, 208.41f, 162.18f);

        mQuad = new Quad();
        // mQuadTransform stays null until setQuad creates it, and onDraw reads it.
        mInitialTransform = new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mQuad == null || mQuad.isZero())
            return;

        Path transformedPath = new Path();
        // The transformed copy is rebuilt on every draw, so mOutlinePath stays in reference
        // coordinates.
        mOutlinePath.transform(mQuadTransform, transformedPath);

        canvas.drawPath(transformedPath, mOutlinePaint);
    }

    public void setQuad(@NonNull Quad quad) {

        mQuad = quad;

        mQuadTransform = new Matrix();
        // Post-concatenation applies the reference-to-quad mapping first and the boundary-to-view
        // scaling second.
        mQuadTransform.postConcat(Quad.quadToQuad(GLIMMER_QUAD, quad));
        mQuadTransform.postConcat(mInitialTransform);
        invalidate();
    }

    public void setQuadBoundaries(Size boundaries) {

        // A landscape size is treated as portrait, the same rotation matToBitmap applies;
        // 1920x1080 becomes 1080x1920.
        if (boundaries.getWidth() > boundaries.getHeight())
            boundaries = new Size(boundaries.getHeight(), boundaries.getWidth());

        // The larger ratio fills the view and crops the overflow. For a 1080x1800 view and
        // 1080x1920 boundaries the scale is max(1.0, 0.9375) = 1.0, so xDiff = 0 and yDiff = 60,
        // and the matrix shifts everything up by 60 to centre the crop.
        float scaleFactor = Math.max(
                getWidth() / (float) boundaries.getWidth(),
                getHeight() / (float) boundaries.getHeight()
        );

        SizeF scaledBoundaries = new SizeF(
                boundaries.getWidth() * scaleFactor,
                boundaries.getHeight() * scaleFactor
        );

        float xDiff = (scaledBoundaries.getWidth() - getWidth()) / 2f;
        float yDiff = (scaledBoundaries.getHeight() - getHeight()) / 2f;

        // The new matrix affects drawing only after the next setQuad call.
        mInitialTransform = new Matrix();
        mInitialTransform.postScale(scaleFactor, scaleFactor);
        mInitialTransform.postTranslate(-xDiff, -yDiff);
    }
}
