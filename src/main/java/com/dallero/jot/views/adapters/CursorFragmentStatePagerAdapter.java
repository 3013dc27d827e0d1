package com.dallero.jot.views.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public abstract class CursorFragmentStatePagerAdapter extends PagerAdapter {
    protected Cursor mCursor;
    protected Map<Fragment, Integer> mObjectMap = new HashMap<>();
    public CursorFragmentStatePagerAdapter(Context context, FragmentManager fm, Cursor cursor) { mCursor = cursor; }
    public abstract Fragment getItem(Context context, Cursor cursor);
    @Override public int getCount() { return 0; }
    @Override public boolean isViewFromObject(View view, Object object) { return false; }
}
