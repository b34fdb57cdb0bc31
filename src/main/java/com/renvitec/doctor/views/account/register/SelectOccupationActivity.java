/*
 * Two-pane job picker: job categories on the left, and the jobs of the selected category on the
 * right, built from a JSON tree that AuthenticationPresenter loads. initViews asks for the tree;
 * onJobTreeLoaded creates both adapters and passes in the categories, which selects the first
 * category and fills the right pane. Choosing a category calls jobLevelAdapter.setLevels, so the
 * left adapter drives the right one. Tapping a job either returns its name, code and type to the
 * caller or, in direct mode, submits it through DepartmentPresenter.
 */
package com.renvitec.doctor.views.account.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.presenters.account.AuthenticationPresenter;
import com.renvitec.doctor.presenters.me.person.DepartmentPresenter;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.utils.ViewHolder;
import com.lorritor.improve.listener.SafeClickListener;

public class SelectOccupationActivity extends BaseActivity implements DepartmentView {

    /**
     * Written only by start(); when it is absent, getBooleanExtra gives false and the choice is
     * returned to the caller.
     */
    private static final String DIRECT_SUBMIT_KEY = "direct_submit";
    /**
     * Created with this activity as its view; it is used only in direct mode to submit the chosen
     * job.
     */
    private DepartmentPresenter presenter = new DepartmentPresenter(this);
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private boolean directSubmit;
    /**
     * Shared with the category adapter, which replaces its contents each time the selected
     * category changes.
     */
    private JobLevelAdapter jobLevelAdapter;

    public static void start(Activity from, int requestCode, boolean isDirect) {
        Intent intent = new Intent(from, SelectOccupationActivity.class);
        intent.putExtra(DIRECT_SUBMIT_KEY, isDirect);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        initViews();
    }

    private void initViews() {
        TopNavigation titleLayout = findView(R.id.navigation);
        titleLayout.setTitle("职业");
        titleLayout.setNavigationOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
        leftRecyclerView = findView(R.id.recycler_view_left);
        rightRecyclerView = findView(R.id.recycler_view_right);
        leftRecyclerView.addItemDecoration(new ItemDivider().setDividerColor(0xFFDBDBDB));
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Read before the tree is requested, so the flag is set before any job can be tapped.
        directSubmit = getIntent().getBooleanExtra(DIRECT_SUBMIT_KEY, false);
        // The loaded tree comes back through onJobTreeLoaded.
        new AuthenticationPresenter(this).loadJobTree();
    }

    @Override
    public void onJobTreeLoaded(JsonObject body) {
        JobCategoryAdapter leftAdapter = new JobCategoryAdapter();
        leftRecyclerView.setAdapter(leftAdapter);
        // The right adapter has to exist before setCategories, because that call selects category
        // 0 and at once pushes that category's jobs into jobLevelAdapter.
        rightRecyclerView.setAdapter(jobLevelAdapter = new JobLevelAdapter());
        // Each category object has a "jobType" label, a "jobTypeId" and its own "jobLevelList" of
        // jobs, each job having "name" and "bianMa".
        JsonArray categories = body.get("jobLevelList").getAsJsonArray();
        leftAdapter.setCategories(categories);
    }

    private void selectJob(JsonObject job, int selectedJobType) {
        // Returned through the launching intent: "jobName" is the job name, "jobLevel" is its
        // bianMa and "jobType" is the category's jobTypeId. In direct mode the activity does not
        // finish here.
        if (!directSubmit) {
            Intent intent = getIntent()
                    .putExtra("jobName", job.get("name").getAsString())
                    .putExtra("jobLevel", job.get("bianMa").getAsString())
                    .putExtra("jobType", selectedJobType);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            presenter.submitJob(job.get("bianMa").getAsString(), "", "", String.valueOf(selectedJobType), 6);
        }
    }

    public void onJobSaved() {
        // Finishes with RESULT_OK but no data intent, so the caller receives a null data intent.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected String getPageName() {
        return "职业选择";
    }

    private class JobCategoryAdapter extends CommentAdapter {
        private JsonArray categories;

        /**
         * Starting at -1 ensures the first selectCategory(0) passes the inequality check.
         */
        private int selectedPosition = -1;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategory((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public void setCategories(JsonArray categories) {
            // With a null or empty array nothing is stored or selected, so both panes stay empty.
            if (categories != null && categories.size() > 0) {
                this.categories = categories;
                selectCategory(0);
            }
        }

        private void selectCategory(int position) {
            // Tapping the category that is already selected does nothing, so the right pane keeps
            // its contents and scroll position.
            if (selectedPosition != position) {
                selectedPosition = position;
                // A full refresh is needed because both the old and the new selected rows change
                // view type, and so layout.
                notifyDataSetChanged();
                JsonObject selectedCategory = categories.get(position).getAsJsonObject();
                jobLevelAdapter.setLevels(selectedCategory.get("jobLevelList").getAsJsonArray(),
                        selectedCategory.get("jobTypeId").getAsInt());
            }
        }

        // the layout id doubles as the view type
        @Override
        public int getItemViewType(int position) {
            // For example, when row 2 is selected it is bound to the selected layout and every
            // other row to the normal one.
            return position == selectedPosition ? R.layout.activity_select_item_selected : R.layout.activity_select_item_normal;
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // viewType is the layout id from getItemViewType, so this inflates the selected or the
            // normal row.
            return ViewHolder.createFromLayout(parent, viewType);
        }

        public void bindCategory(ViewHolder holder, final int position) {
            // The click listener is reset on every bind, so a recycled holder always selects the
            // position it shows now.
            holder.setText(R.id.text1, categories.get(position).getAsJsonObject().get("jobType").getAsString());
            holder.setItemClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    selectCategory(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }
    }

    private class JobLevelAdapter extends CommentAdapter {
        private JsonArray levels;
        private int selectedJobType;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindLevel((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every job row uses the normal layout, whatever viewType is.
            return ViewHolder.createFromLayout(parent, R.layout.activity_select_item_normal);
        }

        public void bindLevel(ViewHolder holder, int position) {
            // The job bound here is the one that the click listener sends on.
            final JsonObject job = levels.get(position).getAsJsonObject();
            holder.setText(R.id.text1, job.get("name").getAsString());
            holder.setItemClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // selectedJobType is read when the click happens, so it is the jobTypeId of
                    // the category shown at that moment.
                    selectJob(job, selectedJobType);
                }
            });
        }

        @Override
        public int getItemCount() {
            return levels == null ? 0 : levels.size();
        }

        public void setLevels(JsonArray jobLevelList, int selectedJobType) {
            levels = jobLevelList;
            this.selectedJobType = selectedJobType;
            // Jumps to the top so a newly chosen category's list starts at its first job.
            rightRecyclerView.scrollToPosition(0);
            notifyDataSetChanged();
        }
    }
}
