package com.renvitec.doctor.db.entity;

/**
 * A chat user kept in the local chat-user store (ChatUserDatabase), keyed by IM user id.
 * userType: "1" doctor, "2" assistant, "3" patient.
 */
public class ChatUserInfo {
    public String userId;
    public String weimaihao;
    public String userType;
    public String userName;
    public String pictureUrl;

    @Override
    public String toString() {
        return "ChatUserInfo{userId=" + userId + ", weimaihao=" + weimaihao + ", userType=" + userType
                + ", userName=" + userName + ", pictureUrl=" + pictureUrl + "}";
    }
}
