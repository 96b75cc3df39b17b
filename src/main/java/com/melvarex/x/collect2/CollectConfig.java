/*
 * Holds one collection setup: an id, a ready mode and two concurrent maps, one of named collector
 * builders and one of configuration values filed under a namespace and key. Every getter and
 * putter catches and logs exceptions, so a failing lookup returns null and a failing put is
 * dropped.
 */
package com.melvarex.x.collect2;

import com.melvarex.x.event.util.MapFactory;
import com.melvarex.x.log.SWLog;

import java.util.Map;
import java.util.UUID;

public final class CollectConfig {

    public enum ReadyMode {
        AT_LEAST_ONE_READY,
        NEED_ALL_READY
    }

    public String id;
    public ReadyMode readyMode = ReadyMode.NEED_ALL_READY;
    private Map<String, Object> collectorBuilders = null;
    private Map<String, Object> configurations = null;

    public CollectConfig() {
        // With no id given, a random UUID string becomes the id and NEED_ALL_READY the mode.
        this(UUID.randomUUID().toString());
    }
    public CollectConfig(String id) {
        this(id, ReadyMode.NEED_ALL_READY);
    }

    public CollectConfig(ReadyMode readyMode) {
        this(UUID.randomUUID().toString(), readyMode);
    }

    public CollectConfig(String id, ReadyMode readyMode) {
        this.id = id;
        this.readyMode = readyMode;
        // Every other constructor chains into this one, so both maps are always non-null after
        // construction.
        this.collectorBuilders = MapFactory.createConcurrentMap(String.class, Object.class);
        this.configurations = MapFactory.createConcurrentMap(String.class, Object.class);
    }

    public ReadyMode getReadyMode() {
        return readyMode;
    }

    public CollectConfig setReadyMode(ReadyMode readyMode) {
        this.readyMode = readyMode;
        return this;
    }

    public <T> T getConfiguration(String namespace, String key) {
        try {
            // The two parts are joined with no separator, so namespace "ab" with key "c" and
            // namespace "a" with key "bc" share the entry "abc".
            Object object = configurations.get(namespace + key);
            if (object == null) {
                return null;
            }
            // The cast to T is unchecked and erased, so a value of the wrong type is not caught
            // here; the ClassCastException appears where the caller uses the result.
            return (T) object;
        } catch (Exception e) {
            SWLog.tag("e").w( e, "getConfiguration fail");
        }
        return null;
    }

    public void putConfiguration(String namespace, String key, Object o) {
        try {
            configurations.put(namespace + key, o);
        } catch (Exception e) {
            SWLog.tag("e").w( e, "putConfiguration fail");
        }
    }

    public <T> T getCollecterBuilder(String name) {
        try {
            Object object = collectorBuilders.get(name);
            if (object == null) {
                return null;
            }
            return (T) object;
        } catch (Exception e) {
            SWLog.tag("e").w( e, "getCollecterBuilder fail");
        }
        return null;
    }

    public void putCollecterBuilder(String name, Object o) {
        try {
            collectorBuilders.put(name, o);
        } catch (Exception e) {
            SWLog.tag("e").w( e, "putCollecterBuilder fail");
        }
    }

}
