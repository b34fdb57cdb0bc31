/*
 * Holds process-wide state: a cached LoginUserInfo backed by UserInfoStore, a configMap, and a list of
 * live activities in creation order. Lifecycle callbacks registered in onCreate keep that list
 * current. The static user getters all go through getUserInfo, which reads the store once and then
 * serves the cached object; setUserInfo writes to the cache and the store together. logout and
 * showCertificationResult treat the last list entry as the current screen, so they depend on those
 * callbacks having run. onCreate starts IM, sharing, push and other third-party services, and
 * attachBaseContext installs MultiDex before any of this runs.
 */
package com.renvitec.doctor.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GConfig;
import com.renvitec.doctor.R;
import com.renvitec.doctor.data.local.UserInfoStore;
import com.renvitec.doctor.models.entity.LoginUserInfo;
import com.renvitec.doctor.mvvm.app.AppNavigator;
import com.renvitec.doctor.mvvm.comment.config.ConfigManager;
import com.renvitec.doctor.mvvm.comment.config.PayTokenCache;
import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.notify.MessageNotifier;
import com.renvitec.doctor.third.im.ImHelper;
import com.renvitec.doctor.third.misc.ThirdPartyInitializer;
import com.renvitec.doctor.third.push.PushHelper;
import com.renvitec.doctor.third.share.ShareInitializer;
import com.renvitec.doctor.views.account.register.AuthenticationActivity;
import com.renvitec.ui_library.utils.DensityUtils;
import com.lorritor.improve.listener.SafeClickListener;
import com.lorritor.support.rxintegration.mvp.RxApplication;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自定义Application
 */

public class BaseApplication extends RxApplication {

    /**
     * 用户的信息
     */
    private static LoginUserInfo userInfo;

    /**
     * 后台获取的配置
     */
    public static Map<String, String> configMap;

    /**
     * 打开页面列表
     */
    private static List<Activity> activityStack;

