/*
 * Runs the location service's jobs one at a time on a single dispatcher thread. Binder-facing
 * methods put a request on a concurrent queue and send a message id, and onMessage polls the
 * matching queue to run a passive locate, a cycle locate, a POI collect, query or delete, or a
 * config fetch. A locate gathers Wi-Fi and optional GNSS through CollectManager, builds and signs
 * a LocationPayload, and posts a deflated body; POI and config jobs post plain JSON authorized by
 * a key string. Results and failures go to the job's AIDL callback, which is read once from a
 * volatile field because binder threads may clear it at any time. The stored Config, loaded at
 * construction and replaced by server answers, sets the cycle period, the passive cache window and
 * whether GNSS is collected.
 */
package com.melvarex.location.collect.core;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.CollectTask;
import com.melvarex.collect.StartCallback;
import com.melvarex.location.collect.util.DeflateUtil;
import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.location.collect.util.ResponseParser;
import com.melvarex.location.core.ErrorListener;
import com.melvarex.location.core.LocationPayload;
import com.melvarex.network.trigger.NetworkStateTrigger;
import com.melvarex.network.trigger.ResultCallback;
import com.melvarex.sqlite.DbManager;
import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectResult;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResult;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResult;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.collect.service.ISWLocationServiceCollectCallback;
import com.melvarex.x.collect.service.ISWLocationServiceCycleCallback;
import com.melvarex.x.collect.service.ISWLocationServiceDeleteCallback;
import com.melvarex.x.collect.service.ISWLocationServicePassiveCallback;
import com.melvarex.x.collect.service.ISWLocationServiceQueryCallback;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.device.DeviceInfoCollector;
import com.melvarex.x.gnss.GnssCollecter;
import com.melvarex.x.j.WifiCollector;
import com.melvarex.x.location.database.ConfigDao;
import com.melvarex.x.location2.LocationData2;
import com.melvarex.x.log.SWLog;
import com.melvarex.x.looper.LooperListener;
import com.melvarex.x.net.HttpRequest;
import com.melvarex.x.thread.MessageCallback;
import com.melvarex.x.thread.MessageDispatcher;
import com.melvarex.x.wifi.WifiScanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service's core. Every call from the binder is queued on one workflow thread
 * ({@link MessageDispatcher}), which gathers the signals through the collect manager (Wi-Fi, and
 * GNSS where the config asks for it and the collector is ready), the device snapshot and its cells,
 * builds and signs the request ({@link LocationPayload}), sends it ({@link HttpRequest}), parses
 * the answer ({@link ResponseParser}) and answers through the registered AIDL callback.
 */
public class WorkFlow implements MessageCallback, MessageDispatcher.DispatchListener, LooperListener {

    /**
     * Message ids sent under WORK_FLOW_TAG; onMessage switches on them, and fail uses the same id
     * to pick the callback, so a failed MSG_CONFIG has no callback and is only logged.
     */
    private static final int MSG_CONFIG = 1;
    private static final int MSG_PASSIVE = 2;
    private static final int MSG_CYCLE = 3;
    private static final int MSG_COLLECT = 4;
    private static final int MSG_QUERY = 5;
    private static final int MSG_DELETE = 6;

    /** Database version shared with the SDK's other DAO users (LogUploader). */
    private static final int DB_VERSION = 5;
    /**
     * The same key names the Wi-Fi scanner and its entry in the CollectRequest, and likewise for
     * GNSS.
     */
    private static final String KEY_WIFI = "wifi";
    private static final String KEY_GNSS = "gnss";
    /** Extra request keys: pass-through, extend parameter, POI group id, the caller's cell XML. */
    private static final String KEY_PASS_THROUGH = Constants.KEY_PT;
    private static final String KEY_EXTEND = Constants.KEY_EN;
    private static final String KEY_GROUP_ID = Constants.KEY_GI;
    private static final String KEY_CELL_XML = Constants.KEY_CELL;
    /**
     * Source tags given to the payload and to buildRequestJson so the request says which kind of
     * locate produced it.
     */
    private static final String SOURCE_PASSIVE = "passive";
    private static final String SOURCE_CYCLE = "cycle";
    /** How long one collect round may take, GNSS fix included. */
    private static final long ROUND_TIMEOUT_MS = Constants.DEFAULT_TIMEOUT_S * Constants.ONE_SECOND_MS;

    private final Context context;
    private final MessageDispatcher<String> dispatcher;
    private final NetworkStateTrigger networkTrigger;
    /**
     * True from a successful startCycleLocate until stopCycleLocate or destroy; shouldDispatch and
     * onDispatched read it to end or continue the chain of cycle messages.
     */
    private final AtomicBoolean cycleRunning = new AtomicBoolean(false);
    /**
     * Set first in destroy; start methods then refuse new work, shouldDispatch drops queued
     * messages and onQuit skips its failure report.
     */
    private volatile boolean destroyed;
    /**
     * Set only after a config was parsed from the server, which stops the network callback from
     * queueing further fetches.
     */
    private volatile boolean configFetched;

