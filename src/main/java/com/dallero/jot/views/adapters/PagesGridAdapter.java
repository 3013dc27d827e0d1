package com.dallero.jot.views.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class PagesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public PagesGridAdapter(Context context, Cursor cursor) { }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) { }
    public void swapCursor(Cursor cursor) { }
    @Override public int getItemCount() { return 0; }
    @Override public long getItemId(int position) { return 0; }
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) { return null; }
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
    public void toggleSelection(int position) { }
    public void clearSelections() { }
    public int getSelectedItemCount() { return 0; }
    public SparseBooleanArray getSelectedItems() { return null; }
}
