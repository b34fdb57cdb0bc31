package com.lorritor.support.rxintegration.mvp;

import android.app.Application;
import android.content.Context;

/**
 * 类描述：全局 Application，提供静态的 Application 对象和 Context
 */

public class RxApplication extends Application {

    private static RxApplication instance;

    /**
     * The Application itself is returned as the context, because getApplicationContext() can
     * still be null while attachBaseContext runs. It is null before the app is attached.
     */
    public static Context getContext() {
        return instance;
    }

    public static RxApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here already, so subclasses can use getContext() in their own attachBaseContext
        // after calling super.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
