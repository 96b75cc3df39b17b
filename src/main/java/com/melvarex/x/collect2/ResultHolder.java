package com.melvarex.x.collect2;

import java.util.List;

/**
 *  T 数据结构, M 扩展值
 */
public class ResultHolder<T, M> {
    /**
     * Volatile covers these references only, not changes made inside the list.
     */
    public volatile List<T> items;
    public volatile M extra;
}
