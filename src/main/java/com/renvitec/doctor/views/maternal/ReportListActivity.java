/*
 * Lists report summaries and links to the full pending and handled lists. onCreate asks a
 * presenter for the summaries and wires two buttons that open AllReportsActivity with status "0"
 * or "1", passing BaseApplication.getPhone() as the patient id. The presenter answers through
 * showReports, which builds the list only for a non-empty result. Each row shows a summary and
 * opens ReportDetailActivity for its mid and name.
 */
package com.renvitec.doctor.views.maternal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.ReportListResponse;
import com.renvitec.doctor.models.entity.ScoringDetails;
import com.renvitec.doctor.presenters.maternal.ReportPresenter;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ViewHolder;
import com.lorritor.improve.listener.ViewClickListener;

import java.util.List;

public class ReportListActivity extends BaseActivity implements ReportListView {

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReportListActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maternal_report_list);
        TopNavigation toolbar = findView(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        // The presenter is not kept in a field; its reply arrives through showReports.
        new ReportPresenter(this).loadSummary();
        findView(R.id.text_daichuli).setOnClickListener(new ViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Status "0" opens the pending list and "1" below opens the handled list, as
                // AllReportsActivity reads it.
                AllReportsActivity.start(ReportListActivity.this, BaseApplication.getPhone(), "0");
            }
        });
        findView(R.id.text_yichuli).setOnClickListener(new ViewClickListener() {
            @Override
            protected void onViewClick(View v) {
                AllReportsActivity.start(ReportListActivity.this, BaseApplication.getPhone(), "1");
            }
        });
    }

    @Override
    public void showReports(List<ReportListResponse.ReportSummary> items) {
        // A null or empty result leaves the list without an adapter.
        if (items != null && items.size() > 0) {
            RecyclerView recyclerView = findView(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int position = parent.getLayoutManager().getPosition(view);
                    // Only the last row gets 15 dp of space below it, so the list ends with a gap.
                    if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.bottom = DensityUtils.dp2px(ReportListActivity.this, 15);
                    }
                }
            });
            recyclerView.setAdapter(new ReportListAdapter(items));
        }
    }

    @Override
    protected String getPageName() {
        return "胎心监护";
    }

    private class ReportListAdapter extends CommentAdapter {
        List<ReportListResponse.ReportSummary> items;

        ReportListAdapter(List<ReportListResponse.ReportSummary> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createFromLayout(parent, R.layout.activity_maternal_report_list_item);
        }

        public void bindItem(ViewHolder holder, int position) {
            ReportListResponse.ReportSummary summary = items.get(position);
            holder.setText(R.id.text_time, summary.sendTime);
            // Three lines: the score, the name, then age, expected date and phone.
            holder.setText(R.id.text_information, "系统评分：" + summary.score + "分\n" + summary.name + "\n" + summary.age + "岁 / " + summary.expectedDate + " / " + summary.phone);
            // scoringDetails holds JSON, which Gson parses into ScoringDetails before StringUtils
            // formats it.
            holder.setText(R.id.text_des, StringUtils.formatScoring(new Gson().fromJson(summary.scoringDetails, ScoringDetails.class)));
            // Final copies for the click listener; a new listener is set on each bind, so recycled
            // rows open the report they now show.
            final String mid = summary.mid;
            final String name = summary.name;
            holder.itemView.setOnClickListener(new ViewClickListener() {
                @Override
                protected void onViewClick(View v) {
                    ReportDetailActivity.start(ReportListActivity.this, mid, name);
                }
            });
        }

        @Override
        public int getItemCount() {
            // items is never null here, since the adapter is only built from a non-empty list.
            return items.size();
        }
    }
}
