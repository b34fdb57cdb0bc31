/*
 * Shows a profile page as a list: a header row built from the profile, then one row per menu entry
 * the server returns. Each onResume shows loading and requests "/me/index". The callback either
 * toasts the server message when info is null, or updates a third-party user record with the title
 * and hands the profile to the adapter. Tapping a clickable menu row passes the entry id to the
 * fragment's listener, which switches on it to open a page. The toolbar's setting item opens
 * settings, and the header row opens personal info.
 */
package com.renvitec.doctor.views.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvitec.doctor.R;
import com.renvitec.doctor.framework.BaseFragment;
import com.renvitec.doctor.framework.ImageLoader;
import com.renvitec.doctor.models.profile.ProfileInfo;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.third.misc.ThirdPartyInitializer;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.utils.StringUtils;
import com.renvitec.doctor.views.me.beans.BeansActivity;
import com.renvitec.doctor.views.me.order.MyOrderActivity2;
import com.renvitec.doctor.views.me.person.MyEvaluationActivity;
import com.renvitec.doctor.views.me.person.PersonInfomationActivity;
import com.renvitec.doctor.views.me.setting.SettingActivity;
import com.renvitec.doctor.views.me.sevice.MyServiceActivity;
import com.renvitec.doctor.views.me.wallet.WalletActivity;
import com.renvitec.ui_library.utils.DensityUtils;
import com.renvitec.ui_library.utils.ItemDivider;
import com.renvitec.ui_library.widget.RatingBar;
import com.lorritor.support.rxintegration.mvp.RxViewInterface;
import com.lorritor.support.rxintegration.widgets.RxImageView;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的tab
 *
 */
public class MeFragment extends BaseFragment {

