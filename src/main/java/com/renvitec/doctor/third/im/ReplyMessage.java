/*
 * Holds a reply to an earlier message: the target's name, the target's content and the reply text.
 * encode() and the byte[] constructor exchange these as UTF-8 JSON, using the field names as keys.
 * writeToParcel() and the Parcel constructor move them in a fixed order. Outgoing instances come
 * from obtain(). Only getters are exposed, so the fields cannot be changed after construction.
 */
package com.renvitec.doctor.third.im;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * 【消息类型】回复消息
 */

@MessageTag(value = "RCD:WMReplyMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class ReplyMessage extends MessageContent {
    private String targetName;// 目标姓名
    private String targetContent;// 目标内容
    private String replyMessage;// 回复信息

    /**
     * 生成消息内容的实例。
     *
     * @param targetName    目标姓名
     * @param targetContent 目标内容
     * @param replyMessage  回复信息
     * @return 消息内容
     */
    public static MessageContent obtain(String targetName, String targetContent,String replyMessage) {
        // The declared return type is the base MessageContent, so callers that need the getters
        // must cast to ReplyMessage.
        return new ReplyMessage(targetName,targetContent,replyMessage);
    }

    private ReplyMessage(String targetName, String targetContent,String replyMessage) {
        this.targetName = targetName;
        this.targetContent = targetContent;
        this.replyMessage = replyMessage;

    }

    /**
     * One Exception handler catches decoding, parsing and any other failure. Fields are assigned
     * only after parsing succeeds, so a failure leaves all three null. The parsed object is also
     * printed to standard output.
     */
    public ReplyMessage(byte[] bytes) {
        try {
            String str = new String(bytes, "UTF-8");
            JSONObject obj = new JSONObject(str);
            System.out.println("获取的数据 >>> " + obj);
            if (obj.has("targetName"))
                targetName = obj.optString("targetName");
            if (obj.has("targetContent"))
                targetContent = obj.optString("targetContent");
            if (obj.has("replyMessage"))
                replyMessage = obj.optString("replyMessage");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = null;
        try {
            // put drops a key whose value is null, so a null field is absent from the JSON and
            // decodes back to null. Any exception makes encode() return null instead of bytes.
            jsonObject = new JSONObject();
            jsonObject.put("targetName", targetName);
            jsonObject.put("targetContent", targetContent);
            jsonObject.put("replyMessage", replyMessage);
            return jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            Log.e("JSONException", e.getMessage());
        }
        return null;
    }

    /**
     * Reads targetName, targetContent, then replyMessage, matching the order writeToParcel writes
     * them.
     */
    public ReplyMessage(Parcel in) {
        targetName = ParcelUtils.readFromParcel(in);
        targetContent = ParcelUtils.readFromParcel(in);
        replyMessage = ParcelUtils.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        ParcelUtils.writeToParcel(parcel, targetName);
        ParcelUtils.writeToParcel(parcel, targetContent);
        ParcelUtils.writeToParcel(parcel, replyMessage);



    }



    public static final Creator<ReplyMessage> CREATOR = new Creator<ReplyMessage>() {

        @Override
        public ReplyMessage createFromParcel(Parcel source) {
            return new ReplyMessage(source);
        }

        @Override
        public ReplyMessage[] newArray(int size) {
            return new ReplyMessage[size];
        }

    };

    public String getTargetName() {
        return targetName;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
