/*
 * Watches a RecyclerView's touches through a gesture detector and turns each single tap that lands
 * on a row into an onItemClick call with that row's holder and adapter position. It only observes:
 * onInterceptTouchEvent feeds every event to the detector and returns false, so scrolling and the
 * rows' own click handling go on as before. Subclasses override onItemClick, which does nothing in
 * this class.
 */
package com.renvitec.doctor;

import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a row of the RecyclerView through {@link #onItemClick}.
 */
public class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerViewItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The event's coordinates are relative to the RecyclerView, as findChildViewUnder
                // expects; a tap in a gap between rows finds no child and is ignored.
                View child = OnRecyclerViewItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = OnRecyclerViewItemClickListener.this.recyclerView.getChildViewHolder(child);
                    // getAdapterPosition gives NO_POSITION (-1) while a data change is waiting for
                    // layout, and that value is passed on unchanged.
                    onItemClick(vh, vh.getAdapterPosition());
                }
                return true;
            }
        });
    }

    /**
     * The row at position was tapped.
     */
    protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false leaves the gesture to the RecyclerView and its children, so onTouchEvent
        // below is never called for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
