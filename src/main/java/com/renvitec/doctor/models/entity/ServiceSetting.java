package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * Answer of "/me/doctor_services_setting": the items of one inquiry type, each with its switch and
 * price.
 */
public class ServiceSetting {
    public int inquiryType;
    public String name;
    public List<Item> items;

    public static class Item {
        public String typeId;
        public String name;
        /**
         * 1 open, 0 closed.
         */
        public int openService;
        public String price;
        /**
         * "1" when the doctor set the price, "0" for the default one.
         */
        public String custom;
    }
}
