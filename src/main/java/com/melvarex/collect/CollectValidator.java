package com.melvarex.collect;

import java.util.List;

/**
 *
 * @param <T> {@link CollectResult#data}中包含的收集到的数据实体类型
 * @param <M> {@link CollectResult#meta}类型
 */
public interface CollectValidator<T,M> {
    /**
     * Returning false keeps this task's data from its data sources.
     */
    boolean validate(List<T> data,M meta);
}
