/*
 * Shows the list of message categories and routes a tap to the list screen for that category. The
 * presenter is built in the constructor with this activity as its view. initViews sets up the list
 * and then asks the presenter for the categories, which come back through showMessages into the
 * adapter. A tap reads the adapter's current list, picks a target activity from the item's type
 * code, and passes the code and name as the "type" and "title" extras. The unread count for system
 * conversations is cleared when the screen is set up, and a category's own badge is zeroed locally
 * when it is opened.
 */
package com.renvitec.doctor.views.wemay.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renvitec.doctor.models.entity.MessageTypesResponse;
import com.renvitec.doctor.presenters.wemay.message.MessageListPresenter;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageActiveTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageNewsTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageNoticeTypeActivity;
import com.renvitec.doctor.views.wemay.message.typemessage.MessageTransactionTypeActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import io.rong.imlib.model.Conversation;

import java.util.List;

public class WemayMessageActivity extends BaseActivity implements WemayMessageView {

    private MessageListPresenter presenter;
    private WemayMessageAdapter adapter;

    /**
     * The presenter exists before onCreate, but the adapter is only created in initViews, so view
     * callbacks are expected after that point.
     */
    public WemayMessageActivity() {
        super();
        presenter = new MessageListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wemay_message);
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
        // Clears the IM unread count for the system conversation type each time the screen is set
        // up, before any category is loaded.
        ImHelper.clearUnreadCount(Conversation.ConversationType.SYSTEM);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                Intent intent = null;
                List<MessageTypesResponse.MessageItem> data = adapter.getMessages();

                // Only the four codes handled below open a screen. Any other code shows a toast
                // and returns before the intent is used, so the null intent is never dereferenced.
                switch (data.get(position).type) {
                    case "1002": {
                        intent = new Intent(WemayMessageActivity.this, MessageNoticeTypeActivity.class);
                    }
                    break;
                    case "1003": {
                        intent = new Intent(WemayMessageActivity.this, MessageTransactionTypeActivity.class);
                    }
                    break;
                    case "1005": {
                        intent = new Intent(WemayMessageActivity.this, MessageActiveTypeActivity.class);
                    }
                    break;
                    case "1006": {
                        intent = new Intent(WemayMessageActivity.this, MessageNewsTypeActivity.class);
                    }
                    break;
                    default: {
                        showToast(RxViewInterface.ToastType.DEFAULT, "请升级后查看");
                        return;
                    }
                }
                // The typed list activities read "title" for their navigation title and "type" for
                // the code passed to loadMessages.
                intent.putExtra("type", data.get(position).type);
                intent.putExtra("title", data.get(position).name);
                startActivity(intent);
                // The badge is cleared only in memory: the item is changed in place, and the same
                // list is handed back to setMessages to rebind the rows.
                MessageTypesResponse.MessageItem item = data.get(position);
                if (item.noread != 0) {
                    item.noread = 0;
                    adapter.setMessages(data);
                }
            }
        });
        // Created after the item listener is registered, which works because the listener reads
        // the adapter only when a tap arrives.
        adapter = new WemayMessageAdapter();
        recyclerView.setAdapter(adapter);
        // Results come back through showMessages.
        presenter.loadMessageTypes();
    }

    @Override
    public void showMessages(List<MessageTypesResponse.MessageItem> items) {
        // setMessages ignores a null list, so the rows already shown stay.
        adapter.setMessages(items);
    }

    @Override
    protected String getPageName() {
        return "消息中心";
    }


    /**
     * Keeps the list it is given, not a copy, so the click handler and this adapter work on the
     * same items. Views are looked up on every bind rather than cached in the holder.
     */
    class WemayMessageAdapter extends RecyclerView.Adapter {

        private List<MessageTypesResponse.MessageItem> messages;

        public List<MessageTypesResponse.MessageItem> getMessages() {
            return messages;
        }

        public void setMessages(List<MessageTypesResponse.MessageItem> messages) {
            // A null list keeps the previous one; any non-null list triggers a full rebind.
            if (messages != null) {
                this.messages = messages;
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wemay_message_activity, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass is returned.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            TextView subTitleTextView = (TextView) holder.itemView.findViewById(R.id.text_view_sub_title);
            TextView timeTextView = (TextView) holder.itemView.findViewById(R.id.text_view_time);
            TextView titleTextView = (TextView) holder.itemView.findViewById(R.id.text_view_title);
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.image_view);
            TextView messageCountTextView = (TextView) holder.itemView.findViewById(R.id.text_view_count);

            MessageTypesResponse.MessageItem messageItem = messages.get(position);
            titleTextView.setText(messageItem.name);
            subTitleTextView.setText(messageItem.summary);
            timeTextView.setText(messageItem.messageDate);
            // The badge shows only for a positive count; zero or a negative count hides it. This
            // matters because rows are recycled.
            if (messageItem.noread > 0) {
                messageCountTextView.setText(String.valueOf(messageItem.noread));
                messageCountTextView.setVisibility(View.VISIBLE);
            } else {
                messageCountTextView.setVisibility(View.GONE);
            }
            // The type code is first mapped to an index from 0 to 3 and then to an icon. The codes
            // match those the click handler routes, and any other code falls to -1 and the default
            // icon.
            int type = -1;
            switch (messageItem.type) {
                case "1002": {
                    type = 0;
                }
                break;
                case "1003": {
                    type = 1;
                }
                break;
                case "1005": {
                    type = 2;
                }
                break;
                case "1006": {
                    type = 3;
                }
                break;
                default: {
                    type = -1;
                }
            }

            switch (type) {
                case 0: {
                    imageView.setImageResource(R.mipmap.ic_tongzhixiaoxi);
                }
                break;
                case 1: {
                    imageView.setImageResource(R.mipmap.ic_jiaoyixiaoxi);
                }
                break;
                case 2: {
                    imageView.setImageResource(R.mipmap.ic_huodongxinxi);
                }
                break;
                case 3: {
                    imageView.setImageResource(R.mipmap.ic_tuijianzixun);
                }
                break;
                default: {
                    imageView.setImageResource(R.mipmap.ic_default);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first non-null list is delivered.
            return messages == null ? 0 : messages.size();
        }
    }

}
