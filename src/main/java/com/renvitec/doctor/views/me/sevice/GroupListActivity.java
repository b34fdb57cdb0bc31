/*
 * Paged list of doctor-patient groups, fetched from "/circle/doctor_patient_groups" ten at a time
 * and shown in a RecyclerView inside a SuperRefreshLayout. pageNum counts pages already loaded.
 * Pull-to-refresh resets it to 0, loadGroups requests pageNum + 1, and a successful response
 * increments it. A response with currentPage 1 replaces the adapter data and toggles the empty
 * layout, while later pages are appended. Tapping a row starts the IM group chat, and users of
 * type "0" also get a guide button and a service settings menu item.
 */
package com.renvitec.doctor.views.me.sevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.OnRecyclerViewItemClickListener;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.model.GroupItem;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.models.entity.GroupListResponse;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity {
    /**
     * Sent as pageSize on every request.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView recyclerView;
    private ConstraintLayout emptyLayout;
    private SuperRefreshLayout refreshLayout;
    private GroupAdapter adapter;
    /**
     * Pages loaded so far, 0 before the first success; after two successful pages the next request
     * asks for page 3.
     */
    private int pageNum = 0;
    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initViews();
        loadGroups();
    }

    private void initViews() {
        TopNavigation navigationBar = findView(R.id.topNavigation);
        Button buttonEmpty = findView(R.id.buttonEmpty);
        recyclerView = findView(R.id.recyclerView);
        emptyLayout = findView(R.id.layoutEmpty);
        refreshLayout = findViewById(R.id.refresh_layout);
        buttonEmpty.setOnClickListener(v -> onGuideClick(v));
        navigationBar.setNavigationOnClickListener(v -> onBackClick(v));
        navigationBar.setTitle("医聊圈");

        if ("0".equals(BaseApplication.getUserInfo().userType)) {
            buttonEmpty.setVisibility(View.VISIBLE);
            buttonEmpty.setText("医聊圈操作指南");
            // Added at runtime only for userType "0", with its listener set in the same branch, so
            // other users have no menu handler.
            navigationBar.getMenu().add("服务设置").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            navigationBar.setOnMenuItemClickListener(item -> onServiceSettingClick(item));
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider());
        recyclerView.addOnItemTouchListener(new OnRecyclerViewItemClickListener(recyclerView) {
            @Override
            protected void onItemClick(@NonNull RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                // adapter is assigned after this listener is registered, so the check covers a
                // touch before assignment; the load-more footer row after the groups is no group.
                if (adapter != null && position < adapter.getDataCount()) {
                    GroupItem group = adapter.getGroup(position);
                    if (group != null) {
                        ImHelper.startGroupChat(GroupListActivity.this, group.groupId, group.groupName);
                    }
                }
            }
        });

        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next request page 1, whose response replaces the list
                // instead of appending.
                pageNum = 0;
                loadGroups();
            }

            @Override
            public void onLoadMore() {
                // The base handler runs first, then the next page is requested with the current
                // pageNum.
                super.onLoadMore();
                loadGroups();
            }
        });

        refreshLayout.bindAdapter(recyclerView, adapter);
    }

    final void onGuideClick(View v) {
        String url = ConfigManager.getUrl("medical_chat_guid");
        if (url != null)
            AppNavigator.openWebPage(this, "医聊圈操作指南", url, null, null);
    }

    final void onBackClick(View v) {
        onBackPressed();
    }

    final boolean onServiceSettingClick(MenuItem item) {
        // Opens ServiceSettingActivity with 4; returning true consumes the menu click.
        ServiceSettingActivity.start(this, 4);
        return true;
    }

    private void loadGroups() {
        Map<String, String> param = new HashMap<>();
        param.put("pageSize", String.valueOf(PAGE_SIZE));
        // Server pages start at 1 while pageNum starts at 0, hence the +1.
        param.put("pageNum", String.valueOf(pageNum + 1));
        NetRequest.request("/circle/doctor_patient_groups", param, new NetCallback<GroupListResponse>() {
            @Override
            public void onResult(ApiResponse<GroupListResponse> data) {
                // The refresh indicator stops on both success and failure.
                refreshLayout.setRefreshing(false);
                // A null info counts as failure. pageNum stays, load-more is marked as failed and
                // the server message is toasted, so the next load asks for the same page again.
                if (data.info != null) {
                    pageNum++;
                    GroupListResponse result = data.info;
                    List<GroupListResponse.Group> groups = result.groups;
                    List<GroupItem> groupItems = new ArrayList<>();
                    // A null or empty group list gives an empty groupItems, which on page 1 shows
                    // the empty layout.
                    if (groups != null && groups.size() > 0) {
                        for (int i = 0; i < groups.size(); i++) {
                            GroupListResponse.Group group = groups.get(i);
                            groupItems.add(new GroupItem(group.groupId,group.groupPicture,group.groupName,group.groupType,group.number));
                        }
                    }
                    // The server's currentPage, not pageNum, decides replace versus append. For
                    // example, after a refresh a response with currentPage 1 replaces the list,
                    // and one with currentPage 2 appends.
                    if (1 == result.currentPage) {
                        adapter.setGroups(groupItems);
                        if (groupItems.size() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    } else {
                        adapter.appendGroups(groupItems);
                    }
                    // isMore tells the refresh layout whether further load-more requests should
                    // fire.
                    refreshLayout.setHasMore(result.isMore);
                } else {
                    refreshLayout.setLoadError();
                    showToast(RxViewInterface.ToastType.ERROR, data.message);
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return "医聊圈";
    }

    class GroupAdapter extends SuperRefreshLayout.Adapter {
        /**
         * Null until the first page arrives; getDataCount treats null as zero rows.
         */
        private List<GroupItem> groups;

        public void setGroups(List<GroupItem> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        public void appendGroups(List<GroupItem> groups) {
            // Adds in place to the list passed to setGroups, which is the groupItems list built in
            // loadGroups.
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }

        public GroupItem getGroup(int position) {
            return this.groups.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_social_item, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            final View v = holder.itemView;
            ImageView imageViewIcon = v.findViewById(R.id.image_view_icon);
            v.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);
            TextView textViewCount = v.findViewById(R.id.text_view_count);
            TextView textViewName = v.findViewById(R.id.text_view_name);
            v.findViewById(R.id.image_view_arrow).setVisibility(View.VISIBLE);
            GroupItem item = groups.get(position);
            // Loads the group picture into the icon, passing ic_quntouxiang as the default image
            // resource.
            ImageLoader.getInstance().getLoader().load(item.groupPicture, imageViewIcon, R.mipmap.ic_quntouxiang, R.mipmap.ic_quntouxiang, null);
            // Count and name both pass through StringUtils.nullToEmpty before display.
            textViewCount.setText(StringUtils.nullToEmpty(item.number));
            textViewName.setText(StringUtils.nullToEmpty(item.groupName));
        }

        @Override
        public int getDataCount() {
            return groups == null ? 0 : groups.size();
        }
    }
}
