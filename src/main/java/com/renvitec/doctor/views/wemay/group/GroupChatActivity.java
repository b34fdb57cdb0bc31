/*
 * Hosts one group conversation as two pager tabs: a chat fragment, and a second fragment that
 * receives the group id. It also hooks the IM SDK's send and conversation callbacks around them.
 * onCreate builds the views first, then installs both listeners, then asks the presenter for group
 * info and members. Texts starting with a known prefix and colon are dropped and replaced by a
 * news card loaded from the server; other messages pass through the chat fragment's reply
 * handling. Presenter callbacks fill the toolbar title and member tags, and both listeners are
 * cleared in onDestroy.
 */
package com.renvitec.doctor.views.wemay.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.growingio.android.sdk.utils.LogUtil;
import com.renvitec.doctor.R;
import com.renvitec.doctor.db.entity.ChatUserInfo;
import com.renvitec.doctor.db.helper.ChatUserDatabase;
import com.renvitec.doctor.framework.BaseActivity;
import com.renvitec.doctor.framework.BaseApplication;
import com.renvitec.doctor.framework.LoadingToastHost;
import com.renvitec.doctor.framework.ResponseCallback;
import com.renvitec.doctor.models.entity.GroupMembersInfo;
import com.renvitec.doctor.models.entity.NewsInfo;
import com.renvitec.doctor.models.wemay.news.NewsModel;
import com.renvitec.doctor.presenters.me.beans.BeansPresenter;
import com.renvitec.doctor.presenters.wemay.group.GroupMembersPresenter;
import com.renvitec.doctor.presenters.wemay.group.GroupMembersPresenterImpl;
import com.renvitec.doctor.third.im.NewsMessage;
import com.renvitec.doctor.third.im.ReplyMessage;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.views.wemay.conversations.conversation.GroupChatFragment;
import com.renvitec.doctor.views.wemay.group.today_doctor.TodayDoctorFragment;
import com.renvitec.doctor.views.wemay.patient.PatientInfoActivity;
import com.renvitec.doctor.wiget.TopNavigation;
import com.renvitec.ui_library.widget.ToastHelper;
import com.lorritor.support.rxintegration.debug.DebugLog;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import io.reactivex.Observable;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utilities.OptionsPopupDialog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 描述：群聊页面，看成一个容器
 * - 包含聊天Fragment
 * - 今日医声Fragment
 * - 特定前缀的文本消息需要调用服务器后转为图文消息发送
 */

public class GroupChatActivity extends BaseActivity implements View.OnClickListener, GroupMembersView {
    /**
     * Read from the launching intent's "targetId" query parameter in initViews; it is used for the
     * second tab, the presenter calls and the remote history fetch.
     */
    private String groupId;
    private TopNavigation navigation;
    /**
     * Created in initViews and never replaced; the send listener, the reply dialog, back handling,
     * history loading and member tagging all go through it.
     */
    private GroupChatFragment chatFragment;
    private TodayDoctorFragment todayDoctorFragment;
    /**
     * updateTitle joins title and subtitle into the toolbar text; either may still be null until
     * its loader reports.
     */
    private String title;
    private String subtitle;
    /**
     * Built at field initialisation with this activity as its view, so results come back through
     * onTitleLoaded and onMembersLoaded.
     */
    private GroupMembersPresenter presenter = new GroupMembersPresenterImpl(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        // initViews must run before loadGroupInfo, because it sets groupId and creates the
        // fragment and toolbar that the presenter callbacks use.
        initViews();
        initListeners();
        loadGroupInfo();
    }

