/*
 * Builds the workbench screen as one RecyclerView whose list mixes a banner, a function row, a
 * grid, a "more" row, answer items and a load-more footer, each class registered with its own
 * binder. Loading runs from loadWorkbench to FunctionPresenter.loadHomeData, then to showHomeData,
 * which rebuilds the header rows and requests a page of answers; onAnswersLoaded appends them,
 * places the footer and reapplies stored red dots. Red-dot flags live in the "config"
 * SharedPreferences keyed by function code and reach the function row through onEventMainThread,
 * from EventBus or from direct calls. Clicks pass LoginChecker first; function and "more" clicks
 * also wait for a certification check whose dialog buttons come back through onClick.
 */
package com.renvitec.doctor.views.workbench;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvitec.doctor.R;
import com.renvitec.doctor.comm.Decoration;
import com.renvitec.doctor.comm.item.BannerData;
import com.renvitec.doctor.comm.item.GridItem;
import com.renvitec.doctor.comm.item.FunctionItem;
import com.renvitec.doctor.comm.item.MoreItem;
import com.renvitec.doctor.comm.item.LoadMoreItem;
import com.renvitec.doctor.comm.listener.EndlessRecyclerOnScrollListener;
import com.renvitec.doctor.comm.listener.LoginChecker;
import com.renvitec.doctor.comm.manager.WorkbenchBannerManager;
import com.renvitec.doctor.comm.manager.GridEntryBinder;
import com.renvitec.doctor.comm.manager.FunctionEntryBinder;
import com.renvitec.doctor.comm.manager.AnswerBinder;
import com.renvitec.doctor.comm.manager.LoadMoreBinder;
import com.renvitec.doctor.comm.manager.MoreBinder;
import com.renvitec.doctor.framework.BaseFragment;
import com.renvitec.doctor.framework.ResponseCallback;
import com.renvitec.doctor.models.entity.AnswerListResponse;
import com.renvitec.doctor.models.entity.CertificationInfo;
import com.renvitec.doctor.models.entity.FunctionRedDot;
import com.renvitec.doctor.models.entity.HomeData;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.presenters.answer.AnswerListPresenter;
import com.renvitec.doctor.presenters.workbench.FunctionPresenter;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.doctor.views.answer.AnswerDetailActivity;
import com.renvitec.doctor.views.answer.AnswerItemListener;
import com.renvitec.doctor.views.answer.AnswerListActivity;
import com.renvitec.doctor.views.home.HomeActivity;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.sevice.GroupListActivity;
import com.renvitec.doctor.views.me.sevice.ServiceConversationActivity;
import com.renvitec.doctor.mvvm.v.news.FGNews;
import com.renvitec.doctor.views.social.MyPatientActivity;
import com.renvitec.ui.dialogs.CustomDialog;
import com.renvitec.ui_library.widget.SuperRefreshLayout;
import com.lorritor.multi.adapter.RecyclerAdapter;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;

