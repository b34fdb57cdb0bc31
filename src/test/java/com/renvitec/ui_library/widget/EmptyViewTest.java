/*
 * Checks EmptyView built from XML attributes at xhdpi, where one dp is two pixels: an image from
 * emptySrc above a single-line caption from emptyTitle.
 */
package com.renvitec.ui_library.widget;

import static org.junit.Assert.*;

import android.widget.*;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.ui_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class EmptyViewTest {
    /** The message screens' empty_view, from XML. */
    @Test
    public void showsImageOverOneLineCaption() {
        EmptyView empty = new EmptyView(TestKit.activity(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emptySrc, "@mipmap/icon_delete")
                .addAttribute(R.attr.emptyTitle, "暂无消息").build());
        ImageView image = (ImageView) empty.getChildAt(0);
        TextView caption = (TextView) empty.getChildAt(1);
        assertNotNull(image.getDrawable());
        // 320px at density 2 is a 160dp square image.
        assertEquals(320, image.getLayoutParams().width);
        assertEquals(320, image.getLayoutParams().height);
        assertEquals("暂无消息", caption.getText().toString());
        assertEquals(1, caption.getMaxLines());
        // 24px is 12sp at the xhdpi scale of 2.
        assertEquals(24f, caption.getTextSize(), 0f);
    }
}
