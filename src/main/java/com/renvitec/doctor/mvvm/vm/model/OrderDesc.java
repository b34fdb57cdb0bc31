package com.renvitec.doctor.mvvm.vm.model;

/**
 * Answer of "/me/order_desc": the explanation shown above the order list.
 */
public class OrderDesc {
    public String desc;
}
