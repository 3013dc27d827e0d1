/*
 * ViewPager that spaces pages by a margin scaled from the screen's horizontal dpi and ignores an
 * IllegalArgumentException raised while deciding whether to intercept a touch, leaving that
 * gesture to child views.
 */
package com.dallero.jot.views.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);

        // Ten units at the 160 dpi baseline, scaled by physical xdpi: 320 xdpi gives 320 / 160 *
        // 10 = 20 px.
        int margin = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 10);
        setPageMargin(margin);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        int margin = Math.round(getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT * 10);
        setPageMargin(margin);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow IllegalArgumentException from the superclass and don't intercept
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
