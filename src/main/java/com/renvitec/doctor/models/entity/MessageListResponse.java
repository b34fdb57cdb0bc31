package com.renvitec.doctor.models.entity;

import java.util.List;

/**
 * One page of the messages of a type.
 */
public class MessageListResponse {
    public int totalPage;
    public List<MessageInfo> messageList;

    public static class MessageInfo {
        public String messageTitle;
        public String messageSummary;
        public String messageImg;
        public String messageUrl;
        public String messageDate;
    }
}
