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

    public WMRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setRefreshHeader(new MaterialHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    /**
     * 停止刷新或加载
     */
    public void stopRefreshOrLoad() {
        // Acts only in the Refreshing or Loading state; in any other state nothing happens.
        if (getState() == RefreshState.Refreshing) {
            finishRefresh(false);
        } else if (getState() == RefreshState.Loading) {
            finishLoadMore(false);
        }
    }

    public void completeLoading(boolean noMoreData, boolean success) {
        // noMoreData is only passed on when success is true.
        if (!success) {
            getLayout();
        } else {
            setDisableContentWhenLoading(false);
            super.finishLoadMore(noMoreData);
        }
    }
}
