package com.melvarex.x.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.melvarex.x.log.SWLog;
import com.melvarex.collect.CollectManager;
import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.j.ResultListener;
import com.melvarex.x.j.WifiCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Merges scanRoundsRequired scan rounds into one list keyed by BSSID, sorted with the strongest
 * signal first.
 */
public class WifiScanner<T  extends WifiItem> extends DefaultCollectTask<T, WifiCollector, Boolean> implements ResultListener<T> {
    private static final int DEFAULT_RETRY_COUNT = 3;
    private Context context;

    private Map<String, T> wifiItemMap;
    private int scanCount = 0;
    private int scanRoundsRequired = 1;
    private boolean forceCallback;

    private WifiCollector.Builder<T> scanState;

    public WifiScanner(@NonNull Context context, @NonNull String key) {
        this(context, key, false);
    }

    public WifiScanner(@NonNull Context context, @NonNull String key, boolean maybePartial) {
        super(key, CollectManager.getInstance().getDispatchHandler(), maybePartial);
        this.context = context;
        initDataOperators();
    }

    /**
     * Creates the map only when null. If construction throws, it falls back from the support
     * ArrayMap to the platform ArrayMap (API 19+), then to HashMap.
     */
    private void initDataOperators() {
        if (wifiItemMap == null) {
            try {
                wifiItemMap = new ArrayMap<String, T>();
            } catch (Exception ignored) {
                SWLog.c(ignored, "initWifiItemMapIfNeeded failed");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        wifiItemMap = new android.util.ArrayMap<String, T>();
                    } catch (Exception ignored2) {
                        SWLog.c(ignored2, "initWifiItemMapIfNeeded failed");
                        wifiItemMap = new HashMap<String, T>();
                    }
                } else {
                    wifiItemMap = new HashMap<String, T>();
                }
            }
        }
    }

    public int getScanCount() {
        return scanCount;
    }

    public WifiScanner setScanCount(int scanCount) {
        // Not validated; a value at or above scanRoundsRequired makes the next round finish.
        this.scanCount = scanCount;
        return this;
    }

    public int getScanRoundsRequired() {
        return scanRoundsRequired;
    }

    public void setScanRoundsRequired(int scanRoundsRequired) {
        // Values of 1 or less finish after the first round.
        this.scanRoundsRequired = scanRoundsRequired;
    }

    @SuppressLint("MissingPermission")
    public boolean isWifiScanAvailable() {
        boolean result = false;
        try {
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isScanAlwaysAvailable exists from API 18; below that the result stays false.
            if(Build.VERSION.SDK_INT >= 18) {
                result = manager.isScanAlwaysAvailable();
            }
        } catch (Exception e) {
            SWLog.d(e, "isScanAlwaysAvailable failed with Exception");
        }
        return result;
    }

    @Override
    public boolean isDataReady() {
        StringBuilder msg = new StringBuilder();
        boolean result = true;
        // Ready when Wi-Fi is on or scanning is always available, even with the switch off.
        if(!getCollector().isWifiEnabled() && !isWifiScanAvailable()) {
            msg.append("Wifi开关未开启.\n");
            result = false;
        } else {
            msg.append("Wifi开关已开启.\n");
        }
        setTag(msg.toString());
        return result;
    }

    @Override
    protected void reset() {
        try {
            if (null != wifiItemMap) {
                wifiItemMap.clear();
                wifiItemMap = null;
            }
            if (null != scanState) {
                scanState = null;
            }
        } catch (Exception e) {
            SWLog.d(e, "releaseResource failed");
        }
    }

    @Override
    public CollectResult<T, Boolean> getResult() {
        return result;
    }

    @Override
    public String[] getDependencies() {
        return new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @SuppressLint("MissingPermission")
    @Override
    protected WifiCollector createCollector(CollectRequest request) {
        // The builder comes from the request under this task's key.
        WifiCollector.Builder<T> state = (WifiCollector.Builder<T>) request.getValue(getKey());
        // The first request builds with this task as listener. An equal config reuses the current
        // collector, and a changed config replaces scanState and builds a new one.
        if (scanState == null) {
            scanState = state;
            return scanState.setListener(this).build();
        }
        if(scanState.isSameConfig(state)) {
            WifiCollector collector = getCollector();
            if (collector == null) {
                collector = scanState.build();
                setCollector(collector);
            }
            return collector;
        } else {
            scanState = state;
            WifiCollector collector = state.build();
            return collector;
        }
    }

    @Override
    protected void startCollect(CollectRequest request, WifiCollector collector) {
        Boolean v = (Boolean) request.getNamespacedValue(getKey(), "isForceCallback");
        // An absent flag defaults to true.
        forceCallback = v == null ? true : v;
        collector.start(handler, forceCallback);
    }

    @Override
    public void onScanResults(List<T> scanResults, boolean isSystem) {
        // scanCount is the 1-based round number. A null result list still counts as a round.
        scanCount++;
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); i++) {
                T scanResult = scanResults.get(i);
                scanResult.setScanTime(scanCount);
                // A repeated BSSID replaces the earlier entry, so the item and scan time from the
                // latest round win.
                wifiItemMap.put(scanResult.getBssid(), scanResult);
            }
        }

        //WiFi是否连续扫描多次
        if (scanCount >= scanRoundsRequired) {
            List<T> wifiItems = new ArrayList<T>();
            for(Map.Entry<String, T> wifiEntry : wifiItemMap.entrySet()) {
                wifiItems.add(wifiEntry.getValue());
            }
            // The map is cleared only after copying, so the next collection starts empty.
            wifiItemMap.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Arguments are swapped to sort by descending signal level, e.g. -40 before -70.
                wifiItems.sort(new Comparator<T> () {
                    @Override
                    public int compare(T lhs, T rhs) {
                        return WifiManager.compareSignalLevel(rhs.getSiglevel(), lhs.getSiglevel());
                    }
                });
            } else {
                Collections.sort(wifiItems, new Comparator<T>() {
                    @Override
                    public int compare(T lhs, T rhs) {
                        return WifiManager.compareSignalLevel(rhs.getSiglevel(), lhs.getSiglevel());
                    }
                });
            }
            setData(wifiItems);
            setMeta(isSystem);
            // Reset so the next collection counts rounds from 1 again.
            scanCount = 0;
            notifyFinish();
        } else {
            // Not enough rounds yet, so another scan starts with the same forceCallback.
            getCollector().start(handler, forceCallback);
        }
    }

    @Override
    public void onError(int retCode, String message) {
        // An error discards any partial rounds and leaves null data and meta.
        scanCount = 0;
        wifiItemMap.clear();
        setData((List<T>) null);
        setMeta(null);
        postError(retCode, message, null);
        notifyFinish();
    }

    @Override
    public Object get() throws ExecutionException, InterruptedException {
        return getResult();
    }
}
