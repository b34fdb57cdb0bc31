package com.renvitec.doctor.models.entity;

/**
 * The payload of a push pass-through message.
 */
public class NotificationInfo {
    public String TITLE;
    public String TEXT;
    public String NOTIFYTYPE;
}
