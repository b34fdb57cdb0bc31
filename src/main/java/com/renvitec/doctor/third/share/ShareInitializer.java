package com.renvitec.doctor.third.share;

import android.app.Application;

/**
 * Set-up of sharing at app start. Sharing goes through the system's share sheet, which needs
 * none.
 */
public class ShareInitializer {

    public static void init(Application application) {
    }
}
