package com.dallero.jot.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures to a set aspect ratio, covering the space it is given. The overflow
 * is cropped the same way GlimmerView crops its quad.
 */
public class AutoFitTextureView extends TextureView {
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAspectRatio(int width, int height) {
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0)
            setMeasuredDimension(width, height);
        // Grows the short side, so the ratio is kept and the space is filled
        else if (width * mRatioHeight < height * mRatioWidth)
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        else
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
    }
}
