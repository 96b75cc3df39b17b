/*
 * Contract for a named source that loads items into a caller's list and accepts a request as
 * listener.
 */
package com.melvarex.collect.operate;

import com.melvarex.collect.CollectRequest;

import java.util.List;

public interface DataSource<T, M> {

    String getName();

    void load(List<T> list, M m);

    void setListener(CollectRequest collectRequest);
}
