/*
 * Holds a group's member list as Gson parses it, plus the current user's type, and passes it
 * between Android components as a Parcelable. Only the member list goes into the parcel;
 * currentUserType is not written, so a parcelled copy carries only the members. Each member writes
 * its five strings in a fixed order, and its parcel constructor reads them back in that same
 * order.
 */
package com.renvitec.doctor.models.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员的
 */
public class GroupMembersInfo implements Parcelable {

    @SerializedName("currentUserType")
    public String currentUserType;

    @SerializedName("result")
    public List<MemberBean> members;

    public GroupMembersInfo() {
    }

    /**
     * readList fills an existing list, so one is allocated first; MemberBean's class loader lets
     * each element be recreated through its CREATOR.
     */
    protected GroupMembersInfo(Parcel in) {
        members = new ArrayList<>();
        in.readList(members, MemberBean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(members);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupMembersInfo> CREATOR = new Creator<GroupMembersInfo>() {
        @Override
        public GroupMembersInfo createFromParcel(Parcel in) {
            return new GroupMembersInfo(in);
        }

        @Override
        public GroupMembersInfo[] newArray(int size) {
            return new GroupMembersInfo[size];
        }
    };

    public static class MemberBean implements Parcelable {

        @SerializedName("pictureUrl")
        public String pictureUrl;

        @SerializedName("userName")
        public String userName;

        @SerializedName("userType")
        public String userType;

        @SerializedName("weimaihao")
        @Deprecated
        public String weimaihao;

        @SerializedName("rongcloudId")
        public String imID;//该字段实际传入的是 IM 用户 id

        public MemberBean() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
         * moving a field on one side only would shift every later value.
         */
        protected MemberBean(Parcel in) {
            pictureUrl = in.readString();
            userName = in.readString();
            userType = in.readString();
            weimaihao = in.readString();
            imID = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(pictureUrl);
            dest.writeString(userName);
            dest.writeString(userType);
            dest.writeString(weimaihao);
            dest.writeString(imID);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MemberBean> CREATOR = new Creator<MemberBean>() {
            @Override
            public MemberBean createFromParcel(Parcel in) {
                return new MemberBean(in);
            }

            @Override
            public MemberBean[] newArray(int size) {
                return new MemberBean[size];
            }
        };
    }


}
