/*
 * Singleton router for deep links with the "wemaydoc" scheme that arrive at ACLaunch. routeLaunch
 * parses the URI into a pending bundle, then checks BaseApplication's activity list. If
 * HomeActivity exists, it dispatches at once and finishes the launcher. If other activities exist
 * but no home, it opens EmptyActivity. If neither, it returns false, and the bundle waits for a
 * later dispatchPendingRoute, which consumes it once. webUA is shared state that logout resets.
 */
package com.renvitec.doctor.framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvitec.doctor.mvvm.v.start.ACLaunch;
import com.renvitec.doctor.views.home.EmptyActivity;
import com.renvitec.doctor.views.home.HomeActivity;

import java.util.List;
import java.util.Set;

/**
 * 应用内部路由框架
 */

public enum WMRouter {

    INSTANCE;

    private Bundle bundle;

    /**
     * WebViewActivity的UA
     */
    public String webUA;

    /**
     * Returns 0 for no activities or only ACLaunch instances, 1 once any other activity is seen,
     * and 2 as soon as a HomeActivity is found. Example: [ACLaunch, Detail] gives 1; [Home,
     * Detail] gives 2.
     */
    private int getStackState() {
        List<Activity> activityList = BaseApplication.getActivityStack();
        int state = 0;
        if (activityList != null && !activityList.isEmpty()) {
            for (Activity activity : activityList) {
                if (!(activity instanceof ACLaunch)) {
                    state = 1;
                }
                if (activity instanceof HomeActivity) {
                    state = 2;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * 启动页面
     */
    public boolean routeLaunch(ACLaunch activity) {
        Intent intent = activity.getIntent();
        Uri uri = intent.getData();
        // Without data or with another scheme, it returns false and leaves the pending bundle
        // untouched.
        if (uri != null && "wemaydoc".equals(uri.getScheme())) {
            parseParams(uri);

            int stackState = getStackState();

            if (stackState == 2) {
                //首页已存在，直接拉起首页分发路由
                dispatchPendingRoute(activity);
                activity.finish();
                return true;

            } else if (stackState == 1) {
                //Activity栈不为空但没有首页时的处理
                EmptyActivity.launch(activity, "nothing");
                activity.finish();
                return true;
            }
        }
        return false;
    }

    private void parseParams(Uri uri) {
        //目标组件
        String targetComponent = uri.getHost();

        // Each parse replaces the pending bundle: the host goes under "targetComponent" and each
        // query parameter under its own name, holding the first value given for that name.
        bundle = new Bundle();
        bundle.putString("targetComponent", targetComponent);

        //其他参数
        Set<String> queryParams = uri.getQueryParameterNames();
        if (queryParams != null) {
            for (String key : queryParams) {
                bundle.putString(paramKey(targetComponent, key), uri.getQueryParameter(key));
            }
        }
    }

    private String paramKey(String component, String param) {
        // The component argument is ignored, so keys are the raw parameter names; a parameter
        // named "targetComponent" replaces the stored host.
        return param;
    }

    /**
     * 分发路由
     */
    public boolean dispatchPendingRoute(Activity activity) {
        boolean res = false;
        // Returns false when no route is pending.
        if (bundle == null) {
            return res;
        }

        String targetComponent = bundle.getString("targetComponent");
        bundle.remove("targetComponent");

        String pageName = TextUtils.isEmpty(targetComponent) ? "" : targetComponent;

        Intent intent = null;
        // Cleared before the intent is built, so a route is dispatched at most once, even when no
        // intent results.
        bundle = null;
        switch (pageName) {

            // Every target falls to default. From ACLaunch it opens HomeActivity with
            // key_page_index -1; from any other activity no intent is built and false is returned.
            default:
                if (activity instanceof ACLaunch) {
                    intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("key_page_index", -1);
                }
        }

        if (intent != null) {
            if (activity instanceof ACLaunch) {
                // Only when starting from ACLaunch: NEW_TASK plus CLEAR_TOP brings an existing
                // HomeActivity forward and clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            activity.startActivity(intent);
            res = true;
        }

        return res;
    }
}
