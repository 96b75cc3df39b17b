package com.melvarex.x.gnss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.permission.PermissionUtil;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GNSS 卫星与位置采集器
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class GnssCollecter extends DefaultCollectTask<LocationData2, LocationManager, Object>
        implements LocationListener, Handler.Callback, Thread.UncaughtExceptionHandler {
    //handler msg
    private static final int MSG_INIT = 0;
    private static final int CODE_SCAN_TIMEOUT = 1;
    /**
     * Same value as CODE_SCAN_TIMEOUT, so handleMessage treats fix and scan timeouts alike.
     */
    private static final int CODE_FIX_TIMEOUT = CODE_SCAN_TIMEOUT;
    private static final int CODE_NO_PERMISSION = 2;
    private static final int CODE_THREAD_DIED = 3;
    private static final int CODE_NO_PROVIDER = 4;
    private static final int CODE_STOPPED = 5;
    public static final String SCAN_TIMEOUT_MSG = "Scan timeout";
    public static final String NO_PERMISSION_MSG = "No locate permission";
    public static final String THREAD_DIED_MSG = "timeout thread died";
    public static final String NO_PROVIDER_MSG = "no network and gps";
    public static final String STOP_MSG = "stop gps collect";

    /**
     * 上下文
     */
    private Context context;
    /**
     * 位置服务
     */
    private LocationManager locationManager;


    /**
     * 超时线程
     */
    private HandlerThread handlerThread;
    /**
     * 超时消息处理
     */
    private Handler handler;

    private GnssStatusCallback statusCallback = new GnssStatusCallback();
    private int statusCount = 0;
    private static final int DEFAULT_MIN_STATUS_COUNT = 3;
    /**
     * Status callbacks before this count are ignored. With the default 3, the third callback
     * builds the first satellite list.
     */
    private int minStatusCount = DEFAULT_MIN_STATUS_COUNT;

    /**
     * 开始采集的时间
     */
    private long startTime = -1;
    private static final long MAX_FIX_TIMEOUT_MS = 30 * 1000;
    private static final long DEFAULT_FIX_TIMEOUT_MS = 10 * 1000;
    /**
     * 最大定位超时
     */
    private long fixTimeout = DEFAULT_FIX_TIMEOUT_MS;

    private static final long MAX_SCAN_TIMEOUT_MS = 10 * 1000;
    private static final long DEFAULT_SCAN_TIMEOUT_MS = 5 * 1000;
    /**
     * 最大扫描超时
     */
    private long scanTimeout = DEFAULT_SCAN_TIMEOUT_MS;

    public GnssCollecter(@NonNull Context context, @NonNull String type) {
        this(context, type, DEFAULT_FIX_TIMEOUT_MS);
    }

    public GnssCollecter(@NonNull Context context, @NonNull String type, long fixTimeout) {
        this(context, type, fixTimeout, DEFAULT_SCAN_TIMEOUT_MS);
    }

    public GnssCollecter(@NonNull Context context, @NonNull String type, long fixTimeout, long scanTimeout) {
        super(type, CollectManager.getInstance().getCollectHandler());
        //开启超时监听
        handlerThread = new HandlerThread("gps_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        // Handled on the timeout thread, so the uncaught exception handler is installed there.
        handler.sendEmptyMessage(MSG_INIT);
        this.context = context;
        setFixTimeout(fixTimeout);
        setScanTimeout(scanTimeout);
    }

    /**
     * 设置定位超时，限定在 0 到 MAX_FIX_TIMEOUT_MS 之间
     */
    public GnssCollecter setFixTimeout(long fixTimeout) {
        if (fixTimeout < 0) {
            this.fixTimeout = 0;
        } else if (fixTimeout > MAX_FIX_TIMEOUT_MS) {
            this.fixTimeout = MAX_FIX_TIMEOUT_MS;
        } else {
            this.fixTimeout = fixTimeout;
        }
        return this;
    }

    /**
     * Clamped to 0 to MAX_SCAN_TIMEOUT_MS, e.g. 15000 becomes 10000.
     */
    public GnssCollecter setScanTimeout(long scanTimeout) {
        if (scanTimeout < 0) {
            this.scanTimeout = 0;
        } else if (scanTimeout > MAX_SCAN_TIMEOUT_MS) {
            this.scanTimeout = MAX_SCAN_TIMEOUT_MS;
        } else {
            this.scanTimeout = scanTimeout;
        }
        return this;
    }

    public GnssCollecter setMinStatusCount(int minStatusCount) {
        // Zero or negative values are ignored and the current count is kept.
        if (minStatusCount > 0) this.minStatusCount = minStatusCount;
        return this;
    }

    @Override
    public boolean isDataReady() {

        boolean hasPermission = true;
        StringBuilder sb = new StringBuilder();
        // Below Android M permissions are granted at install, so this always returns true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < getDependencies().length; i++) {
                if (context.checkSelfPermission(getDependencies()[i])
                        == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                // Stops at the first permission that is not granted and reports only that one.
                sb.append(getDependencies()[i] + " 权限未设置为允许.\n");
                setTag(sb.toString());
                return false;
            }
        }
        setTag(sb.toString());
        return hasPermission;
    }

    @Override
    protected void reset() {
        releaseHandler();
    }

    @Override
    public String[] getDependencies() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }

    @Override
    @SuppressLint("MissingPermission")
    protected LocationManager createCollector(CollectRequest config) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }

    @Override
    protected void startCollect(CollectRequest config, LocationManager delegate) {
        // Either location permission is enough to start.
        if (!PermissionUtil.hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            fail(CODE_NO_PERMISSION, NO_PERMISSION_MSG);
            return;
        }
        SWLog.d("Gnss onStartCollect");
        String provider = null;
        // The network provider is preferred; GPS is used only when no network provider exists.
        LocationProvider locationProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if (locationProvider != null) {
            provider = locationProvider.getName();
        } else {
            locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (locationProvider != null) {
                provider = locationProvider.getName();
            }
        }
        if (!TextUtils.isEmpty(provider)) {
            requestLocation(provider);
            // startTime is set only when a provider is found; isCollectFinished measures elapsed
            // time from it.
            startTime = System.currentTimeMillis();
            handler.sendEmptyMessageDelayed(CODE_SCAN_TIMEOUT, scanTimeout);
        } else {
            fail(CODE_NO_PROVIDER, NO_PROVIDER_MSG);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void stopCollect() {
        // Same class lock as onScanTimeout and uncaughtException, so unregistering never overlaps.
        synchronized (GnssCollecter.class) {
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(GnssCollecter.this);
        }
        cancelTimeout();
    }


    /**
     * 开始定位
     */
    @SuppressLint("MissingPermission")
    private void requestLocation(String provider) {
        try {
            //开始采集
            if (Looper.getMainLooper() != null) {
                SWLog.d("Gnss addGnssStatusListener");
                locationManager.registerGnssStatusCallback(statusCallback);
                // Reset on every registration, so minStatusCount counts from this request.
                statusCount = 0;
                SWLog.tag("d").i("Gnss requestLocation with provider = " + provider);
                // A minimum time and distance of 0 delivers every update, on the collect handler's
                // looper.
                locationManager.requestLocationUpdates(
                        provider,
                        0,
                        0,
                        GnssCollecter.this,
                        CollectManager.getInstance().getCollectHandler().getLooper());
            }
        } catch (NullPointerException e) {
            SWLog.tag("e").w(e, "Gnss failed");
        }
    }

    @SuppressLint("MissingPermission")
    private void onGnssStatus(GnssStatus status) {
        // Every qualifying callback replaces the previous satellite list.
        statusCount++;
        if (statusCount >= minStatusCount) {
            List<GnssSatellite> list = new ArrayList<GnssSatellite>();
            int svCount = status.getSatelliteCount();
            for (int i = 0; i < svCount; i++) {
                GnssSatellite gnssStatusSatellite = new GnssSatellite();
                gnssStatusSatellite.setPrn(status.getSvid(i));
                gnssStatusSatellite.setHasEphemeris(status.hasEphemerisData(i));
                gnssStatusSatellite.setHasAlmanac(status.hasAlmanacData(i));
                gnssStatusSatellite.setUsedInFix(status.usedInFix(i));
                gnssStatusSatellite.setSnr(status.getCn0DbHz(i));
                gnssStatusSatellite.setElevation(status.getElevationDegrees(i));
                gnssStatusSatellite.setAzimuth(status.getAzimuthDegrees(i));
                // Carrier frequency exists only from API 26; otherwise the satellite keeps its
                // 0.0f default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (status.hasCarrierFrequencyHz(i)) {
                        gnssStatusSatellite.setCarrierFrequency(status.getCarrierFrequencyHz(i));
                    }
                }
                list.add(gnssStatusSatellite);
            }
            LocationData2 data = getLocationData();
            data.setGnssSatellites(list);

            reportIfFinished(data);
        }
    }

    /**
     * Keeps exactly one LocationData2 at index 0 of result.data and creates the holder and
     * list on demand.
     */
    private synchronized LocationData2 getLocationData() {
        if (this.result == null) {
            this.result = new CollectResult<>();
        }
        LocationData2 data;
        if (this.result.data == null) {
            this.result.data = new ArrayList<LocationData2>();
            data = new LocationData2();
            this.result.data.add(data);
        } else if (this.result.data.isEmpty()) {
            data = new LocationData2();
            this.result.data.add(data);
        } else {
            data = this.result.data.get(0);
        }
        return data;
    }

    /**
     * Before fixTimeout, collection finishes only with a location and a non-empty satellite list.
     */
    private boolean isCollectFinished(LocationData2 data) {
        if (data == null) return false;
        long elapsed = System.currentTimeMillis() - startTime;
        List<GnssSatellite> satellites = data.getGnssSatellites();
        Location location = data.getLocation();
        if (elapsed >= fixTimeout) {
            // After fixTimeout, having both parts is enough, even with an empty satellite list.
            if (satellites == null || location == null) {

                if (elapsed >= scanTimeout) {
                    //超过最大超时时间了，直接返回fix超时
                    data.setGnssSatellites(Collections.<GnssSatellite>emptyList());
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return satellites != null && !satellites.isEmpty() && location != null;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onLocationChanged(Location location) {
        SWLog.d("Gnss onLocationChanged with provider = %s", location.getProvider());
        //位置信息变化
        // Only an incomplete update from another provider switches to GPS; re-requesting would
        // reset statusCount on every GPS update.
        if (!updateLocation(location) && !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            //尝试用GPS重新定位
            LocationProvider locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            String provider = null;
            if (locationProvider != null) {
                provider = locationProvider.getName();
            }
            if (!TextUtils.isEmpty(provider)) {
                requestLocation(provider);
            } else {
                // Without a GPS provider this ends the collection as a scan timeout.
                onScanTimeout();
            }
        }
    }

    @SuppressLint("MissingPermission")
    private boolean updateLocation(Location location) {
        LocationData2 data = getLocationData();
        data.setLocation(location);

        return reportIfFinished(data);
    }

    @SuppressLint("MissingPermission")
    private boolean reportIfFinished(LocationData2 data) {
        if (isCollectFinished(data)) {
            //结束采集
            SWLog.d("Gnss reportFinish");
            // Listeners are removed and the timeout cancelled before notifying, so no late
            // callback reports twice.
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(GnssCollecter.this);
            cancelTimeout();
            //数据采集完成
            operateData(result.data, result.meta);
            notifyFinish();
            return true;
        }
        return false;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Also quits the timeout thread and clears handler and handlerThread.
     */
    private synchronized void cancelTimeout() {
        if (null != handler) {
            handler.removeMessages(CODE_SCAN_TIMEOUT);
        }
        releaseHandler();
    }

    private synchronized void releaseHandler() {
        try {
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
            if (null != handlerThread) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely lets messages that are already due run before the looper stops.
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseHandler fail");
        } finally {
            // References are cleared even if quitting throws.
            handler = null;
            handlerThread = null;
        }
    }

    /**
     * 内部超时线程
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Also covers CODE_FIX_TIMEOUT, which has the same value.
            case CODE_FIX_TIMEOUT: {
                onScanTimeout();
                }
            break;
            case MSG_INIT: {
                //初始化超时线程
                Thread.currentThread().setUncaughtExceptionHandler(GnssCollecter.this);
                }
            break;
        }
        // Returning false also passes the message to the Handler's own handleMessage.
        return false;
    }

    /**
     * 内部超时线程结束
     */
    @Override
    @SuppressLint("MissingPermission")
    public void uncaughtException(Thread thread, Throwable throwable) {
        SWLog.tag("e").e(throwable, "GnssCollecter thread is died.");
        // When the timeout thread dies, location updates are stopped and the collection fails.
        synchronized (GnssCollecter.class) {
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(GnssCollecter.this);
        }
        fail(CODE_THREAD_DIED, "thread died");
    }


    /**
     * 扫描超时
     */
    @SuppressLint("MissingPermission")
    private void onScanTimeout() {
        SWLog.tag("d").i("GnssCollecter scan timeout");
        synchronized (GnssCollecter.class) {
            locationManager.unregisterGnssStatusCallback(statusCallback);
            locationManager.removeUpdates(GnssCollecter.this);
        }

        fail(CODE_SCAN_TIMEOUT, SCAN_TIMEOUT_MSG);
    }

    private void fail(int code, String msg) {
        cancelTimeout();
        postError(code, msg, null);
        // Makes sure the holder has one item, so notifyResult gets a list with one LocationData2,
        // possibly empty.
        getLocationData();
        operateData(result.data, result.meta);
        notifyFinish();
    }



    private class GnssStatusCallback extends GnssStatus.Callback {


        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFirstFix(int ttffMillis) {

        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Forwards satellite updates; onGnssStatus counts them against minStatusCount.
            GnssCollecter.this.onGnssStatus(status);
        }
    }
}
