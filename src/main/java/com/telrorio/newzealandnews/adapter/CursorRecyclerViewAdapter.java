/*
 * Backs a RecyclerView adapter with a Cursor whose _ID column supplies stable item ids. setCursor
 * and swapCursor keep the cursor, the dataValid flag and rowIdColumn in step. Subclasses implement
 * only the Cursor-based onBindViewHolder, which is called after the cursor has been moved to the
 * bound row.
 */
package com.telrorio.newzealandnews.adapter;

import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link RecyclerView.Adapter} using a {@link android.database.Cursor} as a underlying data source.
 */
public abstract class CursorRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    /**
     * False whenever no cursor is set. getItemCount then reports 0, and binding throws.
     */
    protected boolean dataValid;

    protected Cursor cursor;

    protected int rowIdColumn;

    public CursorRecyclerViewAdapter(Cursor c) {
        setCursor(c);
    }

    void setCursor(Cursor cursor) {
        final boolean cursorPresent = cursor != null;

        this.cursor = cursor;
        this.dataValid = cursorPresent;
        // getColumnIndexOrThrow makes a cursor without an _id column fail here, not later in
        // getItemId.
        this.rowIdColumn = cursorPresent ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1;

        // Stable ids let RecyclerView match rows across notifyDataSetChanged, using the _id values
        // returned by getItemId.
        setHasStableIds(true);
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        onBindViewHolder(holder, cursor);
    }

    @Override
    public int getItemCount() {
        if (dataValid && cursor != null) {
            return cursor.getCount();
        }

        return 0;
    }

    /**
     * Returns the previous cursor without closing it, or null when the same cursor is passed
     * again, so the caller decides what to close.
     */
    public Cursor swapCursor(Cursor newCursor) {
        final Cursor oldCursor = this.cursor;

        // same Cursor, no change
        if (newCursor == oldCursor) {
            return null;
        }

        cursor = newCursor;

        if (newCursor != null) {
            this.rowIdColumn = cursor.getColumnIndexOrThrow(BaseColumns._ID);

            this.dataValid = true;

            notifyDataSetChanged();
        } else {
            // Number of rows that were shown before the cursor was removed
            final int oldItemCount = (dataValid && oldCursor != null) ? oldCursor.getCount() : 0;

            this.rowIdColumn = -1;
            this.dataValid = false;

            // Removes the old rows by count, so 12 previous rows give notifyItemRangeRemoved(0,
            // 12) and the list animates to empty.
            notifyItemRangeRemoved(0, oldItemCount);
        }

        return oldCursor;
    }

    @Override
    public long getItemId(int position) {
        // This moves the shared cursor. onBindViewHolder moves it again before every bind, so
        // binding still reads the right row.
        if (hasStableIds() && dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }

        return RecyclerView.NO_ID;
    }
}
