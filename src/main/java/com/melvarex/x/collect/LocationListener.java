/*
 * Callback for location requests: success delivers the request code, path and LocationData, and
 * onError a message.
 */
package com.melvarex.x.collect;

import android.support.annotation.Keep;

import com.melvarex.x.collect.entities.LocationData;

@Keep
public interface LocationListener {
    @Keep
    void onLocationSuccess(int requestCode, String requestPath, LocationData responseData);

    @Keep
    void onError(int requestCode, String message);
}
