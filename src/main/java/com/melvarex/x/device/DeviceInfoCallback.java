package com.melvarex.x.device;

/**
 * Receives an event code and its message text.
 */
public interface DeviceInfoCallback {
    void onEvent(String code, String msg);
}
