/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves. The kit's layouts
 * (rc_fr_conversation, rc_fr_conversationlist, rc_item_message, rc_item_conversation) and their
 * ids are the app's own (the app overrides them in its res), so they are looked up by name.
 */
package io.rong.imkit.utilities;

import android.content.Context;

public class RongUtils {

    public static int layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
