package com.renvitec.doctor.models.entity;

/**
 * A server environment the app can talk to.
 */
public class ServerEnv {
    public String des;
    public String base_url;
    public boolean isChecked;

    public ServerEnv(String des, String base_url) {
        this.des = des;
        this.base_url = base_url;
    }
}
