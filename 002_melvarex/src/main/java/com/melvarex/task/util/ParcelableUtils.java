package com.melvarex.task.util;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

public class ParcelableUtils {

    /**
     * The class arguments only fix K and V. A capacity of -1 means the map's default size.
     */
    public static <K, V> Map<K, V> newMapWithCapacity(Class<K> cls0, Class<V> cls1, int i) {
        Map map = null;
        try {
            if (i != -1) {
                map = new ArrayMap(i);
            } else {
                map = new ArrayMap();
            }
        } catch (Exception e) {
            // Falls back to the platform ArrayMap, which exists from API 19, and then to HashMap.
            SWLog.c(e, "failed with Exception");
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    map = new android.util.ArrayMap(i);
                } catch (Exception e1) {
                    SWLog.c(e1, "failed with Exception");
                    map = new HashMap(i);
                }
            } else {
                map = new HashMap(i);
            }
        }
        return map;
    }

    public static <K, V> Map<K, V> newMap(Class<K> cls0, Class<V> cls1) {
        return newMapWithCapacity(cls0, cls1, -1);
    }

    public static byte[] parcelToBytes(Parcelable parcelable) {
        Parcel obtain = Parcel.obtain();
        parcelable.writeToParcel(obtain, 0);
        byte[] bytes = obtain.marshall();
        obtain.recycle();
        return bytes;
    }

    public static <T> T bytesToParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so without this rewind the
        // creator would read from the end.
        obtain.setDataPosition(0);
        T t = (T) creator.createFromParcel(obtain);
        obtain.recycle();
        return t;
    }
}
