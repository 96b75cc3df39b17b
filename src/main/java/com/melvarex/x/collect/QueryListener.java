/*
 * Callback for query requests: success delivers the request code, path and QueryResponseData,
 * failure a message.
 */
package com.melvarex.x.collect;

import android.support.annotation.Keep;

import com.melvarex.x.collect.entities.QueryResponseData;

@Keep
public interface QueryListener {
    @Keep
    void onQuerySuccess(int requestCode, String requestPath, QueryResponseData responseData);

    @Keep
    void onQueryError(int requestCode, String message);
}
