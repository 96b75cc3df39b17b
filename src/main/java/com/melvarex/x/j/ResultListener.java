package com.melvarex.x.j;

import java.util.List;

/**
 * Receives the outcome of one WifiCollector scan.
 */
public interface ResultListener<T> {

    /**
     * resultsUpdated is false when the results were reported without a fresh scan broadcast.
     */
    void onWifiCollectSuccess(List<T> results, boolean resultsUpdated);

    /**
     * code is one of WifiCollector's CODE_ values; message is its MSG_ text unless a specific one
     * was given.
     */
    void onWifiCollectFail(int code, String message);
}
