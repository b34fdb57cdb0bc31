/*
 * Shows one category's messages as a paged list with pull-to-refresh and load-more, and opens a
 * tapped message in NewsDetailActivity with its URL and title. The "type" extra picks the category
 * to load and "title" names the screen. Both refresh and load-more ask the presenter for page
 * pageNo. showList then replaces the adapter's list and appendList extends it, each moving pageNo
 * forward only when the response is non-null. After a failed load, the same page is requested
 * again.
 */
package com.renvitec.doctor.views.wemay.message.typemessage;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.MessageListResponse;
import com.renvitec.doctor.presenters.wemay.message.MessageListPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.EmptyView;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.squareup.picasso.Transformation;

import java.util.List;

public class MessageNewsTypeActivity extends BaseActivity implements MessageListView {

    private SuperRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MessageNewsAdapter adapter;
    /**
     * Next page to request, counting from 1; refresh puts it back to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private MessageListPresenter presenter;
    private EmptyView emptyView;

    public MessageNewsTypeActivity() {
        super();
        presenter = new MessageListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_news);
        initViews();
    }

    private void initViews() {
        TopNavigation navigation = (TopNavigation) findViewById(R.id.navigation);
        navigation.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBackPressed();
            }
        });
        navigation.setTitle(getIntent().getStringExtra("title"));
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        refreshLayout = (SuperRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageNewsAdapter();
        refreshLayout.bindAdapter(recyclerView, adapter);
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                // A position equal to the data count is past the last message, so the tap does
                // nothing.
                if (adapter.getItems().size() == position) {
                    return;
                }
                MessageListResponse.MessageInfo item = adapter.getItems().get(position);
                // Hands the message's URL and title to the detail screen.
                NewsDetailActivity.start(MessageNewsTypeActivity.this, item.messageUrl, item.messageTitle);
            }
        });
        // Starts empty.
        adapter.setItems(null);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // A refresh always reloads from the first page.
                pageNo = 1;
                presenter.loadMessages(getIntent().getStringExtra("type"), pageNo, pageSize);
            }

            @Override
            public void onLoadMore() {
                // pageNo already points one past the last loaded page, so this fetches the
                // following page.
                super.onLoadMore();
                presenter.loadMessages(getIntent().getStringExtra("type"), pageNo, pageSize);
            }
        });
        refreshLayout.startRefreshing();
    }

    @Override
    public void showList(MessageListResponse response) {
        refreshLayout.setRefreshing(false);
        if (response != null) {
            // Evaluated before pageNo advances: pageNo 1 with totalPage 2 leaves more to load, and
            // totalPage 1 stops paging. A missing message list also stops it.
            refreshLayout.setHasMore(response.messageList != null && pageNo < response.totalPage);
            pageNo++;
            // The new list replaces the old one, so a refresh discards pages loaded earlier.
            adapter.setItems(response.messageList);
        } else {
            refreshLayout.setLoadError();
        }
        // The empty view is shown when the load failed or returned no messages, and hidden when at
        // least one message arrived.
        emptyView.setVisibility(response == null || response.messageList == null || response.messageList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void appendList(MessageListResponse response) {
        refreshLayout.setRefreshing(false);
        if (response != null) {
            // The increment comes first, so the check uses <=. After page 3 of 4, pageNo 4 <= 4
            // allows another page; after page 4, 5 <= 4 ends paging.
            pageNo++;
            refreshLayout.setHasMore(pageNo <= response.totalPage);
            adapter.appendItems(response.messageList);
        } else {
            // pageNo stays put on failure, so a retry asks for the same page.
            refreshLayout.setLoadError();
        }
    }

    @Override
    protected String getPageName() {
        return "推荐活动";
    }


    class MessageNewsAdapter extends SuperRefreshLayout.Adapter {

        private List<MessageListResponse.MessageInfo> items;

        public List<MessageListResponse.MessageInfo> getItems() {
            return items;
        }

        public void setItems(List<MessageListResponse.MessageInfo> items) {
            // Keeps the given reference, which may be null, and rebinds all rows.
            this.items = items;
            notifyDataSetChanged();
        }

        public void appendItems(List<MessageListResponse.MessageInfo> items) {
            // Throws if nothing has been loaded yet; a page without a list adds nothing.
            if (items != null) this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // Reuses the item layout of the activity list.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_message_active_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView subTitleTextView = (TextView) holder.itemView.findViewById(R.id.text_view_sub_title);
            TextView timeTextView = (TextView) holder.itemView.findViewById(R.id.text_view_time);
            TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.text_view_title);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image_view);
            // An empty or null image URL is turned into null so the bg_mess_default placeholder
            // shows; the same image is used when loading fails, and loaded images get corners
            // rounded with radius 10.
            ImageLoader.getInstance().getLoader().load(TextUtils.isEmpty(items.get(position).messageImg) ? null : items.get(position).messageImg, imageView, R.mipmap.bg_mess_default, R.mipmap.bg_mess_default, new Transformation[]{new com.lorritor.support.rxintegration.transform.RoundCornerTransformation(10)});
            titleTextView.setText(items.get(position).messageTitle);
            subTitleTextView.setText(items.get(position).messageSummary);
            timeTextView.setText(items.get(position).messageDate);
        }

        @Override
        public int getDataCount() {
            // No rows while the stored list is null.
            return items == null ? 0 : items.size();
        }
    }
}
