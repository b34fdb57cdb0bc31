/*
 * Stand-in for RongCloud IM (io.rong.*), which no package registry serves: the parcel helpers the
 * kit's message and user classes use. Each value is written with a leading flag (1 = present,
 * 0 = null), so null fields come back as null.
 */
package io.rong.common;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParcelUtils {

    public static void writeToParcel(Parcel out, String value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            out.writeString(value);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == 1 ? in.readString() : null;
    }

    public static void writeToParcel(Parcel out, Map map) {
        out.writeInt(map == null ? 0 : 1);
        if (map != null) {
            out.writeMap(map);
        }
    }

    public static HashMap readMapFromParcel(Parcel in) {
        if (in.readInt() != 1) {
            return null;
        }
        HashMap map = new HashMap();
        in.readMap(map, ParcelUtils.class.getClassLoader());
        return map;
    }

    public static void writeListToParcel(Parcel out, List list) {
        out.writeInt(list == null ? 0 : 1);
        if (list != null) {
            out.writeList(list);
        }
    }

    public static <T> ArrayList<T> readListFromParcel(Parcel in, Class<T> cls) {
        if (in.readInt() != 1) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        in.readList(list, cls.getClassLoader());
        return list;
    }
}
