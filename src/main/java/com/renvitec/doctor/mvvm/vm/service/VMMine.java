/*
 * Supplies the "mine" screen with its profile response and its menu entries. loadMine fetches
 * "/me/index" into mineInfo, and updateMenu turns a MineInfo, such as the one loadMine delivers,
 * into the menu list. getMineInfo and getMenuItems must be called before loadMine and updateMenu,
 * since both write into those fields. The menu depends on the user type and on the payVisible
 * flag.
 */
package com.renvitec.doctor.mvvm.vm.service;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.NonNull;

import com.renvitec.doctor.R;
import com.renvitec.doctor.models.entity.MineInfo;
import com.renvitec.doctor.mvvm.app.AppScope;
import com.renvitec.doctor.mvvm.comment.net.ApiResponse;
import com.renvitec.doctor.mvvm.comment.net.NetCallback;
import com.renvitec.doctor.mvvm.comment.net.NetRequest;
import com.renvitec.doctor.mvvm.vm.model.MineMenuItem;

import java.util.ArrayList;
import java.util.List;

public class VMMine extends AndroidViewModel {
    private MutableLiveData<ApiResponse<MineInfo>> mineInfo;
    private MutableLiveData<List<MineMenuItem>> menuItems;
    // [0] user type, [1] payVisible value the current menu was built for
    private String[] menuState = null;

    public VMMine(@NonNull Application application) {
        super(application);
    }

    public LiveData<ApiResponse<MineInfo>> getMineInfo() {
        if (mineInfo == null) {
            mineInfo = new MutableLiveData<>();

        }
        return mineInfo;
    }

    public MutableLiveData<List<MineMenuItem>> getMenuItems() {
        if (menuItems == null) {
            menuItems = new MutableLiveData<>();
        }
        return menuItems;
    }


    public void loadMine() {
        NetRequest.get("/me/index", new NetCallback<MineInfo>() {

            @Override
            public void onResult(ApiResponse<MineInfo> response) {
                mineInfo.setValue(response);
            }

        });
    }

    /**
     * Rebuilds the menu only when payVisible differs from the value the current menu was built
     * for, so repeated calls with the same data emit nothing. Example: a user of type "0" with
     * payVisible "1" gets seven entries including the wallet; a later call with "1" does nothing;
     * a call with "0" then emits six entries without it. Any other user type gets only the last
     * two entries.
     */
    public void updateMenu(MineInfo mine) {
        if (mine == null) return;
        // The user type is read from AppScope only on the first call and kept for this ViewModel's
        // lifetime; payVisible starts empty, so the first call with a non-empty value builds the
        // menu.
        if (menuState == null) {
            menuState = new String[2];
            menuState[0] = AppScope.INSTANCE.getUserInfo().userType;
            menuState[1] = "";
        }
        if ("0".equals(menuState[0])) {
            if (!menuState[1].equals(mine.payVisible)) {
                menuState[1] = mine.payVisible;
                List<MineMenuItem> items = new ArrayList<>();
                items.add(new MineMenuItem(R.mipmap.ic_mine_homepage, "我的服务", "", false));
                items.add(new MineMenuItem(R.mipmap.ic_mine_card, "我的名片", "", true));
                //有收入权限
                if ("1".equals(mine.payVisible)) {
                    items.add(new MineMenuItem(R.mipmap.ic_mine_wallet, "我的钱包", "", false));
                }
                items.add(new MineMenuItem(R.mipmap.ic_mine_order, "我的订单", "", false));
                items.add(new MineMenuItem(R.mipmap.img_icon_weidou2, "我的微豆", "兑换进修课程", true));
                items.add(new MineMenuItem(R.mipmap.ic_mine_share, "邀请有礼", "", false));
                items.add(new MineMenuItem(R.mipmap.ic_mine_helper, "小脉助手", "", true));
                menuItems.setValue(items);
            }
        } else {
            if (!menuState[1].equals(mine.payVisible)) {
                menuState[1] = mine.payVisible;
                List<MineMenuItem> items = new ArrayList<>();
                items.add(new MineMenuItem(R.mipmap.ic_mine_share, "邀请有礼", "", false));
                items.add(new MineMenuItem(R.mipmap.ic_mine_helper, "小脉助手", "", true));

                menuItems.setValue(items);
            }
        }
    }
}
