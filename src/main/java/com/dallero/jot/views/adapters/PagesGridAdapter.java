/*
 * Grid cells over a MediaStore images cursor. Each cell shows its page's image decoded small, and is
 * activated (tinted) while its position is selected. Clicks and long clicks go to AdapterView
 * listeners with a null parent, the cell, its position and the row's _id.
 */
package com.dallero.jot.views.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dallero.jot.R;
import com.dallero.jot.views.widgets.PageGridItem;

import java.io.IOException;
import java.io.InputStream;

public class PagesGridAdapter extends RecyclerView.Adapter<PagesGridAdapter.ViewHolder> {

    private Context mContext;
    private Cursor mCursor;
    /**
     * Holds the selected adapter positions. toggleSelection deletes entries instead of storing
     * false, so every key is true and size() is the selection count.
     */
    private SparseBooleanArray mSelectedItems = new SparseBooleanArray();
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    // Cells are a third of the screen wide and as tall.
    private int mCellSize;

    public PagesGridAdapter(Context context, Cursor cursor) {
        mContext = context;
        mCursor = cursor;
        // This is integer division, so a 1080-pixel-wide screen gives 360-pixel cells.
        mCellSize = context.getResources().getDisplayMetrics().widthPixels / 3;
        // Stable ids come from getItemId, and the click listeners pass them on through
        // ViewHolder.getItemId.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * The old cursor is not closed: the loader that made it owns it.
     */
    public void swapCursor(Cursor cursor) {
        // mSelectedItems is keyed by position and is not cleared here.
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The cursor is shared, so every reader moves it before reading and none relies on where
        // another left it.
        mCursor.moveToPosition(position);
        return PageGridItem.fromCursor(mCursor).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_page_grid, parent, false);
        // The height is set to the same third-of-screen width, which makes the cells square.
        view.getLayoutParams().height = mCellSize;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        PageGridItem item = PageGridItem.fromCursor(mCursor);
        holder.mImageView.setContentDescription(item.getTitle());
        holder.mImageView.setImageBitmap(loadImage(item.getId()));
        // The activated state is set again on every bind, because a recycled holder may come from
        // a selected position.
        holder.itemView.setActivated(mSelectedItems.get(position));
    }

    public void toggleSelection(int position) {
        if (mSelectedItems.get(position)) {
            mSelectedItems.delete(position);
        } else {
            mSelectedItems.put(position, true);
        }
        // Only this cell rebinds, and that is the only cell whose activated state changed.
        notifyItemChanged(position);
    }

    public void clearSelections() {
        mSelectedItems.clear();
        // The whole grid rebinds, because any cell may have been activated.
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public SparseBooleanArray getSelectedItems() {
        // This returns the live array, so later toggles show up in what the caller holds.
        return mSelectedItems;
    }

    /**
     * Decodes the page's image, halving it until it is no more than twice the cell size. Null when
     * the image can't be read.
     */
    private Bitmap loadImage(long id) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        ContentResolver resolver = mContext.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The first pass reads only the bounds.
            options.inJustDecodeBounds = true;
            decode(resolver, uri, options);
            int size = Math.max(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // The sample size doubles while the halved image would still cover a cell. For
            // example, a 3000-pixel side with 360-pixel cells goes 2 (1500), 4 (750), 8 (375) and
            // stops because 3000/16 = 187 < 360.
            while (size / (options.inSampleSize * 2) >= mCellSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // The second pass opens a fresh stream, since decode closed the first one.
            return decode(resolver, uri, options);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options options)
            throws IOException {
        // Try-with-resources closes the stream even when decoding fails. An open failure surfaces
        // as an IOException, which loadImage turns into null.
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;

        ViewHolder(View view) {
            super(view);
            mImageView = view.findViewById(R.id.imageView);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cell being removed has NO_POSITION and its clicks are ignored. Both
                    // listeners must be set before any cell can be clicked.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // This is the holder's own getItemId, the stable id RecyclerView recorded
                        // for this cell.
                        mOnItemClickListener.onItemClick(null, v, getAdapterPosition(),
                                getItemId());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A stale cell returns false, so the long press is not treated as handled.
                    return getAdapterPosition() != RecyclerView.NO_POSITION
                            && mOnItemLongClickListener.onItemLongClick(null, v,
                            getAdapterPosition(), getItemId());
                }
            });
        }
    }
}
