/*
 * Receives the int message a MessageDispatcher delivers for a registered key.
 */
package com.melvarex.x.thread;

public interface MessageCallback {

    void onMessage(int msg);
}
