/*
 * Receives true when start has begun a round, false when it refused, failed or was rejected.
 */
package com.melvarex.collect;

public interface StartCallback {
    void onResult(boolean result);
}
