package com.dallero.jot.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    public AutoFitTextureView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setAspectRatio(int width, int height) { }
}
