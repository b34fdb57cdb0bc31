/*
 * Shows the doctor's bean score and the list of tasks that earn beans, each with its reward and
 * whether it is done. The activity observes the view model's task LiveData once in onCreate and
 * calls loadTasks on every onResume. Each time the screen comes back to the front, the observer
 * can then repaint both the score and the list. A response whose result code is not 200, or that
 * has no info, shows its message as a toast instead; a null response is skipped.
 */
package com.renvitec.doctor.views.me.beans;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.mvvm.app.AppActivity;
import com.renvitec.doctor.mvvm.app.RecyclerAdapter;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.vm.model.BeansInfo;
import com.renvitec.doctor.mvvm.vm.service.VMGetBeans;
import com.renvitec.doctor.wiget.TopNavigation;

/**
 * 我的微豆: the doctor's beans and the tasks that earn them, with what is done today.
 */
public class BeansActivity extends AppActivity {

    /**
     * This is kept in a field because onResume needs it after onCreate has returned.
     */
    private VMGetBeans viewModel;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BeansActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beans);
        TopNavigation navigation = findViewById(R.id.navigation);
        navigation.setTitle("我的微豆");
        navigation.setNavigationOnClickListener(v -> onBackPressed());
        final TextView textScore = findViewById(R.id.text_score);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final TaskAdapter adapter = new TaskAdapter();
        recyclerView.setAdapter(adapter);

        // ViewModelProviders ties the view model to this activity's lifecycle, so the same
        // instance is returned again while the activity exists.
        viewModel = ViewModelProviders.of(this).get(VMGetBeans.class);
        viewModel.getTasks().observe(this, new Observer<ApiResponse<BeansInfo>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<BeansInfo> response) {
                if (response == null) {
                    return;
                }
                if (response.resultCode == 200 && response.info != null) {
                    textScore.setText(String.valueOf(response.info.score));
                    adapter.setItems(response.info.tasks);
                } else {
                    showToast(1, response.message);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always follows onCreate, so the observer is attached before the first load is
        // asked for.
        viewModel.loadTasks();
    }

    @Override
    protected String getPageName() {
        return "我的微豆";
    }

    private static class TaskAdapter extends RecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerAdapter.VH vh = (RecyclerAdapter.VH) holder;
            // RecyclerAdapter holds items untyped; this cast relies on the list being filled only
            // from info.tasks.
            BeansInfo.Task task = (BeansInfo.Task) items.get(position);
            ((TextView) vh.findView(R.id.text_name)).setText(task.name);
            ((TextView) vh.findView(R.id.text_desc)).setText(task.desc);
            ((TextView) vh.findView(R.id.text_score)).setText("+" + task.score);
            ((TextView) vh.findView(R.id.text_state)).setText(task.finished ? "已完成" : "未完成");
        }

        @Override
        public int getViewType(Object item) {
            // Every row uses the same layout, so the view type is simply that layout's id.
            return R.layout.item_beans_task;
        }
    }
}
