/*
 * Shows a paged list of patient evaluations. The first row is a label with the total comment
 * count, and each further row is one comment with stars, date, text, phone and up to three tags.
 * onCreate sets up the views and then asks DepartmentPresenter for page 1. Pull-to-refresh resets
 * currentPage to 1, and load-more raises it by one, before requesting again. The presenter replies
 * through showData, which replaces the adapter's page and toggles the empty view, or appendData,
 * which adds comments to that page. Both recompute from currentPage and totalPage whether more
 * pages remain.
 */
package com.renvitec.doctor.views.me.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.models.entity.EvaluationPage;
import com.renvitec.doctor.presenters.me.person.DepartmentPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.widget.RatingBar;
import com.renvitec.ui_library.widget.SecretTextView;
import com.renvitec.ui_library.widget.SuperRefreshLayout;

import java.util.List;

/**
 * 患者评价页面
 */
public class MyEvaluationActivity extends BaseActivity implements EvaluationView {

    private RecyclerView recyclerView;
    private SuperRefreshLayout refreshLayout;
    private EvaluationAdapter adapter;
    private View emptyView;

    /**
     * 1-based page number sent to the presenter; reset to 1 on refresh and raised by one on each
     * load-more.
     */
    private int currentPage = 1;
    /**
     * Sent with every request, so each page asks for 10 comments.
     */
    private int pageSize = 10;

    private DepartmentPresenter presenter = new DepartmentPresenter(this);

    public static void start(Activity activity){
        activity.startActivity(new Intent(activity, MyEvaluationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_evaluation);
        initViews();
        loadData();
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

        emptyView = findViewById(R.id.empty_view);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider());
        adapter = new EvaluationAdapter();
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.bindAdapter(recyclerView, adapter);
        // Both handlers change currentPage before calling loadData, because loadData reads it.
        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                loadData();
            }

            @Override
            public void onLoadMore() {
                super.onLoadMore();
                currentPage ++ ;
                loadData();
            }
        });
    }

    private void loadData(){
          presenter.loadEvaluations(currentPage, pageSize);
    }

    @Override
    public void showData(EvaluationPage data) {
        refreshLayout.setRefreshing(false);
        // More pages remain while the returned page is below the total: page 2 of 3 allows
        // load-more, and page 3 of 3 stops it; a null page allows none.
        refreshLayout.setHasMore(data != null && data.currentPage < data.totalPage);
        // A null page or an empty list hides the refresh layout and shows emptyView instead.
        if (data == null || data.patientComments == null || data.patientComments.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // The adapter gets the page even when it is null or empty, and getDataCount then returns
        // 0.
        adapter.setData(data);
    }

    @Override
    public void appendData(EvaluationPage data) {
        // Unlike showData, this leaves visibility unchanged and only extends the list the adapter
        // already holds.
        refreshLayout.setHasMore(data.currentPage < data.totalPage);
        adapter.appendComments(data.patientComments);
    }

    @Override
    protected String getPageName() {
        return "患者评价页面";
    }

    /**
     * Holds the whole EvaluationPage rather than only the list, because the label row needs
     * commentsNum.
     */
    private class EvaluationAdapter extends SuperRefreshLayout.Adapter{

        private EvaluationPage data;

        public void setData(EvaluationPage data){
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Adds to the list of the page last given to setData, so setData must first have received
         * a page with a non-null list.
         */
        void appendComments(List<EvaluationPage.EvaluationComment> comments){
            data.patientComments.addAll(comments);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // 11：顶部标签项，其余为评价项
            int layoutRes = viewType == 11 ? R.layout.item_my_evaluation_label : R.layout.item_my_evaluation;
            View view = inflater.inflate(layoutRes, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            int type = getDataItemViewType(position);
            if (type == 11){
                TextView labelView = view.findViewById(R.id.text_view);
                // The label row shows the page's commentsNum.
                labelView.setText("" + data.commentsNum + ")");
            } else {
                RatingBar scoreView = view.findViewById(R.id.rating_score);
                TextView timeView = view.findViewById(R.id.text_time);
                TextView contentView = view.findViewById(R.id.text_content);
                TextView tagOne = view.findViewById(R.id.text_tag_one);
                TextView tagTwo = view.findViewById(R.id.text_tag_two);
                TextView tagThree = view.findViewById(R.id.text_tag_three);
                SecretTextView nameView = view.findViewById(R.id.text_phone);

                // Comment rows are shifted by the label row, so adapter position 1 shows
                // patientComments index 0.
                EvaluationPage.EvaluationComment comment = data.patientComments.get(position - 1);
                // star arrives as a string; Float.parseFloat throws NumberFormatException if it is
                // not a number.
                scoreView.setCurrentScore(Float.parseFloat(comment.star));
                timeView.setText(comment.commentDate);
                contentView.setText(comment.commentContent);
                nameView.setSecretText(comment.phone, true);

                // Tags are a comma-separated string, and rows are reused, so every branch sets
                // each tag view's visibility: "a,b" shows two tags and hides the third, and more
                // than three tags show only the first three.
                if (TextUtils.isEmpty(comment.commentTag)){
                    tagOne.setVisibility(View.GONE);
                    tagTwo.setVisibility(View.GONE);
                    tagThree.setVisibility(View.GONE);
                } else {
                    String[] tags = comment.commentTag.split(",");
                    if (tags.length > 2) {
                        tagOne.setText(tags[0]);
                        tagTwo.setText(tags[1]);
                        tagThree.setText(tags[2]);
                        tagOne.setVisibility(View.VISIBLE);
                        tagTwo.setVisibility(View.VISIBLE);
                        tagThree.setVisibility(View.VISIBLE);
                    } else if (tags.length > 1) {
                        tagThree.setVisibility(View.GONE);
                        tagOne.setText(tags[0]);
                        tagTwo.setText(tags[1]);
                        tagOne.setVisibility(View.VISIBLE);
                        tagTwo.setVisibility(View.VISIBLE);
                    } else {
                        tagTwo.setVisibility(View.GONE);
                        tagThree.setVisibility(View.GONE);
                        tagOne.setText(tags[0]);
                        tagOne.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public int getDataCount() {
            // Adds one for the label row: 5 comments give 6 rows, and no comments give 0 rows, so
            // no label is shown either.
            return data == null || data.patientComments == null || data.patientComments.size() == 0 ? 0 : data.patientComments.size() + 1;
        }

        @Override
        public int getDataItemViewType(int position) {
            // Only position 0 is the label (11); every other position is a comment (12).
            return position == 0 ? 11 : 12;
        }

    }
}
