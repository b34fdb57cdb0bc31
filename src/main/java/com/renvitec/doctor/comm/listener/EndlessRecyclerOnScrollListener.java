package com.renvitec.doctor.comm.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when scrolling down brings the last row into view; it fires again only after
 * the last row has left the view.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private boolean lastRowShown;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int count = layoutManager.getItemCount();
        boolean shown = count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1;
        if (shown && !lastRowShown && dy > 0) {
            onLoadMore();
        }
        lastRowShown = shown;
    }

    public abstract void onLoadMore();
}
