/*
 * Shows the phrases of the string array quick_reply_phrases as rows of a RecyclerView and hands
 * the tapped one back to the activity that started this one. The caller starts it through start
 * with its own request code. It then reads the phrase from the result intent's
 * "quickly_string_flag" extra when the result is RESULT_OK. Leaving through the navigation button
 * finishes without setting a result.
 */
package com.renvitec.doctor.views.wemay.plugin.reply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.utils.ViewHolder;

/**
 * 快捷语: a list of ready phrases; the one tapped goes back to the caller as "quickly_string_flag".
 */
public class QuickReplyActivity extends BaseActivity {

    /**
     * @param type        the kind of phrases; 0 is the report advice, the only kind there is
     * @param requestCode the code the phrase comes back with
     */
    public static void start(Activity activity, int type, int requestCode) {
        // Started for a result, so the tapped phrase reaches the caller's onActivityResult under
        // requestCode.
        activity.startActivityForResult(new Intent(activity, QuickReplyActivity.class), requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply);
        TopNavigation navigation = findView(R.id.navigation);
        navigation.setNavigationOnClickListener(v -> finish());
        // Read once. The adapter's count and its rows both index this same array, so position i
        // always shows phrases[i].
        final String[] phrases = getResources().getStringArray(R.array.quick_reply_phrases);
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDivider());
        recyclerView.setAdapter(new CommentAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return ViewHolder.createFromLayout(parent, R.layout.item_quick_reply);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Final so the click listener can capture it. Rebinding a recycled holder sets a
                // new listener with that row's phrase, so a tap never returns a stale one.
                final String phrase = phrases[position];
                ((ViewHolder) holder).setText(R.id.text_content, phrase);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is set before finish so the caller receives RESULT_OK with
                        // the phrase. Finishing without it gives the caller the default canceled
                        // result.
                        setResult(RESULT_OK, new Intent().putExtra("quickly_string_flag", phrase));
                        finish();
                    }
                });
            }

            @Override
            public int getItemCount() {
                return phrases.length;
            }
        });
    }

    @Override
    protected String getPageName() {
        return "快捷语";
    }
}
