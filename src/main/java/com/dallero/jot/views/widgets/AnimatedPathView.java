package com.dallero.jot.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedPathView extends View {
    public AnimatedPathView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setPath(float[][] points) { }
    public void setPercentage(float percentage) { }
}