public class WorkbenchFragment extends BaseFragment implements View.OnClickListener,
        WorkbenchBannerManager.OnBannerItemClickListener,
        GridEntryBinder.GridEntryListener,
        FunctionEntryBinder.FunctionEntryListener,
        AnswerBinder.AnswerListener,
        MoreBinder.MoreListener,
        AnswerItemListener,
        WorkbenchActionListener {

    public static final int ITEM_TYPE_WORKBENCH = 1;

    /**
     * Used both as the page size of answer requests and as the item count at which the bottom "no
     * more" footer appears.
     */
    private static final int PAGE_SIZE = 10;
    private static final String TITLE = "工作台";

    /**
     * Handed to adapter.setData once and never reassigned; later changes are made to this list in
     * place and followed by notify calls.
     */
    private ArrayList<Object> items;
    /**
     * 1-based answer page; the refresh handler sets it back to 1 and each scroll to the end adds
     * 1.
     */
    private int page = 1;

    private RecyclerView recyclerView;
    private RecyclerAdapter adapter;
    private Decoration decoration;
    private WorkbenchBannerManager bannerManager;
    private SuperRefreshLayout refreshLayout;

    private AnswerListPresenter answerPresenter;
    private FunctionPresenter functionPresenter;
    /**
     * Holds isMore from the last non-empty answer page; starts false, and an empty or null
     * response leaves it unchanged.
     */
    private boolean hasMore;

    /**
     * One footer instance, reused; onAnswersLoaded removes it and adds it back so it always sits
     * after the newest answers.
     */
    private LoadMoreItem loadMoreItem;
    /**
     * Maps adapter positions to decoration styles; showHomeData clears and refills it on every
     * rebuild.
     */
    private ArrayMap<Integer, Decoration.DecorationStyle> decorationStyles;

    @Override
    protected String getPageName() {
        return TITLE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_workbench, container, false);
        initViews(root);

        // The request starts before the view is returned; its result arrives later in
        // showHomeData.
        loadWorkbench();
        return root;
    }

    @Override
    public void onVisibleToUser() {
        // Banner auto-play runs only while the fragment is visible and is stopped again in
        // onInvisibleToUser.
        bannerManager.startAutoPlay();
    }

    @Override
    public void onInvisibleToUser() {
        super.onInvisibleToUser();
        bannerManager.stopAutoPlay();
    }

    private void loadWorkbench() {
        functionPresenter.loadHomeData();
    }

    private void initViews(View root) {

        // Both presenters must exist before loadWorkbench runs in onCreateView, since it calls
        // functionPresenter at once.
        functionPresenter = new FunctionPresenter(this);
        answerPresenter = new AnswerListPresenter(this);

        Toolbar toolbar = root.findViewById(R.id.navigation);
        recyclerView = root.findViewById(R.id.recycler_view);
        refreshLayout = root.findViewById(R.id.refresh_layout);

        // The footer starts in the loading state with the "loading more" text.
        loadMoreItem = new LoadMoreItem(true, "正在加载更多");

        adapter = new RecyclerAdapter();
        recyclerView.setAdapter(adapter);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        decoration = new Decoration();
        decorationStyles = new ArrayMap<>();
        recyclerView.addItemDecoration(decoration);
        decoration.setDefaultStyle(Decoration.DecorationStyle.EMPTY);

        //初始化数据
        items = new ArrayList<>();
        adapter.setData(items);

        // Kept as a field because the visibility callbacks start and stop its auto-play.
        bannerManager = new WorkbenchBannerManager(this);
        adapter.register(BannerData.class, bannerManager);

        adapter.register(FunctionItem.class, new FunctionEntryBinder(this));
        adapter.register(GridItem.class, new GridEntryBinder(this));
        adapter.register(MoreItem.class, new MoreBinder(this));
        adapter.register(AnswerListResponse.AnswerItem.class, new AnswerBinder(this));
        adapter.register(LoadMoreItem.class, new LoadMoreBinder());

        refreshLayout.setOnRefreshHandler(new SuperRefreshLayout.OnRefreshHandler() {

            @Override
            public void onRefresh() {
                // Resetting the page before reloading makes showHomeData ask for answer page 1
                // again.
                page = 1;
                loadWorkbench();
            }
        });

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The page advances even when hasMore is false, so repeated scrolls at the end
                // raise it without a request until a refresh resets it.
                page += 1;
                if (hasMore) {
                    answerPresenter.loadAnswers(page, PAGE_SIZE);
                }
            }
        });

        // This fragment receives FunctionRedDot events through onEventMainThread until its view is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initViews, so events are received only while the view
        // exists.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles events from EventBus and also direct calls from restoreRedDots and linkJump; the
     * flag is saved first, so it persists even when no function row is on screen.
     */
    public void onEventMainThread(FunctionRedDot entry) {
        saveRedDot(entry);

        // The function row is at 0 without a banner or at 1 after one; example: items [BannerData,
        // FunctionItem, ...] gives 1, and a list without a function row in either slot gives -1.
        int index = items != null ? items.size() >= 1 && items.get(0) instanceof FunctionItem ? 0 : items.size() >= 2 && items.get(1) instanceof FunctionItem ? 1 : -1 : -1;
        HomeData.FunctionEntry item = findFunctionItem(index, entry);
        if (item != null) {
            item.showRed = entry.isShow;
            // Only the function row is rebound, not the whole list.
            adapter.notifyItemChanged(index);
        }
    }

    private void saveRedDot(FunctionRedDot entry) {
        SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The key is the function code as text, e.g. code 1002 is stored under "1002".
        sp.edit().putBoolean(String.valueOf(entry.functionEntrieCode), entry.isShow).apply();
    }

    private FunctionRedDot loadRedDot(int code) {
        SharedPreferences sp = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        // A code never saved reads as false, so no red dot appears.
        boolean isShow = sp.getBoolean(String.valueOf(code), false);
        return new FunctionRedDot(code, isShow);
    }

    /**
     * Searches the function row at index for the first entry whose code equals the event's code;
     * returns null when index is -1 or nothing matches.
     */
    private HomeData.FunctionEntry findFunctionItem(int index, FunctionRedDot entry) {
        if (index != -1) {
            final FunctionItem item = (FunctionItem) items.get(index);
            final int size = item.entries.size();
            int matchIndex = -1;
            for (int i = 0; i < size; i++) {
                HomeData.FunctionEntry functionEntry = item.entries.get(i);
                if (functionEntry.code == entry.functionEntrieCode) {
                    matchIndex = i;
                    break;
                }
            }
            if (matchIndex != -1) {
                return item.entries.get(matchIndex);
            }
        }
        return null;
    }

    @Override
    public void showHomeData(HomeData data) {
        // A null result only stops the refresh spinner and keeps the current list on screen.
        if (data == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        int position = 0;
        // Clearing also drops the old answers and the footer; onAnswersLoaded appends the new ones
        // to whatever items holds when it runs.
        items.clear();
        decorationStyles.clear();

        // Answers are requested before the header rows are added below.
        answerPresenter.loadAnswers(page, PAGE_SIZE);

        if (data.banners != null && data.banners.size() != 0) {
            items.add(new BannerData(data));
        }
        if (data.functionEntries != null && data.functionEntries.size() != 0) {
            items.add(new FunctionItem(data));
            // position is the index of the function row, 0 or 1 after a banner; without a
            // function row it stays 0, the banner's.
            position = items.size() - 1;
        }
        if (data.gridEntries != null && data.gridEntries.size() != 0) {
            // The spacing style is put on the row just before the grid; with banner, function row
            // and grid, position 1 gets BLANK_L0_R0_W0_H10.
            decorationStyles.put(position, Decoration.DecorationStyle.BLANK_L0_R0_W0_H10);
            items.add(new GridItem(data));
        }

        // Tag 1 here is the value onMoreClick switches on to open the answer list.
        items.add(new MoreItem(1, R.mipmap.img_shouye_yiwenyida, "更多"));
        // The style map is set before notifyDataSetChanged so the redraw uses the new positions.
        decoration.setPositionStyles(decorationStyles);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAnswersLoaded(AnswerListResponse data) {
        // The spinner stops whether or not any answers came back.
        refreshLayout.setRefreshing(false);

        if (data != null && data.doctorAnswerVos != null && data.doctorAnswerVos.size() != 0) {
            hasMore = data.isMore;
            items.addAll(data.doctorAnswerVos);
        }
        // List.remove(Object) leaves the list unchanged when the footer is not present, so this is
        // safe on the first page.
        items.remove(loadMoreItem);
        if (hasMore) {
            loadMoreItem.loading = true;
            loadMoreItem.text = "正在加载更多";
            items.add(loadMoreItem);
        } else if (items.size() >= PAGE_SIZE) {
            loadMoreItem.loading = false;
            loadMoreItem.text = "我也是有底线的";
            items.add(loadMoreItem);
        }

        adapter.notifyDataSetChanged();
        // Runs after the rebuild so the red flags are set on the newly created function row.
        restoreRedDots();
    }

    private void restoreRedDots() {
        //显示本地红点
        onEventMainThread(loadRedDot(1001));
        onEventMainThread(loadRedDot(1002));
        onEventMainThread(loadRedDot(1003));
    }

    @Override
    public void showError(String message) {
        refreshLayout.setRefreshing(false);
        showToast(RxViewInterface.ToastType.ERROR, message);
    }

    @Override
    public void onBannerItemClick(HomeData.Banner banner) {
        if (!LoginChecker.check()) {
            return;
        }
        // The banner's subject is used as the page title and its url as the address.
        AppNavigator.openWebPage(getActivity(), banner.subject, banner.url, null, null);
    }

    @Override
    public void onFunctionClick(final HomeData.FunctionEntry entry) {
        if (!LoginChecker.check()) {
            return;
        }
        // Status 0 opens the certification dialog, 1 and 3 show the server message, and 2 opens
        // the entry only when openFlag is not 0.
        functionPresenter.checkFunction(entry.code, new ResponseCallback<CertificationInfo>() {
            @Override
            public void onSuccess(int errorCode, String errorMsg, CertificationInfo data) {
                switch (data.certificationStatus) {
                    case 0:
                        showCertificationDialog();
                        break;

                    case 1:
                    case 3:
                        showToast(RxViewInterface.ToastType.WARNING, errorMsg);
                        break;

                    case 2:
                        if (data.openFlag == 0) {
                            showToast(RxViewInterface.ToastType.WARNING, errorMsg);
                            break;
                        }
                        linkJump(entry);
                        break;

                    default:
                        showToast(RxViewInterface.ToastType.ERROR, "未定义的状态编码:" + data.certificationStatus);
                        break;
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                super.onFailure(errorCode, errorMsg);
                // Failure code 18008 is handled like status 0 and opens the certification dialog.
                if (errorCode == 18008) {
                    showCertificationDialog();
                } else {
                    showToast(RxViewInterface.ToastType.ERROR, errorMsg);
                }
            }
        });
    }

    private void linkJump(HomeData.FunctionEntry entry) {
        // Link type 1 dispatches on the entry code inside the app; type 2 opens linkParam as a web
        // page titled with the entry name.
        switch (entry.linkType) {
            case 1: {
                switch (entry.code) {
                    case 1000:// 更多
                        showToast(RxViewInterface.ToastType.WARNING, "更多");
                        break;
                    case 1001:// 问答
                        // Clearing through onEventMainThread both saves false and hides the dot on
                        // the row before leaving.
                        onEventMainThread(new FunctionRedDot(1001, false));
                        AnswerListActivity.start(getContext());
                        break;
                    case 1005:// 患者
                        MyPatientActivity.start(getContext());
                        break;
                    case 1002:// 客服聊天
                        onEventMainThread(new FunctionRedDot(1002, false));
                        ServiceConversationActivity.start(getActivity());
                        break;
                    case 1003:
                        onEventMainThread(new FunctionRedDot(1003, false));
                        GroupListActivity.start(getActivity());
                        break;
                    case 1004:
                        AppNavigator.openVisitingCard(getActivity(), false);
                        break;
                    default:
                        showToast(RxViewInterface.ToastType.ERROR, "未定义的功能编码:" + entry.code);
                        break;
                }
            }
            break;
            case 2: {
                AppNavigator.openWebPage(getActivity(), entry.name, entry.linkParam, null, null);
            }
            break;
            default:
                showToast(RxViewInterface.ToastType.ERROR, "未定义的链接类型编码:" + entry.linkType);
                break;
        }
    }

    @Override
    public void onGridClick(final HomeData.GridEntry entry) {
        if (!LoginChecker.check()) {
            return;
        }
        // Unlike function entries, grid entries are blocked only by their own openFlag, with no
        // server check; the warning appears only when errorMsg is not empty.
        if (entry.openFlag == 0) {
            if (!TextUtils.isEmpty(entry.errorMsg)) {
                showToast(RxViewInterface.ToastType.WARNING, entry.errorMsg);
            }
            return;
        }
        switch (entry.linkType) {
            case 1: {
                switch (entry.code) {
                    case 2001:
                        showToast(RxViewInterface.ToastType.WARNING, "2001: 热门活动\r\n处理方式未定义\r\n请配置地址并配置\r\n linkType 为2");
                        break;
                    case 2002:
                        // Tab index 2 is stored in FGNews before HomeActivity is opened with the
                        // same index.
                        FGNews.savePosition(getContext(), 2);
                        HomeActivity.start(getContext(), 2);
                        break;
                    case 2003:
                        BeansActivity.start(getContext());
                        break;
                    case 2004:
                        showToast(RxViewInterface.ToastType.WARNING, "2004 : 医生风云榜\r\n处理方式未定义\r\n请配置地址并配置\r\n linkType 为2");
                        break;
                    default:
                        showToast(RxViewInterface.ToastType.ERROR, "未定义的功能编码:" + entry.code);
                        break;
                }
            }
            break;
            case 2: {
                AppNavigator.openWebPage(getActivity(), entry.name, entry.linkParam, null, null);
            }
            break;
            default:
                showToast(RxViewInterface.ToastType.ERROR, "未定义的链接类型编码:" + entry.linkType);
                break;
        }
    }

    @Override
    public void onMoreClick(int tag) {
        if (!LoginChecker.check()) {
            return;
        }
        switch (tag) {
            case 1:
                // Runs the same certification flow as a function click for code 1001, but on
                // success opens the answer list without clearing the 1001 red dot.
                functionPresenter.checkFunction(1001, new ResponseCallback<CertificationInfo>() {
                    @Override
                    public void onSuccess(int errorCode, String errorMsg, CertificationInfo data) {
                        switch (data.certificationStatus) {
                            case 0:
                                showCertificationDialog();
                                break;
                            case 1:
                            case 3:
                                showToast(RxViewInterface.ToastType.WARNING, errorMsg);
                                break;

                            case 2:
                                if (data.openFlag == 0) {
                                    showToast(RxViewInterface.ToastType.WARNING, errorMsg);
                                    break;
                                }
                                AnswerListActivity.start(getContext());
                                break;

                            default:
                                showToast(RxViewInterface.ToastType.ERROR, "未定义的状态编码:" + data.certificationStatus);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        super.onFailure(errorCode, errorMsg);
                        if (errorCode == 18008) {
                            showCertificationDialog();
                        } else {
                            showToast(RxViewInterface.ToastType.ERROR, errorMsg);
                        }
                    }
                });
                break;
            default:
                // Unknown tags are shown in hexadecimal, e.g. tag 10 appears as "a".
                showToast(RxViewInterface.ToastType.ERROR, "未定义的 More Tag 编码:" + Integer.toHexString(tag));
                break;
        }
    }

    @Override
    public void onAnswerClick(AnswerListResponse.AnswerItem item, int position) {
        if (!LoginChecker.check()) {
            return;
        }
        AnswerDetailActivity.start(getActivity(), item.questionId, 111);
    }

    /**
     * Holds the most recently shown certification dialog, the one onClick dismisses.
     */
    private CustomDialog dialog;

    @Override
    public void onClick(View v) {
        // In this code only the two certification dialog buttons are given this listener, so
        // dialog is set whenever these cases run.
        switch (v.getId()) {
            case R.id.text_view_no:
                dialog.dismiss();
                break;

            case R.id.text_view_yes:
                // 跳到认证页面
                dialog.dismiss();
                AuthenticationActivity.launch(getActivity(), false);
                break;
        }
    }

    /**
     * A new dialog is built on each call and replaces the field, so onClick always acts on the
     * latest one.
     */
    private void showCertificationDialog() {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getContext());
        builder.setStyle(R.style.dialog);
        builder.setWidth(260);
        builder.setHeight(129);
        // Not cancelable, so the dialog closes only through its yes or no button.
        builder.setCancelable(false);
        builder.setContentView(R.layout.dialog_certification_hint);
        builder.setOnClickListener(R.id.text_view_yes, this);
        builder.setOnClickListener(R.id.text_view_no, this);

        dialog = builder.build();
        dialog.show();
    }

}
