/*
 * Custom chat message holding a text description plus a list of image URL strings. It is
 * serialized as UTF-8 JSON under the keys inquiryTextMsg and inquiryPictureArr, and to a Parcel as
 * one string followed by a string list. The byte[] constructor mirrors encode(), and the Parcel
 * constructor, reached through CREATOR, mirrors writeToParcel().
 */
package com.renvitec.doctor.third.im;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【消息类型】微脉的自定义问题描述模板
 */
@MessageTag(value = "RCD:WMInquiryMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class QueryMessage extends MessageContent {

    private String content;
    private ArrayList<String> imageUrls;

    protected QueryMessage() {

    }

    /**
     * Keeps the caller's list object as is, so later changes the caller makes to that list show up
     * in this message.
     */
    public QueryMessage(String content, ArrayList<String> imageUrls) {
        setContent(content);
        setImageUrls(imageUrls);
    }

    /**
     * A missing inquiryPictureArr key leaves imageUrls null rather than an empty list. Content is
     * set before the array is read. If inquiryPictureArr is not an array, the caught exception
     * leaves the message with its text but no image list.
     */
    public QueryMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("inquiryTextMsg"))
                setContent(jsonObj.optString("inquiryTextMsg"));
            if (jsonObj.has("inquiryPictureArr")) {
                JSONArray jsonArray = jsonObj.getJSONArray("inquiryPictureArr");
                ArrayList<String> imageList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    imageList.add(jsonArray.getString(i));
                }
                setImageUrls(imageList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // put removes a key whose value is null, so a null content produces no inquiryTextMsg
            // key. The decoder then leaves content null.
            org.json.JSONArray jsonArray = new org.json.JSONArray(imageUrls);
            jsonObj.put("inquiryTextMsg", content);
            jsonObj.put("inquiryPictureArr", jsonArray);
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads content first and then the string list, the same order writeToParcel uses.
     */
    public QueryMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        imageUrls = ParcelUtils.readListFromParcel(in, String.class);
    }

    /**
     * 描述了包含在这个Parcelable对象编组接口返回的特殊对象的种类的描述。
     */
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, content);
        // The list goes after content; the Parcel constructor depends on this order.
        ParcelUtils.writeListToParcel(parcel, imageUrls);
    }

    public static final Parcelable.Creator<QueryMessage> CREATOR = new Parcelable.Creator<QueryMessage>() {
        @Override
        public QueryMessage createFromParcel(Parcel source) {
            return new QueryMessage(source);
        }

        @Override
        public QueryMessage[] newArray(int size) {
            return new QueryMessage[size];
        }
    };

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
