/*
 * Carries the settings for one start call: an id, the ReadyMode that decides how many tasks must
 * be ready, and two value maps passed with the request to every task's prepare and collect.
 */
package com.melvarex.collect;

import java.util.Map;
import java.util.UUID;

import com.melvarex.x.c.util.CompatMapFactory;

public final class CollectRequest {

    public enum ReadyMode {
        AT_LEAST_ONE_READY,      // 至少有一个就绪
        NEED_ALL_READY           // 需要所有就绪
    }

    /**
     * A random UUID string unless one is given.
     */
    public String id;

    /**
     * NEED_ALL_READY unless set otherwise; start treats any other value, including null, as a
     * failure.
     */
    public ReadyMode mode = ReadyMode.NEED_ALL_READY;

    private Map<String, Object> values =null;
    private Map<String, Object> namespacedValues=null;


    public CollectRequest(){
        this(UUID.randomUUID().toString());
    }

    public CollectRequest(String id) {
        this(id, ReadyMode.NEED_ALL_READY);
    }

    public CollectRequest(ReadyMode mode) {
        this(UUID.randomUUID().toString(), mode);
    }

    public CollectRequest(String id, ReadyMode mode) {
        this.id = id;
        this.mode = mode;
        values = CompatMapFactory.createMap(String.class,Object.class);
        namespacedValues = CompatMapFactory.createMap(String.class,Object.class);
    }

    public ReadyMode getMode() {
        return mode;
    }

    public CollectRequest setMode(ReadyMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Looks up namespace and key joined into one string, the way putNamespacedValue stores them.
     * The unchecked cast means a wrong T fails with ClassCastException where the caller uses the
     * result.
     */
    public <T> T getNamespacedValue(String namespace, String key) {
        Object result =namespacedValues. get(namespace + key);

        return result != null ? (T) result : null;
    }

    public void putNamespacedValue(String namespace, String key, Object value) {
        namespacedValues.put(namespace + key, value);
    }

    /**
     * Same unchecked cast as getNamespacedValue; an absent key gives null.
     */
    public <T> T getValue(String key) {
        Object result = values.get( key);

        return result != null ? (T) result : null;
    }

    public void putValue(String key, Object value) {
        values.put(key, value);
    }
}
