/*
 * Single-method callback that delivers one result of type T to the listener.
 */
package com.melvarex.network.trigger;

public interface ResultCallback<T> {
  public void onResult(T result);
}