    /**
     * Written from binder threads and read on the workflow thread; each user copies the field into
     * a local before the null check, so a clear between check and call cannot cause a
     * NullPointerException.
     */
    private volatile ISWLocationServicePassiveCallback passiveCallback;
    private volatile ISWLocationServiceCycleCallback cycleCallback;
    private volatile ISWLocationServiceCollectCallback collectCallback;
    private volatile ISWLocationServiceQueryCallback queryCallback;
    private volatile ISWLocationServiceDeleteCallback deleteCallback;
    /**
     * Read once per round in gatherSignals; a change takes effect at the next round.
     */
    private volatile WifiIntercepter wifiIntercepter;
    private volatile WifiInterpolater wifiInterpolater;

    /** Cycle extend parameter, cycle pass-through, passive pass-through and POI group id. */
    private volatile String extraTwo;
    private volatile String extraThree;
    private volatile String passThrough;
    private volatile String extraFour;

    /**
     * Each element is a one-item array holding the caller's cell XML; the wrapper lets a null XML
     * be queued, since ConcurrentLinkedQueue rejects null elements.
     */
    private final Queue<String[]> passiveRequests = new ConcurrentLinkedQueue<>();
    /**
     * Each start call adds one element and sends one message, and each message polls one element,
     * so requests are served oldest first rather than tied to the message that announced them.
     */
    private final Queue<CollectData> collectRequests = new ConcurrentLinkedQueue<>();
    private final Queue<QueryData> queryRequests = new ConcurrentLinkedQueue<>();
    private final Queue<DeleteData> deleteRequests = new ConcurrentLinkedQueue<>();

    /**
     * Never null: loadConfig falls back to a new Config and saveConfig is only given non-null
     * configs.
     */
    private volatile Config config;
    /**
     * Last successful passive answer and the wall-clock time it arrived; only passiveLocate reads
     * them and only the passive path writes them.
     */
    private volatile LocationData cachedLocation;
    private volatile long cachedAt;
    /**
     * Caller's cycle period; 0 makes cyclePeriod derive the period from the config.
     */
    private volatile long cyclePeriodMs;

    public WorkFlow(Context context) {
        // The application context is kept so the service context is not held past its life.
        this.context = context.getApplicationContext();
        DeviceInfo.setAppContext(this.context);
        // Config comes from the database before the dispatcher exists, so cyclePeriod and
        // gatherSignals have a value before any fetch.
        config = loadConfig();
        dispatcher = new MessageDispatcher<>(Constants.WORK_FLOW_TAG);
        dispatcher.setListener(this);
        // This object is both the message callback and the looper listener, so onMessage runs the
        // jobs and onQuit reports a thread that stopped.
        dispatcher.register(Constants.WORK_FLOW_TAG, this, this);
        // A network that comes up before the config could be fetched fetches it then.
        networkTrigger = new NetworkStateTrigger.Builder(this.context)
                .withNetworkCallback(new ResultCallback<NetworkInfo>() {
                    @Override
                    public void onResult(NetworkInfo result) {
                        // Each connect event seen before the first successful fetch queues one
                        // MSG_CONFIG, so several fetches may be queued while the server stays
                        // unreachable.
                        if (result != null && result.isConnected() && !configFetched) {
                            dispatcher.send(Constants.WORK_FLOW_TAG, MSG_CONFIG);
                        }
                    }
                }).build();
        // The trigger is started with the dispatcher's handler, and locate and identify later read
        // its last network info.
        networkTrigger.startListening(dispatcher.getHandler());
    }

    public void handleStartCommand(Intent intent, int flags, int startId) {
        SWLog.v("WorkFlow start command %s", startId);
        // Every start command queues a config fetch, including after one succeeded, so the stored
        // config is refreshed on each start.
        dispatcher.send(Constants.WORK_FLOW_TAG, MSG_CONFIG);
    }

    public void destroy() {
        // destroyed is set before the dispatcher quits, so onQuit sees it and does not report a
        // workflow-died failure for a deliberate shutdown.
        destroyed = true;
        cycleRunning.set(false);
        // Listening stops before the thread quits, so no network callback can queue a message on a
        // dead dispatcher.
        networkTrigger.stopListening();
        CollectManager.getInstance().stopCollect();
        dispatcher.releaseAndQuit();
        // Callbacks are dropped after the thread is released, so a job still finishing reports to
        // whatever callback it had already read.
        passiveCallback = null;
        cycleCallback = null;
        collectCallback = null;
        queryCallback = null;
        deleteCallback = null;
    }

    public void setPassiveCallback(ISWLocationServicePassiveCallback callback) {
        passiveCallback = callback;
    }

    public void clearPassiveCallback() {
        passiveCallback = null;
    }

    public void setCycleCallback(ISWLocationServiceCycleCallback callback) {
        cycleCallback = callback;
    }

    public void clearCycleCallback() {
        cycleCallback = null;
    }

    public void setCollectCallback(ISWLocationServiceCollectCallback callback) {
        collectCallback = callback;
    }

    public void clearCollectCallback() {
        collectCallback = null;
    }

    public void setQueryCallback(ISWLocationServiceQueryCallback callback) {
        queryCallback = callback;
    }

    public void clearQueryCallback() {
        queryCallback = null;
    }

    public void setDeleteCallback(ISWLocationServiceDeleteCallback callback) {
        deleteCallback = callback;
    }

    public void clearDeleteCallback() {
        deleteCallback = null;
    }

    public void setWifiIntercepter(WifiIntercepter intercepter) {
        wifiIntercepter = intercepter;
    }

    public void clearWifiIntercepter() {
        wifiIntercepter = null;
    }

    public void resetWifiIntercepter() {
        wifiIntercepter = null;
    }

