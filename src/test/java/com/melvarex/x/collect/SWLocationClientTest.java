/*
 * Runs the SDK end to end as an app would: SWLocationClient, the location service it binds, and
 * LocationServerStub answering over HTTP, with AndroidHost supplying the app, Wi-Fi scans and
 * service delivery. Before each test a new stub and host are made, the client singleton is cleared
 * and started, and the test waits until the service runs. After each test the client is stopped,
 * the service destroyed and the stub closed. Listeners are called off the test thread, so answers
 * go into a synchronized list that tests wait on with AndroidHost.runUntil.
 */
package com.melvarex.x.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.melvarex.example.AndroidHost;
import com.melvarex.location.collect.core.Constants;
import com.melvarex.stubs.LocationServerStub;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;
import com.melvarex.x.collect.service.ISWLocationService;
import com.melvarex.x.log.SWLog;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The SDK's jobs as an app runs them through SWLocationClient, the real service and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SWLocationClientTest {

    private LocationServerStub server;
    private AndroidHost host;
    private SWLocationClient client;
    /**
     * Set by the start listener registered in startClient and checked by startsBindsAndStops.
     */
    private boolean startHeard;
    /** Each answer a listener heard: code, message and data (null for a failure). */
    private final List<Object[]> answers = Collections.synchronizedList(new ArrayList<Object[]>());

    private final LocationListener locationListener = new LocationListener() {
        public void onLocationSuccess(int retCode, String msg, LocationData data) {
            answers.add(new Object[]{retCode, msg, data});
        }

        public void onError(int retCode, String msg) {
            answers.add(new Object[]{retCode, msg, null});
        }
    };

    @Before
    public void startClient() throws Exception {
        // A 300 ms cycle and a one-minute passive cache.
        startClient(new JSONObject().put("im", 300).put("pm", 60000));
    }

    private void startClient(JSONObject switches) throws Exception {
        // The stub gets this test's config switches and the app key it expects, and the host is
        // wired to the stub's address.
        server = new LocationServerStub(switches, AndroidHost.APP_KEY);
        host = new AndroidHost(server.address());
        // Each scan reports these three access points as BSSID and RSSI pairs; tests call wifi
        // again to change what is scanned.
        host.wifi("aa:aa", -50, "bb:bb", -60, "cc:cc", -70);
        // Every test is a new app process; the client singleton is the last test's.
        Field instance = SWLocationClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the field makes initialization build a new client for this host's app.
        instance.set(null, null);
        SWLocationClient.initialization(host.app);
        client = SWLocationClient.getInstance();
        client.setOnClientStartListener(new SWLocationClient.OnClientStartListener() {
            public void onStartSuccess() {
                startHeard = true;
            }

            public void onStartFail() {
            }
        });
        client.start();
        // start only asks for the service; the host delivers that start, and the test then waits
        // up to 5 s for the client to report it running.
        host.deliverStartedService();
        assertTrue(AndroidHost.runUntil(() -> client.isServiceStarted(), 5000));
    }

    @After
    public void stopClient() {
        client.stop();
        // The client stops first, then the service is destroyed and the stub closed; the long-form
        // test calls this itself before restarting.
        host.destroyService();
        server.close();
    }

    /**
     * Waits up to 20 s for at least count answers and returns the count-th, counting from 1.
     */
    private Object[] awaitAnswer(int count) throws Exception {
        assertTrue("no answer " + count, AndroidHost.runUntil(() -> answers.size() >= count, 20000));
        return answers.get(count - 1);
    }

    /** Collects a place where the current scan is seen; returns its id. */
    private String collect(String name, String passThrough) throws Exception {
        // A one-element holder the listener can fill; a non-null value means the collect answer
        // came back.
        final CollectResponseData[] collected = new CollectResponseData[1];
        client.registerCollectListener(new CollectListener() {
            public void onCollectSuccess(int retCode, String msg, CollectResponseData data) {
                collected[0] = data;
            }

            public void onCollectError(int retCode, String msg) {
            }
        });
        CollectData data = new CollectData();
        data.setName(name);
        data.setPassThrough(passThrough);
        // true only means the request was accepted; the result arrives later on the listener.
        assertTrue(client.submitCollectDataUI(data));
        assertTrue(AndroidHost.runUntil(() -> collected[0] != null, 20000));
        assertEquals(passThrough, collected[0].getPassThrough());
        // Each submission is expected to yield exactly one collect point.
        assertEquals(1, collected[0].getCollectPoints().size());
        return collected[0].getPoiId();
    }

    @Test
    public void startsBindsAndStops() {
        assertTrue(startHeard);
        client.registerLocationListener(locationListener);
        client.stop();
        assertFalse(client.isServiceStarted());
        assertFalse(client.sceneRecognizeUI());
    }

    @Test
    public void collectsAPlaceAndRefusesOneWithoutName() throws Exception {
        // The stub names the first place P1, and a CollectData with no name is refused at once
        // with false.
        assertEquals("P1", collect("Cafe", "table-7"));
        assertFalse(client.submitCollectDataUI(new CollectData()));
    }

    @Test
    public void locatesOnceThenAnswersFromTheCache() throws Exception {
        collect("Cafe", null);
        // Registering only after collecting means this listener hears locate answers alone.
        client.registerLocationListener(locationListener);
        client.setPassThroughPassive("passive-arg");
        assertTrue(client.sceneRecognizeUI());
        Object[] first = awaitAnswer(1);
        LocationData place = (LocationData) first[2];
        assertEquals(0, first[0]);
        assertEquals("P1", place.getPoiId());
        assertEquals("Cafe", place.getName());
        // The passive pass-through set above comes back in the located data.
        assertEquals("passive-arg", place.getPassThrough());

        assertTrue(client.requestLocationData());
        Object[] second = awaitAnswer(2);
        // The second answer comes from the cache kept for the one-minute passive period and is
        // marked with USE_CACHE_MSG.
        assertEquals(Constants.USE_CACHE_MSG, second[1]);
        assertEquals("P1", ((LocationData) second[2]).getPoiId());
    }

    @Test
    public void locatesThroughTheLongFormAddressTheConfigNames() throws Exception {
        // Restarts with only the "rl" switch, so locating goes through the long-form address.
        stopClient();
        startClient(new JSONObject().put("rl", "https://api.service.example/v3/scene/sdk"));
        collect("Cafe", null);
        client.registerLocationListener(locationListener);
        client.setPassThroughPassive("long-form");
        client.sceneRecognizeUI();
        LocationData place = (LocationData) awaitAnswer(1)[2];
        assertEquals("P1", place.getPoiId());
        assertEquals("long-form", place.getPassThrough());
    }

    @Test
    public void cycleLocatesEachPeriodUntilUnregisteredOrDestroyed() throws Exception {
        collect("Cafe", null);
        client.registerCycleLocationListener(new CycleLocationListener() {
            public void onCycleLocationSuccess(int retCode, String msg, LocationData data) {
                answers.add(new Object[]{retCode, msg, data});
            }

            public void onCycleError(int retCode, String msg) {
                answers.add(new Object[]{retCode, msg, null});
            }
        });
        client.setExtendParameterCycle("ext");
        client.setPassThroughCycle("cycle-arg");
        client.setPoiGroupId("group-a");
        // No other answers came before, so answer 2 is the cycle's second round and proves that it
        // repeats.
        assertTrue(client.startCycleSceneRecognizeUI());
        assertEquals("cycle-arg", ((LocationData) awaitAnswer(2)[2]).getPassThrough());

        client.unregisterCycleLocationListener();
        int heard = answers.size();
        // A condition that is never true turns runUntil into a plain one-second wait that keeps
        // the host running.
        AndroidHost.runUntil(() -> false, 1000);
        assertEquals(heard, answers.size());
        // Destroying the service must not start new rounds either.
        host.destroyService();
        AndroidHost.runUntil(() -> false, 1000);
        assertEquals(heard, answers.size());
        // Each round let its GNSS collector, and so its timeout thread, go.
        assertTrue(AndroidHost.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().equals("gps_timeout")), 5000));
    }

    @Test
    public void queriesThePlacesHeldPageByPage() throws Exception {
        collect("Cafe", null);
        collect("Gate", null);
        final QueryResponseData[] result = new QueryResponseData[1];
        client.registerQueryListener(new QueryListener() {
            public void onQuerySuccess(int retCode, String msg, QueryResponseData data) {
                result[0] = data;
            }

            public void onQueryError(int retCode, String msg) {
            }
        });
        QueryData query = new QueryData();
        // With pages of one, page 1 holds Gate, the place collected second, while recordsCount
        // still counts both.
        query.setPageSize(1);
        query.setCurrentPage(1);
        assertTrue(client.queryCollectDataUI(query));
        assertTrue(AndroidHost.runUntil(() -> result[0] != null, 20000));
        assertEquals(2, result[0].getRecordsCount());
        assertEquals(1, result[0].getCollectList().size());
        assertEquals("Gate", result[0].getCollectList().get(0).getPoiName());
    }

    @Test
    public void deletesAPlaceAndFailsForAnUnknownOne() throws Exception {
        String id = collect("Cafe", null);
        client.registerDeleteListener(new DeleteListener() {
            public void onDeleteSuccess(int retCode, String msg, DeleteResponseData data) {
                answers.add(new Object[]{retCode, msg, data});
            }

            public void onDeleteError(int retCode, String msg) {
                answers.add(new Object[]{retCode, msg, null});
            }
        });
        DeleteData delete = new DeleteData();
        delete.setPoiId(id);
        delete.setPassThrough("gone");
        assertTrue(client.deleteCollectDataUI(delete));
        assertEquals("gone", ((DeleteResponseData) awaitAnswer(1)[2]).getPassThrough());
        // Deleting the same id again gets the stub's not-found code.
        assertTrue(client.deleteCollectDataUI(delete));
        assertEquals(LocationServerStub.CODE_NOT_FOUND, awaitAnswer(2)[0]);
    }

    @Test
    public void scannedWifiPassesTheInterpolaterAndIntercepterBeforeItIsSent() throws Exception {
        // The scan now holds only gate:1, so Gate is collected with that access point; a scan
        // holding only other:1 then finds nothing.
        host.wifi("gate:1", -40);
        collect("Gate", null);
        host.wifi("other:1", -40);
        client.registerLocationListener(locationListener);
        client.sceneRecognizeUI();
        assertEquals(LocationServerStub.CODE_NOT_FOUND, awaitAnswer(1)[0]);

        client.registerWifiInterpolater(new WifiInterpolater.Stub() {
            public List<WifiItem2> interpolate() {
                // The list must be mutable because intercepters remove items from it in place.
                return new ArrayList<>(Collections.singletonList(new WifiItem2("gate:1", -45)));
            }
        });
        WifiIntercepter dropGate = new WifiIntercepter.Stub() {
            public String getName() {
                return "drop-gate";
            }

            public void intercept(List<WifiItem2> list) {
                list.removeIf(item -> "gate:1".equals(item.getBssid()));
            }
        };
        // The interpolater adds gate:1 back but the intercepter drops it again, which shows the
        // interpolated list passes through the intercepter before it is sent.
        client.addWifiIntercepter(dropGate);
        client.sceneRecognizeUI();
        assertEquals(LocationServerStub.CODE_NOT_FOUND, awaitAnswer(2)[0]);

        // With the intercepter gone, the interpolated gate:1 matches and Gate is found.
        client.removeWifiIntercepter(dropGate);
        client.sceneRecognizeUI();
        assertEquals("Gate", ((LocationData) awaitAnswer(3)[2]).getName());
    }

    @Test
    public void intercepterAddedWhileTheServiceIsAwayAppliesOnReconnect() throws Exception {
        host.wifi("gate:1", -40);
        collect("Gate", null);
        Field service = SWLocationClient.class.getDeclaredField("service");
        service.setAccessible(true);
        // The binder is kept so the same service can be reconnected after the simulated
        // disconnect.
        IBinder binder = ((ISWLocationService) service.get(client)).asBinder();
        client.onServiceDisconnected(null);
        client.addWifiIntercepter(new WifiIntercepter.Stub() {
            public String getName() {
                return "drop-gate";
            }

            public void intercept(List<WifiItem2> list) {
                list.removeIf(item -> "gate:1".equals(item.getBssid()));
            }
        });
        // On reconnect the intercepter added while disconnected must reach the service: gate:1 is
        // in the scan, yet Gate is not found.
        client.onServiceConnected(null, binder);
        host.wifi("gate:1", -40, "other:1", -50);
        client.registerLocationListener(locationListener);
        client.sceneRecognizeUI();
        assertEquals(LocationServerStub.CODE_NOT_FOUND, awaitAnswer(1)[0]);
    }

    @Test
    public void locateFailuresReachTheListenerWithTheirCodes() throws Exception {
        client.registerLocationListener(locationListener);
        // No place is held yet: the server's failure code.
        client.sceneRecognizeUI();
        assertEquals(LocationServerStub.CODE_NOT_FOUND, awaitAnswer(1)[0]);

        // An answer that isn't the server's.
        HttpServer garbage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write("bad".getBytes());
            exchange.close();
        });
        garbage.start();
        // From here on, the client's requests go to that server instead of the stub.
        System.setProperty(AndroidHost.SERVER_SETTING, "http://127.0.0.1:" + garbage.getAddress().getPort());
        client.sceneRecognizeUI();
        assertEquals(Constants.ERROR_CODE_300006, awaitAnswer(2)[0]);
        garbage.stop(0);

        // Nobody listening there any more.
        client.sceneRecognizeUI();
        // Once that server is stopped, nothing is listening there and the code is
        // ERROR_CODE_300009.
        assertEquals(Constants.ERROR_CODE_300009, awaitAnswer(3)[0]);

        // Wi-Fi off, and no cell to locate by.
        ((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi disabled and always-on scanning off there is no scan to send, and the failure
        // message contains "SG is empty".
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setIsScanAlwaysAvailable(false);
        client.sceneRecognizeUI();
        Object[] noWifi = awaitAnswer(4);
        assertEquals(Constants.ERROR_CODE_300001, noWifi[0]);
        assertTrue((String) noWifi[1], ((String) noWifi[1]).contains("SG is empty"));

        // No network at all.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client.sceneRecognizeUI();
        Object[] offline = awaitAnswer(5);
        assertEquals(Constants.ERROR_CODE_300004, offline[0]);
        assertEquals(Constants.NETWORK_UNAVAILABLE_MSG, offline[1]);
    }

    @Test
    public void errorLinesReachTheLogEndpoint() throws Exception {
        // An error logged with a throwable goes to the log endpoint; the test waits up to 20 s for
        // the stub to hold a line whose "m" ends with the message.
        SWLog.tag("e").e(new IllegalStateException("boom"), "scan failed");
        assertTrue(AndroidHost.runUntil(() -> {
            for (JSONObject line : server.logs()) {
                if (line.getString("m").endsWith("scan failed")) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
