package com.melvarex.x.gps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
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
import android.text.TextUtils;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.permission2.PermissionChecker;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Runs one location scan per start and reports a single LocationData2. Timeouts run on its own
 * handler thread, and updates arrive on the collect handler's looper.
 */
public class GpsCollector extends DefaultCollectTask<LocationData2, LocationManager, Object>
        implements GpsStatus.Listener, LocationListener, Handler.Callback, Thread.UncaughtExceptionHandler {
    /**
     * 返回值:
     * 扫描超时 ERROR_SCAN_TIMEOUT
     * 无定位权限 ERROR_NO_PERMISSION
     * 线程异常 ERROR_THREAD_DIED
     * 无网络和GPS ERROR_NO_PROVIDER
     * 其它
     */
    private static final int ERROR_SCAN_TIMEOUT = 1;
    /**
     * Error codes passed to notifyError; ERROR_OTHER is not raised in this class.
     */
    private static final int ERROR_NO_PERMISSION = 2;
    private static final int ERROR_THREAD_DIED = 3;
    private static final int ERROR_NO_PROVIDER = 4;
    private static final int ERROR_OTHER = 5;

    public static final String SCAN_TIMEOUT_MESSAGE = "Scan timeout";
    public static final String NO_PERMISSION_MESSAGE = "No locate permission";
    public static final String THREAD_DIED_MESSAGE = "timeout thread died";
    public static final String NO_PROVIDER_MESSAGE = "no network and gps";
    public static final String STOP_MESSAGE = "stop gps collect";

    private Context context;
    private LocationManager locationManager;

    private HandlerThread handlerThread;
    private Handler handler;
    private static final int MSG_START = 0;
    private static final int MSG_SCAN_TIMEOUT = 1;

    /**
     * Counts satellite-status events since the last requestLocationUpdates, which resets it.
     */
    private int fixCount = 0;
    private static final int DEFAULT_MIN_FIX_COUNT = 3;
    private int minFixCount = DEFAULT_MIN_FIX_COUNT;// 最少捷通次数
    private long lastStartTime = -1;// 最后一次开始扫描的时间

    private static final long MAX_FIX_TIMEOUT = 30 * 1000;// 最大捷通时间
    private static final long DEFAULT_FIX_TIMEOUT = 10 * 1000;// 默认捷通时间
    private static final long DEFAULT_GPS_TIMEOUT = 10 * 1000;// 扫描超时上限
    private static final long DEFAULT_NETWORK_TIMEOUT = 5 * 1000;// 默认扫描时间
    private long fixTimeout = DEFAULT_FIX_TIMEOUT;
    /**
     * scanTimeout is capped by DEFAULT_GPS_TIMEOUT (10 s), and fixTimeout by MAX_FIX_TIMEOUT (30
     * s).
     */
    private long scanTimeout = DEFAULT_NETWORK_TIMEOUT;

    public GpsCollector(@NonNull Context context, @NonNull String collectId) {
        this(context, collectId, DEFAULT_FIX_TIMEOUT);
    }

    public GpsCollector(@NonNull Context context, @NonNull String collectId, long fixTimeout) {
        this(context, collectId, fixTimeout, DEFAULT_NETWORK_TIMEOUT);
    }

    public GpsCollector(@NonNull Context context, @NonNull String collectId, long fixTimeout, long scanTimeout) {
        super(collectId, CollectManager.getInstance().getCollectHandler());
        handlerThread = new HandlerThread("gps_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        // MSG_START is the first message queued, so the uncaught-exception handler is installed
        // before any timeout message can run.
        handler.sendEmptyMessage(MSG_START);
        this.context = context;
        setFixTimeout(fixTimeout);
        setScanTimeout(scanTimeout);
    }

    /**
     * 设置定位超时时间
     * 默认为{@link #DEFAULT_FIX_TIMEOUT}毫秒
     * 最大值为{@link #MAX_FIX_TIMEOUT}毫秒
     *
     * @param timeout 毫秒
     * @return This object for method chaining
     */
    public GpsCollector setFixTimeout(long timeout) {
        // Negative values become 0 and large ones are clamped, e.g. 45000 becomes 30000.
        if (timeout < 0) {
            fixTimeout = 0;
        } else if (timeout > MAX_FIX_TIMEOUT) {
            fixTimeout = MAX_FIX_TIMEOUT;
        } else {
            fixTimeout = timeout;
        }
        return this;
    }

    /**
     * 设置扫描超时时间，成功/失败结果均会返回
     * 默认为{@link #DEFAULT_NETWORK_TIMEOUT}毫秒
     * 最大值为{@link #DEFAULT_GPS_TIMEOUT}毫秒
     *
     * @param timeout 毫秒
     * @return This object for method chaining
     */
    public GpsCollector setScanTimeout(long timeout) {
        if (timeout < 0) {
            scanTimeout = 0;
        } else if (timeout > DEFAULT_GPS_TIMEOUT) {
            scanTimeout = DEFAULT_GPS_TIMEOUT;
        } else {
            scanTimeout = timeout;
        }
        return this;
    }

    /**
     * 设置最少捷通次数
     * 默认为{@link #DEFAULT_MIN_FIX_COUNT}次
     *
     * @param count 最少捷通次数
     * @return This object for method chaining
     */
    public GpsCollector setMinFixCount(int count) {
        // Zero or negative counts are ignored, so the previous value stays.
        if (count > 0) {
            minFixCount = count;
        }
        return this;
    }

    @Override
    public boolean isDataReady() {
        boolean ready = true;
        StringBuilder builder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = getDependencies();
            // Both permissions are required here, although startCollect accepts either one.
            // Checking stops at the first one missing.
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    builder.append(permissions[i]).append(" 权限未设置为允许.").append("\n");
                    setTag(builder.toString());
                    return false;
                }
            }
        }
        // On success an empty message is still notified.
        setTag(builder.toString());
        return ready;
    }

    @Override
    protected void reset() {
        releaseHandler();
    }

    /**
     * 定位所需的权限
     */
    @Override
    public String[] getDependencies() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    @SuppressLint("MissingPermission")
    @Override
    protected LocationManager createCollector(CollectRequest config) {
        // Cached in the field, which the other methods use instead of the manager parameter.
        return locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void startCollect(CollectRequest config, LocationManager manager) {
        if (!PermissionChecker.checkAnyPermission(context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
            stopWithError(ERROR_NO_PERMISSION, NO_PERMISSION_MESSAGE);
            return;
        }
        SWLog.d("GpsCollecter onStartCollect");
        String provider = null;
        // 优先使用网络
        LocationProvider locationProvider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
        if (null != locationProvider) {
            provider = locationProvider.getName();
        } else {
            // 其次使用GPS
            LocationProvider gps = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (null != gps) {
                provider = gps.getName();
            }
        }
        if (!TextUtils.isEmpty(provider)) {
            requestLocationUpdates(provider);
            // isFixComplete measures elapsed time from this moment.
            lastStartTime = System.currentTimeMillis();
            if (null != handler) {
                // When this fires on the handler thread it ends the scan with ERROR_SCAN_TIMEOUT.
                handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, scanTimeout);
            }
        } else {
            stopWithError(ERROR_NO_PROVIDER, NO_PROVIDER_MESSAGE);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void stopCollect() {
        // Class-wide lock shared by every instance, also used by onScanTimeout and
        // uncaughtException.
        synchronized (GpsCollector.class) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        // This also quits the handler thread, so this instance cannot schedule another timeout.
        cancelTimeout();
    }

    @SuppressLint("MissingPermission")
    private void requestLocationUpdates(String provider) {
        try {
            if (null != Looper.getMainLooper()) {
                SWLog.d("Gps addGpsStatusListener");
                locationManager.addGpsStatusListener(this);// 添加GPS状态信息监听器。
                fixCount = 0;
                SWLog.tag("d").i("Gps requestLocationUpdates with provider = " + provider);
                // An interval of 0 ms and 0 m delivers every update, on the collect handler's
                // looper.
                locationManager.requestLocationUpdates(provider, 0L, 0, this, CollectManager.getInstance().getCollectHandler().getLooper());
            }
        } catch (NullPointerException e) {
            SWLog.tag("e").d("Gps failed");
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        SWLog.d("GpsCollecter onGpsStatusChanged with event = " + event);
        handleGpsStatus(event, locationManager.getGpsStatus(null));
    }

    /**
     * Handles {@link GpsStatus} information and updates current state.
     */
    @SuppressLint("MissingPermission")
    private void handleGpsStatus(int event, GpsStatus status) {
        // Only satellite-status events count. With minFixCount 3, events 1 and 2 are skipped and
        // every event from the 3rd on rebuilds the list.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            fixCount++;
            if (fixCount >= minFixCount) {
                int maxSatellites = status.getMaxSatellites();
                Iterator<GpsSatellite> iterator = status.getSatellites().iterator();
                List<GpsSatelliteInfo> satelliteInfos = new ArrayList<>();
                int count = 0;
                while (iterator.hasNext() && count < maxSatellites) {
                    GpsSatellite satellite = iterator.next();
                    count++;
                    // Values are copied out so the list does not depend on the GpsStatus it was
                    // read from.
                    GpsSatelliteInfo gpsSatelliteInfo = new GpsSatelliteInfo(satellite.getPrn());
                    gpsSatelliteInfo.copyFrom(satellite);
                    satelliteInfos.add(gpsSatelliteInfo);
                }
                LocationData2 locationData = getLocationData();
                locationData.setSatellites(satelliteInfos);
                reportIfFinished(locationData);
            }
        }
    }

    /**
     * Ensures result holds exactly one item at index 0, which all location and satellite
     * updates share.
     */
    private synchronized LocationData2 getLocationData() {
        if (result == null) {
            result = new CollectResult<LocationData2, Object>();
        }
        LocationData2 locationData;
        if (result.data == null) {
            result.data = new ArrayList<LocationData2>();
            locationData = new LocationData2();
            result.data.add(locationData);
        } else {
            if (result.data.isEmpty()) {
                locationData = new LocationData2();
                result.data.add(locationData);
            } else {
                locationData = result.data.get(0);
            }
        }
        return locationData;
    }

    /**
     * @param locationData
     * @return 定位成功
     */
    private boolean isFixComplete(LocationData2 locationData) {
        if (null == locationData) {
            return false;
        }
        long now = System.currentTimeMillis();
        long diff = now - lastStartTime;
        List<GpsSatelliteInfo> gpsSatellites = locationData.getSatellites();
        Location location = locationData.getLocation();
        // Before fixTimeout, a location and a non-empty satellite list are needed. After it, any
        // satellite list with a location is enough. After scanTimeout as well, the scan completes
        // even without them.
        if (diff >= fixTimeout) {
            if (null != gpsSatellites && null != location) {
                return true;
            }
            if (diff >= scanTimeout) {
                // 超过扫描时间，卫星信息置为空列表后直接返回
                locationData.setSatellites(Collections.<GpsSatelliteInfo>emptyList());
                return true;
            }
            return false;
        }
        return (null != gpsSatellites && !gpsSatellites.isEmpty()) && null != location;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onLocationChanged(Location location) {
        SWLog.d("Gps onLocationChanged with provider = %s", location.getProvider());
        // An incomplete update from another provider re-registers with GPS and resets fixCount;
        // one from GPS keeps waiting. Without a GPS provider the scan ends at once as a timeout.
        if (!handleLocation(location) && !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            // 未完成时改用GPS继续定位，无GPS时按扫描超时处理
            LocationProvider locationProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            if (null != locationProvider) {
                String provider = locationProvider.getName();
                if (!TextUtils.isEmpty(provider)) {
                    requestLocationUpdates(provider);
                    return;
                }
            }
            onScanTimeout();
        }
    }

    @SuppressLint("MissingPermission")
    private boolean handleLocation(Location location) {
        LocationData2 locationData = getLocationData();
        locationData.setLocation(location);
        return reportIfFinished(locationData);
    }

    /**
     * 判断定位是否完成
     *
     * @param location
     */
    @SuppressLint("MissingPermission")
    private synchronized boolean reportIfFinished(LocationData2 location) {
        // The lock and the finished check keep a fix and a timeout from both reporting.
        if (!isFinished() && isFixComplete(location)) {
            SWLog.d("Gps reportFinish");
            // 成功
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
            cancelTimeout();
            // CollectResult可以不检查null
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

    private synchronized void cancelTimeout() {
        if (null != handler) {
            handler.removeMessages(MSG_SCAN_TIMEOUT);
        }
        releaseHandler();
    }

    private synchronized void releaseHandler() {
        try {
            if (null != handler) {
                // A null token clears every pending message, including MSG_SCAN_TIMEOUT.
                handler.removeCallbacksAndMessages(null);
            }
            if (null != handlerThread) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely (API 18+) lets messages that are already due finish first.
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "releaseHandler fail");
        } finally {
            // The fields are cleared even if quitting threw, so release runs at most once.
            handler = null;
            handlerThread = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            case MSG_SCAN_TIMEOUT:
                onScanTimeout();
                break;
        }
        // Returning false lets Handler.handleMessage run as well.
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SWLog.tag("e").e(e, "GPSCollector thread is died.");
        synchronized (GpsCollector.class) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        stopWithError(ERROR_THREAD_DIED, "thread died");
    }

    /**
     * 扫描超时
     */
    @SuppressLint("MissingPermission")
    private void onScanTimeout() {
        SWLog.tag("d").i("GpsCollecter scan timeout");
        synchronized (GpsCollector.class) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        synchronized (this) {
            if (!isFinished()) {
                stopWithError(ERROR_SCAN_TIMEOUT, SCAN_TIMEOUT_MESSAGE);
            }
        }
    }

    private void stopWithError(int errorCode, String message) {
        // Cancelling first stops a pending timeout from reporting again. getLocationData is called
        // only so that result exists and holds one item, which may have no location.
        cancelTimeout();
        postError(errorCode, message, null);
        getLocationData();
        operateData(result.data, result.meta);
        notifyFinish();
    }
}
