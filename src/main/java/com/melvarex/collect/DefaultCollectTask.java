/*
 * Base task whose two-argument constructor makes a task that is not notify-first, so
 * CollectManager collects it on its work thread instead of in the serial group.
 */
package com.melvarex.collect;

import android.os.Handler;
import android.support.annotation.NonNull;

/**
 * 默认收集结束时不发送单次同步信号，详见{@link CollectTask}
 */
public abstract class DefaultCollectTask<T, C, M> extends CollectTask<T, C, M> {

    public DefaultCollectTask(@NonNull String nameKey, @NonNull Handler handler) {
        this(nameKey, handler, false);
    }

    public DefaultCollectTask(@NonNull String nameKey, @NonNull Handler handler,
                              boolean firstNotify) {
        super(nameKey, handler, firstNotify);
    }
}
