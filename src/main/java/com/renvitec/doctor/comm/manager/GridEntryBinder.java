/*
 * Lays out the entries of a GridItem as horizontal LinearLayout rows added to the grid one after
 * another, each holding up to COLUMNS (4) entries in list order. Every bind clears the grid and
 * rebuilds it, since rows are recycled. Each entry shows its icon through the app's ImageLoader,
 * with ic_default given as both fallback resources, and its name. Tapping an entry calls the
 * listener given at construction with that entry.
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
import com.renvitec.doctor.comm.item.GridItem;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.entity.HomeData;

/**
 * The workbench's grid entries, four to a row.
 */
public class GridEntryBinder extends ItemViewBinder<GridItem, BaseViewHolder> {

    private static final int COLUMNS = 4;

    private final GridEntryListener listener;

    public GridEntryBinder(GridEntryListener listener) {
        this.listener = listener;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new BaseViewHolder(inflater.inflate(R.layout.item_workbench_grid, parent, false));
    }

    @Override
    protected void onBindViewHolder(BaseViewHolder holder, GridItem item) {
        LinearLayout grid = (LinearLayout) holder.itemView.findViewById(R.id.layout_grid);
        // Removes the rows of an earlier bind, so a recycled row does not keep the old entries
        // under the new ones.
        grid.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(grid.getContext());
        LinearLayout row = null;
        for (int i = 0; i < item.entries.size(); i++) {
            // A new row starts at every multiple of COLUMNS, so row is never null when used below:
            // with 6 entries, entries 0 to 3 fill the first row and 4 to 5 a second.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(grid.getContext());
                // The children's layout weights, if any, are measured against this sum of 4, even
                // when the last row holds fewer entries.
                row.setWeightSum(COLUMNS);
                // MATCH_PARENT width and WRAP_CONTENT height make each row span the grid's width.
                grid.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final HomeData.GridEntry entry = item.entries.get(i);
            // Inflated against the current row with attachToRoot false, so the entry gets
            // LinearLayout params; the addView call below attaches it.
            View view = inflater.inflate(R.layout.item_workbench_grid_entry, row, false);
            ImageLoader.getInstance().getLoader().load(entry.iconUrl, (ImageView) view.findViewById(R.id.image_icon),
                    R.mipmap.ic_default, R.mipmap.ic_default, null);
            ((TextView) view.findViewById(R.id.text_name)).setText(entry.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // entry is final, so each view's callback keeps the entry it was built for.
                    listener.onGridClick(entry);
                }
            });
            row.addView(view);
        }
    }

    public interface GridEntryListener {
        void onGridClick(HomeData.GridEntry entry);
    }
}
