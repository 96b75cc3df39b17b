package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.DeleteResponseData;

interface ISWLocationServiceDeleteCallback {
    void callbackDeleteSuccess(int retCode, String msg, in DeleteResponseData data);

    void callbackDeleteFail(int retCode, String msg);
}
