/*
 * Lists transaction messages in a pull-to-refresh view that loads ten at a time, using the "type"
 * and "title" extras of the launching intent. Both refresh and load-more send type, page and
 * pageSize to MessageListPresenter. The reply arrives in showList, which replaces the rows and
 * sets the empty view, or in appendList, which adds rows. Both handler methods and both callbacks
 * share the page counter: a refresh sets it to 1, and each non-null reply moves it forward by one.
 * TransactionAdapter holds the rows and shows title, summary and date per message.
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

public class MessageTransactionTypeActivity extends BaseActivity implements MessageListView {
    private SuperRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private TransactionAdapter adapter;
    /**
     * Starts at 1, is reset to 1 on every refresh, and is incremented by each non-null reply.
     */
    private int page = 1;
    /**
     * Page size sent with every request.
     */
    private int pageSize = 10;

    private MessageListPresenter presenter = new MessageListPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_transaction);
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
        // getStringExtra gives null when the caller passed no "title" extra.
        navigation.setTitle(getIntent().getStringExtra("title"));
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With no items yet, the adapter reports zero rows until showList sets a list.
        adapter = new TransactionAdapter();
        refreshLayout.bindAdapter(recyclerView, adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Restarting at 1 makes a refresh reload from the first page, whatever was loaded
                // before.
                page = 1;
                presenter.loadMessages(getIntent().getStringExtra("type"), page, pageSize);

            }

            @Override
            public void onLoadMore() {
                super.onLoadMore();
                // Uses the page left by the last reply, so repeated load-mores walk forward one
                // page at a time.
                presenter.loadMessages(getIntent().getStringExtra("type"), page, pageSize);
            }
        });

        // Called last, so the refresh handler is already set when the first refresh starts.
        refreshLayout.startRefreshing();
    }

    @Override
    public void showList(MessageListResponse response) {
        // The indicator is stopped whether or not the reply is usable.
        refreshLayout.setRefreshing(false);
        if (response != null) {
            // Checked before the increment. After page 1 with totalPage 2, 2 > 1 keeps load-more
            // on. With totalPage 1 it turns off.
            refreshLayout.setHasMore(response.messageList != null && response.totalPage > page);
            page++;
            // Swaps in the new list, discarding previously appended rows.
            adapter.setItems(response.messageList);
        } else {
            // On failure page is not advanced, so the counter still names the page that failed.
            refreshLayout.setLoadError();
        }
        // The empty view is shown on failure and for a null or empty list.
        emptyView.setVisibility(response == null || response.messageList == null || response.messageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void appendList(MessageListResponse response) {
        refreshLayout.setRefreshing(false);
        if (response != null) {
            page++;
            // Checked after the increment. After loading page 2 of 2, page becomes 3, and 3 <= 2
            // is false, so load-more turns off.
            refreshLayout.setHasMore(page <= response.totalPage);
            adapter.appendItems(response.messageList);
        } else {
            // A failed append leaves the existing rows and the page counter as they were.
            refreshLayout.setLoadError();
        }
    }

    /**
     * setItems stores the caller's list itself, and later appends add to that same list.
     */
    class TransactionAdapter extends SuperRefreshLayout.Adapter {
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_transaction_item, parent, false);
            return new RecyclerView.ViewHolder(view) {

            };
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The views are looked up on every bind, because the holder is an empty anonymous
            // subclass.
            TextView tvMsg = holder.itemView.findViewById(R.id.text_view_sub_title);
            TextView tvTime = holder.itemView.findViewById(R.id.text_view_time);
            ((TextView) holder.itemView.findViewById(R.id.text_view_title)).setText(items.get(position).messageTitle);
            tvMsg.setText(items.get(position).messageSummary);
            tvTime.setText(items.get(position).messageDate);
        }

        @Override
        public int getDataCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected String getPageName() {
        // Fixed screen name. The visible title comes from the intent instead.
        return "交易消息";
    }
}
