/*
 * Receives the int code of a message dispatched to its registered target.
 */
package com.melvarex.x.looper;

public interface MessageCallback {

    void onMessage(int what);
}
