/*
 * Shows a paged, pull-to-refresh list of notice messages, with the type and screen title taken
 * from the launching intent's "type" and "title" extras. The refresh handler asks
 * MessageListPresenter for one page at a time. The result comes back through showList, which
 * replaces the rows, or through appendList, which adds to them. The page field is shared by the
 * handler and both callbacks: a refresh resets it to 1, and each non-null response advances it, so
 * the next load-more asks for the following page. NoticeAdapter keeps the rows and fills in title,
 * summary and date for each message.
 */
package com.renvitec.doctor.views.wemay.message.typemessage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.MessageListResponse;
import com.renvitec.doctor.presenters.wemay.message.MessageListPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.EmptyView;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import java.util.List;

public class MessageNoticeTypeActivity extends BaseActivity implements MessageListView {
    private SuperRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private NoticeAdapter adapter;

    /**
     * The presenter reports results back through showList and appendList on this activity.
     */
    private MessageListPresenter presenter = new MessageListPresenter(this);
    /**
     * Next page to request. It starts at 0, and onRefresh sets it to 1 before sending its request.
     */
    private int page;
    /**
     * Number of messages requested per page, sent with every load.
     */
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice);
        initViews();
    }

    private void initViews() {
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        navigation.setTitle(getIntent().getStringExtra("title"));
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoticeAdapter();
        // The adapter has no list yet, so getDataCount reports 0 rows until the first response
        // arrives.
        refreshLayout.bindAdapter(recyclerView, adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1, and showList's hasMore check and increment
                // count on that.
                page = 1;
                presenter.loadMessages(getIntent().getStringExtra("type"), page, pageSize);
            }

            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Asks for whatever page the last response left in page. After a refresh that
                // loaded page 1, this requests page 2.
                presenter.loadMessages(getIntent().getStringExtra("type"), page, pageSize);
            }
        });

        // Runs only after the handler and adapter are in place, so the first refresh has both
        // ready.
        refreshLayout.startRefreshing();
    }

    @Override
    public void showList(MessageListResponse response) {
        // The indicator is cleared on success and on failure alike.
        refreshLayout.setRefreshing(false);
        if (response != null) {
            // page still holds the number just loaded here. Page 1 with totalPage 3 gives 1 < 3,
            // so load-more stays on. A null list turns it off.
            refreshLayout.setHasMore(response.messageList != null && page < response.totalPage);
            page++;
            // Replaces the whole list and drops any pages appended earlier.
            adapter.setItems(response.messageList);
        } else {
            // A null response marks the load as failed and leaves page unchanged.
            refreshLayout.setLoadError();
        }
        // The empty view shows for a failed load and for a missing or empty list, and hides
        // otherwise.
        emptyView.setVisibility(response == null || response.messageList == null || response.messageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void appendList(MessageListResponse response) {
        // appendList never touches the empty view, so it keeps whatever showList last set.
        refreshLayout.setRefreshing(false);
        if (response != null) {
            // Incremented before the check, unlike showList. Loading page 2 of 3 makes page
            // 3, and 3 <= 3 keeps load-more on. Both forms give the same result.
            page++;
            refreshLayout.setHasMore(page <= response.totalPage);
            adapter.appendItems(response.messageList);
        } else {
            refreshLayout.setLoadError();
        }
    }

    /**
     * appendItems adds to the same list object that setItems stored, so the rows always come from
     * the last full list plus its appended pages.
     */
    class NoticeAdapter extends SuperRefreshLayout.Adapter {
        private List<MessageListResponse.MessageInfo> items;

        public List<MessageListResponse.MessageInfo> getItems() {
            return items;
        }

        public void setItems(List<MessageListResponse.MessageInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void appendItems(List<MessageListResponse.MessageInfo> items) {
            // A page without a list adds nothing.
            if (items != null) this.items.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_notice_item, parent, false);
            return new RecyclerView.ViewHolder(view) {

            };
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The anonymous holder keeps no view references, so each bind looks up the three text
            // views again.
            TextView tvMsg = holder.itemView.findViewById(R.id.text_view_sub_title);
            TextView tvTime = holder.itemView.findViewById(R.id.text_view_time);
            ((TextView) holder.itemView.findViewById(R.id.text_view_title)).setText(items.get(position).messageTitle);
            tvMsg.setText(items.get(position).messageSummary);
            tvTime.setText(items.get(position).messageDate);
        }

        @Override
        public int getDataCount() {
            // Before the first setItems the list is null, and no rows are shown.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected String getPageName() {
        // A fixed screen name, separate from the navigation title, which comes from the intent.
        return "通知消息";
    }
}
