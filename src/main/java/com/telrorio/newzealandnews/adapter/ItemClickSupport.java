/*
 * Adds click and long-click listener support to a RecyclerView through a single TouchListener.
 * getOrCreate stores the instance in the view's tag under a fixed key, so repeated calls return
 * the same object and register only one touch listener. TouchListener plays the click sound before
 * calling the item click listener and gives haptic feedback before the long-click listener. It
 * reports false when no listener is set.
 */
package com.telrorio.newzealandnews.adapter;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telrorio.newzealandnews.R;

public class ItemClickSupport {

    public static interface OnItemClickListener {

        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public static interface OnItemLongClickListener {

        /**
         * Returning true consumes the long press. Returning false lets the release that follows
         * count as a click.
         */
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    private OnItemClickListener		onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final TouchListener		touchListener;

    /**
     * Private so that creation goes through getOrCreate, which registers the touch listener and
     * stores the tag together.
     */
    private ItemClickSupport(RecyclerView recyclerView) {
        touchListener = new TouchListener(recyclerView);

        recyclerView.addOnItemTouchListener(touchListener);
    }

    /**
     * Returns null for a null view or for a view that has no instance yet.
     */
    public static ItemClickSupport get(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return null;
        }

        return (ItemClickSupport) recyclerView.getTag(R.id.twowayview_item_click_support);
    }

    public static ItemClickSupport getOrCreate(RecyclerView recyclerView) {
        ItemClickSupport instance = get(recyclerView);

        if (instance == null) {
            instance = new ItemClickSupport(recyclerView);
            recyclerView.setTag(R.id.twowayview_item_click_support, instance);
        }

        return instance;
    }

    /**
     * Replaces any earlier listener. With null, taps are reported as not handled.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private class TouchListener extends ClickItemTouchListener {

        TouchListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        boolean performItemClick(RecyclerView parent, View view, int position, long id) {
            // The sound plays only when a listener exists, so unhandled taps stay silent.
            if (onItemClickListener != null) {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                onItemClickListener.onItemClick(parent, view, position, id);
                return true;
            }

            return false;
        }

        @Override
        boolean performItemLongClick(RecyclerView parent, View view, int position, long id) {
            if (onItemLongClickListener != null) {
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return onItemLongClickListener.onItemLongClick(parent, view, position, id);
            }

            return false;
        }
    }

}
