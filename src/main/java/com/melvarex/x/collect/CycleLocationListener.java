/*
 * Callback for cycle location requests: success delivers the request code, path and LocationData,
 * failure a message.
 */
package com.melvarex.x.collect;

import android.support.annotation.Keep;

import com.melvarex.x.collect.entities.LocationData;

@Keep
public interface CycleLocationListener {
    @Keep
    void onCycleLocationSuccess(int requestCode, String requestPath, LocationData responseData);

    @Keep
    void onCycleError(int requestCode, String message);
}
