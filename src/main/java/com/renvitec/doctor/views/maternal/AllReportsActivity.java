/*
 * Shows one patient's reports as a paged list: pending when the "status" extra is "0", handled
 * otherwise, each with its own title, empty image and row layout. The refresh layout drives
 * loading. A refresh asks the presenter for page 1 and a load-more asks for page pageNo + 1, 30
 * reports each, and the presenter answers through onReportsLoaded. That callback uses pageNo,
 * which it shares with the refresh handler, to decide whether to replace the adapter's items or
 * append to them. Tapping a row opens ReportDetailActivity for that report.
 */
package com.renvitec.doctor.views.maternal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.report.ReportPage.ReportItem;
import com.renvitec.doctor.presenters.maternal.ReportPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.utils.ViewHolder;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.improve.listener.ViewClickListener;

import java.util.List;

public class AllReportsActivity extends BaseActivity implements AllReportsView {

    private ReportPresenter presenter;
    private String patientId;
    private String status;
    /**
     * Count of pages received so far; the refresh handler sets it to 0 and onReportsLoaded raises
     * it. After a refresh reply it is 1, so the next load-more asks for page 2, and a successful
     * reply makes it 2.
     */
    private int pageNo;
    private SuperRefreshLayout refreshLayout;
    private AllReportsAdapter adapter;
    private LinearLayout emptyView;
    /**
     * True only when status equals "0"; any other value, null included, gives the handled title,
     * image and page name.
     */
    private boolean pending;

    /**
     * Puts the patient id under "puid" and the status under "status", the keys initViews reads
     * back.
     */
    public static void start(Activity activity, String puid, String status) {
        activity.startActivity(new Intent(activity, AllReportsActivity.class).putExtra("puid", puid).putExtra("status", status));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reports);
        initViews();
    }

    private void initViews() {

        patientId = getIntent().getStringExtra("puid");
        status = getIntent().getStringExtra("status");
        presenter = new ReportPresenter(this);
        pending = "0".equals(status);

        TopNavigation navigation = findView(R.id.navigation);
        navigation.setTitle(pending ? "待处理报告" : "已处理报告");
        navigation.setNavigationOnClickListener(new ViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                finish();
            }
        });

        emptyView = findView(R.id.empty_view);
        ImageView img = findView(R.id.img_empty);
        img.setImageResource(pending ? R.mipmap.bg_daichuliquesheng : R.mipmap.bg_yichuliquesheng);

        refreshLayout = findView(R.id.refresh_layout);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Dividers start 70 dp in from the left edge and run to the right edge.
        recyclerView.addItemDecoration(new ItemDivider().setInsets(DensityUtils.dp2px(getApplication(), 70), 0, 0, 0));
        refreshLayout.bindAdapter(recyclerView, adapter = new AllReportsAdapter());
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Resetting first makes the reply count as a first page, so it replaces the items
                // rather than appending to them.
                pageNo = 0;
                presenter.fetchReports(patientId, 1, 30, status);
            }

            @Override
            public void onLoadMore() {
                presenter.fetchReports(patientId, pageNo + 1, 30, status);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh layout's refresh on every resume, not only the first, so the list is
        // requested again whenever the activity comes back into view.
        refreshLayout.startRefreshing();
    }

    @Override
    public void onReportsLoaded(boolean success, boolean hasMore, int total, List<ReportItem> reports) {
        // Post-increment: the test sees the old value, so 0 means this is the first page.
        if (pageNo++ > 0) {
            if (!success) {
                // A failed load-more leaves the list as is and takes back the page it counted, so
                // the next load-more asks for the same page again.
                pageNo--;
                refreshLayout.setLoadError();
            } else {
                refreshLayout.setHasMore(hasMore);
                adapter.appendItems(reports);
            }
        } else {
            // Only the first-page path ends the refresh indicator; load-more replies report
            // through setLoadError or setHasMore instead.
            refreshLayout.setRefreshing(false);
            refreshLayout.setHasMore(hasMore);
            // A null list, as from a failed refresh, keeps the old items, and the empty view shows
            // only when no items are left; a failed refresh gives hasMore false, so paging stops.
            emptyView.setVisibility(adapter.setItems(reports) > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected String getPageName() {
        return pending ? "待处理报告" : "已处理报告";
    }

    private class AllReportsAdapter extends SuperRefreshLayout.Adapter {

        private List<ReportItem> items;

        /**
         * Replaces the list with the given one, not a copy, so later appends modify the caller's
         * list; null leaves the current items. Returns the number of items shown.
         */
        int setItems(List<ReportItem> reports) {
            if (reports != null) {
                items = reports;
                notifyDataSetChanged();
            }
            return getDataCount();
        }

        /**
         * Does nothing until setItems has stored a list; new reports are added to that same list,
         * so it grows page by page.
         */
        void appendItems(List<ReportItem> reports) {
            if (items != null && reports != null) {
                items.addAll(reports);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getDataItemViewType(int position) {
            // The layout id doubles as the view type, which lets onCreateDataViewHolder inflate it
            // directly. Status "1" picks the right-hand layout and anything else the left one, so
            // all rows of a list share one type.
            return "1".equals(status) ? R.layout.fragment_all_report_right_item
                    : R.layout.fragment_all_report_left_item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createFromLayout(parent, viewType);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            ReportItem item = items.get(position);
            // Copied to locals so the click listener below can capture them.
            String mid = item.mid;
            String name = item.tname;
            switch (getDataItemViewType(position)) {
                case R.layout.fragment_all_report_left_item:
                    vh.setText(R.id.text_name, item.tname);
                    vh.setText(R.id.text_time, item.udate);
                    TextView text = vh.findView(R.id.text_score);
                    // Scores below 8 get one color and 8 and above another; the handled layout
                    // uses a single fixed color.
                    text.setTextColor(item.score < 8 ? 0xFFFF5F5C : 0xFF2CD7AA);
                    text.setText("系统评分：" + item.score + "分");
                    // tlong is taken as seconds and split into minutes and seconds. 125 gives "02:
                    // 05", and 6000 gives "100: 00", since only values under 10 are padded.
                    int minutes = item.tlong / 60;
                    int secs = item.tlong % 60;
                    vh.setText(R.id.text_play, ((minutes < 10 ? "0" + minutes : minutes) + ": " + (secs < 10 ? "0" + secs : secs)));
                    break;
                case R.layout.fragment_all_report_right_item:
                    vh.setText(R.id.text_name, item.tname);
                    vh.setText(R.id.text_time, item.udate);
                    TextView score = vh.findView(R.id.text_score);
                    score.setTextColor(0xFF999999);
                    score.setText("系统评分：" + item.score + "分");
                    int t = item.tlong / 60;
                    int s = item.tlong % 60;
                    vh.setText(R.id.text_play, ((t < 10 ? "0" + t : t) + ": " + (s < 10 ? "0" + s : s)));
                    vh.setText(R.id.text_information, "报告解读: " + item.advice);
                    break;
            }
            // A fresh listener is set on each bind, so a recycled row opens the report it now
            // shows.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    ReportDetailActivity.start(AllReportsActivity.this, mid, name);
                }
            });
        }

        @Override
        public int getDataCount() {
            // Zero before the first successful setItems, which keeps the empty view visible until
            // then.
            return items == null ? 0 : items.size();
        }
    }
}
