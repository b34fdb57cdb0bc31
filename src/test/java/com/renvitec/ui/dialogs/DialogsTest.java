/*
 * Robolectric tests of the app's dialogs at xhdpi, where 1dp is 2px. CustomDialog is tested built
 * from DialogContentBuilder and from a layout with listeners set by id. UIBottomAlert is tested
 * with and without a title, and LoadingDialog with taps inside and outside its box. Each test
 * records button callbacks in clicks, to check which listeners ran and in what order.
 */
package com.renvitec.ui.dialogs;

import static java.util.Arrays.asList;
import static java.util.Collections.*;
import static org.junit.Assert.*;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.view.*;
import android.widget.TextView;

import com.renvitec.doctor.testing.TestKit;
import com.renvitec.doctor.R;
import com.renvitec.doctor.wiget.DialogContentBuilder;
import com.renvitec.ui_library.widget.LoadingDialog;
import com.renvitec.ui_library.widget.UIBottomAlert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.*;

/** CustomDialog with DialogContentBuilder, ui_library's UIBottomAlert and LoadingDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DialogsTest {
    private final AppCompatActivity activity = TestKit.activity();
    /**
     * A fresh list per test, since JUnit makes a new instance for each test method.
     */
    private final List<String> clicks = new ArrayList<>();

    /** The leave-answering dialog of AnswerDetailActivity. */
    @Test
    public void twoButtonDialogIsSizedInDpAndNotCancelable() {
        DialogContentBuilder content = new DialogContentBuilder(activity)
                .setMessage("确认退出吗")
                .setNegativeButton("取消", v -> clicks.add("cancel"))
                .setPositiveButton("确定", v -> clicks.add("ok"));
        CustomDialog dialog = new CustomDialog.DialogBuilder(activity)
                .setStyle(R.style.dialog).setWidth(270).setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setCancelable(false).setContentView(content).build();
        dialog.show();
        // The width of 270 is in dp, which gives 540px at xhdpi.
        assertEquals(540, dialog.getWindow().getAttributes().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, dialog.getWindow().getAttributes().height);
        assertEquals("确认退出吗", ((TextView) content.getChildAt(0)).getText().toString());

        // setCancelable(false) keeps the dialog showing when back is pressed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ViewGroup buttons = (ViewGroup) content.getChildAt(1);
        assertTrue(buttons.getChildAt(0).isShown() && buttons.getChildAt(1).isShown());
        // Child 1 is the positive button and child 0 the negative, so clicks records "ok" before
        // "cancel".
        buttons.getChildAt(1).performClick();
        buttons.getChildAt(0).performClick();
        assertEquals(asList("ok", "cancel"), clicks);
    }

    @Test
    public void layoutContentGetsListenersByIdAndCancelsOnBack() {
        // The listener is attached by view id to the inflated layout. With no setCancelable call,
        // back dismisses the dialog.
        CustomDialog dialog = new CustomDialog.DialogBuilder(activity)
                .setContentView(R.layout.layout_alert_action)
                .setOnClickListener(R.id.text_cancel, v -> clicks.add("cancel")).build();
        dialog.show();
        dialog.findViewById(R.id.text_cancel).performClick();
        assertEquals(singletonList("cancel"), clicks);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    private int visibility(UIBottomAlert alert, int id) {
        return alert.findViewById(id).getVisibility();
    }

    /** FriendDetailActivity's delete-friend sheet. */
    @Test
    public void titledItemRunsItsListenerAndCloses() {
        // With a title, the first divider shows; only item 1 is set, so the second item is hidden.
        UIBottomAlert alert = UIBottomAlert.create(activity, "同时将我从对方列表中删除")
                .setItem1("删除好友", v -> clicks.add("delete"));
        alert.show();
        assertEquals("同时将我从对方列表中删除", ((TextView) alert.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.VISIBLE, visibility(alert, R.id.view_1));
        assertEquals(View.GONE, visibility(alert, R.id.text_2));
        // Tapping an item runs its listener and then dismisses the sheet.
        alert.findViewById(R.id.text_1).performClick();
        assertEquals(singletonList("delete"), clicks);
        assertFalse(alert.isShowing());
    }

    @Test
    public void withoutTitleDividersSitBetweenItemsAndCancelJustCloses() {
        UIBottomAlert alert = UIBottomAlert.create(activity)
                .setItem1("拍照", v -> clicks.add("camera"))
                .setItem2("相册", v -> clicks.add("album"))
                .setItem3("文件", v -> clicks.add("file"));
        alert.show();
        assertEquals(View.GONE, visibility(alert, R.id.text_title));
        // With three items, dividers 1 and 2 sit between them, and the third divider is hidden
        // after the last item.
        assertEquals(asList(View.VISIBLE, View.VISIBLE, View.GONE), asList(
                visibility(alert, R.id.view_1), visibility(alert, R.id.view_2), visibility(alert, R.id.view_3)));
        // Cancel closes the sheet without calling any item listener.
        alert.findViewById(R.id.text_cancel).performClick();
        assertEquals(emptyList(), clicks);
        assertFalse(alert.isShowing());
    }

    @Test
    public void draggingTheSheetAwayDismissesIt() {
        UIBottomAlert alert = UIBottomAlert.create(activity, "标题").setItem1("删除好友", v -> clicks.add("delete"));
        alert.show();
        TestKit.idle(0);
        // The item's grandparent is the sheet view; BottomSheetBehavior.from throws unless that
        // view carries the behavior.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from((View) alert.findViewById(R.id.text_1).getParent().getParent());
        assertTrue(alert.isShowing());
        sheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        // Idling lets the hide finish; the sheet closing dismisses the dialog without calling any
        // listener.
        TestKit.idle(1000);
        assertFalse(alert.isShowing());
        assertEquals(emptyList(), clicks);
    }

    /** As BaseActivity.showLoading does. */
    @Test
    public void tapOutsideTheBoxDismissesTapInsideDoesNot() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        View box = dialog.findViewById(R.id.layout_content);
        // A click on the content box keeps the dialog; a click on the box's parent, outside it,
        // dismisses it.
        box.performClick();
        assertTrue(dialog.isShowing());
        ((View) box.getParent()).performClick();
        assertFalse(dialog.isShowing());
    }
}
