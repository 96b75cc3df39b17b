/*
 * Holds a map factory with an ArrayMap-to-HashMap fallback and null-aware emptiness checks for
 * strings. keyClass and valueClass only fix K and V for the caller.
 */
package com.melvarex.x.misc.text;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

public class StringUtils {

    /**
     * Same fallback as the other map factories: support ArrayMap, then the platform ArrayMap on
     * API 19+, then HashMap. A capacity of -1 means default capacity.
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // capacity is passed unchanged here and to HashMap; only the support ArrayMap
                // branch above treats -1 specially.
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

    /**
     * Whitespace counts as content, so " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * trim() strips leading and trailing characters up to U+0020, so " \t" counts as blank but a
     * non-breaking space does not.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str.trim());
    }
}
