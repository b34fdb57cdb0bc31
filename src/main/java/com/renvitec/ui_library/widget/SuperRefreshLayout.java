/*
 * A SwipeRefreshLayout that also pages in more data when its RecyclerView is scrolled to the
 * bottom. bindAdapter connects an abstract Adapter to a RecyclerView and shares the refresh
 * handler and this layout with it. A scroll listener, or a tap on the footer, moves the adapter's
 * load state to loading and calls onLoadMore. The caller then ends the load with setHasMore or
 * setLoadError, both of which require bindAdapter to have been called first. The adapter appends a
 * single footer row after the data, none when there is no data, and makes it span every column in
 * grid layouts. Touch interception yields to horizontal drags so horizontally scrolling children
 * keep their gestures.
 */
package com.renvitec.ui_library.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.ui_library.R;

import java.lang.reflect.Field;

/**
 * 支持上拉加载更多的 SwipeRefreshLayout
 */
public class SuperRefreshLayout extends SwipeRefreshLayout {

    /**
     * Shared with the adapter in either setup order: setOnRefreshHandler forwards it if an adapter
     * is already bound, and bindAdapter forwards it if the handler came first.
     */
    private OnRefreshHandler refreshHandler;
    private Adapter adapter;

    public SuperRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(Color.parseColor("#3D94EA"));
        setProgressBackgroundColorSchemeColor(Color.WHITE);
        // Converts 64dp to pixels with rounding. At density 3 this gives 64 × 3 + 0.5 = 192.5,
        // truncated to 192.
        setProgressViewEndTarget(true, (int) (64 * context.getResources().getDisplayMetrics().density + 0.5f));
        // The one-argument constructor delegates here, so every instance has touchSlop set before
        // touch events arrive.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshHandler(OnRefreshHandler onRefreshHandler) {
        this.refreshHandler = onRefreshHandler;
        // Adapter.setRefreshHandler ignores null, so passing null here leaves the adapter's
        // earlier handler in place.
        if (adapter != null) adapter.setRefreshHandler(onRefreshHandler);
        // OnRefreshHandler implements OnRefreshListener, so a pull-down gesture reaches the
        // handler's onRefresh.
        super.setOnRefreshListener(onRefreshHandler);
    }

    public void startRefreshing() {
        try {
            // setRefreshing(true) alone shows the spinner without notifying the listener. Setting
            // the private mNotify flag afterwards lets the layout call onRefresh once its
            // animation ends. If the reflection fails, the handler is called directly instead.
            setRefreshing(true);
            Field f = SwipeRefreshLayout.class.getDeclaredField("mNotify");
            f.setAccessible(true);
            f.set(this, true);
        } catch (Exception ignored) {
            if (this.refreshHandler != null) {
                refreshHandler.onRefresh();
            }
        }
    }

    public void setHasMore(boolean hasMore) {
        if (adapter == null) {
            throw new RuntimeException("must call method setAdapter to bind data");
        }
        // true sets the idle state, which allows the next load-more trigger; false sets no-more,
        // which disables the scroll and tap triggers.
        adapter.setLoadState(hasMore ? Adapter.STATE_IDLE : Adapter.STATE_NO_MORE);
    }

    public void setLoadError() {
        if (adapter == null) {
            throw new RuntimeException("must call method setAdapter to bind data");
        }
        adapter.setLoadState(Adapter.STATE_ERROR);
    }

    /**
     * Each call adds another scroll listener to the RecyclerView.
     */
    public void bindAdapter(@NonNull RecyclerView recyclerView, @NonNull Adapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(this.adapter);
        this.adapter.setRefreshHandler(refreshHandler);
        this.adapter.setRefreshLayout(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when a handler exists, no pull refresh is running, the state is
                // idle or error, scrolling has settled, and the list cannot scroll further down
                // (direction 1).
                if (refreshHandler != null && !isRefreshing() &&
                        (SuperRefreshLayout.this.adapter.getLoadState() == Adapter.STATE_IDLE || SuperRefreshLayout.this.adapter.getLoadState() == Adapter.STATE_ERROR) &&
                        newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // The state becomes loading before onLoadMore runs, which blocks repeat
                    // triggers until setHasMore or setLoadError changes it.
                    SuperRefreshLayout.this.adapter.setLoadState(Adapter.STATE_LOADING);
                    refreshHandler.onLoadMore();
                }
            }
        });
    }

    /**
     * Calls setEnabled only when the requested value differs from the current one.
     */
    public void setRefreshEnable(boolean refreshEnable) {
        if (isEnabled() && !refreshEnable) {
            setEnabled(false);
        } else if (!isEnabled() && refreshEnable) {
            setEnabled(true);
        }
    }


    /**
     * 横向滑动超过 touchSlop 时不拦截，让子 View 正常滑动
     */
    private float downX;
    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the press started. Each later move compares the total horizontal
                // distance from this point.
                downX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float xMoveDis = Math.abs(ev.getX() - downX);
                // Example: with a slop of 24 px, a 30 px sideways drag is not intercepted, so the
                // child keeps the gesture. Smaller drifts fall through to the default vertical
                // handling.
                if (xMoveDis > touchSlop) {
                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Subclasses supply the data count, view holders and binding. This class reserves the last
     * position for a load-more footer whose look follows loadState.
     */
    public static abstract class Adapter extends RecyclerView.Adapter {

        static final int STATE_IDLE = 0; // 初始值
        static final int STATE_LOADING = 1; // 加载中
        static final int STATE_NO_MORE = 2; // 加载完
        static final int STATE_ERROR = 3; // 加载失败
        OnRefreshHandler refreshHandler;
        SuperRefreshLayout refreshLayout;
        int loadState = STATE_IDLE;

        /**
         * Null is ignored, so a handler once set is never cleared through this method.
         */
        public void setRefreshHandler(OnRefreshHandler refreshHandler) {
            if (refreshHandler == null) {
                return;
            }
            this.refreshHandler = refreshHandler;
        }

        public void setRefreshLayout(SuperRefreshLayout refreshLayout) {
            this.refreshLayout = refreshLayout;
        }

        /**
         * Rebinds only the last row, the footer, and only when the state actually changes, so
         * repeating the same state does no work.
         */
        public void setLoadState(int loadState) {
            if (this.loadState != loadState) {
                this.loadState = loadState;
                notifyItemChanged(getItemCount() - 1);
            }
        }

        public int getLoadState() {
            return loadState;
        }

        public abstract int getDataCount(); // 数据大小

        public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType); // 必须创建视图

        public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position); // 必须绑定视图

        @Override
        public int getItemViewType(int position) {
            // Example: 10 data items give 11 rows, and position 10 is the footer with type -99. A
            // subclass's own view types must therefore avoid -99.
            if (position == getItemCount() - 1) {
                return -99;
            }
            return getDataItemViewType(position); // 数据中 type
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == -99) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_default_footer, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }
            return onCreateDataViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == -99) {
                LinearLayout layoutContent = holder.itemView.findViewById(R.id.layout_content);
                ProgressBar loadingBar = holder.itemView.findViewById(R.id.loadmore_default_footer_progressbar);
                TextView loadingText = holder.itemView.findViewById(R.id.loadmore_default_footer_tv);
                // The no-more state hides the whole footer content. The idle, loading and error
                // states show it, with the progress bar visible only while loading.
                if (loadState == STATE_NO_MORE) {
                    layoutContent.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setText("");
                } else if (loadState == STATE_IDLE) {
                    layoutContent.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setText("");
                } else if (loadState == STATE_LOADING) {
                    layoutContent.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.VISIBLE);
                    loadingText.setText("");
                } else if (loadState == STATE_ERROR) {
                    layoutContent.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                    loadingText.setText("");
                }
                // Tapping the footer uses the same guards as the scroll listener, so it can start
                // a load or retry after an error, moving to loading before calling onLoadMore.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (refreshHandler != null && refreshLayout != null && !refreshLayout.isRefreshing() &&
                                (loadState == STATE_IDLE || loadState == STATE_ERROR)) {
                            setLoadState(STATE_LOADING);
                            refreshHandler.onLoadMore();
                        }
                    }
                });
            } else {
                onBindDataViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            // With no data there are no rows at all, not even the footer. Otherwise there is one
            // extra row for the footer.
            return getDataCount() == 0 ? 0 : (getDataCount() + 1);
        }

        /**
         * The default defers to RecyclerView.Adapter's single view type. Override it to return
         * several data types.
         */
        public int getDataItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            // In a staggered grid the footer is set to full span, so it stretches across every
            // column.
            if (holder.getLayoutPosition() == getItemCount() - 1) { // 流式
                ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // The existing span lookup is wrapped: the footer takes all spanCount columns, and
            // other rows keep their previous span, or 1 if there was none. spanCount is captured
            // when the adapter attaches, so a later span change is not reflected here.
            if (lm instanceof GridLayoutManager) { // 网格
                final GridLayoutManager gridManager = ((GridLayoutManager) lm);
                final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridManager.getSpanSizeLookup();
                final int spanCount = gridManager.getSpanCount();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanSize;
                        if (position == getItemCount() - 1) {
                            spanSize = spanCount;
                        } else {
                            if (spanSizeLookup != null) {
                                spanSize = spanSizeLookup.getSpanSize(position);
                            } else spanSize = 1;
                        }
                        return spanSize;
                    }
                });
            }
        }
    }

    /**
     * onRefresh from OnRefreshListener is left for subclasses to implement, while onLoadMore
     * defaults to doing nothing.
     */
    public static abstract class OnRefreshHandler implements OnRefreshListener {

        // 刷新完成调用 setRefreshing 结束下拉
        // 控制更多通过 setHasMore

        /**
         * 上拉加载更多
         */
        public void onLoadMore() {
        }
    }
}
