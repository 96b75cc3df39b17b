/*
 * Callback for a collect request: success delivers the request code, path and CollectResponseData,
 * failure a message.
 */
package com.melvarex.x.collect;

import android.support.annotation.Keep;

import com.melvarex.x.collect.entities.CollectResponseData;

@Keep
public interface CollectListener {
    @Keep
    void onCollectSuccess(int requestCode, String requestPath, CollectResponseData responseData);

    @Keep
    void onCollectError(int requestCode, String message);
}
