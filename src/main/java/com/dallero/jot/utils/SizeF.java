/*
 * An immutable pair of float width and height, the floating-point counterpart of Size with the
 * same getters.
 */
package com.dallero.jot.utils;

public class SizeF {
    private final float mWidth;
    private final float mHeight;

    public SizeF(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
