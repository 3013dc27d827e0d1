package com.dallero.jot.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView extends View {
    public CanvasView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void drawBitmap(Bitmap bitmap) { }
    public void setPaintStrokeWidth(float width) { }
    public void setPaintStrokeColor(int color) { }
    public void undo() { }
    public Bitmap getScaleBitmap(int width, int height) { return null; }
}