    public void setWifiInterpolater(WifiInterpolater interpolater) {
        wifiInterpolater = interpolater;
    }

    public void clearWifiInterpolater() {
        wifiInterpolater = null;
    }

    /**
     * Read when a locate builds its body: a cycle locate sends extraTwo as KEY_EXTEND, extraThree
     * as pass-through and extraFour as group id, and a passive locate sends only passThrough.
     */
    public void setExtraTwo(String extendParameter) {
        extraTwo = extendParameter;
    }

    public void setExtraThree(String cyclePassThrough) {
        extraThree = cyclePassThrough;
    }

    public void setPassThrough(String passivePassThrough) {
        passThrough = passivePassThrough;
    }

    public void setExtraFour(String poiGroupId) {
        extraFour = poiGroupId;
    }

    /**
     * One locate for the passive callback. Within the config's passive cache period the last
     * answer is given again, with {@link Constants#USE_CACHE_MSG}.
     */
    public boolean startPassiveCall(String cellXml) {
        // Without a passive callback nothing could receive the answer, so the request is refused
        // rather than queued.
        if (passiveCallback == null || destroyed) {
            return false;
        }
        // A null cell XML is allowed; putIfSet later leaves it out of the body.
        passiveRequests.add(new String[]{cellXml});
        // The return value is whatever the dispatcher's send reports; the element is already
        // queued either way.
        return dispatcher.send(Constants.WORK_FLOW_TAG, MSG_PASSIVE);
    }

    /** A locate each period until stopped; 0 takes the period from the config. */
    public boolean startCycleLocate(long intervalMs) {
        if (cycleCallback == null || destroyed) {
            return false;
        }
        // Only the first start while stopped sends a message; a second start while running returns
        // true but changes neither the period nor the number of pending cycle messages.
        if (cycleRunning.compareAndSet(false, true)) {
            // Zero or negative means the config decides, e.g. startCycleLocate(-5) stores 0 and
            // cyclePeriod then reads collectPeriodMs or collectPeriod.
            cyclePeriodMs = intervalMs > 0 ? intervalMs : 0;
            dispatcher.send(Constants.WORK_FLOW_TAG, MSG_CYCLE);
        }
        return true;
    }

    public boolean stopCycleLocate() {
        // Returns whether a cycle was running; the next cycle message is then refused by
        // shouldDispatch, while a locate already under way still finishes and reports.
        return cycleRunning.getAndSet(false);
    }

    public boolean startRemoteCollect(CollectData data) {
        return enqueue(collectCallback, collectRequests, data, MSG_COLLECT);
    }

    public boolean startQuery(QueryData data) {
        return enqueue(queryCallback, queryRequests, data, MSG_QUERY);
    }

    public boolean startDelete(DeleteData data) {
        return enqueue(deleteCallback, deleteRequests, data, MSG_DELETE);
    }

    /**
     * Shared by collect, query and delete; the callback is only checked for null, and null data is
     * refused because the concurrent queue cannot hold it.
     */
    private <T> boolean enqueue(Object callback, Queue<T> queue, T data, int what) {
        if (callback == null || data == null || destroyed) {
            return false;
        }
        queue.add(data);
        return dispatcher.send(Constants.WORK_FLOW_TAG, what);
    }

    @Override
    public boolean shouldDispatch(int msg) {
        // A cycle message that arrives after stopCycleLocate ends the cycle.
        return !destroyed && (msg != MSG_CYCLE || cycleRunning.get());
    }

