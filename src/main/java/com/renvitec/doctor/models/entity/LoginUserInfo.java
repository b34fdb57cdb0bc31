package com.renvitec.doctor.models.entity;

/**
 * The signed-in doctor as "/users/login" returns it, kept by UserInfoStore.
 */
public class LoginUserInfo {
    public long userId;
    public String sessionId;
    public long userCode;
    public String name;
    public String avatar;
    public String phone;
    /** Set on logout; the record is kept. */
    public boolean logout;
    public String userType;
    public String certStatus;
    public String imToken;
}
