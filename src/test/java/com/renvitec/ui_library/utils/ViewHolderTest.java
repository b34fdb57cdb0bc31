/*
 * Checks the shared ViewHolder as a list row uses it: inflating a layout into a holder, reaching a
 * child by id, setting text and reacting to a row click.
 */
package com.renvitec.ui_library.utils;

import static org.junit.Assert.*;

import android.widget.*;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ViewHolderTest {
    /** As the list screens do in onCreateDataViewHolder and onBindDataViewHolder. */
    @Test
    public void holderInflatesRowAndFillsItsViews() {
        FrameLayout parent = new FrameLayout(TestKit.activity());
        ViewHolder holder = ViewHolder.createFromLayout(parent, R.layout.loadmore_default_footer);
        // The row is inflated for the parent but left unattached, as RecyclerView needs for rows
        // it adds itself.
        assertNull(holder.itemView.getParent());
        TextView text = holder.findView(R.id.loadmore_default_footer_tv);

        holder.setText(R.id.loadmore_default_footer_tv, "张三");
        assertEquals("张三", text.getText().toString());
        // Null text is shown as an empty string.
        holder.setText(R.id.loadmore_default_footer_tv, null);
        assertEquals("", text.getText().toString());

        List<Object> clicked = new ArrayList<>();
        holder.setItemClickListener(clicked::add);
        holder.itemView.performClick();
        // One click on the row reaches the listener exactly once.
        assertEquals(1, clicked.size());
    }
}
