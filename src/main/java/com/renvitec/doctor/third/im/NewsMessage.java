/*
 * Defines a custom chat message carrying title, showUrl, detailLabel, templateString,
 * senateModelString and extra strings in two forms: UTF-8 JSON bytes for the IM library's wire
 * format, and an Android Parcel for passing between components. The byte[] constructor reads what
 * encode() writes, using the field names as JSON keys. The Parcel constructor reads what
 * writeToParcel() writes, and CREATOR sends parcel reads to that constructor. Each pair must agree
 * on key names or field order. Outgoing instances are built through obtain(), which leaves extra
 * unset.
 */
package com.renvitec.doctor.third.im;

import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 微脉的自定义群聊消息
 */
@MessageTag(value = "RCD:WMGroupNewsMsg", flag = MessageTag.ISCOUNTED | MessageTag.ISPERSISTED)
public class NewsMessage extends MessageContent {

    private static final String TAG = "GroupNewsMessage";
    private String templateString;
    /**
     * 标题
     */
    private String title;

    private String showUrl;
    private String detailLabel;
    private String senateModelString;

    /**
     * 附加字段
     */
    private String extra;


    /**
     * Private so that outside code builds outgoing instances only through obtain(), which fills
     * the fields through the setters.
     */
    private NewsMessage() {
    }

    /**
     * Only keys present in the JSON object are applied, so a missing key leaves its field null.
     * The only checked exception here comes from parsing, which happens before any setter runs, so
     * malformed JSON leaves every field null.
     */
    public NewsMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("title"))
                setTitle(jsonObj.optString("title"));
            if (jsonObj.has("showUrl"))
                setShowUrl(jsonObj.optString("showUrl"));
            if (jsonObj.has("detailLabel"))
                setDetailLabel(jsonObj.optString("detailLabel"));
            if (jsonObj.has("templateString"))
                setTemplateString(jsonObj.optString("templateString"));
            if (jsonObj.has("senateModelString"))
                setSenateModelString(jsonObj.optString("senateModelString"));
            if (jsonObj.has("extra"))
                setExtra(jsonObj.optString("extra"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // putOpt skips null values, so a null field writes no key and decodes back to null on
            // the receiving side. extra is also left out when it is an empty string.
            jsonObj.putOpt("title", this.getTitle());
            jsonObj.putOpt("showUrl", this.getShowUrl());
            jsonObj.putOpt("detailLabel", this.getDetailLabel());
            jsonObj.putOpt("templateString", this.getTemplateString());
            jsonObj.putOpt("senateModelString", this.getSenateModelString());
            if (!TextUtils.isEmpty(this.getExtra()))
                jsonObj.putOpt("extra", this.getExtra());
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        try {
            // Encodes with the same charset the byte[] constructor decodes with. null is returned
            // only if UTF-8 cannot be used.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建消息实例
     *
     * @param title          标题
     */
    public static NewsMessage obtain(String title, String showUrl, String detailLabel, String templateString, String senateModelString) {
        // extra is never set here, so it stays null and encode() omits it.
        NewsMessage model = new NewsMessage();
        model.setTitle(title);
        model.setShowUrl(showUrl);
        model.setDetailLabel(detailLabel);
        model.setTemplateString(templateString);
        model.setSenateModelString(senateModelString);
        return model;
    }

    /**
     * Reads six strings in exactly the order writeToParcel writes them. Reordering one side
     * without the other silently swaps field values.
     */
    public NewsMessage(Parcel in) {
        setTitle(ParcelUtils.readFromParcel(in));
        setShowUrl(ParcelUtils.readFromParcel(in));
        setDetailLabel(ParcelUtils.readFromParcel(in));
        setTemplateString(ParcelUtils.readFromParcel(in));
        setSenateModelString(ParcelUtils.readFromParcel(in));
        setExtra(ParcelUtils.readFromParcel(in));
    }

    /**
     * 描述了包含在这个Parcelable对象编组接口返回的特殊对象的种类的描述。
     */
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the parcel layout: title, showUrl, detailLabel, templateString,
        // senateModelString, then extra last.
        ParcelUtils.writeToParcel(parcel, this.getTitle());
        ParcelUtils.writeToParcel(parcel, this.getShowUrl());
        ParcelUtils.writeToParcel(parcel, this.getDetailLabel());
        ParcelUtils.writeToParcel(parcel, this.getTemplateString());
        ParcelUtils.writeToParcel(parcel, this.getSenateModelString());
        ParcelUtils.writeToParcel(parcel, this.getExtra());
    }


    /**
     * Uses the raw Creator type. createFromParcel hands the parcel to the Parcel constructor, and
     * newArray allocates an array of the requested size filled with nulls.
     */
    public static final Creator<NewsMessage> CREATOR = new Creator() {

        public NewsMessage createFromParcel(Parcel source) {
            return new NewsMessage(source);
        }

        public NewsMessage[] newArray(int size) {
            return new NewsMessage[size];
        }
    };

    public String getTemplateString() {
        return templateString;
    }

    public void setTemplateString(String templateString) {
        this.templateString = templateString;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public void setDetailLabel(String detailLabel) {
        this.detailLabel = detailLabel;
    }

    public String getSenateModelString() {
        return senateModelString;
    }

    public void setSenateModelString(String senateModelString) {
        this.senateModelString = senateModelString;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
