/*
 * An activity subclass whose page name is always null.
 */
package com.renvitec.doctor.mvvm.v;

import com.renvitec.doctor.mvvm.app.AppActivity;

public class ACMain extends AppActivity {
    @Override
    protected String getPageName() {
        return null;
    }
}
