package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.QueryResponseData;

interface ISWLocationServiceQueryCallback {
    void callbackQuerySuccess(int retCode, String msg, in QueryResponseData data);

    void callbackQueryFail(int retCode, String msg);
}
