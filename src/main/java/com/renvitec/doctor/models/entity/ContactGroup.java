/*
 * Groups phone contacts under one sortKey, the initial letter; each ContactInfo holds a name,
 * phone and photo url set by its constructor.
 */
package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * The phone contacts under one initial letter.
 */
public class ContactGroup {
    public String sortKey;
    public List<ContactInfo> itemInfos;

    public static class ContactInfo {
        public String name;
        public String phone;
        public String photoUrl;

        public ContactInfo(String name, String phone, String photoUrl) {
            this.name = name;
            this.phone = phone;
            this.photoUrl = photoUrl;
        }
    }
}
