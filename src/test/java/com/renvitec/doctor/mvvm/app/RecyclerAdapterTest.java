/*
 * Checks that a RecyclerAdapter built with an equality comparator tells its observers about every
 * row that setItems and addItems add. A running tally kept only from those notifications must end
 * up matching the adapter's real item count.
 */
package com.renvitec.doctor.mvvm.app;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerAdapterTest {

    @Test
    public void comparedListsAnnounceEveryNewRow() {
        RecyclerAdapter adapter = new RecyclerAdapter((oldItem, newItem) -> oldItem.equals(newItem)) {
            @Override
            public int getViewType(Object item) {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        // A one-element array, so that the anonymous observer can change the tally.
        int[] announced = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                announced[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        adapter.setItems(Arrays.asList("a"));
        // Going from ["a"] to ["a","b"] must announce exactly one new row, however it is
        // signalled, which brings the tally to 2.
        adapter.setItems(Arrays.asList("a", "b"));
        assertEquals(2, announced[0]);
        adapter.addItems(Arrays.asList("c"));
        assertEquals(3, announced[0]);
        assertEquals(3, adapter.getItemCount());
    }
}
