package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.CollectResponseData;

interface ISWLocationServiceCollectCallback {
    void callbackCollectSuccess(int retCode, String msg, in CollectResponseData data);

    void callbackCollectFail(int retCode, String msg);
}
