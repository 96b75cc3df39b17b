/*
 * Runs one Wi-Fi scan at a time and hands the results to a ResultListener after filtering,
 * sorting, trimming and converting them to T. start registers a ScanReceiver on the caller's
 * Handler, asks WifiManager for a scan and posts a timeout on a private HandlerThread. Whichever
 * of the scan broadcast and that timeout reaches processScan first does the report; resultReceived
 * lets only one of them through. While a scan is in flight the scanning flag blocks a second
 * start. The paths that end a scan clear that flag and unregister the receiver under the
 * WifiCollector class lock, which all instances share; a StopListener hears whether a broadcast
 * arrived before the result or failure is reported.
 */
package com.melvarex.x.j;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as the callback of its own timeout thread's Handler and as that thread's uncaught-exception
 * handler, so a timeout or a crash there ends the scan through the same reporting path.
 */
public final class WifiCollector<T> implements Handler.Callback, Thread.UncaughtExceptionHandler {

    /**
     * Error codes passed to ResultListener.onWifiCollectFail; the bare literal 1 used elsewhere in
     * this class equals CODE_ERROR.
     */
    public static final int CODE_WIFI_DISABLED = 0;
    public static final int CODE_ERROR = 1;
    public static final int CODE_GPS_DISABLED = 2;
    public static final int CODE_NO_SIGNAL = 3;
    public static final int CODE_SCAN_TIMEOUT = 4;
    public static final int CODE_THREAD_DIED = 5;

    /**
     * Default texts that reportFailure sends with the matching code when the caller supplies no
     * non-empty message.
     */
    public static final String MSG_WIFI_DISABLED = "Please switch on Wifi";
    public static final String MSG_ERROR = "Error occur";
    public static final String MSG_GPS_DISABLED = "Please switch on GPS";
    public static final String MSG_NO_SIGNAL = "No Wifi signals here";
    public static final String MSG_SCAN_TIMEOUT = "Scan timeout";
    public static final String MSG_THREAD_DIED = "Wifi collect thread died";

    /**
     * Message codes used only on timeoutHandler: one installs the crash handler on the timeout
     * thread, the other fires the scan timeout.
     */
    private static final int MSG_SET_HANDLER = 0;
    private static final int MSG_TIMEOUT = 1;

    private Config config;
    private final Context context;
    private StopListener stopListener;
    private ResultListener<T> listener;
    private Converter<T> converter;
    private WifiManager wifiManager;
    /**
     * Set once per scan, by compareAndSet in processScan, when a report has been made; start
     * resets it, and while it is true, later broadcasts are ignored.
     */
    private AtomicBoolean resultReceived;
    /**
     * True from a successful WifiManager.startScan until the scan ends; start and startWifiScan
     * refuse to begin while it is set.
     */
    private AtomicBoolean scanning;
    /**
     * When true, processScan reports whatever results exist even if the broadcast says they were
     * not updated.
     */
    private boolean forceReport = false;
    private WifiCollector<T>.ScanReceiver scanReceiver;
    private HandlerThread timeoutThread;
    /**
     * Null whenever no timeout thread is running; start uses that to decide whether to create one.
     */
    private Handler timeoutHandler;

    private WifiCollector(Context context, Config config, ResultListener<T> listener, Converter<T> converter, StopListener stopListener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
        this.converter = converter;
        this.stopListener = stopListener;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        resultReceived = new AtomicBoolean(false);
        scanning = new AtomicBoolean(false);
    }

    /**
     * Creates the background thread that delivers MSG_TIMEOUT. timeoutHandler uses this object as
     * its callback, so handleMessage runs on that thread.
     */
    private void startTimeoutThread() {
        timeoutThread = new HandlerThread("wifi_timeout", Process.THREAD_PRIORITY_BACKGROUND);
        timeoutThread.start();
        timeoutHandler = new Handler(timeoutThread.getLooper(), this);
        // The first message runs on the new thread, so Thread.currentThread() in handleMessage is
        // the timeout thread rather than the caller.
        timeoutHandler.sendEmptyMessage(MSG_SET_HANDLER);
    }

    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_SET_HANDLER:


                Thread.currentThread().
                        setUncaughtExceptionHandler(this);

