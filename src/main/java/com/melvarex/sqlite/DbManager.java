/*
 * Keeps one EntityDbHelper per helper class in a lazily created static map and builds each helper
 * by reflection on first request. Both obtain overloads share that cache. On a miss they invoke a
 * public constructor taking (Context, int) or (Context, int, String) and store the result. Later
 * calls return the cached helper whatever context, version or name they pass, so obtain(H.class,
 * ctx, 1) followed by obtain(H.class, ctx, 2) yields the same version-1 helper. Reflection
 * failures are logged and give null, except that a missing constructor in the three-argument
 * overload becomes a RuntimeException.
 */
package com.melvarex.sqlite;

import android.content.Context;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class DbManager {
    /**
     * Keys are helper classes, and each value was built from its own key's constructor, which is
     * what makes the casts in getInstance and obtain hold.
     */
    private static Map<Class<?>, EntityDbHelper> instances = null;

    private static void putInstance(Class<?> cls, EntityDbHelper entityDbHelper) {
        if (instances == null) {
            instances = new HashMap();
        }
        instances.put(cls, entityDbHelper);
    }

    /**
     * Does nothing if no helper was ever cached.
     */
    private static void removeInstance(Class<?> cls) {
        if (instances != null) {
            instances.remove(cls);
        }
    }

    public static int instanceCount() {
        // Zero until the first lookup or insert creates the map.
        return instances == null ? 0 : instances.size();
    }

    /**
     * Creates the empty map on its first call as a side effect, and returns null for a class not
     * yet cached.
     */
    private static <T extends EntityDbHelper> T getInstance(Class<T> cls) {
        if (instances == null) {
            instances = new HashMap();
        }
        EntityDbHelper entityDbHelper = instances.get(cls);
        return entityDbHelper == null ? null : (T) entityDbHelper;
    }

    public static <T extends EntityDbHelper> T obtain(Class<T> cls, Context context, int version) {
        try {
            // The cache is checked first, so a class cached through the three-argument overload is
            // found even if it lacks this constructor.
            EntityDbHelper entityDbHelper = getInstance(cls);
            if (entityDbHelper == null) {
                // Integer.TYPE matches a primitive int parameter, so a constructor declared with a
                // boxed Integer is not found and this path logs and returns null.
                Constructor<T> constructor = cls.getConstructor(Context.class, Integer.TYPE);
                entityDbHelper = constructor.newInstance(context, version);
                putInstance(cls, entityDbHelper);
            }
            return (T) entityDbHelper;
        } catch (NoSuchMethodException e) {
            SWLog.d(e, "failed with NoSuchMethodException");
        } catch (IllegalAccessException e2) {
            SWLog.d(e2, "failed with IllegalAccessException");
        } catch (InstantiationException e3) {
            SWLog.d(e3, "failed with InstantiationException");
        } catch (InvocationTargetException e4) {
            // This exception wraps whatever the helper's own constructor threw; like the other
            // reflection failures it is only logged, and null is returned.
            SWLog.d(e4, "failed with InvocationTargetException");
        }
        return null;
    }

    /**
     * This shares the cache with the two-argument overload. name is used only when the helper
     * is first created.
     */
    public static <T extends EntityDbHelper> T obtain(Class<T> cls, Context context, int version, String name) {
        try {
            // The constructor is looked up before the cache is checked, so a class without the
            // three-argument constructor throws here even when a helper for it is already cached.
            Constructor<T> constructor = cls.getConstructor(Context.class, Integer.TYPE, String.class);
            EntityDbHelper entityDbHelper = getInstance(cls);
            if (entityDbHelper == null) {
                entityDbHelper = constructor.newInstance(context, version, name);
                putInstance(cls, entityDbHelper);
            }
            return (T) entityDbHelper;
        } catch (NoSuchMethodException e) {
            SWLog.d(e, "failed with NoSuchMethodException");
            throw new RuntimeException("Maybe you forget to define " + cls.getSimpleName() + "'s Constructor method with params" + Context.class.getSimpleName() + "," + Integer.TYPE.getSimpleName() + " and " + String.class.getSimpleName());
        } catch (IllegalAccessException e2) {
            SWLog.d(e2, "failed with IllegalAccessException");
        } catch (InstantiationException e3) {
            SWLog.d(e3, "failed with InstantiationException");
        } catch (InvocationTargetException e4) {
            SWLog.d(e4, "failed with InvocationTargetException");
        }
        return null;
    }
}
