package com.melvarex.x.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.support.annotation.NonNull;

import com.melvarex.x.bluetoothcollecter.BluetoothCollector;
import com.melvarex.x.bluetoothcollecter.CollectResult;
import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.log.SWLog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 蓝牙采集者
 */
public class BluetoothCollecter<T extends CollectResult> extends DefaultCollectTask<T, BluetoothCollector, Object> implements BluetoothCollector.Listener<T> {

    private Context context;
    /**
     * Set in createDelegate and cleared in releaseResources, so the next createDelegate builds a
     * new collector.
     */
    private BluetoothCollector gnssCollecter;
    /**
     * Kept across releases: once set, later builders from CollectConfig are ignored and this one
     * is reused.
     */
    private BluetoothCollector.Builder<T> builder;

    public BluetoothCollecter(@NonNull Context context, @NonNull String type) {
        super(type, CollectManager.getInstance().getCollectHandler());
        this.context = context;
    }

    /**
     * This reports and returns only whether Bluetooth is switched on; runtime permissions are not
     * checked here.
     */
    @Override
    public boolean isDataReady() {
        StringBuilder sb = new StringBuilder();
        boolean opened = false;
        if (isBleOpen(context)) {
            sb.append("蓝牙开关已开启.\n");
            opened = true;
        } else {
            sb.append("蓝牙开关未开启.\n");
        }
        setTag(sb.toString());
        return opened;
    }

    @Override
    protected void reset() {
        if (null != gnssCollecter) {
            gnssCollecter.clearResults();
            gnssCollecter = null;
        }
    }

    @Override
    protected BluetoothCollector createCollector(CollectRequest config) {
        if (gnssCollecter == null) {
            // A builder registered in the config under this scanner's name is preferred; otherwise
            // a default builder is used.
            BluetoothCollector.Builder builder = (BluetoothCollector.Builder) config.getValue(getKey());
            if (builder == null) {
                builder = new BluetoothCollector.Builder();
            }
            if (this.builder == null) {
                this.builder = builder;
            }
            // This scanner is the listener, so batches, timeouts and errors come back through the
            // callbacks below.
            gnssCollecter = this.builder.listener(this).build();
            setCollector(gnssCollecter);
        }
        return gnssCollecter;
    }

    /**
     * 是否支持低功耗蓝牙且蓝牙已开启
     */
    public boolean isBleOpen(Context context) {
        // False when context is null, BLE is not a system feature, there is no default adapter, or
        // any exception is thrown.
        boolean hasOpen = false;
        try {
            if (context == null) {
                return false;
            }
            if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                return false;
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;
            }
            hasOpen = adapter.isEnabled();
        } catch (Exception e) {
            SWLog.tag("e").w(e, "isBleOpen fail");
        }
        return hasOpen;
    }

    @Override
    public String[] getDependencies() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
        };
    }


    @Override
    protected void startCollect(CollectRequest config, BluetoothCollector delegate) {
        delegate.start(handler, context);
    }

    @Override
    protected void stopCollect() {
        if (gnssCollecter != null) {
            gnssCollecter.stop();
        }
    }

    /**
     * Single results are ignored; only whole batches are reported.
     */
    @Override
    public void onItem(T result) {

    }

    @Override
    public void onBatch(List<T> resultList) {

        // Sorted strongest signal first, e.g. RSSI -40 comes before -70.
        Collections.sort(resultList, new Comparator<T>() {
            @Override
            public int compare(T r1, T r2) {
                return r2.getRssi() - r1.getRssi();
            }
        });
        setData(resultList);
        //数据采集完成
        operateData(result.data, result.meta);
    }

    @Override
    public void onTimeout() {
        if (gnssCollecter != null) {
            gnssCollecter.stop();
        }
        notifyFinish();
    }

    @Override
    public void onError(String error) {
        // A null result list is reported before finishing, so consumers must accept null on error.
        setData(null);
        notifyFinish();
    }
}