                break;
            case MSG_TIMEOUT:
                onScanTimeout();
                break;
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        SWLog.e(ex, "WifiCollector thread is died.");
        // receiverRegistered is read and written under this class-wide lock, so each
        // check-then-unregister pair is atomic and unregisterReceiver is not called twice for one
        // registration.
        synchronized (WifiCollector.class) {
            if (receiverRegistered) {
                context.unregisterReceiver(scanReceiver);
                receiverRegistered = false;
            }
        }
        scanning.set(false);
        reportFailure(CODE_THREAD_DIED);
    }

    /**
     * Unregisters the receiver if it is still registered and drops it; the next start builds a
     * fresh ScanReceiver.
     */
    public void releaseReceiver() {
        synchronized (WifiCollector.class) {
            if (receiverRegistered) {
                context.unregisterReceiver(scanReceiver);
                receiverRegistered = false;
            }
        }
        if (null != scanReceiver) {
            scanReceiver = null;
        }
    }

    /**
     * Plain flag, reset by start and set by ScanReceiver; ScanTimeoutTask reads it to tell the
     * stop listener whether any broadcast arrived during the scan.
     */
    private boolean receivedBroadcast = false;

    /**
     * Tracks whether scanReceiver is currently registered with the context; it is guarded by the
     * WifiCollector class lock.
     */
    private boolean receiverRegistered = false;

    /**
     * Registered in start with the caller's Handler, so onReceive runs on that handler's thread,
     * not on the timeout thread.
     */
    private class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent) {

            // Set before the action is checked, so any delivery counts as a broadcast for the stop
            // listener.
            receivedBroadcast = true;

            final String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    SWLog.d("StateReceiver -> Thread name is = " + Thread.currentThread().getName());

                    if (resultReceived.get()) {
                        return;
                    }

                    // When the intent carries no EXTRA_RESULTS_UPDATED, config.onlyUpdated is used
                    // instead; with its default of true, a broadcast without the extra is handled
                    // as fresh results.
                    final boolean resultsUpdated = intent.getBooleanExtra(
                            WifiManager.EXTRA_RESULTS_UPDATED, config.onlyUpdated);
                    processScan(resultsUpdated);

                    break;
                default:
            }
        }
    }

    /**
     * Called by the receiver with the broadcast's updated flag and by the timeout with true. Fresh
     * or forced results end the scan and are reported once. Stale results with nothing reported
     * yet cause a new scan request.
     */
    private void processScan(boolean resultsUpdated) {

        if (resultsUpdated || forceReport) {
            // Only the first of the receiver and the timeout reports a scan.
            if (!resultReceived.compareAndSet(false, true)) {
                return;
            }

            List<ScanResult> results = null;
            int errCode = 0;
            String detail = "";
            try {
                // Reads the platform's cached results; any exception is kept as CODE_ERROR with
                // its toString as the failure text.
                results = wifiManager.getScanResults();
            } catch (Exception e) {

                SWLog.d(e, "StateReceiver.onReceive failed with Exception");
                detail = e.toString();
                errCode = CODE_ERROR;
            } finally {
                // Runs even when getScanResults throws, so the receiver is always released and
                // scanning cleared before anything is reported.
                synchronized (WifiCollector.class) {
                    if (receiverRegistered) {
                        context.unregisterReceiver(scanReceiver);
                        receiverRegistered = false;
                    }
                }
                scanning.set(false);
            }
            // The scan has ended: the stop listener hears whether a broadcast came, before the
            // report, whose listener may start the next scan.
            new ScanTimeoutTask().run();

            // detail holds the exception text and is non-empty, so reportFailure sends it instead
            // of MSG_ERROR.
            if (errCode != 0) {
                reportFailure(errCode, detail);
            } else if (results != null && results.size() > 0) {
                // Filtering can remove every entry; reportSuccess is then called with an empty
                // list rather than a failure.
                final List<T> filteredResults = filterAndConvert(results);
                reportSuccess(filteredResults, resultsUpdated);
            } else {
                // Without a location permission the platform returns no results.
                reportFailure(1, "Without locate permission");
            }
        } else if (!resultReceived.get()) {
            // The stale broadcast ends the running scan, so a new one can be requested.
            scanning.set(false);
            // The receiver stays registered and the pending MSG_TIMEOUT is not reposted, so the
            // first timeout still bounds the whole wait across repeated scans.
            startWifiScan();
        }

    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(enabled);
    }

    /**
     * Returns false both when the GPS provider is off and when the lookup throws.
     */
    private boolean isGpsEnabled(Context context) {
        boolean result = false;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            SWLog.d(e, "isGPSOpened failed with Exception");
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private List<T> filterAndConvert(List<ScanResult> scanResults) {
        final int size = scanResults.size();
        final int sortKey = config.sortKey;

        // The copy keeps sorting from reordering the caller's list, but the ScanResult objects are
        // shared, so stripColon changes them in place.
        List<ScanResult> resultsArray = new ArrayList<>(size);
        resultsArray.addAll(scanResults);


        if (config.sortOrder != Config.SORT_NONE) {
            Collections.sort(resultsArray, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult x, ScanResult y) {
                    // any order other than ascending sorts descending
                    boolean asc = config.sortOrder == Config.SORT_ASC;
                    int result;

                    switch (sortKey) {
                        case Config.SORT_BY_BSSID:
                            // Upper-casing makes BSSID order ignore letter case, matching the
                            // case-insensitive BSSID filter.
                            result = x.BSSID.toUpperCase().compareTo(y.BSSID.toUpperCase());
                            break;
                        case Config.SORT_BY_SSID:
                            result = x.SSID.compareTo(y.SSID);
                            break;
                        case Config.SORT_BY_LEVEL:
                        default:
                            result = WifiManager.compareSignalLevel(x.level, y.level);
                            break;
                    }

                    // Maps the raw comparison to ±1 in the chosen direction. For example, with a
                    // descending level sort, -50 against -70 compares above 0 and returns -1, so
                    // the -50 network comes first.
                    if (result < 0) {
                        return asc ? -1 : 1;
                    } else if (result > 0) {
                        return asc ? 1 : -1;
                    } else {
                        return result;
                    }
                }
            });
        }

        // The limit applies before exclusion. With maxResults 5 and two of the first five entries
        // excluded, three come back even when more results exist. A negative value other than
        // UNLIMITED gives a negative capacity, and the ArrayList constructor then throws.
        final int maxResults = config.maxResults == Config.UNLIMITED ? size : Math.min(config.maxResults, size);
        List<T> resultList = new ArrayList<>(maxResults);

        for (int i = 0; i < maxResults; i++) {
            ScanResult scanResult = resultsArray.get(i);
            if (!isExcluded(scanResult)) {
                if (config.stripColon) {
                    // Stripping happens after isExcluded, so BSSID filters must be written with
                    // colons; for example, aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
                    scanResult.BSSID = scanResult.BSSID.replace(":", "");
                }

                if (null != converter) {
                    resultList.add(converter.convert(scanResult));
                } else {
                    // Unchecked cast; a collector made by build always has a converter, so this
                    // branch is reached only if converter is null.
                    resultList.add((T) scanResult);
                }
            }
        }
        return resultList;
    }

    /**
     * Opens the system screen that asks the user to allow scanning while Wi-Fi is off. Returns
     * false without starting anything when no activity resolves the intent.
     */
    public boolean requestScanAlwaysAvailable() {
        final Context ctx = context;
        final Intent intent = new Intent(WifiManager.ACTION_REQUEST_SCAN_ALWAYS_AVAILABLE);

        if (canResolveIntent(ctx.getPackageManager(), intent)) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * False below API 18, where the WifiManager call is absent, and false when the call throws.
     */
    public boolean isScanAlwaysAvailable() {
        try {
            final WifiManager manager = wifiManager;
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && manager.isScanAlwaysAvailable();
        } catch (Exception e) {
            SWLog.d(e, "call isScanAlwaysAvailable failed".toString());
            return false;
        }
    }

    /**
     * Writes the global scan-always setting directly on API 17 and above. Any exception, such as a
     * missing permission to write that setting, is logged and false is returned.
     */
    public boolean setScanAlwaysAvailable(boolean enabled) {
        boolean succeeded = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            try {
                succeeded = Settings.Global.putInt(context.getContentResolver(), "wifi_scan_always_enabled", enabled ? 1 : 0);

            } catch (Exception e) {
                SWLog.d(e, "setScanAlwaysAvailable failed with Exception");
            }

        return succeeded;
    }

    private static boolean canResolveIntent(PackageManager manager, Intent intent) {
        return manager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    /**
     * Excludes a result whose BSSID matches a BSSID filter entry ignoring case, or whose SSID
     * equals an SSID filter entry exactly. It also excludes a result whose level is weaker than
     * minRssi when a minimum is set.
     */
    private boolean isExcluded(@NonNull ScanResult scanResult) {

        boolean exclude = false;
        if (config.bssidFilter != null && config.bssidFilter.length > 0) {
            String[] filters = config.bssidFilter;
            for (int i = 0; i < filters.length; i++) {
                if (scanResult.BSSID.equalsIgnoreCase(filters[i])) {
                    exclude = true;
                }
            }
        }
        if (exclude) {
            return exclude;
        }
        if (config.ssidFilter != null && config.ssidFilter.length > 0) {
            String[] filters = config.ssidFilter;
            for (int i = 0; i < filters.length; i++) {
                if (scanResult.SSID.equals(filters[i])) {
                    exclude = true;
                }
            }

            if (exclude) {
                return exclude;
            }
        }

        final int minRssi = config.minRssi;
        // For example, with minRssi -80, a result at -85 compares below 0 and is excluded, while
        // one at -75 is kept.
        exclude = minRssi != Config.NO_MIN_RSSI && WifiManager.compareSignalLevel(scanResult.level, minRssi) < 0;

        return exclude;
    }

    /**
     * Ignored while a scan is running. Otherwise it resets per-scan state, registers the receiver
     * on handler and either reports CODE_WIFI_DISABLED or requests a scan with a timeout of
     * intervalSeconds.
     */
    public synchronized void start(@NonNull Handler handler, boolean forceReport) {
        if (scanning.get()) {
            return;
        }

        this.forceReport = forceReport;
        // Both flags must be reset before the receiver is registered, or a broadcast from this
        // scan would be ignored as already reported.
        resultReceived.set(false);
        receivedBroadcast = false;

        if (scanReceiver == null) {
            scanReceiver = new ScanReceiver();
        }

        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        synchronized (WifiCollector.class) {
            context.registerReceiver(scanReceiver, filter, null, handler);
            receiverRegistered = true;
        }

        // On API 18 and above, scanning can still work with Wi-Fi off if scan-always is enabled,
        // so either condition counts.
        boolean isConnect = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ?
                wifiManager.isWifiEnabled() || isScanAlwaysAvailable() :wifiManager.isWifiEnabled();
        if (!isConnect) {
            synchronized (WifiCollector.class) {
                if (receiverRegistered) {
                    context.unregisterReceiver(scanReceiver);
                    receiverRegistered = false;
                }
            }
            reportFailure(CODE_WIFI_DISABLED);
        } else {
            if (startWifiScan()) {
                // A timeout thread left over from an earlier scan is reused; a new one is started
                // only after cancelTimeout or stopTimeoutThread has cleared the handler.
                if (null == timeoutHandler) {
                    stopTimeoutThread();
                    startTimeoutThread();
                }
                // The delay is in milliseconds: the default 15 seconds posts MSG_TIMEOUT 15000 ms
                // ahead.
                timeoutHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, config.intervalSeconds * 1000);
            }

        }

    }

    /**
     * Same as start with forceReport false, so only updated results end the scan.
     */
    public synchronized void start(@NonNull Handler handler) {
        start(handler, false);
    }

    /**
     * Ends a running scan: the receiver and the timeout are released and the listener is told
     * "stop wifi scan". Does nothing when no scan is running.
     */
    public synchronized void stop() {
        if (!scanning.get()) {
            return;
        }
        synchronized (WifiCollector.class) {
            if (receiverRegistered) {
                context.unregisterReceiver(scanReceiver);
                receiverRegistered = false;
            }
        }
        scanning.set(false);
        reportFailure(CODE_ERROR, "stop wifi scan");
    }

    /**
     * Runs directly inside processScan, not posted. It reports failure to the stop listener when
     * no broadcast arrived, as on the timeout path, and success otherwise.
     */
    private class ScanTimeoutTask implements Runnable {
        @Override
        public void run() {
            if (!receivedBroadcast) {
                synchronized (WifiCollector.class) {
                    if (receiverRegistered) {
                        context.unregisterReceiver(scanReceiver);
                        receiverRegistered = false;
                    }
                }
                scanning.set(false);
                notifyStopListener(true);
            } else {
                notifyStopListener(false);
            }
        }
    }

    private void notifyStopListener(boolean error) {
        if (stopListener != null) {
            if (error) {
                stopListener.onScanFailed();
            } else {
                stopListener.onScanSucceeded();
            }
        }
    }

    /**
     * Synchronously filters and converts the platform's cached scan results without starting a
     * scan; it returns an empty list when there are none.
     */
    public final List<T> getWifiList() {
        List<ScanResult> scanResults = null;
        // With a location permission, exceptions from getScanResults reach the caller. Without
        // one, they are logged and an empty list is used.
        if (PermissionUtils.hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION})) {
            scanResults = wifiManager.getScanResults();
        } else {
            try {
                scanResults = wifiManager.getScanResults();
            } catch (Exception e) {
                SWLog.d(e, "syncGetWifiList failed with Exception");
            }
        }
        if (null == scanResults) {
            scanResults = Collections.emptyList();
        }
        return filterAndConvert(scanResults);
    }

    /**
     * Returns false without asking again while a scan is in flight. When the platform refuses the
     * request, the receiver is released and a failure reported before false is returned.
     */
    private boolean startWifiScan() {
        if (scanning.get()) {
            return false;
        }
        scanning.set(wifiManager.startScan());

        if (!scanning.get()) {
            synchronized (WifiCollector.class) {
                if (receiverRegistered) {
                    context.unregisterReceiver(scanReceiver);
                    receiverRegistered = false;
                }
            }
            reportFailure(1, "Wifi scaned to often");
        }

        return scanning.get();


    }

    /**
     * Cancels the pending timeout before calling the listener, so a late timeout cannot report a
     * second time. Exceptions thrown by the listener are logged and swallowed.
     */
    private void reportSuccess(List<T> scanResults, boolean resultsUpdated) {

        cancelTimeout();
        if (null != listener) {
            try {
                listener.onWifiCollectSuccess(scanResults, resultsUpdated);
            } catch (Exception e) {
                SWLog.d(e, "reportWifiCollectSucc failed with Exception");
            }

        }
    }

    /**
     * Also cancels the timeout first, then sends the listener a single message, and swallows
     * listener exceptions.
     */
    private void reportFailure(int errCode, String... errMsg) {

        cancelTimeout();
        if (null != listener) {

            String msg = "";

            // A non-empty first errMsg wins; otherwise the code's default text is used, and an
            // unknown code with no message sends an empty string.
            if (null != errMsg && errMsg.length > 0 && !"".equals(errMsg[0])) {
                msg = errMsg[0];
            } else {
                switch (errCode) {
                    case CODE_WIFI_DISABLED:
                        msg = MSG_WIFI_DISABLED;
                        break;
                    case CODE_ERROR:
                        msg = MSG_ERROR;
                        break;
                    case CODE_GPS_DISABLED:
                        msg = MSG_GPS_DISABLED;
                        break;
                    case CODE_NO_SIGNAL:
                        msg = MSG_NO_SIGNAL;
                        break;
                    case CODE_SCAN_TIMEOUT:
                        msg = MSG_SCAN_TIMEOUT;
                        break;
                    case CODE_THREAD_DIED:
                        msg = MSG_THREAD_DIED;
                        break;
                }
            }

            try {
                listener.onWifiCollectFail(errCode, msg);
            } catch (Exception e) {
                SWLog.d(e, "reportWifiCollectFail failed with Exception");

            }
        }
    }

    /**
     * Removes any pending MSG_TIMEOUT and quits the timeout thread; start then creates a fresh
     * thread for the next scan.
     */
    private synchronized void cancelTimeout() {
        if (null != timeoutHandler) {
            timeoutHandler.removeMessages(MSG_TIMEOUT);
        }
        stopTimeoutThread();
    }

    /**
     * Called on the timeout thread; it passes true to processScan, so the results cached at that
     * moment are reported as updated unless the receiver has already reported.
     */
    private void onScanTimeout() {
        SWLog.i("WifiCollector scan timeout");
        stopTimeoutThread();
        processScan(true);
    }

    /**
     * Quitting from the timeout thread itself lets the current message finish; the nulled fields
     * tell start to build a new thread.
     */
    private synchronized void stopTimeoutThread() {

        if (null != timeoutHandler) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }

        if (null != timeoutThread) {
            timeoutThread.quit();
            timeoutThread = null;
        }
    }


    /**
     * Settings read by the collector during filtering, sorting and timing. The outer class and
     * Builder write the private fields directly.
     */
    public static class Config {
        public static final int UNLIMITED = -1;
        /**
         * Used for maxResults to mean no limit on the number of entries taken.
         */
        private int maxResults = UNLIMITED;

        public static final int SORT_NONE = 0;
        public static final int SORT_ASC = 1;
        public static final int SORT_DESC = 2;
        @IntRange(from = SORT_NONE, to = SORT_DESC)
        private int sortOrder = SORT_NONE;

        public static final int SORT_BY_LEVEL = 0;
        public static final int SORT_BY_BSSID = 1;
        public static final int SORT_BY_SSID = 2;
        private int sortKey = SORT_BY_LEVEL;

        private String[] bssidFilter = null;

        private String[] ssidFilter = null;

        public static final int NO_MIN_RSSI = -1;
        /**
         * Used for minRssi to mean no signal-level filter.
         */
        private int minRssi = NO_MIN_RSSI;

        private boolean stripColon = false;

        /**
         * Fallback for broadcasts without the results-updated extra, used in ScanReceiver.
         */
        private boolean onlyUpdated = true;

        public static final int DEFAULT_INTERVAL = 15;
        public static final int MIN_INTERVAL = 1;
        public static final int MAX_INTERVAL = 40;
        /**
         * Seconds before a scan times out; Builder accepts only 1 to 40.
         */
        private int intervalSeconds = DEFAULT_INTERVAL;

        /**
         * Private, so a Config comes only from Builder.
         */
        private Config() {
        }

        public void setBssidFilter(String[] bssidFilter) {
            this.bssidFilter = bssidFilter;
        }

        public void setSsidFilter(String[] ssidFilter) {
            this.ssidFilter = ssidFilter;
        }

        public void setOnlyUpdated(boolean onlyUpdated) {
            this.onlyUpdated = onlyUpdated;
        }

        /**
         * Unlike Builder.setIntervalSeconds, this setter applies no range.
         */
        public void setIntervalSeconds(int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
        }
    }

    /**
     * Told when a scan ends: onScanFailed if no broadcast arrived, onScanSucceeded otherwise,
     * before the result listener hears the outcome.
     */
    public interface StopListener {
        void onScanFailed();

        void onScanSucceeded();
    }

    /**
     * Maps each kept ScanResult to the collector's element type; it is called after filtering and
     * colon stripping.
     */
    public interface Converter<T> {
        T convert(ScanResult result);
    }

    /**
     * Collects the listener, converter, stop listener and Config for a WifiCollector. Every
     * constructor creates the Config, so setters can write to it straight away.
     */
    public static class Builder<T> {
        private Context context;
        private ResultListener<T> listener;
        private Converter<T> converter;
        private Config config;
        private StopListener stopListener;

        @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION})
        public Builder(@NonNull Context context) {
            this(context, null, null);
        }

        @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION})
        public Builder(@NonNull Context context, @Nullable ResultListener<T> listener) {
            this(context, listener, null);
        }

        @RequiresPermission(anyOf = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION})
        public Builder(@NonNull Context context, @Nullable ResultListener<T> listener, @Nullable StopListener stopListener) {
            this.context = context;
            this.listener = listener;
            this.stopListener = stopListener;
            ensureConfig();
        }

        private void ensureConfig() {
            if (null == config) {
                this.config = new Config();
            }
        }

        /**
         * Throws a RuntimeException on null instead of storing it.
         */
        public Builder<T> setStopListener(StopListener stopListener) {
            ensureConfig();

            if (stopListener != null) {
                this.stopListener = stopListener;
            } else {
                throw new RuntimeException("NullPointerException of OnStopListener");
            }
            return this;
        }

        public Builder<T> setListener(@NonNull ResultListener<T> listener) {
            ensureConfig();

            if (null != listener) {
                this.listener = listener;
            } else {
                throw new RuntimeException("NullPointerException of WifiCollectListener");
            }
            return this;
        }

        public Builder<T> setMaxResults(int maxResults) {
            ensureConfig();
            config.maxResults = maxResults;
            return this;
        }

        public Builder<T> setSortOrder(int sortOrder) {
            ensureConfig();
            config.sortOrder = sortOrder;
            return this;
        }

        public Builder<T> setSortKey(int sortKey) {
            ensureConfig();
            config.sortKey = sortKey;
            return this;
        }

        public Builder<T> setBssidFilter(String[] bssidFilter) {
            ensureConfig();
            config.bssidFilter = bssidFilter;
            return this;
        }

        public Builder<T> setSsidFilter(String[] ssidFilter) {
            ensureConfig();
            config.ssidFilter = ssidFilter;
            return this;
        }

        public Builder<T> setStripColon(boolean stripColon) {
            ensureConfig();
            config.stripColon = stripColon;
            return this;
        }

        public Builder<T> setOnlyUpdated(boolean onlyUpdated) {
            ensureConfig();
            config.onlyUpdated = onlyUpdated;
            return this;
        }

        /**
         * Values outside 1 to 40 are silently ignored, keeping the previous interval.
         */
        public Builder<T> setIntervalSeconds(int intervalSeconds) {
            if (intervalSeconds >= Config.MIN_INTERVAL && intervalSeconds <= Config.MAX_INTERVAL) {
                config.intervalSeconds = intervalSeconds;
            }
            return this;
        }

        public Builder<T> setConverter(Converter<T> converter) {
            this.converter = converter;
            return this;
        }

        @NonNull
        public WifiCollector<T> build() {
            ensureConfig();
            if (listener == null) {
                throw new RuntimeException("请传入回调");
            }
            if (converter == null) {
                throw new RuntimeException("请传入非空converter实例");
            }
            return new WifiCollector<T>(context, config, listener, converter, stopListener);
        }

        /**
         * Compares every Config field plus the three callbacks. Filter arrays and callbacks are
         * compared by reference, so equal but distinct arrays count as different.
         */
        public boolean isSameConfig(@NonNull Builder builder) {

            boolean same = true;

            same = builder.config.maxResults == config.maxResults;

            if (!same) {
                return false;
            }

            same = builder.config.sortOrder == config.sortOrder;

            if (!same) {
                return false;
            }
            same = builder.config.sortKey == config.sortKey;

            if (!same) {
                return false;
            }
            same = builder.config.bssidFilter == config.bssidFilter;

            if (!same) {
                return false;
            }
            same = builder.config.ssidFilter == config.ssidFilter;

            if (!same) {
                return false;
            }
            same = builder.config.minRssi == config.minRssi;

            if (!same) {
                return false;
            }

            same = builder.config.stripColon == config.stripColon;

            if (!same) {
                return false;
            }

            same = builder.config.onlyUpdated == config.onlyUpdated;

            if (!same) {
                return false;
            }

            same = builder.config.intervalSeconds == config.intervalSeconds;

            if (!same) {
                return false;
            }

            same = builder.listener == listener;

            if (!same) {
                return false;
            }


            same = builder.converter == converter;

            if (!same) {
                return false;
            }


            same = builder.stopListener == stopListener;

            if (!same) {
                return false;
            }


            return same;
        }

        @SuppressLint("MissingPermission")
        public Builder copy() {
            Builder builder = new Builder<>(context, listener);
            builder.config.maxResults = config.maxResults;
            builder.config.sortOrder = config.sortOrder;
            builder.config.sortKey = config.sortKey;
            builder.config.bssidFilter = config.bssidFilter;
            builder.config.ssidFilter = config.ssidFilter;
            builder.config.minRssi = config.minRssi;
            builder.config.stripColon = config.stripColon;
            builder.config.onlyUpdated = config.onlyUpdated;
            builder.config.intervalSeconds = config.intervalSeconds;
            builder.listener = listener;
            builder.converter = converter;
            builder.stopListener = stopListener;
            return builder;
        }

        @SuppressLint("MissingPermission")
        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }
    }

}
