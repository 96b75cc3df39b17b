package com.melvarex.location.collect.util;

/**
 * Supplies a value of type T.
 */
public interface ValueProvider<T> {
    /**
     * Each call may compute a fresh value; nothing requires caching.
     */
    T get();
}
