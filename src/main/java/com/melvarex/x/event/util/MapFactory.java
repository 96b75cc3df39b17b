/*
 * Builds maps through a fallback chain: the support-library ArrayMap first, then the platform
 * ArrayMap on KitKat and newer, then HashMap. The concurrent variants return a ConcurrentHashMap.
 * A capacity of -1 asks for each map's default size, and any other value is passed on as the
 * initial size.
 */
package com.melvarex.x.event.util;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Map工厂类
 * </br>
 */
public class MapFactory {

    /**
     * 尝试创建ArrayMap，失败时降级
     */
    public static <K, V> Map<K, V> createArrayMap(Class<K> tkClass, Class<V> tvClass, int capacity) {
        Map<K, V> map = null;
        try {
            if (capacity != -1) {
                map = new ArrayMap<K, V>(capacity);
            } else {
                map = new ArrayMap<K, V>();
            }
        } catch (Exception e) {
            SWLog.tag("u").i(e, "tryGetArrayMap fail 1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    // Math.max turns the -1 default marker into 0 for the fallback maps, since
                    // HashMap throws IllegalArgumentException on a negative size.
                    map = new android.util.ArrayMap<K, V>(Math.max(capacity, 0));
                } catch (Exception e1) {
                    SWLog.tag("u").i(e1, "tryGetArrayMap fail 2");
                    map = new HashMap<K, V>(Math.max(capacity, 0));
                }
            } else {
                map = new HashMap<K, V>(Math.max(capacity, 0));
            }
        }
        return map;
    }

    /**
     * 返回一个ArrayMap<K, V>
     */
    public static <K, V> Map<K, V> createArrayMap(Class<K> tkClass, Class<V> tvClass) {
        return createArrayMap(tkClass, tvClass, -1);
    }

    /**
     * 返回一个线程安全的Map<K, V>
     */
    public static <K, V> Map<K, V> createConcurrentMap(Class<K> tkClass, Class<V> tvClass) {
        return createConcurrentMap(tkClass, tvClass, -1);
    }

    /**
     * -1 selects ConcurrentHashMap's default size; the returned map rejects null keys and values.
     */
    public static <K, V> Map<K, V> createConcurrentMap(Class<K> tkClass, Class<V> tvClass, int capacity) {
        Map<K, V> map = null;
        if (capacity != -1) {
            map = new ConcurrentHashMap<K, V>(capacity);
        } else {
            map = new ConcurrentHashMap<K, V>();
        }
        return map;
    }
}
