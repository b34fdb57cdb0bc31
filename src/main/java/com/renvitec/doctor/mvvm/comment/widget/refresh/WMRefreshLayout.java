/*
 * Refresh layout that gets a MaterialHeader on top and the library's classic footer at the bottom
 * from either constructor, plus shortcuts for ending a refresh or a load.
 */
package com.renvitec.doctor.mvvm.comment.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.footer.ClassicsFooter;

/**
 * 自定义RefreshLayout
 */
public class WMRefreshLayout extends SmartRefreshLayout {

    public WMRefreshLayout(Context context) {
        super(context);
        setRefreshHeader(new MaterialHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    public WMRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshHeader(new MaterialHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    /**
     * 停止刷新或加载
     */
    public void stopRefreshOrLoad() {
        // Whichever of refresh or load is running ends as failed; in any other state nothing
        // happens.
        if (getState() == RefreshState.Refreshing) {
            finishRefresh(false);
        } else if (getState() == RefreshState.Loading) {
            finishLoadMore(false);
        }
    }

    /**
     * Ends a load (or the load-more state after a refresh) and turns "no more data" on when no
     * further page exists.
     */
    public void completeLoading(boolean success, boolean hasMore) {
        finishLoadMore(success);
        setNoMoreData(!hasMore);
    }
}
