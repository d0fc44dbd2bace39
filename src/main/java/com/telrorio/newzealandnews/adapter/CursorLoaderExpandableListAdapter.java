/*
 * Feeds an expandable list from two levels of loaders. The constructor starts the group loader
 * with id 0. Expanding group p starts a loader with id p + 1 for that group's children, and
 * collapsing it destroys that loader. Finished loads are stored in groupCursor and
 * childrenCursors, and each store triggers a redraw, while subclasses supply the children URI and
 * bind the rows. Rows are read by moving a shared cursor to a position, so each accessor leaves
 * its cursor moved, and callers must read it before the next move.
 */
package com.telrorio.newzealandnews.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * An expandable list whose groups come from a URI and whose children, loaded when their group
 * is expanded, come from the URI that getChildrenUri gives for the group. Both are loaded with
 * the activity's loaders and reload when their data change.
 */
public abstract class CursorLoaderExpandableListAdapter extends BaseExpandableListAdapter {

    // Children of the group at position p use the loader id p + 1
    private static final int GROUPS_LOADER_ID = 0;

    /**
     * Must be a FragmentActivity, since the constructor casts it to get the loader manager.
     */
    private final Activity activity;
    private final LoaderManager loaderManager;
    private final Uri groupUri;
    private final int groupLayout;
    private final int childLayout;

    /**
     * Null before the first load and after a reset. While it is null the list shows no groups.
     */
    private Cursor groupCursor;
    /**
     * Keyed by group position. A group with no loaded cursor reports no children.
     */
    private final SparseArray<Cursor> childrenCursors = new SparseArray<>();

    private final LoaderManager.LoaderCallbacks<Cursor> groupLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // With a null projection, selection and sort order, every column and row comes back in
            // the provider's order.
            return new CursorLoader(activity, groupUri, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // CursorLoader closes the cursor it delivered before when it delivers a new one, so
            // the old cursor is not closed here.
            groupCursor = cursor;
            // The subclass hook runs before the redraw, so it sees the new cursor first.
            onCursorLoaded(activity, cursor);
            notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            groupCursor = null;
            // Invalidated rather than changed, because the data are gone and not merely different.
            notifyDataSetInvalidated();
        }
    };

    public CursorLoaderExpandableListAdapter(Activity activity, Uri groupUri, int groupLayout, int childLayout) {
        this.activity = activity;
        this.groupUri = groupUri;
        this.groupLayout = groupLayout;
        this.childLayout = childLayout;
        loaderManager = LoaderManager.getInstance((FragmentActivity) activity);
        // restartLoader rather than initLoader. A new adapter replaces any earlier loader with id
        // 0, along with its callbacks, which point to the old adapter.
        loaderManager.restartLoader(GROUPS_LOADER_ID, null, groupLoaderCallbacks);
    }

    protected abstract void onCursorLoaded(Context context, Cursor cursor);

    public abstract void onCursorChanged(Cursor cursor);

    protected abstract Uri getChildrenUri(Cursor groupCursor);

    protected abstract void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded);

    protected abstract void bindChildView(View view, Context context, Cursor cursor);

    @Override
    public void onGroupExpanded(final int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // getGroup moves the group cursor to this position, and getChildrenUri reads that row
        // before anything else moves the cursor.
        final Uri childrenUri = getChildrenUri(getGroup(groupPosition));
        // The offset of one keeps group 0's children off the group loader's id 0. For example,
        // group 3 uses loader 4. Restarting also replaces a loader left over for the same
        // position.
        loaderManager.restartLoader(groupPosition + 1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(activity, childrenUri, null, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // Stored under the group position, which is the key that getChildrenCount and
                // getChild look up.
                childrenCursors.put(groupPosition, cursor);
                onCursorChanged(cursor);
                notifyDataSetChanged();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // Also runs when onGroupCollapsed destroys the loader, so a collapsed group goes
                // back to reporting no children.
                childrenCursors.remove(groupPosition);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        loaderManager.destroyLoader(groupPosition + 1);
    }

    @Override
    public int getGroupCount() {
        // 0 before the first load, so the list draws nothing.
        return groupCursor == null ? 0 : groupCursor.getCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Cursor children = childrenCursors.get(groupPosition);
        return children == null ? 0 : children.getCount();
    }

    @Override
    public Cursor getGroup(int groupPosition) {
        // The return value of moveToPosition is not checked. The list asks only for positions
        // below getGroupCount.
        groupCursor.moveToPosition(groupPosition);
        return groupCursor;
    }

    @Override
    public Cursor getChild(int groupPosition, int childPosition) {
        Cursor children = childrenCursors.get(groupPosition);
        // There must be a loaded cursor for this group. The list asks for children only up to
        // getChildrenCount, which is 0 until the load finishes.
        children.moveToPosition(childPosition);
        return children;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getId(getGroup(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getId(getChild(groupPosition, childPosition));
    }

    private static long getId(Cursor cursor) {
        // Both levels need an _id column. Since hasStableIds returns true, these ids are taken as
        // staying with their rows across reloads.
        return cursor.getLong(cursor.getColumnIndex("_id"));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row view is bound again rather than inflated anew.
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(groupLayout, parent, false);
        bindGroupView(view, activity, getGroup(groupPosition), isExpanded);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(childLayout, parent, false);
        bindChildView(view, activity, getChild(groupPosition, childPosition));
        return view;
    }
}
