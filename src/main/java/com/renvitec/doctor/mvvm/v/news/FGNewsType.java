/*
 * Shows one paged news list, picked by the newsType argument, with pull-to-refresh and load-more.
 * Pulling down asks the view model for page 1; loading more asks for the page after currentPage.
 * Results arrive through a LiveData observer, which stores the server's page number, replaces or
 * appends rows, and tells the refresh layout whether more pages remain. The first load starts when
 * the fragment first becomes visible, through the refresh layout's auto refresh.
 */
package com.renvitec.doctor.mvvm.v.news;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lorritor.support.rxintegration.transform.RoundCornerTransformation;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.NewsItem;
import com.renvitec.doctor.mvvm.app.AppFragment;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.app.RecyclerAdapter;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.config.CommentManager;
import com.renvitec.doctor.mvvm.comment.widget.refresh.WMRefreshLayout;
import com.renvitec.doctor.mvvm.vm.news.VMNewsType;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Transformation;

public class FGNewsType extends AppFragment implements OnLoadMoreListener, OnRefreshListener {

    private NewsTypeAdapter adapter;

    private WMRefreshLayout refreshLayout;

    /**
     * The last page number the server confirmed. It changes only on a successful response with
     * currentPage above 0, so a failed load-more asks for the same page again next time.
     */
    private int currentPage = 1;

    private String newsType;

    private VMNewsType viewModel;

    /**
     * The type goes into the fragment's arguments, so it is restored along with the fragment;
     * onViewCreated reads it from there.
     */
    public static FGNewsType newInstance(String newsType) {
        FGNewsType fragment = new FGNewsType();
        Bundle args = new Bundle();
        args.putString("newsType", newsType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_news_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newsType = getArguments().getString("newsType");
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter = new NewsTypeAdapter());
        // Adds a 0.5 dp gap above every row, the first one included.
        final int margin = CommentManager.dpToPx(0.5f);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = margin;
            }
        });
        // The view model is scoped to this fragment, so each news type keeps its own instance and
        // data. Observing must start after it is set.
        viewModel = ViewModelProviders.of(this).get(VMNewsType.class);
        observeNewsList();
    }

    @Override
    public void onFirstVisible() {
        // Starts the refresh animation, which calls back into onRefresh through the listener set
        // above.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always asks for page 1, whatever page was loaded before.
        viewModel.loadNewsList(newsType, 1);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // currentPage is not raised here; only a successful response moves it.
        viewModel.loadNewsList(newsType, currentPage + 1);
    }

    private void observeNewsList() {
        // Tied to this fragment's lifecycle, so updates arrive only while it is active.
        viewModel.getNewsTypeLiveData().observe(this, new Observer<ApiResponse<NewsItem>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<NewsItem> response) {
                if(response == null) {
                    return;
                }
                // A success needs code 200, a body and a positive page number; anything else falls
                // to the error branch with currentPage unchanged.
                if (response.resultCode == 200 && response.info != null && response.info.currentPage > 0) {
                    currentPage = response.info.currentPage;
                    // Page 1 replaces the whole list; later pages are appended.
                    if (currentPage == 1) {
                        refreshLayout.finishRefresh(true);
                        if (response.info.doctorNewsVos == null || response.info.doctorNewsVos.isEmpty()) {
                            // An empty page means no more data, so the list is emptied and
                            // loading more is turned off.
                            adapter.setItems(response.info.doctorNewsVos);
                            refreshLayout.completeLoading(true, false);
                        } else {
                            adapter.setItems(response.info.doctorNewsVos);
                            // More pages remain while totalPage is greater than currentPage: with
                            // 3 total pages, page 1 keeps load-more on and page 3 turns it off.
                            refreshLayout.completeLoading(true, response.info.totalPage > response.info.currentPage);
                        }
                    } else {
                        // An empty later page leaves the list as it is and turns load-more off.
                        if (response.info.doctorNewsVos == null || response.info.doctorNewsVos.isEmpty()) {
                            refreshLayout.completeLoading(true, false);
                        } else {
                            adapter.addItems(response.info.doctorNewsVos);
                            refreshLayout.completeLoading(true, response.info.totalPage > response.info.currentPage);
                        }
                    }
                } else {
                    // Type 3 is passed to showToast with the server message, and the refresh or
                    // load-more animation is stopped.
                    showToast(3, response.message);
                    refreshLayout.stopRefreshOrLoad();
                }
            }
        });
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private class NewsTypeAdapter extends RecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecyclerAdapter.VH) holder, position);
        }

        public void bindItem(RecyclerAdapter.VH itemViewHolder, int position) {
            // Items hold only the DoctorNewsVo objects from the responses.
            final NewsItem.DoctorNewsVo newsItem = (NewsItem.DoctorNewsVo) items.get(position);
            ImageView imageViewIcon = itemViewHolder.findView(R.id.image_view_icon);
            TextView textView = itemViewHolder.findView(R.id.text_view_message);

            textView.setText(newsItem.title);
            // bg_mess_default serves as both the placeholder and the error image, and the picture
            // is drawn with rounded corners.
            ImageLoader.getInstance().getLoader().load(newsItem.image, imageViewIcon
                    , R.mipmap.bg_mess_default, R.mipmap.bg_mess_default, new Transformation[]{new RoundCornerTransformation(5)});

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Taps that isDoubleClick flags are dropped, so the detail page is not opened
                    // twice.
                    if(isDoubleClick()){
                        return;
                    }
                    // Opens the detail page with the news id and title.
                    AppNavigator.openNewsDetail(getActivity(), newsItem.newsId, newsItem.title);
                }
            });
        }

        @Override
        public int getViewType(Object item) {
            return R.layout.fg_news_type_item;
        }
    }
}
