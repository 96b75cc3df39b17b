package com.melvarex.x.collect.service;

import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.collect.service.ISWLocationServiceCollectCallback;
import com.melvarex.x.collect.service.ISWLocationServiceCycleCallback;
import com.melvarex.x.collect.service.ISWLocationServiceDeleteCallback;
import com.melvarex.x.collect.service.ISWLocationServicePassiveCallback;
import com.melvarex.x.collect.service.ISWLocationServiceQueryCallback;

/**
 * SWLocationService's binder, called by SWLocationClient.
 */
interface ISWLocationService {
    void registerCycle(ISWLocationServiceCycleCallback callback);

    void unRegisterCycle();

    boolean passiveCall(in byte[] data);

    void registerPassive(ISWLocationServicePassiveCallback callback);

    void unRegisterPassive();

    void registerWifiIntercepter(WifiIntercepter wifiIntercepter);

    void unregisterWifiIntercepter();

    void clearIntercepters();

    void registerWifiInterpolater(WifiInterpolater wifiInterpolater);

    void unregisterWifiInterpolater();

    void setExtendParameterCycle(String parameter);

    void setPassThroughCycle(String cycleArgs);

    void setPassThroughPassive(String passiveArgs);

    void setPoiGroupId(String gId);

    boolean submitCollectData(in CollectData data);

    void registerCollect(ISWLocationServiceCollectCallback collectCallback);

    void unregisterCollect();

    boolean deleteCollectData(in DeleteData data);

    void registerDelete(ISWLocationServiceDeleteCallback deleteCallback);

    void unregisterDelete();

    boolean queryCollectData(in QueryData data);

    void registerQuery(ISWLocationServiceQueryCallback callback);

    void unregisterQuery();

    boolean startCycleSceneRecognize();

    boolean stopCycleSceneRecognize();
}
