/*
 * Pairs a task's collected data list with its meta value.
 */
package com.melvarex.collect;

import java.util.List;

public class CollectResult<T,M> {
    public volatile List<T> data;
    public volatile M meta;
}