    /**
     * Returns the live list itself, not a copy; WMRouter reads it to see which screens exist. It
     * is null until the first activity is created.
     */
    public static List<Activity> getActivityStack() {
        return BaseApplication.activityStack;
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * The context the app's local databases are opened with.
     */
    public static Context getDatabaseContext() {
        return getContext();
    }

    public static LoginUserInfo getUserInfo() {
        // Lazy load: if the store returns null, the cache stays null and the store is read again
        // on the next call.
        if (userInfo == null) {
            //从本地获取UserInfo
            UserInfoStore userInfoStore = new UserInfoStore(getContext());
            userInfo = userInfoStore.read();
        }
        return userInfo;
    }

    public static void setUserInfo(LoginUserInfo userInfo) {
        BaseApplication.userInfo = userInfo;

        // 存入本地
        UserInfoStore userInfoStore = new UserInfoStore(getContext());
        // The cache and the store are written together, so a later lazy read from the store
        // matches what was in memory.
        userInfoStore.save(userInfo);
    }

    /**
     * 获取userId
     */
    public static String getLoginUserId() {
        LoginUserInfo info = getUserInfo();
        // A userId of 0 counts as no user and gives "0". getSessionId also falls back to "0",
        // while the code, name, avatar and phone getters fall back to "".
        if (info != null && info.userId != 0) {
            return String.valueOf(info.userId);
        } else {
            return "0";
        }
    }

    /**
     * 获取SessionId
     */
    public static String getSessionId() {
        LoginUserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.sessionId)) {
            return info.sessionId;
        } else {
            return "0";
        }
    }

    /**
     * 获取用户编号
     */
    public static String getUserCode() {
        LoginUserInfo info = getUserInfo();
        if (info != null && info.userCode != 0) {
            return String.valueOf(info.userCode);
        } else {
            return "";
        }
    }

    /**
     * 获取用户姓名
     */
    public static String getUserName() {
        LoginUserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.name)) {
            return info.name;
        } else {
            return "";
        }
    }

    /**
     * 获取用户头像
     */
    public static String getAvatar() {
        LoginUserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.avatar)) {
            return info.avatar;
        } else {
            return "";
        }
    }

    /**
     * 获取用户手机
     */
    public static String getPhone() {
        LoginUserInfo info = getUserInfo();
        if (info != null && !TextUtils.isEmpty(info.phone)) {
            return info.phone;
        } else {
            return "";
        }
    }

    /**
     * 退出登录
     */
    public static void logout() {
        // With no live activity the method returns before anything is cleared, so the UA, the pay
        // token cache and the logout flag all stay as they were.
        if (activityStack == null || activityStack.isEmpty()) {
            return;
        }

        // WebView的UA
        WMRouter.INSTANCE.webUA = null;
        // 清空支付验证缓存
        PayTokenCache.clear();
        // 断开IM连接
        RongIM.getInstance().logout();
        // 清空WebView缓存
        WebView webView = new WebView(getContext());
        // A WebView is created only so clearCache(true) can be called, which also removes the
        // WebView's disk cache files.
        webView.clearCache(true);
        webView.destroy();

        LoginUserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // The user record is kept but flagged logout=true and persisted, so getUserInfo still
            // returns it afterwards.
            userInfo.logout = true;
            setUserInfo(userInfo);
        }
        // The most recently created activity is used as the context for navigating to login,
        // before every activity is finished.
        Activity last = activityStack.get(activityStack.size() - 1);
        AppNavigator.toLogin(last);
        // If the top activity is already the login screen, it is taken out before the finish loop
        // and added back after clear, so it ends as the only entry. Example: [Home, ACLogin] gives
        // Home finished and the list becomes [ACLogin]; otherwise every activity, last included,
        // is finished.
        if ("ACLogin".equals(last.getClass().getSimpleName())) {
            activityStack.remove(last);
        }
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
        if ("ACLogin".equals(last.getClass().getSimpleName())) {
            activityStack.add(last);
        }
    }

    /**
     * 展示医生认证结果
     */
    public static void showCertificationResult(boolean success, String showPage) {
        // The dialog attaches to the most recently created activity, so at least one activity must
        // be alive.
        final Activity activity = activityStack.get(activityStack.size() - 1);
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view;
        if (success) {
            view = LayoutInflater.from(activity).inflate(R.layout.layout_certification_result_success, null);
        } else { // 认证失败
            view = LayoutInflater.from(activity).inflate(R.layout.layout_certification_result_failure, null);
        }
        // Close only dismisses; the main button below branches on the success flag that the
        // listener captured.
        view.findViewById(R.id.view_close).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.button).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (success) {
                    // On success, the guide page opens only if the "user_guid" config value
                    // exists; on failure, AuthenticationActivity is launched again. The dialog is
                    // dismissed in both cases.
                    String url = ConfigManager.getUrl("user_guid");
                    if (url != null) {
                        AppNavigator.openWebPage(activity, "新手指导", url, null, null);
                    }
                } else {
                    AuthenticationActivity.launch(activity, false);
                }
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A fixed 270×375 dp window, converted to pixels for the current screen density.
        params.width = DensityUtils.dp2px(activity, 270);
        params.height = DensityUtils.dp2px(activity, 375);
        dialog.addContentView(view, params);
        dialog.show();
        // GrowingIO埋点
        if (VdsAgent.isRightClass("android/app/Dialog", "show", "()V", "android/app/Dialog")) {
            VdsAgent.showDialog(dialog);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 禁止自动统计页面，手动管理
        MobclickAgent.openActivityDurationTrack(false);

        // IM
        ImHelper.init(this);

        // 分享
        ShareInitializer.init(this);

        // 推送
        PushHelper.init(this);

        // 其它第三方服务初始化
        ThirdPartyInitializer.init(this);

        // activity生命周期
        registerActivityCallbacks();

        // 关闭GIO SDK log
        GConfig.DEBUG = false;

        // 自定义通知
        MessageNotifier.getInstance().setNotification("您有新的未读消息", "请点击查看详情", R.mipmap.logo_final, ACLaunch.class);
    }

    /**
     * 判断应用进程是否在前台
     */
    public static boolean isAppInForeground() {
        // Returns true only if a process whose name equals the package name is at
        // IMPORTANCE_FOREGROUND; a null process list gives false, and secondary processes named
        // "package:suffix" never match.
        ActivityManager am = ((ActivityManager) getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE));
        String mainProcessName = getInstance().getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.processName.equals(mainProcessName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed in attachBaseContext, which runs before onCreate and before
        // classes from secondary dex files are loaded.
        MultiDex.install(this); //方法数超过65536的处理
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Created on the first onActivityCreated, which is why getActivityStack returns
                // null until then.
                if (activityStack == null) {
                    activityStack = new ArrayList<>();
                }
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroyed activities are removed, so the list holds only live ones, still in
                // creation order rather than focus order.
                if (activityStack != null) {
                    activityStack.remove(activity);
                }
            }
        });
    }
}
