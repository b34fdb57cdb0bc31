package com.renvitec.doctor.mvvm.vm.model;

/**
 * Answer of "/me/pay": the wallet pay token and when it stops being valid.
 */
public class PayInfo {
    public String weimaipayToken;
    /**
     * Expiry time of the token, in milliseconds since 1970-01-01 UTC.
     */
    public long expiredDateTime;
}
