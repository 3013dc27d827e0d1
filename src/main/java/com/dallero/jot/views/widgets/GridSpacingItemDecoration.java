package com.dallero.jot.views.widgets;

import android.support.v7.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) { }
}
