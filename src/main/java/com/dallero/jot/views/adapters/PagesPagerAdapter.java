/*
 * Pages through a MediaStore images cursor, one page per row. Each page is a PageFragment whose
 * arguments carry the row's _ID and DATA. Lookups between ids and positions move the shared
 * cursor, and notifyDataSetChanged also tells every fragment already created to refresh its photo.
 */
package com.dallero.jot.views.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dallero.jot.fragments.PageFragment;

public class PagesPagerAdapter extends CursorFragmentStatePagerAdapter {

    public PagesPagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
        super(context, fragmentManager, cursor);
    }

    /**
     * The title is the DISPLAY_NAME of the row at that position; reading it moves the cursor.
     */
    @Override
    public String getPageTitle(int position) {
        if (mCursor == null)
            return null;

        mCursor.moveToPosition(position);
        int index = mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
        return mCursor.getString(index);
    }

    /**
     * Returns -1 when there is no cursor, otherwise the _ID of the row at that position.
     */
    public long getIdForPosition(int position) {
        if (mCursor == null)
            return -1;
        mCursor.moveToPosition(position);
        int columnIndex = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
        return mCursor.getLong(columnIndex);
    }

    /**
     * Scans every row from the first and returns the first position whose _ID matches. An id of -1
     * or no match gives POSITION_NONE, but a missing cursor gives plain -1. The cursor is left
     * wherever the scan stopped.
     */
    public int getPositionForId(long id) {
        if (id == -1)
            return POSITION_NONE;
        if (mCursor == null)
            return -1;

        mCursor.moveToFirst();
        while (!mCursor.isAfterLast()) {
            if (id == mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID)))
                return mCursor.getPosition();
            mCursor.moveToNext();
        }
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(Context context, Cursor cursor) {

        Bundle args = new Bundle();
        // Reads from the mCursor field rather than the cursor argument, so it relies on mCursor
        // already sitting on the row being built.
        args.putLong(MediaStore.Images.Media._ID, mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID)));
        args.putString(MediaStore.Images.Media.DATA, mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA)));

        PageFragment pageFragment = PageFragment.newInstance();
        pageFragment.setArguments(args);

        return pageFragment;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Every key in mObjectMap is cast to PageFragment, so the map must hold only
        // PageFragments.
        for (Object key : mObjectMap.keySet()) {
            PageFragment pageFragment = (PageFragment) key;
            pageFragment.updatePhotoView();
        }
    }
}
