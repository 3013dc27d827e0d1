/*
 * Plain holder for one page row read from a Cursor, exposing its id, title and display name.
 */
package com.dallero.jot.views.widgets;

import android.database.Cursor;

public class PageGridItem {

    private long mId;
    private String mDisplayName;
    private String mTitle;

    /**
     * Reads only the current row, so the cursor must already sit on a row with _id, title and
     * _display_name columns.
     */
    public static PageGridItem fromCursor(Cursor c) {
        PageGridItem pgi = new PageGridItem();
        pgi.mId = c.getLong(c.getColumnIndex("_id"));
        pgi.mTitle = c.getString(c.getColumnIndex("title"));
        pgi.mDisplayName = c.getString(c.getColumnIndex("_display_name"));

        return pgi;
    }

    public long getId() { return mId; }
    public String getDisplayName() { return mDisplayName; }
    public String getTitle() { return mTitle; }
}
