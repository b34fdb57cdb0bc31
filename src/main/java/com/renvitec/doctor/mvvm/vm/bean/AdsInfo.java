package com.renvitec.doctor.mvvm.vm.bean;

import java.util.List;

/**
 * Answer of "/users/ads": the launch screen's ads.
 */
public class AdsInfo {
    public List<String> ads;
}
