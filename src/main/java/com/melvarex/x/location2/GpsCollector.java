/*
 * Runs one GPS collection as a collect task. It registers for satellite status and location
 * updates from the GPS provider, merges both into a single LocationData2 held in the inherited
 * result, and finishes once enough data has arrived or a timer fires. Location and satellite
 * callbacks run on the collect handler's looper, while a private background thread carries only
 * the timeout message and catches its own uncaught exceptions. Every way out removes the
 * listeners, cancels and quits the timeout thread, then calls notifyFinish; timeouts and missing
 * permission also post an error code first.
 */
package com.melvarex.x.location2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;

import com.melvarex.x.log.SWLog;
import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectResult;
import com.melvarex.collect.DefaultCollectTask;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.location.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The same instance is the GPS status listener, the location listener, the timeout handler's
 * callback and the timeout thread's uncaught exception handler, so it is what gets passed to every
 * register and unregister call.
 */
public class GpsCollector extends DefaultCollectTask<LocationData2, LocationManager, Object> implements GpsStatus.Listener,
        LocationListener, Handler.Callback, Thread.UncaughtExceptionHandler {
    /**
     * 初始化消息，为超时处理线程设置未捕获异常处理器
     */
    private static final int MSG_INIT = 0x00;
    /**
     * 定位超时后发送此消息主动结束
     */
    private static final int MSG_TIMEOUT = 0x01;

    /**
     * Codes handed to finish: RESULT_TIMEOUT and ERROR_THREAD_DIED both post SCAN_TIMEOUT_REASON,
     * and ERROR_NO_PERMISSION posts NO_PERMISSION_REASON.
     */
    private static final int RESULT_TIMEOUT = 1;
    private static final int ERROR_NO_PERMISSION = 2;
    private static final int ERROR_THREAD_DIED = 3;
    public static final String SCAN_TIMEOUT_REASON = "Scan timeout";
    public static final String NO_PERMISSION_REASON = "No locate permission";

    private Context context;

    /**
     * Set by createCollector; the callbacks and clean-up paths reach the manager through this
     * field, not through the parameter passed to startCollect.
     */
    private LocationManager locationManager;
    /**
     * The thread and handler carry only MSG_INIT and MSG_TIMEOUT; both are created once in the
     * constructor and set to null by releaseHandler.
     */
    private HandlerThread handlerThread;
    private Handler timeoutHandler;

    /**
     * 统计GPS回调SATELLITE_STATUS事件的次数，达到{@link #minEventCount}次才会采集数据，
     * 每次开始采集时清零，重新计数
     */
    private int satelliteEventCount = 0;
    /**
     * 默认回调SatelliteEvent的次数
     */
    private static final int DEFAULT_MIN_EVENT_COUNT = 3;
    /**
     * 采集结束的最小SatelliteEvent的回调次数
     */
    private int minEventCount = DEFAULT_MIN_EVENT_COUNT;

    /**
     * 开始请求定位更新的时间
     */
    private long lastLocateTime = -1;
    /**
     * 最大定位时间的上限
     */
    private static final long MAX_TIMEOUT_MS = 30 * 1000;
    /**
     * 默认最大定位时间
     */
    private static final long DEFAULT_LOCATE_TIMEOUT_MS = 10 * 1000;
    /**
     * 默认搜索卫星超时时间
     */
    private static final long DEFAULT_SCAN_TIMEOUT_MS = 10 * 1000;
    /**
     * 默认采集超时时间，超时后直接结束
     */
    private static final long DEFAULT_INTERVAL_MS = 5000;
    /**
     * 最大定位时间，超过这个时间后，只要有卫星数据就结束采集
     */
    private long maxLocateTimeMs = DEFAULT_LOCATE_TIMEOUT_MS;
    /**
     * Delay before MSG_TIMEOUT forces the end. It is also the elapsed time isCollectFinished
     * requires before it will finish with no satellite data. Kept within 0 to 10 000 ms.
     */
    private long fixTimeoutMs = DEFAULT_INTERVAL_MS;

    public GpsCollector(@NonNull Context context, @NonNull String key) {
        this(context, key, DEFAULT_LOCATE_TIMEOUT_MS);
    }

    public GpsCollector(@NonNull Context context, @NonNull String key, long locateTimeout) {
        this(context, key, locateTimeout, DEFAULT_INTERVAL_MS);
    }

    /**
     * @param locateTimeout 最大定位时间
     * @param fixTimeout    采集超时时间，超时后结束采集
     */
    public GpsCollector(@NonNull Context context, @NonNull String key, long locateTimeout, long fixTimeout) {
        // The thread is started and MSG_INIT is queued before any collection, so installing the
        // uncaught exception handler is the first work done on that thread.
        super(key, CollectManager.getInstance().getCollectHandler());
        handlerThread = new HandlerThread("gps_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        timeoutHandler = new Handler(handlerThread.getLooper(), this);
        timeoutHandler.sendEmptyMessage(MSG_INIT);
        this.context = context;

        // Both setters clamp, so the values passed here may be stored changed.
        setLocateTimeout(locateTimeout);
        setFixTimeout(fixTimeout);
    }

    /**
     * Clamps to 0..MAX_TIMEOUT_MS: 45 000 is stored as 30 000, and -5 as 0.
     */
    public GpsCollector setLocateTimeout(long ms) {
        if (ms < 0) {
            ms = 0;
        } else if (ms > MAX_TIMEOUT_MS) {
            ms = MAX_TIMEOUT_MS;
        }
        this.maxLocateTimeMs = ms;
        return this;
    }

    /**
     * The upper bound is DEFAULT_LOCATE_TIMEOUT_MS rather than MAX_TIMEOUT_MS, so
     * setFixTimeout(20000) stores 10 000.
     */
    public GpsCollector setFixTimeout(long ms) {
        if (ms < 0) {
            ms = 0;
        } else if (ms > DEFAULT_LOCATE_TIMEOUT_MS) {
            ms = DEFAULT_LOCATE_TIMEOUT_MS;
        }
        this.fixTimeoutMs = ms;
        return this;
    }

    /**
     * 设置采集结束的最小SatelliteEvent的回调次数
     */
    public GpsCollector setMinEventCount(int count) {
        // Zero or negative counts are ignored, and the previous value is kept.
        if (count > 0) {
            this.minEventCount = count;
        }
        return this;
    }

    @Override
    public boolean isDataReady() {
        boolean result;
        StringBuilder msg = new StringBuilder();

        // On API 23 and above every dependency must be granted; the first denied one is written
        // into the tag and false is returned. Below API 23 the result is true with an empty tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0上，需要动态检测权限情况
            String[] dependencies = getDependencies();
            for (int i = 0; i < dependencies.length; i++) {
                if (context.checkSelfPermission(dependencies[i]) != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                    msg.append(dependencies[i] + " 权限未设置为允许.\n");
                    setTag(msg.toString());
                    return result;
                }
            }
        }
        result = true;
        setTag(msg.toString());
        return result;
    }

    @Override
    protected void reset() {
        releaseHandler();
    }

    @Override
    public String[] getDependencies() {
        // Builds a new array on each call, so a caller that changes it does not affect later
        // calls.
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    @SuppressLint("MissingPermission")
    @Override
    protected LocationManager createCollector(CollectRequest request) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void startCollect(CollectRequest request, final LocationManager locationManager) {
        // Either location permission is enough to start, whereas isDataReady wants both. With
        // neither, finish posts ERROR_NO_PERMISSION and the task ends without registering
        // anything.
        if (!PermissionUtils.checkAnyPermission(context, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        })) {
            finish(ERROR_NO_PERMISSION);
            return;
        }
        SWLog.d("GpsCollecter onStartCollect");

        try {
            if (Looper.getMainLooper() != null) {
                SWLog.d("GpsCollecter addGpsStatusListener");
                locationManager.addGpsStatusListener(this);
                // Reset before updates are requested, so each run counts SATELLITE_STATUS events
                // from zero.
                satelliteEventCount = 0;
                // getProvider returns null when the device has no GPS provider; the
                // NullPointerException that follows is caught below and only logged.
                String bestProvider = locationManager.getProvider(LocationManager.GPS_PROVIDER).getName();
                SWLog.d("GpsCollecter requestLocationUpdates with bestProvider = " + bestProvider);
                //设置每次GPS都被采集
                locationManager.requestLocationUpdates(
                        bestProvider,
                        0,
                        0,
                        this,
                        CollectManager.getInstance().getCollectHandler().getLooper());
                // Start point for the intervals measured in isCollectFinished.
                lastLocateTime = System.currentTimeMillis();
            }
        } catch (NullPointerException e) {
            SWLog.d("GpsCollecter failed");
        }
        // Scheduled even when registration failed above, so the task still ends through
        // onScanTimeout after fixTimeoutMs.
        timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, fixTimeoutMs);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onGpsStatusChanged(int event) {
        SWLog.d("GpsCollecter onGpsStatusChanged with event = " + event);
        // Passing null lets the manager allocate a new GpsStatus to fill.
        GpsStatus status = locationManager.getGpsStatus(null);
        handleGpsStatus(event, status);
    }

    @SuppressLint("MissingPermission")
    private void handleGpsStatus(int event, final GpsStatus status) {
        // Only SATELLITE_STATUS does any work; every other event, listed or not, falls through to
        // break.
        switch (event) {
            default:
            case GpsStatus.GPS_EVENT_FIRST_FIX:
            case GpsStatus.GPS_EVENT_STOPPED:
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                satelliteEventCount++;
                // With the default minEventCount of 3, the first two status events return here,
                // and the third and every later one takes a snapshot.
                if (satelliteEventCount < minEventCount) {
                    return;
                }
                int maxSatellites = status.getMaxSatellites();
                Iterator<GpsSatellite> satellites = status.getSatellites().iterator();
                // Each snapshot builds a new list that replaces the previous one in the shared
                // LocationData2; reportResult then checks whether collection can end.
                List<SatelliteInfo> satelliteInfos = new ArrayList<SatelliteInfo>();
                int i = 0;
                while (satellites.hasNext() && i <= maxSatellites) {
                    GpsSatellite satellite = satellites.next();
                    SatelliteInfo satelliteInfo = new SatelliteInfo(
                            satellite.getPrn()
                    );
                    satelliteInfo.fillFrom(satellite);
                    satelliteInfos.add(satelliteInfo);
                }
                LocationData2 locationData = obtainLocationData();
                locationData.setSatellites(satelliteInfos);
                reportResult(locationData);
                break;
        }
    }

    /**
     * Creates the inherited result and its data list when they are missing and always returns
     * element 0, so satellite and location callbacks fill the same LocationData2. It is
     * synchronized on the instance so that two concurrent callers cannot each add an element.
     */
    private synchronized LocationData2 obtainLocationData() {
        if (result == null) {
            result = new CollectResult<>();
        }
        LocationData2 locationData;
        if (result.data == null) {
            result.data = new ArrayList<>();
            result.data.add(locationData = new LocationData2());
        } else if (result.data.isEmpty()) {
            result.data.add(locationData = new LocationData2());
        } else {
            locationData = result.data.get(0);
        }
        return locationData;
    }

    /**
     * Before maxLocateTimeMs has passed, collection ends only with a location and a non-empty
     * satellite list. After that, any satellite list ends it, even an empty one. With no list yet,
     * fixTimeoutMs must also have passed, and an empty list is then stored. For example, with 10
     * 000 and 5 000 ms, at 12 000 ms with no satellite data, 12 000 >= 5 000, so it finishes with
     * an empty list.
     */
    private boolean isCollectFinished(LocationData2 locationData2) {
        if (locationData2 == null) {
            return false;
        }
        boolean result;
        long interval = System.currentTimeMillis() - lastLocateTime;
        List<SatelliteInfo> satelliteInfos = locationData2.getSatellites();
        if (interval >= maxLocateTimeMs) {
            if (satelliteInfos == null) {
                result = interval >= fixTimeoutMs;
                if (result) {
                    locationData2.setSatellites(Collections.<SatelliteInfo>emptyList());
                }
            } else {
                result = true;
            }
        } else {
            List<SatelliteInfo> satellites = locationData2.getSatellites();
            Location location = locationData2.getLocation();
            result = satellites != null && !satellites.isEmpty() && location != null;
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    public void onLocationChanged(Location location) {
        SWLog.d("GpsCollecter onLocationChanged");
        handleLocation(location);
    }

    @SuppressLint("MissingPermission")
    private void handleLocation(Location location) {
        LocationData2 locationData = obtainLocationData();
        locationData.setLocation(location);
        reportResult(locationData);
    }

    @SuppressLint("MissingPermission")
    private void reportResult(LocationData2 info) {
        // When the check passes, both listeners are removed, the timeout is cancelled and the
        // thread quit, and only then does notifyFinish run; otherwise the call has no effect.
        if (isCollectFinished(info)) {
            SWLog.d("GpsCollecter reportFinish");
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
            initDataOperators();
            notifyFinish();
        }
    }

    /**
     * Provider state changes are ignored; only fixes and satellite status drive the result.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Removes the pending timeout, then releases the handler and thread; releaseHandler clears
     * every message again, so the first removal is also covered there.
     */
    private synchronized void initDataOperators() {
        if (null != timeoutHandler) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }
        releaseHandler();
    }

    /**
     * timeoutHandler and handlerThread are only created in the constructor. The null checks make
     * repeated releases harmless.
     */
    private synchronized void releaseHandler() {
        if (null != timeoutHandler) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (null != handlerThread) {
            handlerThread.quit();
            handlerThread = null;
        }
    }

    /**
     * Returning false lets the Handler's own handleMessage run afterwards, and on a plain Handler
     * that does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                // This runs on the gps_timeout thread, so only that thread gets this exception
                // handler.
                Thread.currentThread().setUncaughtExceptionHandler(this);
                break;
            case MSG_TIMEOUT:
                onScanTimeout();
                break;
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SWLog.e(e, "GPSCollector thread is died.");
        synchronized (GpsCollector.class) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        finish(ERROR_THREAD_DIED);
    }

    @SuppressLint("MissingPermission")
    private void onScanTimeout() {
        SWLog.i("GpsCollecter scan timeout");
        // Locks on the class object, as uncaughtException does, so these two removal paths are
        // serialized across every instance.
        synchronized (GpsCollector.class) {
            locationManager.removeGpsStatusListener(this);
            locationManager.removeUpdates(this);
        }
        finish(RESULT_TIMEOUT);
    }

    /**
     * A code other than the three constants only releases the handler and thread. For the three,
     * the error is posted and a LocationData2 is placed in the result before notifyFinish, so a
     * consumer sees an entry even when no data arrived.
     */
    private void finish(int code) {
        initDataOperators();
        switch (code) {
            case RESULT_TIMEOUT:
            case ERROR_THREAD_DIED:
                postError(code, SCAN_TIMEOUT_REASON, null);
                obtainLocationData();
                notifyFinish();
                break;
            case ERROR_NO_PERMISSION:
                postError(code, NO_PERMISSION_REASON, null);
                obtainLocationData();
                notifyFinish();
                break;
        }
    }
}
