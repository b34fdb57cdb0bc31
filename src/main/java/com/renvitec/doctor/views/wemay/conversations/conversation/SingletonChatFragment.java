/*
 * Extends the SDK conversation fragment for the one-to-one chat hosted by ConversationActivity.
 * updateServiceBar can swap the input extension for a full-width, 49 dp service button. The
 * button's label and whether it asks for confirmation depend on the order's service type, and its
 * clicks call the activity's startFreeConsult. Each update also schedules a one-second check that
 * fetches remote history when the local list is empty. A customMessage extra from the activity
 * intent is sent once to the customer service conversation on resume.
 */
package com.renvitec.doctor.views.wemay.conversations.conversation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvitec.doctor.AppConfig;
import com.renvitec.doctor.R;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.wemay.conversations.ConversationActivity;
import com.renvitec.ui_library.utils.DensityUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SingletonChatFragment extends ConversationFragment {

    private String customMessage;
    private View rootView;
    private View fragmentView;
    private RongExtension extension;
    private TextView serviceButton;
    /**
     * Captured in onCreateView and restored as the minimum height when updateServiceBar shows the
     * extension again.
     */
    private int extensionHeight;
    private MessageListAdapter adapter;
    /**
     * Set from serviceType in updateServiceBar. When true, the service button asks for
     * confirmation before starting the consult.
     */
    private boolean isFreeVisit = false;

    public View getExtension() {
        return extension;
    }

    @Override
    public void onCustomServiceWarning(String s, boolean b, boolean b1) {
        super.onCustomServiceWarning(s, b, b1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A "customMessage" extra from the activity intent is kept until onResume sends it; it is
        // read with the first view only, so a recreated view does not send it again.
        if (fragmentView == null)
            customMessage = getActivity().getIntent().getStringExtra("customMessage");
        fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        rootView = fragmentView;
        extension = (RongExtension) fragmentView.findViewById(R.id.rc_extension);
        // Read right after inflation; a view not yet laid out reports a height of 0.
        extensionHeight = extension.getHeight();
        // The button is built once per fragment instance and reused by later views, so its click
        // handler and styling are set only here.
        if (serviceButton == null) {
            TextView textView = new TextView(getActivity());
            textView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_3d94ea));
            textView.setTextSize(16);
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Both branches cast the host to ConversationActivity, so this fragment
                        // must live inside that activity.
                        if (isFreeVisit) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("是否开通免费随访，开通后可点击右下角“关闭咨询”结束对话")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ((ConversationActivity) getActivity()).startFreeConsult();
                                        }
                                    })
                                    .show();
                        } else {

                            ((ConversationActivity) getActivity()).startFreeConsult();
                        }

                    }
                }
            });
            serviceButton = textView;
        } else if (serviceButton.getParent() != null) {
            // Taken off the old view's root, so it can be added to the new one.
            ((ViewGroup) serviceButton.getParent()).removeView(serviceButton);
        }
        return fragmentView;
    }

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // Kept so loadRemoteHistory can check whether any messages are already listed.
        adapter =  super.onResolveAdapter(context);
        return adapter;
    }

    public void loadRemoteHistory() {
        // The one-second timer runs on the io scheduler and delivers on the main thread. Only when
        // the adapter then has no rows does it request remote history with time 0 and count 10;
        // request errors are ignored.
        Observable.timer(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) {
                if (adapter != null && adapter.getCount() <= 0) {
                    RongIM.getInstance().getRemoteHistoryMessages(getConversationType(), getTargetId(), 0, 10, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            handleHistory((List<Message>) o);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                        // On a non-empty result, the current URI is re-applied and the first
                        // message is posted on the SDK event bus.
                        public void handleHistory(List<Message> messages) {
                            if (messages != null && messages.size() > 0) {
                                setUri(getUri());
                                if (messages.get(0) != null)
                                    RongContext.getInstance().getEventBus().post(messages.get(0));
                            }
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) {
               error.printStackTrace();
            }
        });
    }

    public void updateServiceBar(boolean show, String serviceType) {

        // Before the view exists, the call returns here and skips the history load as well.
        if (extension == null || rootView == null || serviceButton == null)
            return;
        // Example: "1" gives the label 联系TA with no confirmation; "0" gives 随访 with the
        // confirmation dialog; any other value, including null, gives 随访 with no confirmation.
        isFreeVisit = "0".equals(serviceType);
        String title;
        if ("1".equals(serviceType)) {
            title = "联系TA";
        } else {
            title = "随访";
        }

        // Acts only if the extension is hidden: it makes it visible, restores its height and
        // removes the button.
        if (show) {
            if (extension.getVisibility() != View.VISIBLE) {
                extension.setVisibility(View.VISIBLE);
                extension.setMinimumHeight(extensionHeight);
                if (rootView instanceof ViewGroup) {
                    try {
                        ((ViewGroup) rootView).removeView(serviceButton);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // The soft keyboard is closed first. Then, if the extension is visible, the change
            // depends on the root type. A RelativeLayout root gets an INVISIBLE 49 dp extension
            // with the button overlaid at the bottom. A LinearLayout root gets a GONE extension
            // with the button appended. Any other root leaves the extension visible with no
            // button.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(extension.getInputEditText().getWindowToken(), 0);
            if (extension.getVisibility() == View.VISIBLE) {
                if (rootView instanceof RelativeLayout) {
                    extension.setVisibility(View.INVISIBLE);
                    extension.setMinimumHeight(DensityUtils.dp2px(fragmentView.getContext(), 49));
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(fragmentView.getContext(), 49));
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    serviceButton.setText(title);
                    try {
                        ((RelativeLayout) rootView).addView(serviceButton, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (rootView instanceof LinearLayout) {
                    extension.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(fragmentView.getContext(), 49));
                    serviceButton.setText(title);
                    try {
                        ((LinearLayout) rootView).addView(serviceButton, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs after both showing and hiding the service bar.
        loadRemoteHistory();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The text goes to the customer service conversation at AppConfig.IM_SERVICE_ID, not to
        // this chat's target. It is cleared after sending so later resumes do not send it again.
        if (customMessage != null) {
            ImHelper.sendMessage(Conversation.ConversationType.CUSTOMER_SERVICE, AppConfig.IM_SERVICE_ID, TextMessage.obtain(customMessage), null, null);
            customMessage = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCustomServiceEvaluation(boolean b, String s, boolean b1, boolean b2) {
        return false;
    }

}
