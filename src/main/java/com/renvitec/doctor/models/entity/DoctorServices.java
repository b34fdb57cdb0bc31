package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * Answer of "/me/doctor_services": each service the doctor can offer, by inquiry type.
 */
public class DoctorServices {
    public List<Service> services;

    public static class Service {
        public int inquiryType;
        public String name;
        public String desc;
        /**
         * 1 when at least one of its items is open.
         */
        public int openService;
        public String price;
    }
}
