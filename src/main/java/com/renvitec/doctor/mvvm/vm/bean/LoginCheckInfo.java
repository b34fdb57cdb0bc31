package com.renvitec.doctor.mvvm.vm.bean;

/**
 * Answer of "/users/login_check": whether the session is still signed in.
 */
public class LoginCheckInfo {
    public boolean online;
}
