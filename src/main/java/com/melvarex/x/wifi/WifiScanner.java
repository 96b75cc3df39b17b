/*
 * Runs Wi-Fi scans as a collect task and turns one or more scan passes into a single result list.
 * createCollector picks or reuses a WifiCollector builder from the request, startCollect starts
 * the collector with this object as listener, and the collector then calls onWifiCollectSuccess or
 * onWifiCollectFail. Success callbacks merge access points by BSSID into resultMap and restart the
 * collector until scanCount reaches scanThreshold. The merged list is then sorted strongest signal
 * first and published with a status code. A failure clears the partial state, maps the message to
 * an error code and publishes it. scanCount, resultMap and forceCallback are shared across these
 * callbacks.
 */
package com.melvarex.x.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.j.ResultListener;
import com.melvarex.x.j.WifiCollector;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class WifiScanner<T extends WifiScanResult> extends DefaultCollectTask<T, WifiCollector, Integer> implements ResultListener<T> {

    private static final int MAX_SCAN_ATTEMPTS = 3;

    /**
     * SUCCESS and PARTIAL are set after a completed set of passes, chosen by the allSuccess flag
     * of the last pass; the other codes are set only by onWifiCollectFail.
     */
    public static final int SUCCESS = 1;
    public static final int PARTIAL = 2;
    public static final int ERROR_TOO_FREQUENT = 3;
    public static final int ERROR_GPS_OFF = 4;
    public static final int ERROR_NO_PERMISSION = 5;
    public static final int ERROR_STOPPED = 11;
    public static final int ERROR_WIFI_OFF = 6;
    public static final int ERROR_UNKNOWN = 7;
    public static final int ERROR_NO_SIGNAL = 8;
    public static final int ERROR_TIMEOUT = 9;
    public static final int ERROR_THREAD_DIED = 10;

    private WifiCollector<T> controller;
    private WifiCollector.Builder<T> controllerBuilder;

    /**
     * Counts finished scan passes in the current round; set back to 0 when a result is published
     * or a scan fails.
     */
    private int scanCount = 0;
    /**
     * With the default of 1, every successful pass publishes at once; with 3, the first two passes
     * only restart the collector.
     */
    private int scanThreshold = 1;
    /**
     * Keyed by BSSID, so an access point seen in several passes appears once, holding its latest
     * sighting.
     */
    private Map<String, T> resultMap;
    private Context context;

    /**
     * Read from the request in startCollect and reused when the collector is restarted between
     * passes.
     */
    private boolean forceCallback;

    public WifiScanner(@NonNull Context context, @NonNull String key) {
        this(context, key, false);
    }

    public WifiScanner(@NonNull Context context, @NonNull String key, boolean aync) {
        super(key, CollectManager.getInstance().getCollectHandler(), aync);
        this.context = context;
        initResultMap();
    }

    /**
     * The null check keeps an existing map so that results are not lost if this runs again.
     */
    private void initResultMap() {
        if (null == resultMap) {
            resultMap = new ConcurrentHashMap<>();
        }
    }

    public int getScanCount() {
        return scanCount;
    }

    public WifiScanner setScanCount(int scanCount) {
        this.scanCount = scanCount;
        return this;
    }

    public int getScanThreshold() {
        return scanThreshold;
    }

    public void setScanThreshold(int scanThreshold) {
        this.scanThreshold = scanThreshold;
    }

    /**
     * Whether Wi-Fi scans are possible while Wi-Fi itself is switched off; always false below API level 18.
     */
    @SuppressLint("MissingPermission")
    public boolean isWifiScanAlwaysAvailable() {
        boolean available = false;
        try {

            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return false;
            }
            available = wifiManager.isScanAlwaysAvailable();

        } catch (Exception e) {
            SWLog.tag("e").w(e, "isScanAlwaysAvailable fail");
        }
        return available;
    }

    @Override
    public boolean isDataReady() {
        boolean flag = false;
        StringBuilder sb = new StringBuilder();
        // The task counts as ready when Wi-Fi is on or the system allows scanning with Wi-Fi off;
        // the tag records which case applied.
        if (getCollector().isWifiEnabled() || isWifiScanAlwaysAvailable()) {
            sb.append("Wifi开关已开启.\n");
            flag = true;
        } else {
            sb.append("Wifi开关未开启.\n");
        }
        setTag(sb.toString());
        return flag;
    }

    @Override
    protected void reset() {
        // Clearing controllerBuilder makes the next createCollector treat the request as a first
        // start and build a fresh collector.
        try {
            if (null != resultMap) {
                resultMap.clear();
            }
            if (null != controllerBuilder) {
                controllerBuilder = null;
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseResource fail");
        }
    }

    @Override
    public CollectResult<T, Integer> getResult() {
        return result;
    }

    @Override
    public String[] getDependencies() {
        // Permissions this task lists as needed before it can collect.
        return new String[]{
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
    }

    @SuppressLint("MissingPermission")
    @Override
    protected WifiCollector createCollector(CollectRequest collectConfig) {
        // The request may hold a builder under this task's key; it can be null.
        WifiCollector.Builder<T> builder = (WifiCollector.Builder<T>) collectConfig.getValue(getKey());
        // First start: use the request's builder, or a default one for this context, and register
        // this object as the result listener.
        if (null == controllerBuilder) {
            controllerBuilder = builder;
            if (null == controllerBuilder) {
                controllerBuilder = new WifiCollector.Builder<T>(context);
            }
            return controllerBuilder.setListener(this).build();
        }
        // Same configuration as before: keep the current collector and build one only if none has
        // been set.
        if (controllerBuilder.isSameConfig(builder)) {
            WifiCollector scanController = this.getCollector();
            if (scanController == null) {
                scanController = controllerBuilder.build();
                setCollector(scanController);
            }
            return scanController;
        } else {
            controllerBuilder = builder;
            return controllerBuilder.setListener(this).build();
        }
    }

    @Override
    protected void startCollect(CollectRequest collectConfig, WifiCollector controller) {
        this.controller = controller;
        Boolean force = (Boolean) collectConfig.getNamespacedValue(getKey(), "isForceCallback");
        // A missing isForceCallback value counts as true.
        forceCallback = force == null ? true : force;
        this.controller.start(handler, forceCallback);
    }

    @Override
    protected void stopCollect() {
        getCollector().stop();
    }

    @Override
    public void onWifiCollectSuccess(List<T> scanResults, boolean allSuccess) {
        // The counter is raised before tagging results, so the first pass marks its entries with
        // scanTime 1.
        scanCount++;
        if (null != scanResults) {
            for (int i = 0; i < scanResults.size(); i++) {
                WifiScanResult wifiScanResult = scanResults.get(i);
                wifiScanResult.setScanTime(scanCount);
                try {
                    // ConcurrentHashMap does not accept a null key, so a result with a null BSSID
                    // throws here; the catch logs it and moves on to the next entry.
                    resultMap.put(wifiScanResult.getBssid(), (T) wifiScanResult);
                } catch (Exception e) {
                    SWLog.tag("e").w(e, "wifiCollectSuccess fail 1");
                }
            }
        }
        // Example with scanThreshold 2: pass 1 leaves scanCount at 1 and restarts the collector;
        // pass 2 reaches 2 and publishes the merged list.
        if (scanCount >= scanThreshold) {
            List<T> results = new ArrayList<>();
            Iterator<Map.Entry<String, T>> iterator = resultMap.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, T> entry = iterator.next();
                    T result = entry.getValue();
                    results.add(result);
                }
                // The map is emptied once copied, so the next round starts with no old entries.
                resultMap.clear();
            } catch (Exception e) {
                SWLog.tag("e").w(e, "wifiCollectSuccess fail 2");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The arguments are passed in reverse order so the list is sorted in descending
                // order: for levels -70 and -40, compare returns a positive value, so -40 comes
                // first.
                results.sort(new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        return WifiManager.compareSignalLevel(o2.getSiglevel(), o1.getSiglevel());
                    }
                });
            } else {
                Collections.sort(results, new Comparator<T>() {
                    @Override
                    public int compare(T o1, T o2) {
                        return WifiManager.compareSignalLevel(o2.getSiglevel(), o1.getSiglevel());
                    }
                });
            }

            setData(results);
            // Only the last pass's allSuccess flag decides between SUCCESS and PARTIAL.
            setMeta(allSuccess ? SUCCESS : PARTIAL);

            operateData(result.data, result.meta);
            // The counter is reset after operateData and before notifyFinish, so the next start
            // begins a new round.
            scanCount = 0;

            notifyFinish();
        } else {
            // Below the threshold, the same collector is started again with the stored
            // forceCallback value.
            this.getCollector().start(handler, forceCallback);
        }
    }

    @Override
    public void onWifiCollectFail(int code, String msg) {
        // Any failure drops every pass collected so far in this round, not only the failing one.
        scanCount = 0;
        try {
            resultMap.clear();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "wifiCollectFail");
        }
        setData(null);
        // Messages are matched exactly and case-sensitively; for example "Scan timeout" gives
        // ERROR_TIMEOUT (9), while any other text, or a null or empty message, gives
        // ERROR_UNKNOWN.
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("Wifi scaned to often")) {
                setMeta(ERROR_TOO_FREQUENT);
            } else if (msg.equals("Please switch on GPS")) {
                setMeta(ERROR_GPS_OFF);
            } else if (msg.equals("Without locate permission")) {
                setMeta(ERROR_NO_PERMISSION);
            } else if (msg.equals("stop wifi scan")) {
                setMeta(ERROR_STOPPED);
            } else if (msg.equals("Please switch on Wifi")) {
                setMeta(ERROR_WIFI_OFF);
            } else if (msg.equals("No Wifi signals here")) {
                setMeta(ERROR_NO_SIGNAL);
            } else if (msg.equals("Scan timeout")) {
                setMeta(ERROR_TIMEOUT);
            } else if (msg.equals("Wifi collect thread died")) {
                setMeta(ERROR_THREAD_DIED);
            } else {
                setMeta(ERROR_UNKNOWN);
            }
        } else {
            setMeta(ERROR_UNKNOWN);
        }

        // The null data and the error code are passed to operateData before the error itself is
        // posted with the collector's code and message.
        operateData(result.data, result.meta);
        postError(code, msg, null);

        notifyFinish();
    }

    @Override
    public CollectResult<T, Integer> get() throws ExecutionException, InterruptedException {
        // Returns whatever result is stored now, without waiting for a scan to finish.
        return getResult();
    }
}
