/*
 * Exercises the doctor's own section against the stub server. It covers the service list and its
 * settings, saving a service's switch and price, reuse of the wallet pay token, paged orders, and
 * the beans tasks with the group-chat reward. Screens are started from stub.host and built with
 * opened. Server state lives in stub.server.data, which the wallet test changes mid-test and reads
 * back to count issued tokens. Settings and beans are opened a second time, so the values shown
 * must come back from the server rather than from the first screen.
 */
package com.renvitec.doctor.svc;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.mvvm.comment.config.PayTokenCache;
import com.renvitec.doctor.presenters.me.beans.BeansPresenter;
import com.renvitec.doctor.testing.StubServerRule;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.order.MyOrderActivity2;
import com.renvitec.doctor.views.me.sevice.MyServiceActivity;
import com.renvitec.doctor.views.me.sevice.ServiceSettingActivity;
import com.renvitec.doctor.views.me.wallet.WalletActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.renvitec.doctor.testing.StubServerRule.waitFor;
import static com.renvitec.doctor.testing.TestKit.find;
import static com.renvitec.doctor.testing.TestKit.lastToast;
import static com.renvitec.doctor.testing.TestKit.opened;
import static com.renvitec.doctor.testing.TestKit.tapRow;
import static com.renvitec.doctor.testing.TestKit.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeServicesTest {
    @Rule
    public StubServerRule stub = StubServerRule.signedIn();

    @Test
    public void myServicesShowStateAndOpenTheirSettings() {
        MyServiceActivity.start(stub.host);
        MyServiceActivity screen = opened(stub.host, MyServiceActivity.class);
        // Waits for the service row's text. The price is then asserted on the same layout, before
        // the row is tapped.
        waitFor(() -> text(screen, "私人医生") != null);
        assertNotNull(text(screen, "20元"));
        tapRow(screen, "私人医生");
        ServiceSettingActivity settings = opened(screen, ServiceSettingActivity.class);
        waitFor(() -> text(settings, "一个月") != null);
    }

    @Test
    public void serviceSwitchAndPriceAreSavedAndShownAgain() {
        // The second openSettings below builds a new screen for the same type 3, which reads back
        // what this one saved.
        ServiceSettingActivity screen = openSettings(3);
        LinearLayout rows = screen.findViewById(R.id.layout_items);
        // The old row is kept because the switch click leads to rows being replaced. So the test
        // waits for row 0 to be a different View object, not for a checked state.
        View before = rows.getChildAt(0);
        before.findViewById(R.id.switch_open).performClick();
        waitFor(() -> rows.getChildAt(0) != before);

        // "abc" is not a number, so the refusal toast is expected. "88.5" is then accepted and
        // shown with the currency suffix.
        setPrice(screen, "abc");
        waitFor(() -> "请输入正确的价格".equals(lastToast()));
        setPrice(screen, "88.5");
        waitFor(() -> text(screen, "88.5元") != null);

        View row = ((LinearLayout) openSettings(3).findViewById(R.id.layout_items)).getChildAt(0);
        // On the new screen the switch is checked and the price reads "88.5元", so both changes
        // were stored.
        assertTrue(((CompoundButton) row.findViewById(R.id.switch_open)).isChecked());
        assertEquals("88.5元", ((TextView) row.findViewById(R.id.text_price)).getText().toString());
    }

    /**
     * Starts a new settings screen from host each time, so repeated calls never reuse an earlier
     * activity.
     */
    private ServiceSettingActivity openSettings(int inquiryType) {
        ServiceSettingActivity.start(stub.host, inquiryType);
        ServiceSettingActivity screen = opened(stub.host, ServiceSettingActivity.class);
        // Two rows in the item layout are the sign that the server's answer has been rendered.
        waitFor(() -> ((LinearLayout) screen.findViewById(R.id.layout_items)).getChildCount() == 2);
        return screen;
    }

    /**
     * Tapping the price text shows a dialog. The dialog is taken as the latest one shown, its
     * EditText is found by type, and the positive button submits the value.
     */
    private void setPrice(ServiceSettingActivity screen, String price) {
        ((LinearLayout) screen.findViewById(R.id.layout_items)).getChildAt(0).findViewById(R.id.text_price).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), view -> view instanceof EditText)).setText(price);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void walletTokenIsReusedUntilItExpires() {
        // Clears the cache so the first page open must request a token.
        PayTokenCache.clear();
        String url = stub.server.getBaseUrl() + "pages/wallet.html";
        JsonObject pay = stub.server.data.getAsJsonObject("svcPay");
        // A token that is already expired on issue forces a new request on the next open. Token 1
        // is issued expired. Token 2 is issued for 7200 s. The third open reuses token 2, so
        // "issued" ends at 2.
        pay.addProperty("validSeconds", -60);
        assertEquals(url + "?token=pay-10001-1", walletPage(url));
        pay.addProperty("validSeconds", 7200);
        assertEquals(url + "?token=pay-10001-2", walletPage(url));
        assertEquals(url + "?token=pay-10001-2", walletPage(url));
        assertEquals(2, pay.get("issued").getAsInt());
    }

    /**
     * Returns the URL the web view last loaded, which must be the given page with the token
     * appended as a query.
     */
    private String walletPage(String url) {
        WalletActivity.start(stub.host, url);
        WebView web = opened(stub.host, WalletActivity.class).findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void ordersArePagedUnderTheirDescription() {
        MyOrderActivity2.start(stub.host);
        MyOrderActivity2 screen = opened(stub.host, MyOrderActivity2.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page gives 11 items plus the description text. Tapping the last laid-out row
        // grows the list to 13 and shows a name from the next page.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && text(screen, "订单在患者付款后生成，服务完成后收入计入钱包。") != null);
        assertNotNull(text(screen, "王芳"));
        tapRow(list, list.getChildAt(list.getChildCount() - 1));
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertNotNull(text(screen, "沈燕"));
    }

    @Test
    public void beansTasksAndTheGroupChatRewardOnceADay() {
        BeansActivity.start(stub.host);
        BeansActivity screen = opened(stub.host, BeansActivity.class);
        // Waits for the count to show 120. After the one rewarded call below, the reopened screen
        // shows 125 and the task reads as done.
        waitFor(() -> text(screen, "120") != null);
        assertNotNull(text(screen, "群聊发言"));

        List<RxViewInterface.ToastType> shown = new ArrayList<>();
        // Records only the toast types in order. The loading calls do nothing.
        LoadingToastHost toasts = new LoadingToastHost() {
            @Override
            public void showToast(RxViewInterface.ToastType toastType, String msg) {
                shown.add(toastType);
            }

            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }
        };
        // The presenter is built with a null view and reports through the host passed here. Each
        // call is awaited before the next, so the list order matches the call order: SUCCESS
        // first, then WARNING for the repeat.
        new BeansPresenter(null).addGroupChatIntegral(toasts);
        waitFor(() -> shown.size() == 1);
        new BeansPresenter(null).addGroupChatIntegral(toasts);
        waitFor(() -> shown.size() == 2);
        assertEquals(Arrays.asList(RxViewInterface.ToastType.SUCCESS, RxViewInterface.ToastType.WARNING), shown);

        // Reopened so the count and task state are read again from the server after the reward.
        BeansActivity.start(stub.host);
        BeansActivity again = opened(stub.host, BeansActivity.class);
        waitFor(() -> text(again, "125") != null);
        assertNotNull(text(again, "已完成"));
    }
}
