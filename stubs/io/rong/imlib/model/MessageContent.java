/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The body of a message;
 * each type names itself with @MessageTag, writes itself with encode() and is read back through
 * its byte[] constructor (see RongIMClient.registerMessageType).
 */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
