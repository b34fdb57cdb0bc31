/*
 * Concrete BaseActivity that turns on page tracking in onCreate while always giving a null page
 * name.
 */
package com.renvitec.doctor.framework;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //开启页面统计
        setTrackPage(true);
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
