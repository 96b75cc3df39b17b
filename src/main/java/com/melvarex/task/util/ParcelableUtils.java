/*
 * Creates maps for the scheduler's records and converts Parcelables to and from byte arrays, so
 * they can travel inside intents.
 */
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
     * A capacity of -1 means the default size. The support ArrayMap is tried first; if it throws,
     * the platform ArrayMap is used from API 19, and a HashMap otherwise.
     */
    public static <K, V> Map<K, V> newMapWithCapacity(Class<K> keyClass, Class<V> valueClass, int capacity) {
        Map map = null;
        try {
            if (capacity != -1) {
                map = new ArrayMap(capacity);
            } else {
                map = new ArrayMap();
            }
        } catch (Exception e) {
            SWLog.i(e, "failed with Exception");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    map = new android.util.ArrayMap(capacity);
                } catch (Exception e1) {
                    SWLog.i(e1, "failed with Exception");
                    map = new HashMap(capacity);
                }
            } else {
                map = new HashMap(capacity);
            }
        }
        return map;
    }

    public static <K, V> Map<K, V> newMap(Class<K> keyClass, Class<V> valueClass) {
        return newMapWithCapacity(keyClass, valueClass, -1);
    }

    /**
     * Pairs with bytesToParcelable and the object's CREATOR; the Parcel is recycled after
     * marshalling so it goes back to the pool.
     */
    public static byte[] parcelToBytes(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T> T bytesToParcelable(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the position at the end of the data, so it is reset to 0 before the
        // creator reads.
        parcel.setDataPosition(0);
        T t = creator.createFromParcel(parcel);
        parcel.recycle();
        return t;
    }
}