    @Override
    public void onDispatched(boolean dispatched, int msg) {
        // Each dispatched cycle message schedules the next one cyclePeriod() later; a refused
        // message is not rescheduled, which is how a stopped cycle ends.
        if (dispatched && msg == MSG_CYCLE && cycleRunning.get()) {
            dispatcher.sendDelayed(Constants.WORK_FLOW_TAG, MSG_CYCLE, cyclePeriod());
        }
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onQuit() {
        // An unplanned quit reports 300007 to the passive and cycle callbacks only; queued
        // collect, query and delete requests get no report.
        if (!destroyed) {
            failLocate(true, Constants.ERROR_CODE_300007, Constants.WORKFLOW_DIED_MSG);
            failLocate(false, Constants.ERROR_CODE_300007, Constants.WORKFLOW_DIED_MSG);
        }
    }

    /** Runs on the workflow thread, one job at a time. */
    @Override
    public void onMessage(int msg) {
        // A RuntimeException from any job is caught here so the workflow thread keeps serving
        // later messages; the job's own callback gets 300007.
        try {
            switch (msg) {
                case MSG_CONFIG:
                    fetchConfig();
                    break;
                case MSG_PASSIVE:
                    String[] request = passiveRequests.poll();
                    // An empty queue is skipped, e.g. when a message arrives after its request was
                    // taken by an earlier message.
                    if (request != null) {
                        passiveLocate(request[0]);
                    }
                    break;
                case MSG_CYCLE:
                    locate(false, null);
                    break;
                case MSG_COLLECT:
                    // The POI jobs take a possibly null element and return at once when there is
                    // none.
                    collect(collectRequests.poll());
                    break;
                case MSG_QUERY:
                    query(queryRequests.poll());
                    break;
                case MSG_DELETE:
                    delete(deleteRequests.poll());
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, Constants.ERR_300007_MSG);
            fail(msg, Constants.ERROR_CODE_300007, Constants.ERR_300007_MSG);
        }
    }

    private long cyclePeriod() {
        // A period from startCycleLocate is used as given, with no floor, so startCycleLocate(10)
        // reschedules every 10 ms.
        if (cyclePeriodMs > 0) {
            return cyclePeriodMs;
        }
        Config current = config;
        // collectPeriodMs wins when positive; otherwise collectPeriod is taken as seconds, e.g.
        // collectPeriodMs 0 and collectPeriod 30 give 30 * ONE_SECOND_MS.
        long period = current.collectPeriodMs > 0 ? current.collectPeriodMs
                : current.collectPeriod * Constants.ONE_SECOND_MS;
        // The floor keeps a zero or negative config period from rescheduling with no delay;
        // collectPeriod 0 gives ONE_SECOND_MS.
        return Math.max(period, Constants.ONE_SECOND_MS);
    }

    private void passiveLocate(String cellXml) {
        LocationData cached = cachedLocation;
        if (cached != null) {
            // Age is measured in wall-clock time, so with passiveCachePeriodMs 0 a cached answer
            // is never reused, and a clock set back makes the age negative and the cache count as
            // fresh.
            if (System.currentTimeMillis() - cachedAt < config.passiveCachePeriodMs) {
                SWLog.d(Constants.USE_CACHE_MSG);
                ISWLocationServicePassiveCallback callback = passiveCallback;
                try {
                    if (callback != null) {
                        // A cached answer is reported with code 0 and USE_CACHE_MSG and no network
                        // traffic, and the request's cell XML is ignored.
                        callback.callbackPassiveSuccess(0, Constants.USE_CACHE_MSG, cached);
                    }
                } catch (RemoteException e) {
                    SWLog.tag("e").w(e, "callbackPassiveSuccess fail");
                }
                return;
            }
            SWLog.d(Constants.CACHE_DEPRECATED_MSG);
            // An expired entry is dropped before the new locate, so a failed locate leaves no
            // stale answer for the next passive call.
            cachedLocation = null;
        }
        locate(true, cellXml);
    }

    /** Gathers, signs and sends one locate; the answer goes to the passive or cycle callback. */
    private void locate(final boolean passive, String cellXml) {
        // The network is checked before scanning so an offline call fails with 300004 without
        // waiting for a collect round.
        NetworkInfo network = networkTrigger.getNetworkInfo();
        if (network == null || !network.isConnected()) {
            failLocate(passive, Constants.ERROR_CODE_300004, Constants.NETWORK_UNAVAILABLE_MSG);
            return;
        }
        // Blocks the workflow thread for up to ROUND_TIMEOUT_MS while Wi-Fi and GNSS are
        // collected.
        Signals signals = gatherSignals();
        String source = passive ? SOURCE_PASSIVE : SOURCE_CYCLE;
        LocationPayload payload;
        try {
            payload = newPayload(network, source, signals);
        } catch (RuntimeException e) {
            // No app key or id in the app's meta-data.
            SWLog.tag("e").w(e, Constants.KEY_ID_CHECK_MSG);
            failLocate(passive, Constants.ERROR_CODE_300010, Constants.KEY_ID_CHECK_MSG);
            return;
        }
        final StringBuilder problems = new StringBuilder();
        // Every validation error is appended, e.g. errors "a" then "b" give "a, b", which is
        // formatted into SEE_STATUS_FORMAT as one 300001 failure.
        boolean valid = payload.validate(new ErrorListener() {
            @Override
            public void onError(int err, String errMsg) {
                problems.append(problems.length() > 0 ? ", " : "").append(errMsg);
            }
        });
        if (!valid) {
            failLocate(passive, Constants.ERROR_CODE_300001, String.format(Constants.SEE_STATUS_FORMAT, problems));
            return;
        }
        String url = config.requestUrl;
        final Answer answer = new Answer();
        try {
            // One timestamp feeds both the signature and the request JSON, so the two agree on the
            // time.
            long time = System.currentTimeMillis();
            // connect is 1 only when a connected BSSID was read, i.e. the active network is Wi-Fi
            // and the BSSID could be read.
            int connect = signals.connectedBssid != null ? 1 : 0;
            String[] signature = payload.signRequest(time, connect, signals.connectedBssid, null);
            JSONObject body = new JSONObject(payload.buildRequestJson(time, source, connect, signals.connectedBssid, null));
            // Only non-empty extras are added; a passive locate adds its pass-through, a cycle
            // locate adds the three cycle extras, and the cell XML is only present on passive
            // requests.
            putIfSet(body, KEY_PASS_THROUGH, passive ? passThrough : extraThree);
            putIfSet(body, KEY_EXTEND, passive ? null : extraTwo);
            putIfSet(body, KEY_GROUP_ID, passive ? null : extraFour);
            putIfSet(body, KEY_CELL_XML, cellXml);
            // The request runs synchronously on this thread, so answer holds the bytes or the
            // error flag once executeForBytes returns.
            new HttpRequest.HttpRequestBuilder(url)
                    .usePost()
                    .header("Authorization", signature[0])
                    .body(DeflateUtil.compress(body.toString()))
                    .timeout((int) CollectConfig.TIMEOUT_MS)
                    .bytesCallback(answer)
                    .build()
                    .executeForBytes();
        } catch (Exception e) {
            SWLog.tag("e").w(e, Constants.PREPARE_RESOURCES_ERROR_MSG);
            failLocate(passive, Constants.ERROR_CODE_300001, Constants.PREPARE_RESOURCES_ERROR_MSG);
            return;
        } finally {
            // The payload is cleared whether or not sending succeeded; nothing below reads it.
            payload.clear();
        }
        // failed has already reported a timeout or HTTP error to the passive or cycle callback, so
        // only a return is left.
        if (answer.failed(passive ? MSG_PASSIVE : MSG_CYCLE)) {
            return;
        }
        String text = DeflateUtil.decompressToUtf8(answer.bytes);
        // The short link answers with short keys; any other request address with the long ones.
        LocationResult result = url.endsWith("-short") ? ResponseParser.parseShortLocationResult(text)
                : ResponseParser.parseLocationResult(text);
        if (result == null) {
            failLocate(passive, Constants.ERROR_CODE_300006, Constants.LOCATION_PARSE_ERROR_MSG);
            return;
        }
        // A config in the answer is saved before the return code is checked, so even a failing
        // locate can change the period, cache window or GNSS switch.
        if (result.getConfig() != null) {
            saveConfig(result.getConfig());
        }
        // A non-zero server code is passed to the callback with the server's message.
        if (result.getRetCode() != 0) {
            failLocate(passive, result.getRetCode(), result.getMsg());
            return;
        }
        try {
            if (passive) {
                // The cache is filled before the callback runs, and only by passive locates; cycle
                // results never fill it.
                cachedLocation = result.getData();
                cachedAt = System.currentTimeMillis();
                ISWLocationServicePassiveCallback callback = passiveCallback;
                if (callback != null) {
                    callback.callbackPassiveSuccess(result.getRetCode(), result.getMsg(), result.getData());
                }
            } else {
                ISWLocationServiceCycleCallback callback = cycleCallback;
                if (callback != null) {
                    callback.callbackCycleSuccess(result.getRetCode(), result.getMsg(), result.getData());
                }
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "callback locate success fail");
        }
    }

    private void collect(CollectData data) {
        if (data == null) {
            return;
        }
        // The identity is built with empty signals, so an offline device or a missing app key
        // fails before any scan is started.
        LocationPayload payload = identify(MSG_COLLECT, new Signals());
        if (payload == null) {
            return;
        }
        // The scan is separate from the identity: the POI body carries the Wi-Fi list itself
        // instead of the payload's.
        Signals signals = gatherSignals();
        long time = System.currentTimeMillis();
        JSONObject body;
        try {
            body = requestBody(payload, time);
            // The name is put even when null; only the pass-through goes through putIfSet.
            body.put(Constants.KEY_PN, data.getName());
            putIfSet(body, KEY_PASS_THROUGH, data.getPassThrough());
            JSONArray wifi = new JSONArray();
            for (WifiItem2 item : signals.wifi) {
                wifi.put(LocationPayload.wifiItemToJson(item));
            }
            body.put(Constants.KEY_SG, wifi);
            // Only the first GNSS fix is sent, as latitude and longitude; with no fix neither key
            // is present.
            if (!signals.locations.isEmpty()) {
                Location location = signals.locations.get(0).getLocation();
                body.put(Constants.KEY_LA, location.getLatitude()).put(Constants.KEY_LO, location.getLongitude());
            }
        } catch (JSONException e) {
            fail(MSG_COLLECT, Constants.ERROR_CODE_300001, Constants.COLLECT_REQUEST_JSON_ERR);
            return;
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, Constants.COLLECT_REQUEST_OTHER_ERR);
            fail(MSG_COLLECT, Constants.ERROR_CODE_300008, Constants.COLLECT_REQUEST_OTHER_ERR);
            return;
        }
        // The key string is built from the same time as the body's KEY_T.
        String text = post(MSG_COLLECT, CollectConfig.POI_COLLECT_URL, payload.buildKeyString(time), body);
        if (text == null) {
            return;
        }
        CollectResult result = ResponseParser.parseCollectResult(text);
        ISWLocationServiceCollectCallback callback = collectCallback;
        try {
            // A missing parse result gives 300006, a non-zero server code is forwarded, and a
            // success with no registered callback is dropped.
            if (result == null) {
                fail(MSG_COLLECT, Constants.ERROR_CODE_300006, Constants.COLLECT_RESPONSE_PARSE_ERR);
            } else if (result.getRetCode() != 0) {
                fail(MSG_COLLECT, result.getRetCode(), result.getMsg());
            } else if (callback != null) {
                callback.callbackCollectSuccess(result.getRetCode(), result.getMsg(), result.getData());
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "callbackCollectSuccess fail");
        }
    }

