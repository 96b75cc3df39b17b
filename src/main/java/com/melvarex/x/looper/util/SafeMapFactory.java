package com.melvarex.x.looper.util;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

public class SafeMapFactory {

    /**
     * Tries the support ArrayMap, then the platform ArrayMap, then HashMap. Each failure is logged
     * before the next option. A capacity of -1 means default capacity for the support ArrayMap.
     */
    public static <K, V> Map<K, V> createMap(Class<K> keyClass, Class<V> valueClass, int capacity) {
        android.util.ArrayMap arrayMap = null;
        Map supportArrayMap = null;
        try {
            supportArrayMap = capacity != -1 ? new ArrayMap(capacity) : new ArrayMap();
        } catch (Exception e) {
            SWLog.i(e, "failed with Exception");
        }
        if (supportArrayMap != null) {
            return supportArrayMap;
        }
        // android.util.ArrayMap exists only from API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                arrayMap = new android.util.ArrayMap(capacity);
            } catch (Exception e2) {
                SWLog.i(e2, "failed with Exception");
            }
            if (arrayMap != null) {
                return arrayMap;
            }
        }
        return new HashMap(capacity);
    }

    public static <K, V> Map<K, V> createMap(Class<K> keyClass, Class<V> valueClass) {
        return createMap(keyClass, valueClass, -1);
    }
}
