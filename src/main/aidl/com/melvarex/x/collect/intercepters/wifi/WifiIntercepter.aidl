package com.melvarex.x.collect.intercepters.wifi;

import com.melvarex.x.collect.entities.WifiItem2;

/**
 * Filters or edits each Wi-Fi scan list in place; intercepters are keyed by their name.
 */
interface WifiIntercepter {
    String getName();

    void intercept(inout List<WifiItem2> list);
}