    private void query(QueryData data) {
        if (data == null) {
            return;
        }
        LocationPayload payload = identify(MSG_QUERY, new Signals());
        if (payload == null) {
            return;
        }
        long time = System.currentTimeMillis();
        JSONObject body;
        try {
            body = requestBody(payload, time);
            // Paging values are always put; the other fields appear only when non-empty.
            putIfSet(body, "ci", data.getCollectorId());
            body.put("i", data.getCurrentPage()).put(Constants.KEY_PS, data.getPageSize());
            putIfSet(body, "o", data.getOidType());
            putIfSet(body, "ot", data.getOid());
            putIfSet(body, KEY_PASS_THROUGH, data.getPassThrough());
            putIfSet(body, "rs", data.getRequestSign());
            putIfSet(body, "tk", data.getToken());
        } catch (JSONException e) {
            fail(MSG_QUERY, Constants.ERROR_CODE_300001, Constants.QUERY_REQUEST_JSON_ERR);
            return;
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, Constants.QUERY_REQUEST_OTHER_ERR);
            fail(MSG_QUERY, Constants.ERROR_CODE_300008, Constants.QUERY_REQUEST_OTHER_ERR);
            return;
        }
        String text = post(MSG_QUERY, CollectConfig.POI_QUERY_URL, payload.buildKeyString(time), body);
        if (text == null) {
            return;
        }
        QueryResult result = ResponseParser.parseQueryResult(text);
        ISWLocationServiceQueryCallback callback = queryCallback;
        try {
            if (result == null) {
                fail(MSG_QUERY, Constants.ERROR_CODE_300006, Constants.QUERY_RESPONSE_PARSE_ERR);
            } else if (result.getRetCode() != 0) {
                fail(MSG_QUERY, result.getRetCode(), result.getMsg());
            } else if (callback != null) {
                callback.callbackQuerySuccess(result.getRetCode(), result.getMsg(), result.getData());
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "callbackQuerySuccess fail");
        }
    }

    private void delete(DeleteData data) {
        if (data == null) {
            return;
        }
        LocationPayload payload = identify(MSG_DELETE, new Signals());
        if (payload == null) {
            return;
        }
        long time = System.currentTimeMillis();
        JSONObject body;
        try {
            body = requestBody(payload, time);
            // The POI id is always put, the pass-through only when non-empty.
            body.put(Constants.KEY_PI, data.getPoiId());
            putIfSet(body, KEY_PASS_THROUGH, data.getPassThrough());
        } catch (JSONException e) {
            fail(MSG_DELETE, Constants.ERROR_CODE_300001, Constants.DELETE_REQUEST_JSON_ERR);
            return;
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, Constants.DELETE_REQUEST_OTHER_ERR);
            fail(MSG_DELETE, Constants.ERROR_CODE_300008, Constants.DELETE_REQUEST_OTHER_ERR);
            return;
        }
        String text = post(MSG_DELETE, CollectConfig.POI_DELETE_URL, payload.buildKeyString(time), body);
        if (text == null) {
            return;
        }
        DeleteResult result = ResponseParser.parseDeleteResult(text);
        ISWLocationServiceDeleteCallback callback = deleteCallback;
        try {
            if (result == null) {
                fail(MSG_DELETE, Constants.ERROR_CODE_300006, Constants.DELETE_RESPONSE_PARSE_ERR);
            } else if (result.getRetCode() != 0) {
                fail(MSG_DELETE, result.getRetCode(), result.getMsg());
            } else if (callback != null) {
                callback.callbackDeleteSuccess(result.getRetCode(), result.getMsg(), result.getData());
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "callbackDeleteSuccess fail");
        }
    }

    /** Asks the server for the SDK's switches and keeps them. */
    private void fetchConfig() {
        // Failures here are passed to fail with MSG_CONFIG, which has no callback, so a failed
        // fetch is only logged.
        LocationPayload payload = identify(MSG_CONFIG, new Signals());
        if (payload == null) {
            return;
        }
        long time = System.currentTimeMillis();
        String text;
        try {
            // requestBody is built inside the try, so its JSONException ends the fetch without
            // sending.
            text = post(MSG_CONFIG, CollectConfig.SCENE_SWITCH_URL, payload.buildKeyString(time), requestBody(payload, time));
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "fetchConfig fail");
            return;
        }
        Config fetched = ResponseParser.parseConfig(text);
        // configFetched is only set for a parsed config, so a failed fetch lets the next network
        // connect retry.
        if (fetched != null) {
            configFetched = true;
            saveConfig(fetched);
        }
    }

    /**
     * The app's identity and the device snapshot for a POI or config request; null after the
     * failure was reported.
     */
    private LocationPayload identify(int what, Signals signals) {
        // Shared by the POI and config jobs; it reports its own failure and returns null, so
        // callers only return.
        NetworkInfo network = networkTrigger.getNetworkInfo();
        if (network == null || !network.isConnected()) {
            fail(what, Constants.ERROR_CODE_300004, Constants.NETWORK_UNAVAILABLE_MSG);
            return null;
        }
        try {
            // SDK_NAME is the source tag for every POI and config request, unlike the passive or
            // cycle tag of a locate.
            return newPayload(network, Constants.SDK_NAME, signals);
        } catch (RuntimeException e) {
            // No app key or id in the app's meta-data.
            SWLog.tag("e").w(e, Constants.KEY_ID_CHECK_MSG);
            fail(what, Constants.ERROR_CODE_300010, Constants.KEY_ID_CHECK_MSG);
            return null;
        }
    }

    /**
     * Common fields of every POI and config body: the timestamp, the app id and the package name.
     */
    private static JSONObject requestBody(LocationPayload payload, long time) throws JSONException {
        return new JSONObject()
                .put(Constants.KEY_T, time)
                .put(Constants.KEY_A, payload.getAppId())
                .put(Constants.KEY_P, payload.getPackageName());
    }

    /**
     * Sends a POI or config request as JSON text, with the key string (app id and time) as its
     * authorization; null after the failure was reported.
     */
    private String post(int what, String url, String authorization, JSONObject body) {
        // Same pattern as the locate request but with a text callback and an uncompressed JSON
        // body; execute runs on this thread, so text or the error flag is set when it returns.
        Answer answer = new Answer();
        new HttpRequest.HttpRequestBuilder(url)
                .usePost()
                .contentType(HttpRequest.CONTENT_TYPE_JSON)
                .header("Authorization", authorization)
                .jsonBody(body.toString())
                .timeout((int) CollectConfig.TIMEOUT_MS)
                .textCallback(answer)
                .build()
                .execute();
        // Returns null whenever an error flag was set, after failed reported it for the given job.
        return answer.failed(what) ? null : answer.text;
    }

    private LocationPayload newPayload(NetworkInfo network, String source, Signals signals) {
        LocationPayload payload = new LocationPayload();
        // Reading the app id and key may throw; callers turn any RuntimeException here into
        // 300010.
        payload.setAppId(DeviceInfo.getAppId(context));
        payload.setAppKey(DeviceInfo.getAppKey(context));
        payload.setPackageName(context.getPackageName());
        payload.setNetworkMode(DeviceInfo.getNetworkType(network));
        payload.setAppVersion(DeviceInfo.getAppVersion(context));
        payload.setQualifier(DeviceInfo.getLibVersion());
        payload.setSourceTag(source);
        // GPS availability comes from the device setting, while GPS status is 1 only when this
        // round produced at least one fix.
        payload.setGpsAvailable(DeviceInfo.isGpsEnabled(context) ? 1 : 0);
        payload.setGpsStatus(signals.locations.isEmpty() ? 0 : 1);
        payload.setWifiList(signals.wifi);
        payload.setLocations(signals.locations);
        // The device snapshot is collected for every payload, including POI and config requests
        // built with empty signals.
        payload.setDeviceInfo(new DeviceInfoCollector.Builder(context)
                .enableDeviceIdInfo(true)
                .enableCellInfo(true)
                .enableMacAddress(true)
                .build()
                .collect());
        return payload;
    }

    /** What one collect round gathered. */
    private static class Signals {
        /**
         * Lists start empty and the BSSID null, so a fresh Signals means no Wi-Fi, no fixes and
         * connect 0.
         */
        List<WifiItem2> wifi = new ArrayList<>();
        List<LocationData2> locations = new ArrayList<>();
        String connectedBssid;
    }

    /**
     * One round of the collect manager: a Wi-Fi scan, and a GNSS fix where the config asks for
     * GPS and the collector is ready; then the interpolater's items are added and the
     * intercepter sees the list.
     */
    private Signals gatherSignals() {
        Signals signals = new Signals();
        final CollectManager manager = CollectManager.getInstance();
        final CountDownLatch done = new CountDownLatch(1);
        // New collectors each round, so no result from a previous round can be read by mistake.
        final WifiScanner<WifiItem2> wifiScanner = new WifiScanner<>(context, KEY_WIFI);
        final GnssCollecter gnss = new GnssCollecter(context, KEY_GNSS);
        // Collectors from the previous round are removed before the new ones are added.
        manager.clearCollectors();
        manager.addCollector(wifiScanner);
        // GNSS is only collected when the config's gpsThreshold is exactly 1; any other value
        // gives a Wi-Fi-only round.
        if (config.gpsThreshold == 1) {
            manager.addCollector(gnss);
        }
        manager.setCollectListener(new CollectManager.CollectListenerAdapter() {
            @Override
            public void onCollectFinish() {
                // The finish callback releases the waiting workflow thread.
                done.countDown();
            }
        });
        CollectRequest request = new CollectRequest(CollectRequest.ReadyMode.AT_LEAST_ONE_READY);
        request.putValue(KEY_WIFI, new WifiCollector.Builder<WifiItem2>(context)
                .setConverter(new WifiCollector.Converter<WifiItem2>() {
                    @Override
                    public WifiItem2 convert(ScanResult r) {
                        return new WifiItem2(r.BSSID, r.SSID, r.frequency, r.level);
                    }
                }));
        manager.startCollect(request, new StartCallback() {
            @Override
            public void onResult(boolean result) {
                // If the collect could not start, the latch is released at once instead of waiting
                // the whole timeout.
                if (!result) {
                    done.countDown();
                }
            }
        });
        try {
            // On timeout the round is stopped and whatever finished is still used, e.g. a finished
            // scan with an unfinished GNSS task gives Wi-Fi items and no fixes.
            if (!done.await(ROUND_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                manager.stopCollect();
            }
        } catch (InterruptedException e) {
            manager.stopCollect();
            // The interrupt flag is restored so the dispatcher's thread can still see it.
            Thread.currentThread().interrupt();
        }
        List<WifiItem2> scanned = resultOf(wifiScanner);
        if (scanned != null) {
            signals.wifi.addAll(scanned);
        }
        List<com.melvarex.x.gnss.LocationData2> fixes = resultOf(gnss);
        // The round is over: the GNSS collector's timeout thread goes with it.
        gnss.release();
        if (fixes != null) {
            // Each GNSS fix is copied into the location2 type with only its Location kept.
            for (com.melvarex.x.gnss.LocationData2 fix : fixes) {
                LocationData2 location = new LocationData2();
                location.setLocation(fix.getLocation());
                signals.locations.add(location);
            }
        }
        WifiInterpolater interpolater = wifiInterpolater;
        WifiIntercepter intercepter = wifiIntercepter;
        try {
            // Interpolated items are added before the intercepter runs, so the intercepter sees
            // them too.
            if (interpolater != null) {
                List<WifiItem2> added = interpolater.interpolate();
                if (added != null) {
                    signals.wifi.addAll(added);
                }
            }
            if (intercepter != null) {
                intercepter.intercept(signals.wifi);
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "handleIntercept fail");
        }
        // The BSSID is read after the round, from the network state the trigger holds then.
        signals.connectedBssid = connectedBssid();
        return signals;
    }

    private static <T> List<T> resultOf(CollectTask<T, ?, ?> task) {
        // Null unless the task finished and produced a result, so an unfinished or failed
        // collector adds nothing.
        return task.isDone() && task.getResult() != null ? task.getResult().data : null;
    }

    private String connectedBssid() {
        try {
            NetworkInfo network = networkTrigger.getNetworkInfo();
            // Only a Wi-Fi active network yields a BSSID; mobile or unknown networks give null and
            // connect 0.
            if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
                return info != null ? info.getBSSID() : null;
            }
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, "connectedBssid fail");
        }
        return null;
    }

    private Config loadConfig() {
        try {
            // Takes the first row returned; an empty table or a failed read falls back to a
            // default Config.
            List<Config> rows = DbManager.obtain(ConfigDao.class, context, DB_VERSION)
                    .query(false, null, new String[0], true, false, "_id", true, 1);
            if (rows != null && !rows.isEmpty()) {
                return rows.get(0);
            }
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, "loadConfig fail");
        }
        return new Config();
    }

    private void saveConfig(Config fetched) {
        // The in-memory config changes first, so a database failure still leaves the new config in
        // use until the service restarts.
        config = fetched;
        try {
            ConfigDao dao = DbManager.obtain(ConfigDao.class, context, DB_VERSION);
            // All rows are removed before the save, so the table holds at most the latest config
            // for loadConfig.
            dao.deleteAll();
            dao.save(fetched);
        } catch (RuntimeException e) {
            SWLog.tag("e").w(e, "saveConfig fail");
        }
    }

    private static void putIfSet(JSONObject body, String key, String value) throws JSONException {
        // Null and empty strings are both left out, so the server never sees an empty value for
        // these keys.
        if (!TextUtils.isEmpty(value)) {
            body.put(key, value);
        }
    }

    private void failLocate(boolean passive, int code, String msg) {
        // Routes a locate failure to the passive or cycle callback.
        fail(passive ? MSG_PASSIVE : MSG_CYCLE, code, msg);
    }

    /** Gives a failure to the callback of the job that the message names. */
    private void fail(int what, int code, String msg) {
        SWLog.d("WorkFlow job %s failed: %s %s", what, code, msg);
        try {
            // MSG_CONFIG and any unknown id fall through to default and are only logged.
            switch (what) {
                case MSG_PASSIVE:
                    ISWLocationServicePassiveCallback passive = passiveCallback;
                    if (passive != null) {
                        passive.callbackPassiveFail(code, msg);
                    }
                    break;
                case MSG_CYCLE:
                    ISWLocationServiceCycleCallback cycle = cycleCallback;
                    if (cycle != null) {
                        cycle.callbackCycleFail(code, msg);
                    }
                    break;
                case MSG_COLLECT:
                    ISWLocationServiceCollectCallback collect = collectCallback;
                    if (collect != null) {
                        collect.callbackCollectFail(code, msg);
                    }
                    break;
                case MSG_QUERY:
                    ISWLocationServiceQueryCallback query = queryCallback;
                    if (query != null) {
                        query.callbackQueryFail(code, msg);
                    }
                    break;
                case MSG_DELETE:
                    ISWLocationServiceDeleteCallback delete = deleteCallback;
                    if (delete != null) {
                        delete.callbackDeleteFail(code, msg);
                    }
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            SWLog.tag("e").w(e, "callback fail");
        }
    }

    /**
     * Holds what HttpRequest handed to its callback; the request runs on this thread, so the
     * answer is there when execute returns.
     */
    private class Answer implements HttpRequest.TextCallback, HttpRequest.BytesCallback {
        String text;
        byte[] bytes;
        /**
         * -1 means no error was reported; any other value marks the request as failed.
         */
        int errorFlag = -1;

        /**
         * Both text and byte callbacks are implemented because locate asks for bytes and post asks
         * for text.
         */
        @Override
        public void onSuccess(int responseCode, String content, int reqId) {
            text = content;
        }

        @Override
        public void onSuccess(int responseCode, byte[] content, int reqId) {
            bytes = content;
        }

        @Override
        public void onError(int flag, String msg, int reqId) {
            errorFlag = flag;
        }

        /** Reports a timeout or any other HTTP failure to the job's callback. */
        boolean failed(int what) {
            // FLAG_OFF is reported as the socket-timeout failure 300005 and FLAG_ON as the HTTP
            // failure 300009.
            if (errorFlag == HttpRequest.TextCallback.FLAG_OFF) {
                fail(what, Constants.ERROR_CODE_300005, Constants.SOCKET_TIMEOUT_MSG);
            } else if (errorFlag == HttpRequest.TextCallback.FLAG_ON) {
                fail(what, Constants.ERROR_CODE_300009, Constants.HTTP_ERR_300009_MSG);
            }
            // Any other flag value returns true without a report to the job's callback.
            return errorFlag != -1;
        }
    }
}
