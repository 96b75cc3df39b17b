package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.LocationData;

interface ISWLocationServicePassiveCallback {
    void callbackPassiveSuccess(int retCode, String msg, in LocationData data);

    void callbackPassiveFail(int retCode, String msg);
}
