/*
 * Creates a Map, trying the support-library ArrayMap first, then the platform ArrayMap on KITKAT
 * and above, then HashMap, and logs each failed attempt under tag "u". The two-argument overload
 * delegates here with capacity -1.
 */
package com.melvarex.x.bluetoothcollecter.util;

import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;

public class ArrayMapFactory {
    /**
     * 尝试创建ArrayMap对象。
     * <p>
     * 优先使用android.support.v4.util.ArrayMap，失败时退回android.util.ArrayMap或{@link HashMap}。
     * </p>
     *
     * @param capacity 集合期望容量，为-1时创建一个无初始容量的集合
     * @return ArrayMap或{@link HashMap}
     */
    public static <K, V> Map<K, V> newArrayMap(Class<K> keyClass, Class<V> valueClass, int capacity) {
        Map<K, V> map = null;
        try {
            // A capacity of -1 picks the no-argument constructor, and any other value becomes the
            // initial capacity.
            if (capacity == -1) {
                map = new android.support.v4.util.ArrayMap<K, V>();
            } else {
                map = new android.support.v4.util.ArrayMap<K, V>(capacity);
            }
        } catch (Exception en) {
            SWLog.tag("u").i(en, "tryGetArrayMap fail 1");
            // The platform android.util.ArrayMap exists only from KITKAT (API 19), so older
            // devices go straight to HashMap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    map = new android.util.ArrayMap<K, V>(capacity);
                } catch (Exception e) {
                    SWLog.tag("u").i(e, "tryGetArrayMap fail 2");
                    map = new HashMap<K, V>(capacity);
                }
            } else {
                map = new HashMap<K, V>(capacity);
            }
        }
        return map;
    }

    /**
     * 尝试创建ArrayMap对象。
     * <p>
     * 优先使用android.support.v4.util.ArrayMap，失败时退回android.util.ArrayMap或{@link HashMap}。
     * </p>
     *
     * @param keyClass key类型
     * @param valueClass V类型
     * @return ArrayMap或{@link HashMap}
     */
    public static <K, V> Map<K, V> newArrayMap(Class<K> keyClass, Class<V> valueClass) {
        // -1 asks for a map with no initial capacity.
        return newArrayMap(keyClass, valueClass, -1);
    }
}
