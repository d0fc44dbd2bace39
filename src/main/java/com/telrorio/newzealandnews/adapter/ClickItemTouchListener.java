/*
 * Turns raw touches on a RecyclerView into item click and long-click calls, which subclasses
 * implement through performItemClick and performItemLongClick. onInterceptTouchEvent feeds each
 * event to a GestureDetector only while the list is attached and has an adapter, and it returns
 * false so the list keeps scrolling normally. The gesture listener remembers the child under the
 * finger on down, marks it pressed after a short hold and drops it on scroll. It then reports a
 * tap or long press with the child's adapter position and item id. The detector subclass also
 * forwards each ACTION_UP, so a release can still complete a pending press.
 */
package com.telrorio.newzealandnews.adapter;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ClickItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    ClickItemTouchListener(RecyclerView recyclerView) {
        gestureDetector = new ItemClickGestureDetector(recyclerView.getContext(), new ItemClickGestureListener(recyclerView));
    }

    private boolean hasAdapter(RecyclerView recyclerView) {
        return recyclerView.getAdapter() != null;
    }

    private boolean isViewAttached(RecyclerView rv) {
        // We use View#getHandler() instead of View#isAttachedToWindow() for keeping
        // the backwards compatibility.
        return (Build.VERSION.SDK_INT >= 19) ? rv.isAttachedToWindow() : (rv.getHandler() != null);
    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Touches on a detached list, or on one without an adapter, are ignored, because
        // onSingleTapUp and onLongPress read the adapter for item ids.
        if (isViewAttached(recyclerView) && hasAdapter(recyclerView)) {
            gestureDetector.onTouchEvent(e);
        }

        // Returning false never claims the gesture, so the RecyclerView and its children keep
        // handling every touch themselves.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    abstract boolean performItemClick(RecyclerView parent, View view, int position, long id);

    abstract boolean performItemLongClick(RecyclerView recyclerView, View view, int position, long id);

    private class ItemClickGestureDetector extends GestureDetector {

        private final ItemClickGestureListener listener;

        public ItemClickGestureDetector(Context context, ItemClickGestureListener gestureListener) {
            super(context, gestureListener);
            this.listener = gestureListener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The base detector runs first. If it has already reported a single tap, pressedView
            // is cleared by then and handleTouchUp does nothing.
            boolean handled = super.onTouchEvent(event);

            // ACTION_MASK strips the pointer-index bits from the action before it is compared.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    listener.handleTouchUp(event);
                    break;
            }

            return handled;
        }
    }

    private class ItemClickGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        private final RecyclerView recyclerView;

        private View pressedView;

        public ItemClickGestureListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /**
         * Handles a press that the detector did not complete, for example after a long press that
         * performItemLongClick did not consume, where pressedView is still set and the release
         * becomes a click.
         */
        public void handleTouchUp(MotionEvent event) {
            if (pressedView != null) {
                onSingleTapUp(event);
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Coordinates are relative to the RecyclerView. The result is null over the gaps
            // between children, and then no click or long press follows.
            pressedView = recyclerView.findChildViewUnder(x, y);
            return pressedView != null;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (pressedView == null) {
                return;
            }

            int position = recyclerView.getChildAdapterPosition(pressedView);
            long id = recyclerView.getAdapter().getItemId(position);

            // The press is cleared only when the subclass consumes the long press. Otherwise
            // pressedView stays set and the next ACTION_UP turns into a click.
            if (performItemLongClick(recyclerView, pressedView, position, id)) {
                pressedView.setPressed(false);
                pressedView = null;
            }
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            // Any scroll cancels the pending press, so dragging the list does not trigger a click.
            // The method returns true only when a press was actually cancelled.
            if (pressedView != null) {
                pressedView.setPressed(false);
                pressedView = null;
                return true;
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            // The detector calls this when the finger rests briefly without moving, which gives
            // pressed-state feedback before the tap completes.
            if (pressedView != null) {
                pressedView.setPressed(true);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean handled = false;

            if (pressedView != null) {
                pressedView.setPressed(false);

                int position = recyclerView.getChildAdapterPosition(pressedView);
                long id = recyclerView.getAdapter().getItemId(position);

                handled = performItemClick(recyclerView, pressedView, position, id);

                // Clearing the view after dispatch stops handleTouchUp from firing a second click
                // for the same release.
                pressedView = null;
            }

            return handled;
        }
    }
}
