package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * The message types of the message centre, each with its latest message and unread count.
 */
public class MessageTypesResponse {
    public List<MessageItem> messageTypes;

    public static class MessageItem {
        /** "1002" notices, "1003" transactions, "1005" activities, "1006" news. */
        public String type;
        public String name;
        public String summary;
        public String messageDate;
        public int noread;
    }
}
