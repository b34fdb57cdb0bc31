/*
 * Shows the doctor's orders through the LiveData of VMMyorder, with the order description above
 * them from VMOrderDesc. A pull to refresh asks for page 1, and loading more asks for currentPage
 * + 1. One observer merges each answer into OrderAdapter's list: page 1 replaces the list, a later
 * page appends to it, and the empty view and the load-more state are then updated. currentPage is
 * shared between that observer and the refresh handler, and it is only moved by a successful
 * answer. onCreate starts the first load itself, with the refresh indicator already showing.
 */
package com.renvitec.doctor.views.me.order;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.OrderList;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.model.OrderDesc;
import com.renvitec.doctor.mvvm.vm.service.VMMyorder;
import com.renvitec.doctor.mvvm.vm.service.VMOrderDesc;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: the orders page by page (pull to refresh, load more at the end) under the order
 * description.
 */
public class MyOrderActivity2 extends AppActivity {

    private VMMyorder viewModel;

    private SuperRefreshLayout refreshLayout;

    private OrderAdapter adapter;

    private View emptyView;

    /**
     * The last page shown; a failed load leaves it, so the next load asks for the same page.
     */
    private int currentPage = 0;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyOrderActivity2.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setTitle("我的订单");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        final TextView textDesc = findViewById(R.id.text_desc);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider());
        adapter = new OrderAdapter();
        // The handler reads viewModel only when it is called, so it must not fire before viewModel
        // is assigned further down in onCreate.
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                viewModel.loadOrders(1);
            }

            @Override
            public void onLoadMore() {
                // After page 2 has loaded, currentPage is 2, so this asks for page 3.
                viewModel.loadOrders(currentPage + 1);
            }
        });
        refreshLayout.bindAdapter(recyclerView, adapter);

        viewModel = ViewModelProviders.of(this).get(VMMyorder.class);
        viewModel.getOrders().observe(this, new Observer<ApiResponse<OrderList>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<OrderList> response) {
                if (response == null) {
                    return;
                }
                // The indicator is turned off for both success and failure, so a failed load does
                // not leave it spinning.
                refreshLayout.setRefreshing(false);
                if (response.resultCode == 200 && response.info != null) {
                    // The page number comes from the server's answer rather than from the request,
                    // so the list is cleared only when the server reports page 1.
                    currentPage = response.info.currentPage;
                    // Page 1 replaces the list, later pages append to it.
                    if (currentPage == 1) {
                        adapter.orders.clear();
                    }
                    if (response.info.orders != null) {
                        adapter.orders.addAll(response.info.orders);
                    }
                    adapter.notifyDataSetChanged();
                    // The empty view depends on the merged list: a first page with no orders shows
                    // it, and a later empty page leaves it hidden as long as earlier orders
                    // remain.
                    emptyView.setVisibility(adapter.orders.isEmpty() ? View.VISIBLE : View.GONE);
                    // isMore decides whether the layout offers another load at the end of the
                    // list.
                    refreshLayout.setHasMore(response.info.isMore);
                } else {
                    // On failure the list and currentPage stay as they were, and the message from
                    // the response is shown in a toast.
                    refreshLayout.setLoadError();
                    showToast(1, response.message);
                }
            }
        });
        // The description is loaded on its own path; if it fails, the text is simply left
        // unchanged and no toast is shown.
        ViewModelProviders.of(this).get(VMOrderDesc.class).loadOrderDesc().observe(this, new Observer<ApiResponse<OrderDesc>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<OrderDesc> response) {
                if (response != null && response.resultCode == 200 && response.info != null) {
                    textDesc.setText(response.info.desc);
                }
            }
        });
        // The indicator is switched on by hand for the first load, and the orders observer
        // switches it off again.
        refreshLayout.setRefreshing(true);
        viewModel.loadOrders(1);
    }

    @Override
    protected String getPageName() {
        return "我的订单";
    }

    /**
     * OrderAdapter is static, so it keeps no reference to the activity; the activity's observer
     * fills its list.
     */
    private static class OrderAdapter extends SuperRefreshLayout.Adapter {

        /**
         * The observer changes this list directly and then calls notifyDataSetChanged, and
         * getDataCount reports its size.
         */
        final List<OrderList.Order> orders = new ArrayList<>();

        @Override
        public int getDataCount() {
            return orders.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            // The holder is a plain anonymous ViewHolder, so every bind looks its text views up
            // again with findViewById.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_order, parent, false)) {
            };
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The price is shown with 元 appended, so a price of 50 is shown as "50元".
            OrderList.Order order = orders.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.text_service)).setText(order.serviceName);
            ((TextView) v.findViewById(R.id.text_status)).setText(order.status);
            ((TextView) v.findViewById(R.id.text_patient)).setText(order.patientName);
            ((TextView) v.findViewById(R.id.text_price)).setText(order.price + "元");
            ((TextView) v.findViewById(R.id.text_time)).setText(order.createTime);
        }
    }
}
