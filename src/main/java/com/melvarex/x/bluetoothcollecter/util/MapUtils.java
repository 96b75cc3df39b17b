/*
 * Copies a map into a new instance of a matching class, testing LinkedHashMap, ConcurrentHashMap,
 * the platform ArrayMap and the support ArrayMap in that order. Any other class is copied into a
 * HashMap, and null or empty input is returned as it is.
 */
package com.melvarex.x.bluetoothcollecter.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.ArrayMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapUtils {
    private MapUtils() {
    }

    /**
     * 拷贝map。
     * 此方法会判断map的类型，拷贝出与原map类型一样的新实例。
     *
     * @param map Map
     * @param <K> K
     * @param <V> V
     * @return Map
     */
    @SuppressLint("NewApi")
    public static <K, V> Map<K, V> copyMap(Map<K, V> map) {
        // A null or empty map comes back as the same object rather than as a fresh copy.
        if (isNullOrEmpty(map)) return map;
        Map<K, V> map1;
        // LinkedHashMap is tested before the HashMap fallback, so its copy keeps the same
        // iteration order. Each copy is sized to the source's entry count.
        if (map instanceof LinkedHashMap) {
            map1 = new LinkedHashMap<>(map.size());
        } else if (map instanceof ConcurrentHashMap) {
            map1 = new ConcurrentHashMap<>(map.size());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && map instanceof ArrayMap) {
            map1 = new ArrayMap<>(map.size());
        } else if (map instanceof android.support.v4.util.ArrayMap) {
            map1 = new android.support.v4.util.ArrayMap<>(map.size());
        } else {
            map1 = new HashMap<>(map.size());
        }
        // putAll copies only the entries, so the keys and values are shared with the source.
        map1.putAll(map);
        return map1;
    }

    /**
     * 判断Map是否为null或空
     */
    public static <K, V> boolean isNullOrEmpty(Map<K, V> map) {
        return null == map || map.isEmpty();
    }
}
