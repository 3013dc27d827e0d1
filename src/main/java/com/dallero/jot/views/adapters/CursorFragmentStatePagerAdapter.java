/*
 * A PagerAdapter over a Cursor whose pages are framework fragments, modelled on the support
 * library's FragmentStatePagerAdapter (support-v13, which has the framework version, is not
 * available). Pages are added and removed in one transaction per update, committed in
 * finishUpdate. Fragment state is not kept for pages that leave the window; the pages in it are
 * handed back to the FragmentManager's restored fragments when the activity is recreated.
 */
package com.dallero.jot.views.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public abstract class CursorFragmentStatePagerAdapter extends PagerAdapter {

    protected Cursor mCursor;
    /**
     * The instantiated page fragments, each with its position.
     */
    protected Map<Fragment, Integer> mObjectMap = new HashMap<>();

    private Context mContext;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public CursorFragmentStatePagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        mContext = context;
        mFragmentManager = fm;
        mCursor = cursor;
    }

    /**
     * Makes the page for the cursor's current row.
     */
    public abstract Fragment getItem(Context context, Cursor cursor);

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A page restored with the activity is already in the FragmentManager.
        for (Map.Entry<Fragment, Integer> entry : mObjectMap.entrySet()) {
            if (entry.getValue() == position)
                return entry.getKey();
        }

        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        mCursor.moveToPosition(position);
        Fragment fragment = getItem(mContext, mCursor);
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mObjectMap.put(fragment, position);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null)
            mCurTransaction = mFragmentManager.beginTransaction();

        mObjectMap.remove(object);
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        for (Map.Entry<Fragment, Integer> entry : mObjectMap.entrySet())
            mFragmentManager.putFragment(state, "f" + entry.getValue(), entry.getKey());
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Bundle bundle = (Bundle) state;
        for (String key : bundle.keySet())
            mObjectMap.put(mFragmentManager.getFragment(bundle, key), Integer.parseInt(key.substring(1)));
    }

    /**
     * Replaces the cursor (the caller owns both cursors) and refreshes the pages.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