    private void initViews() {
        // Requires the intent to carry a data URI; the same parameter is read again later in the
        // portrait click and member loops.
        groupId = getIntent().getData().getQueryParameter("targetId");
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        navigation = (TopNavigation) findViewById(R.id.navigation);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        TabLayout.Tab chat = tabLayout.newTab();
        chat.setText("聊天");
        tabLayout.addTab(chat);

        TabLayout.Tab todayDoctor = tabLayout.newTab();
        todayDoctor.setText("今日医声");
        tabLayout.addTab(todayDoctor);

        // The list order below must match the tab labels: index 0 is chat, index 1 is the second
        // tab, as getPageTitle assumes.
        chatFragment = new GroupChatFragment();

        todayDoctorFragment = new TodayDoctorFragment();
        Bundle args = new Bundle();
        // The second fragment gets the group id only through its arguments, so they are set before
        // the adapter can create its view.
        args.putString(TodayDoctorFragment.GROUP_ID_ARG, groupId);
        todayDoctorFragment.setArguments(args);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(chatFragment);
        fragments.add(todayDoctorFragment);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(tabPagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so the labels shown come from
        // TabPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(pager);//给TabLayout添加选项
        tabLayout.setTabsFromPagerAdapter(tabPagerAdapter);

        navigation.inflateMenu(R.menu.im_group_menu);
        navigation.setNavigationOnClickListener(this);
        navigation.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Until onMembersLoaded has run, the menu click is not handled and the member
                // screen cannot open.
                if (groupMembersInfo == null) {
                    return false;
                }
                GroupMemberActivity.start(GroupChatActivity.this, groupMembersInfo, groupId);
                return true;
            }
        });
        // 先初始化用户信息

        String fusionGroupId = groupId;//融云SDK使用的groupId的key
        String fusionUserId = BaseApplication.getLoginUserId();
        String fusionUserName = BaseApplication.getUserName();

        LogUtil.e("TomLee", "" +
                "GroupChatActivity#findView()\r\n" +
                "[群聊页面 findView ]已执行,\r\n" +
                "[刷新融云群组用户信息缓存],\r\n" +
                "groupId >>>> " + fusionGroupId + "\r\n" +
                "userId >>>> " + fusionUserId + "\r\n" +
                "userName >>>> " + fusionUserName);
        // Seeds the IM cache with the current user's name in this group before any member list
        // arrives.
        ImHelper.refreshGroupUserInfo(fusionGroupId, fusionUserId, fusionUserName);
    }

    private void initListeners() {
        // 发送消息监听
        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                //签到
                addChatIntegral();

                /*
                    拦截特定前缀的文本消息：
                    1. 消息前缀判断
                    2. 请求接口
                    3. 发送图文消息

                消息文本格式：前缀 + 冒号 + 数字 ID，例如 xwzx：123、hd：222、jbht：1312
                 */
                List<String> prefixList = new ArrayList<>();
                // Each of the three prefixes is listed with an ASCII and a full-width colon.
                // Matching uses the lowercased text, so "HD:5" becomes "hd:5" and matches "hd:".
                prefixList.add("xwzx:");
                prefixList.add("xwzx：");
                prefixList.add("xwzx：");
                prefixList.add("xwzx：");
                
                prefixList.add("hd:");
                prefixList.add("hd：");
                prefixList.add("hd：");
                prefixList.add("hd：");
                
                prefixList.add("jbht:");
                prefixList.add("jbht：");
                prefixList.add("jbht：");
                prefixList.add("jbht：");
                // Only TextMessage content can match; every other content type falls through to
                // the reply handling below.
                if (startsWithAnyPrefix(message, prefixList)) {
                    String content = ((TextMessage) message.getContent()).getContent();
                    // Full-width colons become ASCII so the split on ":" works, for example
                    // "hd：222" becomes "hd:222".
                    String replyMessage = content.replace("：", ":").replace("：", ":")
                            .replace("：", ":");
                    
                    // A prefixed text that fails the format check, such as "hd:12a", only shows a
                    // toast and is still not sent.
                    if (isValidMessageFormat(replyMessage)) {
                        // The prefix is lowercased like the match above, so "HD:5" sends "hd".
                        new NewsModel().loadNews(replyMessage.split(":")[0].toLowerCase(),
                                replyMessage.split(":")[1], new ResponseCallback<NewsInfo>() {
                                    @Override
                                    public void onSuccess(int errorCode, String errorMsg, NewsInfo data) {
                                        // The news card goes to the same conversation type and
                                        // target as the intercepted text. It carries the loaded
                                        // title, image and description, the normalised text and
                                        // the data's string form.
                                        ImHelper.sendMessage(message.getConversationType(), message.getTargetId(),
                                                NewsMessage.obtain(data.title, data.img, data.desc
                                                        , replyMessage, data.toString()), data.title, new ImHelper.SendCallback() {
                                                    @Override
                                                    public void onError(RongIMClient.ErrorCode errorCode) {
                                                        // A failed card send is only reported by toast; the
                                                        // original text is not sent in its place.
                                                        ToastHelper.getInstance(BaseApplication.getAppContext()).show("请求发送失败:" + errorCode.toString());
                                                    }
                                                    
                                                    @Override
                                                    public void onSuccess() {
                                                    }
                                                });
                                    }
                                    
                                    @Override
                                    public void onFailure(int errorCode, String errorMsg) {
                                        // The base callback runs first, then the server's message
                                        // is shown.
                                        super.onFailure(errorCode, errorMsg);
                                        ToastHelper.getInstance(BaseApplication.getAppContext()).show(errorMsg);
                                    }
                                });
                    } else {
                        ToastHelper.getInstance(BaseApplication.getAppContext()).show("该消息无效");
                    }
                    // Every prefixed text is dropped here, whatever the later load does; the card,
                    // if any, is sent asynchronously once the server answers.
                    return null;
                }
                // Messages without a prefix are handed to the chat fragment, which turns a text
                // sent while the reply bar is open into a ReplyMessage. If the fragment is absent,
                // they go out unchanged.
                return chatFragment != null ? chatFragment.attachReply(message) : message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode errorCode) {
                // After every send result the reply bar is closed. Returning false leaves the rest
                // of the handling to the SDK.
                if (chatFragment != null)
                    chatFragment.hideReply();
                return false;
            }
        });

        // The listener is set on the RongIM class, not on this screen, so onDestroy removes it.
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo info) {
                // IM聊天界面，头像点击事件

                DebugLog.d("IMSDK", "头像点击事件_触发信息 >>> "
                        + info.getName() + "," + info.getUserId() + "," + info.getPortraitUri());
                // The checks run in order: empty id, virtual user, service or self, then the
                // cached chat user. Each early exit returns false so the SDK handles the click
                // itself.
                if (TextUtils.isEmpty(info.getUserId())) {
                    return false;
                }
                UserInfo virtualUser = ImHelper.getVirtualUser(info.getUserId());
                DebugLog.d("IMSDK", "头像点击事件_是否拦截虚拟用户 >>> "
                        + (virtualUser == null ? "virtualUser == null" : virtualUser.getName() + "," + virtualUser.getUserId() + "," + virtualUser.getPortraitUri()));
                if (virtualUser != null) {
                    // 虚拟用户直接返回，不请求网络
                    return false;
                }

                UserInfo serviceOrSelfUser = ImHelper.getServiceOrSelfUser(info.getUserId());
                DebugLog.d("IMSDK", "头像点击事件_是否客服/自己 >>> "
                        + (serviceOrSelfUser == null ? "info == null"
                        : serviceOrSelfUser.getName() + "," + serviceOrSelfUser.getUserId() + "," + serviceOrSelfUser.getPortraitUri()));
                if (serviceOrSelfUser != null) {
                    // 客服、自己头像直接返回，不请求网络
                    return false;
                }
                // The user lookup needs an RxViewInterface context; with any other context the
                // click is left to the SDK.
                if (context instanceof RxViewInterface) {
                    ChatUserInfo imUser = ImHelper.getChatUserInfo((RxViewInterface) context, info.getUserId());
                    if (imUser == null) {
                        DebugLog.d("IMSDK", "头像点击事件_未获取信息 >>> " + "imUser == null");
                        return false;
                    }
                    DebugLog.d("IMSDK", "头像点击事件_本地数据库 >>> " + imUser.toString());

                    DebugLog.d("IMSDK", "头像点击事件未拦截 >>> 触发类型(0:患者 1:医生或助理) >>> " + imUser);
                    // Type "3" opens the patient page with this group's id, and "1" and "2" are
                    // consumed with no action. Any other type shows a version warning; all three
                    // paths return true.
                    switch (imUser.userType) {
                        case "3":
                            //患者信息页面
                            PatientInfoActivity.start(context, imUser.userId, GroupChatActivity.this.getIntent().getData().getQueryParameter("targetId"));
                            break;

                        case "1":
                        case "2":
                            break;

                        default:
                            GroupChatActivity.this.showToast(RxViewInterface.ToastType.WARNING
                                    , "当前版本过低,不支持该操作");
                            break;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // 头像长按事件
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                //点击消息体
                if (message.getContent() instanceof NewsMessage) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                //长按消息体，接收的消息支持操作[回复、删除、复制]

                if (message.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                    String text = null;
                    MessageContent messageContent = message.getContent();
                    if (messageContent instanceof TextMessage) {
                        text = ((TextMessage) messageContent).getContent();
                    }
                    // A ReplyMessage offers its reply text. If the content is neither type, text
                    // stays null and the press is not handled.
                    if (messageContent instanceof ReplyMessage) {
                        text = ((ReplyMessage) messageContent).getReplyMessage();
                    }
                    if (text == null) {
                        return false;
                    }
                    String[] items = new String[]{"回复消息", "复制消息", "删除消息"};
                    // A final copy, so the anonymous dialog listener can read it.
                    String selectedText = text;

                    OptionsPopupDialog dialog = OptionsPopupDialog.newInstance(view.getContext(), items).setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                        @Override
                        public void onOptionsItemClicked(int which) {
                            // The index follows the items array: 0 replies, 1 copies, and anything
                            // else deletes.
                            if (which == 0) {
                                // A sender not yet in the IM cache is named by its id, as the list names it.
                                UserInfo sender = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                                String userName = sender == null ? message.getSenderUserId() : sender.getName();
                                chatFragment.showReply(userName, selectedText);
                            } else if (which == 1) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                if (cmb != null) {
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, selectedText));
                                }
                            } else {
                                // Deletes by local message id with no callback, so the outcome is
                                // not checked.
                                RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                            }
                        }
                    });
                    dialog.show();

                    return true;
                }
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }
        });
    }

    private void loadGroupInfo() {
        // Both requests are asynchronous; their results return through onTitleLoaded and
        // onMembersLoaded, each of which calls updateTitle. The second call passes 16 as its
        // second argument.
        presenter.loadGroupInfo(groupId);
        presenter.loadGroupMembers(groupId, 16);
    }

    private void addChatIntegral() {
        // The last credited day is stored as an int in yyyyMMdd form. Such ints grow with each
        // calendar day, so a smaller stored value means no credit yet today; the default 0 always
        // triggers a request.
        SharedPreferences config = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        int time = config.getInt("INTEGRAL_GROUP_CHAT_TIME", 0); //格式：YYYYMMDD
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        // An eight-digit yyyyMMdd value fits in an int.
        final int today = Integer.valueOf(simpleDateFormat.format(new Date()));

        // This runs on every send, so the request repeats on each message until a success or
        // warning stores today's date.
        if (time < today) {
            // The presenter gets no view, so its result is seen only through this host's
            // showToast.
            new BeansPresenter(null).addGroupChatIntegral(new LoadingToastHost() {
                @Override
                public void showToast(RxViewInterface.ToastType toastType, String msg) {

                    // An empty message or a DEFAULT type stores nothing, so the next send asks
                    // again.
                    if (TextUtils.isEmpty(msg) || (toastType == RxViewInterface.ToastType.DEFAULT))
                        return;

                    // SUCCESS and WARNING both store today and stop further requests until the
                    // date changes. ERROR stores nothing, so the next send retries.
                    if (toastType == RxViewInterface.ToastType.SUCCESS) {//成功
                        config.edit().putInt("INTEGRAL_GROUP_CHAT_TIME", today).apply();
                    } else if (toastType == RxViewInterface.ToastType.ERROR) { //服务报错
                    } else if (toastType == RxViewInterface.ToastType.WARNING) {
                        config.edit().putInt("INTEGRAL_GROUP_CHAT_TIME", today).apply();
                    }
                }

                @Override
                public void showLoading() {

                }

                @Override
                public void hideLoading() {

                }
            });
        }
    }
    
    /**
     * Traces: "hd:222" splits into ["hd","222"] and passes. "hd:" splits into one part because
     * split drops trailing empty strings, so it fails. "hd:1:2" gives three parts and fails.
     */
    private static boolean isValidMessageFormat(String message) {
        if (!message.contains(":")) {// 检查是否包含 ":"
            return false;
        }

        String[] parts = message.split(":");// 尝试分割字符串，应该得到两部分
        if (parts.length != 2) {
            return false;
        }

        String numberPart = parts[1];// 检查冒号后面的部分是否只包含数字
        // The whole part after the colon must be one or more digits, so "12a" or an empty part
        // fails.
        if (!numberPart.matches("^\\d+$")) {
            return false;
        }
        return true;
    }
    
    /**
     * The prefixes are lowercase and the text is lowercased before matching, so the check ignores
     * the text's case.
     */
    private static boolean startsWithAnyPrefix(Message message, List<String> prefixList) {
        // 检查消息是否是TextMessage
        if (message.getContent() instanceof TextMessage) {
            // 转换消息内容为TextMessage
            TextMessage textMessage = (TextMessage) message.getContent();
            // 遍历prefixList中的每个前缀
            for (String prefix : prefixList) {
                // 检查消息内容是否以前缀开头
                if (textMessage.getContent().toLowerCase().startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false; // 如果没有匹配的前缀，返回false
    }

    @Override
    public void onClick(View v) {
        // Any click from the navigation icon closes the screen; the id is only logged.
        int id = v.getId();
        finish();
        Log.e("ID", "" + id);
    }

    @Override
    public void onTitleLoaded(String title) {
        // Stored so that a later member count can be added to it in updateTitle.
        this.title = title;
        updateTitle();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The chat fragment gets the back press first; the screen closes only when the fragment
        // reports it did not consume it.
        if (!chatFragment.onBackPressed()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both listeners are anonymous classes that refer to this activity and its fragment, so
        // they are removed before it is destroyed.
        RongIM.setConversationBehaviorListener(null);
        RongContext.getInstance().setOnSendMessageListener(null);
        super.onDestroy();
    }

    private void updateTitle() {
        // Before the first load, title or subtitle is still null and is left out of the text.
        // Both loaders call this method, so the history check below may be scheduled twice.
        navigation.setTitle((title == null ? "" : title) + (subtitle == null ? "" : subtitle));
        loadRemoteHistory();
    }

    private void loadRemoteHistory() {
        // 延迟一秒，本地没有消息时拉取远程历史消息
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        // The remote fetch runs only when the chat adapter exists and holds no
                        // messages.
                        if (chatFragment != null && chatFragment.getAdapter() != null && chatFragment.getAdapter().getCount() <= 0) {
                            // Passes 0 as the time argument and 10 as the count for this group's
                            // remote history.
                            RongIM.getInstance().getRemoteHistoryMessages(Conversation.ConversationType.GROUP, groupId
                                    , 0, 10, new RongIMClient.ResultCallback<List<Message>>() {
                                        @Override
                                        public void onSuccess(List<Message> messages) {
                                            if (messages != null && messages.size() > 0 && chatFragment != null) {
                                                // Re-applies the fragment's current uri, then posts
                                                // only the first fetched message on the SDK event
                                                // bus; nothing happens if the list is empty.
                                                chatFragment.setUri(chatFragment.getUri());
                                                if (messages.get(0) != null) {
                                                    RongContext.getInstance().getEventBus().post(messages.get(0));
                                                }

                                            }
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {
                                        }
                                    });
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                        // Timer errors are only printed.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    protected String getPageName() {
        return "医患圈-群聊";
    }

    /**
     * Serves the fixed fragment list built in initViews, so the pager never creates fragments of
     * its own.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the second label, which fits the two-item list.
            return position == 0 ? "聊天" : "今日医声";
        }
    }

    /**
     * Stays null until the first onMembersLoaded; the menu click checks for that.
     */
    private GroupMembersInfo groupMembersInfo;

    public GroupMembersInfo getGroupMembersInfo() {
        return groupMembersInfo;
    }

    @Override
    public void onMembersLoaded(GroupMembersInfo groupMembersInfo) {
        this.groupMembersInfo = groupMembersInfo;

        // The subtitle is the member count in parentheses with a leading space, so 12 members show
        // as the title followed by " (12)".
        subtitle = String.format(" (%s)", groupMembersInfo.members.size());
        updateTitle();

        // Tags are collected on the chat adapter during the loop and shown once by refreshTags at
        // the end.
        GroupChatFragment.GroupChatAdapter adapter = chatFragment.getAdapter();

        ChatUserDatabase database = new ChatUserDatabase(BaseApplication.getDatabaseContext());
        for (GroupMembersInfo.MemberBean mem : groupMembersInfo.members) {

            //初始化群名片名字
            ImHelper.refreshGroupUserInfo(getIntent().getData().getQueryParameter("targetId"), mem.imID, mem.userName);

            // 初始化数据库用户信息
            ImHelper.saveChatUser("", mem.userType, mem.imID, mem.userName, mem.pictureUrl);

            // Type "1" gets a doctor tag and "2" an assistant tag; other types get no tag.
            switch (mem.userType) {
                case "1":
                    adapter.addDoctorTag(mem.imID);
                    break;
                case "2":
                    adapter.addAssistantTag(mem.imID);
                    break;
            }
        }
        // One refresh after all members are tagged, not one per member.
        adapter.refreshTags();
    }
}
