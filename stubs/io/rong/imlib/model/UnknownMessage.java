/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. What a message of a
 * type nobody registered is read as: it keeps the encoded bytes.
 */
package io.rong.imlib.model;

import android.os.Parcel;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:UnknownMsg", flag = MessageTag.NONE)
public class UnknownMessage extends MessageContent {
    private final byte[] data;

    public UnknownMessage(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] encode() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }
}
