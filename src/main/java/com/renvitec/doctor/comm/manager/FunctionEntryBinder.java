/*
 * Fills one workbench row with a view for each function entry, in the order of the FunctionItem's
 * list. Each entry view shows its icon loaded through the app's ImageLoader with ic_default given
 * as both fallback resources, its name, and a red dot when showRed is set. Tapping an entry calls
 * the listener given at construction with that entry. The row is rebuilt from scratch on every
 * bind.
 */
package com.renvitec.doctor.comm.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritor.multi.adapter.ItemViewBinder;
import com.lorritor.multi.adapter.holder.BaseViewHolder;
import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.item.FunctionItem;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.HomeData;

/**
 * The workbench's row of function entries, side by side, each with its icon, name and red dot.
 */
public class FunctionEntryBinder extends ItemViewBinder<FunctionItem, BaseViewHolder> {

    private final FunctionEntryListener listener;

    public FunctionEntryBinder(FunctionEntryListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_workbench_function, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, FunctionItem item) {
        LinearLayout layout = (LinearLayout) holder.itemView.findViewById(R.id.layout_entries);
        // Rows are recycled, so entry views from an earlier bind are removed first; without this
        // they would pile up on every rebind.
        layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(layout.getContext());
        // An empty list leaves the row with no entries; a null list throws a NullPointerException
        // here.
        for (final HomeData.FunctionEntry entry : item.entries) {
            // Inflated against the layout with attachToRoot false, so the entry gets LinearLayout
            // params; addView below attaches it.
            View view = inflater.inflate(R.layout.item_workbench_function_entry, layout, false);
            ImageLoader.getInstance().getLoader().load(entry.iconUrl, (ImageView) view.findViewById(R.id.image_icon),
                    R.mipmap.ic_default, R.mipmap.ic_default, null);
            ((TextView) view.findViewById(R.id.text_name)).setText(entry.name);
            view.findViewById(R.id.view_red_dot).setVisibility(entry.showRed ? View.VISIBLE : View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entry is final, so each view's callback keeps the entry it was built for,
                    // not the last one in the loop.
                    listener.onFunctionClick(entry);
                }
            });
            layout.addView(view);
        }
    }

    public interface FunctionEntryListener {
        void onFunctionClick(HomeData.FunctionEntry entry);
    }
}
