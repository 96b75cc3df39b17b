/*
 * Exposes a location-collection engine to other processes through an AIDL binder, with one
 * WorkFlow object doing all the work. The WorkFlow is built in onCreate, receives every start
 * command, and is destroyed in onDestroy, so it lives exactly as long as the service. Every binder
 * method only forwards to that WorkFlow, so callbacks, intercepters, interpolaters and
 * pass-through strings set by a client stay in the WorkFlow until they are cleared or the service
 * is destroyed.
 */
package com.melvarex.x.collect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.melvarex.location.collect.core.WorkFlow;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.log.SWLog;

import java.io.UnsupportedEncodingException;

public class SWLocationService extends Service {
    /**
     * Created in onCreate and used by every other lifecycle and binder method, which rely on
     * onCreate having run first.
     */
    private WorkFlow locationCore;

    @Override
    public void onCreate() {
        super.onCreate();
        locationCore = new WorkFlow(this);
        SWLog.v("Service is onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start intents are handed to the WorkFlow before the superclass picks the return value,
        // so the service uses the platform's default restart mode.
        locationCore.handleStartCommand(intent, flags, startId);
        return super.onStartCommand(intent, flags, startId);
    }

    @Keep
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each onBind call creates a new Stub, but every Stub forwards to the same WorkFlow, so
        // callbacks registered through one binder replace those registered through another.
        return new ISWLocationService.Stub() {
            @Override
            public void registerCycle(ISWLocationServiceCycleCallback callback) throws RemoteException {
                locationCore.setCycleCallback(callback);
            }

            @Override
            public void unRegisterCycle() throws RemoteException {
                locationCore.clearCycleCallback();
            }

            @Override
            public boolean passiveCall(byte[] data) {
                // A null or empty payload is not decoded, and msg stays null for the WorkFlow.
                String msg = null;
                if (data != null && data.length > 0) {
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // is not expected to run; if it did, msg would stay null and the call
                        // would still go ahead.
                        msg = new String(data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        SWLog.tag("e").w(e, "passiveCall fail");
                    }
                }
                return locationCore.startPassiveCall(msg);
            }

            @Override
            public void registerPassive(ISWLocationServicePassiveCallback callback) throws RemoteException {
                locationCore.setPassiveCallback(callback);
            }

            @Override
            public void unRegisterPassive() throws RemoteException {
                locationCore.clearPassiveCallback();
            }

            @Override
            public void registerWifiIntercepter(WifiIntercepter wifiIntercepter) throws RemoteException {
                locationCore.setWifiIntercepter(wifiIntercepter);
            }

            @Override
            public void unregisterWifiIntercepter() throws RemoteException {
                locationCore.clearWifiIntercepter();

            }

            @Override
            public void clearIntercepters() throws RemoteException {
                // Resets only the Wi-Fi intercepter, which is the only intercepter kind this
                // binder accepts.
                locationCore.resetWifiIntercepter();
            }

            @Override
            public void registerWifiInterpolater(WifiInterpolater wifiInterpolater) throws RemoteException {
                locationCore.setWifiInterpolater(wifiInterpolater);
            }

            @Override
            public void unregisterWifiInterpolater() throws RemoteException {
                locationCore.clearWifiInterpolater();
            }

            // The cycle, passive and POI-group strings map onto WorkFlow's numbered setters:
            // extend parameter to setExtraTwo, cycle pass-through to setExtraThree, passive
            // pass-through to setPassThrough, and group id to setExtraFour.
            @Override
            public void setExtendParameterCycle(String parameter) throws RemoteException {
                locationCore.setExtraTwo(parameter);
            }

            @Override
            public void setPassThroughCycle(String cycleArgs) throws RemoteException {
                locationCore.setExtraThree(cycleArgs);
            }

            @Override
            public void setPassThroughPassive(String passiveArgs) throws RemoteException {
                locationCore.setPassThrough(passiveArgs);
            }

            @Override
            public void setPoiGroupId(String gId) throws RemoteException {
                locationCore.setExtraFour(gId);
            }

            @Override
            public boolean submitCollectData(CollectData data) throws RemoteException {
                return locationCore.startRemoteCollect(data);
            }

            @Override
            public void registerCollect(ISWLocationServiceCollectCallback collectCallback) throws RemoteException {
                locationCore.setCollectCallback(collectCallback);
            }

            @Override
            public void unregisterCollect() throws RemoteException {
                locationCore.clearCollectCallback();
            }

            @Override
            public boolean deleteCollectData(DeleteData data) throws RemoteException {
                return locationCore.startDelete(data);
            }

            @Override
            public void registerDelete(ISWLocationServiceDeleteCallback deleteCallback) throws RemoteException {
                locationCore.setDeleteCallback(deleteCallback);
            }

            @Override
            public void unregisterDelete() throws RemoteException {
                locationCore.clearDeleteCallback();
            }

            @Override
            public boolean queryCollectData(QueryData data) throws RemoteException {
                return locationCore.startQuery(data);
            }

            @Override
            public void registerQuery(ISWLocationServiceQueryCallback callback) throws RemoteException {
                locationCore.setQueryCallback(callback);
            }

            @Override
            public void unregisterQuery() throws RemoteException {
                locationCore.clearQueryCallback();
            }

            @Override
            public boolean startCycleSceneRecognize() throws RemoteException {
                // Starting and stopping the cycle both return the WorkFlow's boolean straight to
                // the remote caller.
                return locationCore.startCycleLocate(0L);
            }

            @Override
            public boolean stopCycleSceneRecognize() throws RemoteException {
                return locationCore.stopCycleLocate();
            }
        };
    }

    @Keep
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Keep
    @Override
    public void onDestroy() {
        SWLog.v("Service is onDestroy");
        // The WorkFlow is released before super.onDestroy, so its teardown runs while the service
        // is still in its destroy callback.
        locationCore.destroy();
        super.onDestroy();
    }
}
