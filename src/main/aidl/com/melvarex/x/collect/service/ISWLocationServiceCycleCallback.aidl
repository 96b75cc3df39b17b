package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.LocationData;

interface ISWLocationServiceCycleCallback {
    void callbackCycleSuccess(int retCode, String msg, in LocationData data);

    void callbackCycleFail(int retCode, String msg);
}