    /**
     * Returned by getPageName as this page's name.
     */
    private static final String TITLE = "我";
    private RecyclerView recyclerView;
    private MeAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_me, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView reloads the profile each time the fragment
        // resumes, such as on returning from a page opened from this list. The adapter exists by
        // then, because onCreateView runs before onResume.
        loadData();
    }

    private void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.recycler_view);
        Toolbar navigation = contentView.findViewById(R.id.navigation);
        navigation.inflateMenu(R.menu.home_my_menu);
        navigation.setOnMenuItemClickListener(this::onMenuItemClick);
        adapter = new MeAdapter();
        // The divider is inset on the left only, by 70dp converted to pixels; the other insets are
        // 0.
        recyclerView.addItemDecoration(new ItemDivider().setInsets(DensityUtils.dp2px(getActivity(), 70), 0, 0, 0));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Receives the id of a clickable menu entry from MeAdapter and opens the matching page; an
        // unknown id does nothing.
        adapter.setListener(id -> {
            switch (id) {
                case "3001":
                    MyServiceActivity.start(getActivity());
                    break;
                case "3002":
                    AppNavigator.openVisitingCard(getActivity(), false);
                    break;
                case "3003":
                    MyEvaluationActivity.start(getActivity());
                    break;
                case "3004":
                    // The wallet page and the share page only open when ConfigManager has a URL for
                    // that key. Otherwise the tap is ignored.
                    String walletUrl = ConfigManager.getUrl("my_wallet");
                    if (walletUrl != null) {
                        WalletActivity.start(getActivity(), walletUrl);
                    }
                    break;
                case "3005":
                    MyOrderActivity2.start(getActivity());
                    break;
                case "3006":
                    BeansActivity.start(getActivity());
                    break;
                case "3007":
                    ImHelper.openRobotChat(getActivity());
                    break;
                case "3008":
                    String appShare = ConfigManager.getUrl("app_share");
                    if (appShare != null) {
                        AppNavigator.openWebPage(getActivity(), "邀请有礼", appShare, null, null);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Returns true for every item, so each toolbar menu click counts as handled even though only
     * item_setting acts.
     */
    final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_setting) {
            SettingActivity.start(getActivity());
        }
        return true;
    }

    private void loadData() {
        // hideLoading is the first step of the callback, so the indicator is cleared on both the
        // error and the success path.
        showLoading();
        NetRequest.request("/me/index", new NetCallback<ProfileInfo>() {
            @Override
            public void onResult(ApiResponse<ProfileInfo> response) {
                hideLoading();
                // A null info is treated as failure: the message is shown and the adapter keeps
                // whatever it showed before, which is nothing on a first load.
                if (response.info == null) {
                    showToast(RxViewInterface.ToastType.ERROR, response.message);
                    return;
                }
                // Only the title is passed; the three leading arguments are empty strings.
                ThirdPartyInitializer.updateUser("", "", "", response.info.title);
                adapter.setData(response.info);
            }
        });
    }

    @Override
    protected String getPageName() {
        return TITLE;
    }

    /**
     * Carries the string id of the tapped menu entry, as in "3004".
     */
    interface ItemClickListener {
        void onItemClick(String id);
    }

    /**
     * Uses the raw adapter type with plain anonymous ViewHolders, so each bind looks its child
     * views up again with findViewById.
     */
    class MeAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEAD = 1001;
        private static final int TYPE_MENU = 1002;
        private static final int TYPE_SPLIT = 1003;
        private ProfileInfo data = null;
        /**
         * Starts empty and setData replaces it with the same list object as data.menus, so
         * getItemCount and getItemViewType read one list.
         */
        private List<ProfileInfo.MenuEntry> menuItems = new ArrayList<>();
        private ItemClickListener listener;

        /**
         * data must be non-null and carry a non-null menus list, because getItemCount calls
         * data.menus.size().
         */
        public void setData(ProfileInfo data) {
            this.data = data;
            this.menuItems = data.menus;
            this.notifyDataSetChanged();
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than head or menu gets the split layout, which is what TYPE_SPLIT
            // rows receive.
            int layoutId = viewType == TYPE_HEAD ? R.layout.item_me_fragment_head_view
                    : (TYPE_MENU == viewType ? R.layout.item_me_fragment : R.layout.item_me_fragment_split);
            View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new RecyclerView.ViewHolder(rootView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            int viewType = holder.getItemViewType();
            // Split rows take no binding, since their layout is used as it is.
            if (TYPE_HEAD == viewType) {
                RxImageView headIcon = itemView.findViewById(R.id.image_view_head_icon);
                TextView name = itemView.findViewById(R.id.text_view_name);
                TextView state = itemView.findViewById(R.id.text_view_state);
                RatingBar ratingBar = itemView.findViewById(R.id.rating_bar);
                TextView score = itemView.findViewById(R.id.text_view_start);
                // The same failure image is passed for both image arguments, and the avatar is
                // cropped to a circle with a white border of width 2.
                ImageLoader.getInstance()
                        .getLoader()
                        .load(data.avatarUrl, headIcon, R.mipmap.ic_image_loadel_fail_default,
                                R.mipmap.ic_image_loadel_fail_default, new Transformation[]{new com.lorritor.support.rxintegration.transform.CircleBorderTransformation(2, ContextCompat.getColor(headIcon.getContext(), R.color.color_ffffff))});
                name.setText(data.name);
                // "0" and "3" both show as not certified, "1" shows as under review, "2" shows the
                // title or a no-title text when the title is empty, and any other value clears the
                // text.
                switch (data.authState) {
                    case "0":
                    case "3":
                        state.setText("未认证");
                        break;
                    case "1":
                        state.setText("审核中");
                        break;
                    case "2":
                        state.setText(StringUtils.orDefault(data.title, "暂无职称"));
                        break;
                    default:
                        state.setText("");
                        break;
                }

                // An empty or null score shows as 0 in both views; otherwise "4.5" sets the rating
                // bar to 4.5 and the label to "4.5".
                ratingBar.setCurrentScore(TextUtils.isEmpty(data.score) ? 0 : Float.valueOf(data.score));
                score.setText(TextUtils.isEmpty(data.score) ? "0" : data.score);
                holder.itemView.setOnClickListener(this::onHeadClick);
            } else if (TYPE_MENU == holder.getItemViewType()) {
                // Position 0 is the header, so row 3 binds menus entry 2.
                ProfileInfo.MenuEntry item = menuItems.get(position - 1);
                RxImageView icon = itemView.findViewById(R.id.image_view_menu_icon);
                TextView title = itemView.findViewById(R.id.text_view_menu_title);
                TextView hint = itemView.findViewById(R.id.text_view_menu_hint);
                ImageView arrow = itemView.findViewById(R.id.image_view_arraw);
                ImageLoader.getInstance().getLoader().load(item.iconUrl, icon, R.mipmap.ic_image_loadel_fail_default, R.mipmap.ic_image_loadel_fail_default, null);
                title.setText(item.title);
                hint.setText(item.hint);
                // The arrow shows only when clickable is exactly 1, the same test that decides
                // below whether the row gets a click listener.
                arrow.setVisibility(1 == item.clickable ? View.VISIBLE : View.GONE);
                // Rows are recycled, so a row of an entry whose clickable is not 1 drops the
                // listener it may keep from an earlier entry.
                if (1 == item.clickable && listener != null) {
                    holder.itemView.setOnClickListener(v -> onMenuClick(item, v));
                } else {
                    holder.itemView.setOnClickListener(null);
                }
            }
        }

        /**
         * Opens personal info from the header whatever the loaded data holds.
         */
        final void onHeadClick(View view) {
            PersonInfomationActivity.start(MeFragment.this.getActivity());
        }

        /**
         * Attached only when a listener is set, so listener is not null here.
         */
        final void onMenuClick(ProfileInfo.MenuEntry item, View view) {
            listener.onItemClick(item.id);
        }

        @Override
        public int getItemCount() {
            // One header row plus every menu entry, split markers included: five entries give six
            // rows. Before the first successful load the count is 0, so not even the header is
            // drawn.
            return data == null ? 0 : data.menus.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The header is always at position 0; later positions shift back by one to index the
            // menu list.
            if (position == 0) {
                return TYPE_HEAD;
            } else if ("3000".equals(menuItems.get(position - 1).id)) {
                // "3000" marks a divider row between menu groups
                return TYPE_SPLIT;
            }
            return TYPE_MENU;
        }
    }
}
