/*
 * Callback interface that receives an error as a numeric code plus a message.
 */
package com.melvarex.location.core;

public interface ErrorListener {
  void onError(int err, String errMsg);
}
