/*
 * Shows a list of strings, passed in through the Intent, as a fixed 7-column grid of 49 cells, and
 * the toolbar's navigation click closes the screen. start() stores the list under the "items"
 * extra, and onCreate reads that extra back and hands it to the adapter. Any cell whose position
 * is past the end of the list is shown blank.
 */
package com.renvitec.doctor.views.maternal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.utils.CommentAdapter;
import com.renvitec.ui_library.utils.ViewHolder;

import java.util.ArrayList;

public class ReportTableActivity extends BaseActivity {

    /**
     * Launching through this method puts the list under the "items" key that onCreate reads, so
     * both sides must keep the same key.
     */
    public static void start(Context context, ArrayList<String> items) {
        context.startActivity(new Intent(context, ReportTableActivity.class).putStringArrayListExtra("items", items));
    }


    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_maternal_report_table);

        TopNavigation toolbar= findView(R.id.tool_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });


        RecyclerView recyclerView=findView(R.id.recycler_view);
        // Seven columns with getItemCount's fixed 49 cells give a 7 by 7 grid, whatever the list's
        // length.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        recyclerView.setAdapter(new ReportItemAdapter(getIntent().getStringArrayListExtra("items")));
    }

    @Override
    protected String getPageName() {
        return "胎心监护";
    }

    /**
     * Always reports 49 cells and fills each cell's title from items by position.
     */
    private class ReportItemAdapter extends CommentAdapter {
        ArrayList<String> items;

        ReportItemAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType){
            return ViewHolder.createFromLayout(parent, R.layout.activity_maternal_report_table_item);

        }

        /**
         * Positions past the end of items get empty text instead of an index error. For example,
         * with 10 items, positions 10 to 48 are blank. Setting "" also clears any text left on a
         * recycled holder.
         */
        public void bindItem(ViewHolder holder , int dataIndex){
            if(dataIndex < items.size()){
                holder.setText(R.id.text_title,items.get(dataIndex));
            }else {
                holder.setText(R.id.text_title,"");
            }


        }

        @Override
        public int getItemCount(){
            // Fixed count, so any items at index 49 or later are never shown.
            return 49;
        }
    }
}
