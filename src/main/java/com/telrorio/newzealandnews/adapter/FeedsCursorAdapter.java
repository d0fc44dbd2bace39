/*
 * Binds feed rows to an expandable list. Rows flagged isgroup = 1 show a name and an expand
 * indicator, while other top-level rows and all children show a favicon and a name. Column indices
 * are read once from the first cursor that arrives and reused for all later cursors.
 * getChildrenUri gives the base adapter a URI for a group's children, built from the group's _id.
 */
package com.telrorio.newzealandnews.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrorio.newzealandnews.R;
import com.telrorio.newzealandnews.provider.FeedData;
import com.telrorio.newzealandnews.utils.UiUtils;

public class FeedsCursorAdapter extends CursorLoaderExpandableListAdapter {

    /**
     * A value of -1 means the indices have not been read yet. isGroupColumn alone serves as that
     * marker.
     */
    private int isGroupColumn = -1;
    private int  nameColumn    = -1;
    private int  idColumn      = -1;
    private int  urlColumn     = -1;
    private int  iconColumn    = -1;

    public FeedsCursorAdapter(final Activity activity, Uri childUri) {
        super(activity, childUri, R.layout.item_feed_list, R.layout.item_feed_list);
    }

    /**
     * Only the first non-null cursor fills the indices, and later calls leave them as they are, so
     * every cursor must share one column layout. getColumnIndex gives -1 for any missing column.
     * synchronized makes the check and the fill one step.
     */
    private synchronized void initColumnIndices(Cursor cursor) {
        if (cursor != null && isGroupColumn == -1) {
            isGroupColumn = cursor.getColumnIndex("isgroup");
            nameColumn = cursor.getColumnIndex("name");
            idColumn = cursor.getColumnIndex("_id");
            urlColumn = cursor.getColumnIndex("url");
            iconColumn = cursor.getColumnIndex("icon");
        }
    }    

    @Override
    protected void onCursorLoaded(Context context, Cursor cursor) {
        initColumnIndices(cursor);
    }

    @Override
    public void onCursorChanged(Cursor cursor) {
        initColumnIndices(cursor);
    }

    @Override
    public void notifyDataSetChanged() {
        initColumnIndices(null);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        initColumnIndices(null);
        super.notifyDataSetInvalidated();
    }

    @Override
    protected Uri getChildrenUri(Cursor cursor) {
        // A group's child feeds are addressed by the group's _id.
        return FeedData.FeedColumns.getFeedUri(cursor.getLong(idColumn));
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor) {
        // Child rows hide the indicator but keep its space, so their text lines up with group
        // names.
        view.findViewById(R.id.indicator).setVisibility(View.INVISIBLE);
        TextView nameTextView = view.findViewById(android.R.id.text1);

        // When a feed has no icon, the left drawable is cleared, because recycled views may still
        // show a previous feed's icon.
        Bitmap icon = UiUtils.getFaviconBitmap(cursor.getLong(idColumn), cursor, iconColumn);

        if (icon != null) {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(context.getResources(), icon), null, null, null);
        } else {
            nameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A feed with no name shows its URL instead.
        nameTextView.setText(cursor.getString(cursor.isNull(nameColumn) ? urlColumn : nameColumn));
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ImageView indicator = view.findViewById(R.id.indicator);

        // Top-level rows that are not groups are drawn like children, with the indicator removed
        // (GONE) rather than hidden.
        if (cursor.getInt(isGroupColumn) == 1) {
            indicator.setVisibility(View.VISIBLE);

            TextView textview = view.findViewById(android.R.id.text1);
            textview.setEnabled(true);

            textview.setText(cursor.getString(nameColumn));
            textview.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            textview.setText(cursor.getString(nameColumn));
            // The indicator image follows isExpanded, so it flips when the group opens or closes.
            if (isExpanded) {
                indicator.setImageResource(R.drawable.group_expanded);
            } else {
                indicator.setImageResource(R.drawable.group_collapsed);
            }
        } else {
            bindChildView(view, context, cursor);

            indicator.setVisibility(View.GONE);
        }
    }
}
