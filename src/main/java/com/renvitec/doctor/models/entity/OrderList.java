/*
 * A plain data holder for a list of orders plus the page numbers and a more-pages flag. Each
 * order's price, status and time are kept as strings and never parsed.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of "/me/order".
 */
public class OrderList {
    public List<Order> orders;
    public int currentPage;
    public int totalPage;
    public boolean isMore;

    public static class Order {
        public String orderId;
        public String serviceName;
        public String patientName;
        public String price;
        public String status;
        public String createTime;
    }
}
