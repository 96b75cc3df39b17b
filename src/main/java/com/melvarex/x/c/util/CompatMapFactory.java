package com.melvarex.x.c.util;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

public class CompatMapFactory {

    /**
     * Tries the support ArrayMap, then the platform ArrayMap on API 19+, then HashMap. A failed
     * attempt is logged and the next one is tried. A capacity of -1 picks the support ArrayMap's default
     * capacity.
     */
    public static <K, V> Map<K, V> createMap(Class<K> keyClass, Class<V> valueClass, int capacity) {
        Map map = null;
        try {
            map = capacity != -1 ? new ArrayMap(capacity) : new ArrayMap();
        } catch (Exception e) {
            SWLog.i(e, "tryGetArrayMap failed");
        }
        if (map != null) {
            return map;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                map = new android.util.ArrayMap(capacity);
            } catch (Exception e2) {
                SWLog.i(e2, "tryGetArrayMap failed");
            }
            if (map != null) {
                return map;
            }
        }
        return new HashMap(capacity);
    }

    public static <K, V> Map<K, V> createMap(Class<K> keyClass, Class<V> valueClass) {
        return createMap(keyClass, valueClass, -1);
    }
}
