/*
 * Builds maps through a fallback chain: the support-library ArrayMap first, then the platform
 * ArrayMap on KitKat and newer, then HashMap when that fails too. The concurrent variants return a
 * ConcurrentHashMap. A capacity of -1 means no explicit size.
 */
package com.melvarex.x.thread.util;

import android.os.Build;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MapFactory
 */
public class MapFactory {

    /**
     * 尝试创建ArrayMap，一旦失败会降级
     *
     * @return map
     */
    public static <K, V> Map<K, V> createArrayMap(Class<K> tkClass, Class<V> tvClass, int capacity) {
        Map<K, V> map = null;
        try {
            // -1 is the no-capacity marker; any other value is passed to the constructor as the
            // initial size.
            if (capacity != -1) {
                map = new ArrayMap<K, V>(capacity);
            } else {
                map = new ArrayMap<K, V>();
            }
        } catch (Exception e) {
            SWLog.tag("u").i(e, "tryGetArrayMap fail 1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    map = new android.util.ArrayMap<K, V>(capacity);
                } catch (Exception e2) {
                    SWLog.tag("u").i(e2, "tryGetArrayMap fail 2");
                    map = new HashMap<K, V>(capacity);
                }
            } else {
                // API 18-之前无降级方案，直接返回HashMap
                map = new HashMap<K, V>(capacity);
            }
        }
        return map;
    }

    /**
     * 尝试创建ArrayMap，一旦失败会降级
     */
    public static <K, V> Map<K, V> createArrayMap(Class<K> tkClass, Class<V> tvClass) {
        return createArrayMap(tkClass, tvClass, -1);
    }

    /**
     * 尝试创建线程安全的HashMap
     */
    public static <K, V> Map<K, V> createConcurrentMap(Class<K> tkClass, Class<V> tvClass) {
        return createConcurrentMap(tkClass, tvClass, -1);
    }

    /**
     * 尝试创建线程安全的HashMap
     */
    public static <K, V> Map<K, V> createConcurrentMap(Class<K> tkClass, Class<V> tvClass, int capacity) {
        // -1 selects ConcurrentHashMap's default size; the result is thread safe through
        // ConcurrentHashMap and rejects null keys and values.
        Map<K, V> map = null;
        if (capacity != -1) {
            map = new ConcurrentHashMap<K, V>(capacity);
        } else {
            map = new ConcurrentHashMap<K, V>();
        }
        return map;
    }
}
