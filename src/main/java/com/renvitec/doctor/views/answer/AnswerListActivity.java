/*
 * Lists the doctor's questions page by page in a pull-to-refresh list and opens the detail page
 * for a tapped row. Refresh and load-more both ask the presenter for page+1 with ten items.
 * Results come back through onAnswersLoaded or showError, which use the page counter to tell a
 * first page from a later one. The inner adapter holds the rows and styles each one by its state
 * code, and the toolbar menu item opens the notification settings.
 */
package com.renvitec.doctor.views.answer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.AnswerListResponse;
import com.renvitec.doctor.presenters.answer.AnswerListPresenter;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.lorritor.improve.listener.SafeClickListener;
import com.renvitec.ui_library.utils.ViewHolder;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.List;

/**
 * 一问医答列表界面
 */

public class AnswerListActivity extends BaseActivity implements AnswerItemListener {

    AnswerListPresenter presenter;
    AnswerAdapter adapter;
    SuperRefreshLayout refreshLayout;
    LinearLayout emptyView;

    /**
     * Number of pages already shown: 0 before the first reply and right after a refresh resets it,
     * and raised by one in onAnswersLoaded on each reply that is not null.
     */
    int page;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AnswerListActivity.class));
    }

    @Override
    protected String getPageName() {
        return "一问医答";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_list);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = findView(R.id.tool_bar);
        toolbar.getMenu().add("消息提醒").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        emptyView = findView(R.id.empty_view);
        refreshLayout = findView(R.id.refresh_layout);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider().setDividerSize(DensityUtils.dp2px(this, 10)));
        adapter = new AnswerAdapter();
        refreshLayout.bindAdapter(recyclerView, adapter);
        presenter = new AnswerListPresenter(this);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Refresh clears the counter first so the reply counts as page 1 and replaces the
                // rows; load-more keeps it, so after one page has loaded the next request is for
                // page 2.
                page = 0;
                presenter.loadAnswers(page + 1, 10);
            }

            @Override
            public void onLoadMore() {
                presenter.loadAnswers(page + 1, 10);
            }
        });
        // The first load comes from starting a refresh here, not from a direct presenter call, so
        // it takes the same page-reset path as a pull.
        refreshLayout.startRefreshing();
    }

    final boolean onMenuItemClick(MenuItem item) {
        AnswerNotifySettingActivity.launch(this);
        return true;
    }

    final void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onAnswersLoaded(AnswerListResponse response) {
        if (response == null) return;
        // The counter is raised before the check, so the first reply after a reset sees page 1 and
        // replaces the list, while later replies are appended.
        page += 1;
        boolean isEmpty = response.doctorAnswerVos == null || response.doctorAnswerVos.isEmpty();
        if (1 == page) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            adapter.setItems(response.doctorAnswerVos);
            refreshLayout.setRefreshing(false);
        } else {
            adapter.addItems(response.doctorAnswerVos);
        }
        // More pages are offered only when the server reports isMore and this page was not empty,
        // so an empty page ends paging even if isMore is true.
        refreshLayout.setHasMore(response.isMore && !isEmpty);
    }

    @Override
    public void showError(String message) {
        // Page 0 means no page has loaded since the last refresh, so the spinner is stopped and a
        // toast is shown. Otherwise only the load-more footer is put into its error state and the
        // rows already shown stay.
        if (page == 0) {
            refreshLayout.setRefreshing(false);
            showToast(RxViewInterface.ToastType.ERROR, message);
        } else {
            refreshLayout.setLoadError();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class AnswerAdapter extends SuperRefreshLayout.Adapter {

        private List<AnswerListResponse.AnswerItem> items;

        /**
         * Keeps the given list itself, not a copy, and addItems later appends into that same list.
         */
        void setItems(List<AnswerListResponse.AnswerItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        void addItems(List<AnswerListResponse.AnswerItem> newItems) {
            if (newItems != null && !newItems.isEmpty()) {
                items.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            return ViewHolder.createFromLayout(parent, R.layout.activity_answer_list_item);
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder h, int position) {
            final ViewHolder holder = (ViewHolder) h;
            AnswerListResponse.AnswerItem answerItem = items.get(position);
            TextView questionText = holder.findView(R.id.text_question);
            TextView moneyText = holder.findView(R.id.text_money);
            TextView closeText = holder.findView(R.id.text_close);
            TextView answerText = holder.findView(R.id.text_answer);
            questionText.setText(answerItem.content);
            holder.setText(R.id.text_time, answerItem.askTime);
            moneyText.setText(String.format("\uffe5%s", answerItem.price));
            // Each state sets the visibility of both the status label and the answer label because
            // holders are recycled and would otherwise keep a previous row's settings. States 1
            // and 6 show the answer prompt; the others hide it and show a status word instead.
            switch (answerItem.state) {
                case "1": // 待抢答
                case "6": // 冻结倒计时
                    questionText.setTextColor(0xFF333333);
                    moneyText.setTextColor(0xFFFF5F5C);
                    closeText.setVisibility(View.GONE);
                    answerText.setVisibility(View.VISIBLE);
                    break;
                case "2": // 被抢答
                    questionText.setTextColor(0xFF999999);
                    moneyText.setTextColor(0xFF999999);
                    closeText.setTextColor(0xFF999999);
                    answerText.setVisibility(View.GONE);
                    closeText.setText("被抢答");
                    closeText.setVisibility(View.VISIBLE);
                    break;
                case "3": // 已解答
                    questionText.setTextColor(0xFF333333);
                    moneyText.setTextColor(0xFFFF5F5C);
                    closeText.setTextColor(0xFF333333);
                    answerText.setVisibility(View.GONE);
                    closeText.setText("已解答");
                    closeText.setVisibility(View.VISIBLE);
                    break;
                case "4": // 已关闭
                    questionText.setTextColor(0xFF999999);
                    moneyText.setTextColor(0xFF999999);
                    closeText.setTextColor(0xFF999999);
                    answerText.setVisibility(View.GONE);
                    closeText.setText("已关闭");
                    closeText.setVisibility(View.VISIBLE);
                    break;
                case "5": // 解答中
                    questionText.setTextColor(0xFF333333);
                    moneyText.setTextColor(0xFFFF5F5C);
                    closeText.setTextColor(0xFF333333);
                    answerText.setVisibility(View.GONE);
                    closeText.setText("解答中");
                    closeText.setVisibility(View.VISIBLE);
                    break;
            }
            holder.setItemClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The detail page is started for a result with request code 111.
                    AnswerDetailActivity.start(AnswerListActivity.this, answerItem.questionId, 111);
                }
            });
        }

        @Override
        public int getDataCount() {
            // Returns zero before the first page arrives, while items is still null.
            return items == null ? 0 : items.size();
        }
    }
}
