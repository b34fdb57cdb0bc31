package com.renvitec.doctor;

/**
 * Fixed values of the app.
 */
public class AppConfig {
    /**
     * IM id of the customer-service account (小脉助手).
     */
    public static String IM_SERVICE_ID = "KEFU000001";
}
