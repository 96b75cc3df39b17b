package com.melvarex.x.collect.interpolaters.wifi;

import com.melvarex.x.collect.entities.WifiItem2;

/**
 * Supplies Wi-Fi items of the app's own to add to a scan.
 */
interface WifiInterpolater {
    List<WifiItem2> interpolate();
}
