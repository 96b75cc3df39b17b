/*
 * Callback for delete requests: success delivers the request code, path and DeleteResponseData,
 * failure a message.
 */
package com.melvarex.x.collect;

import android.support.annotation.Keep;

import com.melvarex.x.collect.entities.DeleteResponseData;

@Keep
public interface DeleteListener {
    @Keep
    void onDeleteSuccess(int requestCode, String requestPath, DeleteResponseData responseData);

    @Keep
    void onDeleteError(int requestCode, String message);
}
