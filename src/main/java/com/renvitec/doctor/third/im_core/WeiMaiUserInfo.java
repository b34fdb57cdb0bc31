/*
 * Extends the IM library's UserInfo with a map of extra values carried after the base class's own
 * parcel data. The Parcel constructor calls super(in) first, so the parent reads its part of the
 * parcel before the map is read. This matches writeToParcel, which writes the parent's fields and
 * then the map.
 */
package com.renvitec.doctor.third.im_core;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

public class WeiMaiUserInfo extends UserInfo {

    /**
     * Stored as a raw Map. The getter and setter expose it as Map<String, Object> without checking
     * key or value types.
     */
    private Map extras;

    public WeiMaiUserInfo(String userId, String name, Uri portraitUri,Map extras) {
        super(userId, name, portraitUri);
        setExtras(extras);
    }

    public WeiMaiUserInfo(Parcel in) {
        super(in);
        setExtras(ParcelUtils.readMapFromParcel(in));
    }

    public static final Creator<WeiMaiUserInfo> CREATOR = new Creator<WeiMaiUserInfo>() {
        @Override
        public WeiMaiUserInfo createFromParcel(Parcel source) {
            return new WeiMaiUserInfo(source);
        }

        @Override
        public WeiMaiUserInfo[] newArray(int size) {
            return new WeiMaiUserInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after super.writeToParcel so its position matches where the Parcel constructor
        // reads the map.
        ParcelUtils.writeToParcel(dest, getExtras());
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, Object> extras) {
        this.extras = extras;
    }
}
