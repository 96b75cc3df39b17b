/*
 * Runs one SWLocationClient through start, collect, one-shot locate, Wi-Fi interpolation and
 * interception, cycle locate, query, delete and stop, against a LocationServerStub on this
 * machine, with AndroidHost standing in for the system. Each listener prints its answer, and every
 * printed line is counted. After each request the test waits on the main looper until the running
 * count reaches that step's total. So the steps run strictly one after another, and the count
 * passed to each await is cumulative across all earlier steps.
 */
package com.melvarex.example;

import com.melvarex.stubs.LocationServerStub;
import com.melvarex.x.collect.CollectListener;
import com.melvarex.x.collect.CycleLocationListener;
import com.melvarex.x.collect.DeleteListener;
import com.melvarex.x.collect.LocationListener;
import com.melvarex.x.collect.QueryListener;
import com.melvarex.x.collect.SWLocationClient;
import com.melvarex.x.collect.entities.CollectData;
import com.melvarex.x.collect.entities.CollectQueryData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.DeleteData;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.QueryData;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.melvarex.x.collect.entities.WifiItem2;
import com.melvarex.x.collect.intercepters.wifi.WifiIntercepter;
import com.melvarex.x.collect.interpolaters.wifi.WifiInterpolater;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The SDK's jobs 1 to 7 as an app runs them through SWLocationClient, against the stand-in server
 * of stubs/, printing what comes back. Robolectric is the Android host (see AndroidHost).
 * Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Every answer line lands here. Only its size matters: await compares it against a running
     * total.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    private void print(String line) {
        System.out.println(line);
        answers.add(line);
    }

    /** Runs the main looper until `count` answers have come in. */
    private void await(final int count) throws Exception {
        // The boolean from runUntil is dropped. After 30 s without enough answers, the test moves
        // on to its next step anyway.
        AndroidHost.runUntil(() -> answers.size() >= count, 30000);
    }

    @Test
    public void runEveryJob() throws Exception {
        // The server starts with the switches the SDK reads: a 2 s cycle and a 60 s passive cache.
        JSONObject switches = new JSONObject().put("im", 2000).put("pm", 60000);
        // Try-with-resources closes the server when the method ends, including when a step throws.
        try (LocationServerStub server = new LocationServerStub(switches, AndroidHost.APP_KEY)) {
            AndroidHost host = new AndroidHost(server.address());
            // Pairs of BSSID and dBm level. -75 is the only scanned level below the -70 cut used
            // by the intercepter in step 7.
            host.wifi("00:11:22:33:44:01", -48, "00:11:22:33:44:02", -61, "00:11:22:33:44:03", -75);

            // 1. Start: the service is started and bound.
            SWLocationClient.initialization(host.app, true);
            final SWLocationClient client = SWLocationClient.getInstance();
            // Set before start() so that the start answer has a listener when it arrives.
            client.setOnClientStartListener(new SWLocationClient.OnClientStartListener() {
                public void onStartSuccess() {
                    print("1. service started: " + client.isServiceStarted());
                }

                public void onStartFail() {
                    print("1. service failed to start");
                }
            });
            client.start();
            // Must come after start(): it runs onStartCommand only if a startService call is
            // already pending.
            host.deliverStartedService();
            await(1);

            // 4. Collect the place where the device stands.
            client.registerCollectListener(new CollectListener() {
                public void onCollectSuccess(int retCode, String msg, CollectResponseData data) {
                    print("4. collected " + data.getPoiId() + " with points " + data.getCollectPoints().size()
                            + ", pass-through " + data.getPassThrough());
                }

                public void onCollectError(int retCode, String msg) {
                    print("4. collect failed: " + retCode + " " + msg);
                }
            });
            CollectData cafe = new CollectData();
            cafe.setName("Corner cafe");
            cafe.setPassThrough("table-7");
            client.submitCollectDataUI(cafe);
            // One line from step 1 plus this collect answer makes 2.
            await(2);

            // 2. One-shot locate, then again within the passive cache period.
            client.registerLocationListener(new LocationListener() {
                public void onLocationSuccess(int retCode, String msg, LocationData data) {
                    print("2. located at " + data.getPoiId() + " \"" + data.getName() + "\" (" + msg + ")");
                }

                public void onError(int retCode, String msg) {
                    print("2. locate failed: " + retCode + " " + msg);
                }
            });
            client.setPassThroughPassive("passive-demo");
            client.sceneRecognizeUI();
            await(3);
            // This second request comes well inside the 60000 ms passive period from the switches.
            // Its answer is the 4th line.
            client.sceneRecognizeUI();
            await(4);

            // 7. An interpolater adds a remembered access point; an intercepter drops weak ones.
            client.registerWifiInterpolater(new WifiInterpolater.Stub() {
                public List<WifiItem2> interpolate() {
                    return new ArrayList<>(Collections.singletonList(new WifiItem2("00:11:22:33:44:09", -55)));
                }
            });
            client.addWifiIntercepter(new WifiIntercepter.Stub() {
                public String getName() {
                    return "weak-signal-filter";
                }

                public void intercept(List<WifiItem2> list) {
                    for (Iterator<WifiItem2> it = list.iterator(); it.hasNext(); ) {
                        WifiItem2 item = it.next();
                        if (item.getRssi() < -70) {
                            it.remove();
                        }
                    }
                    print("7. intercepter kept " + list.size() + " access points");
                }
            });
            CollectData gate = new CollectData();
            gate.setName("North gate");
            client.submitCollectDataUI(gate);
            // Two more lines are expected here: the intercepter's own "7." line and the collect
            // answer, for a total of 6.
            await(6);
            client.unregisterWifiInterpolater();
            // Only getName matches the registered intercepter. The object itself is a new one with
            // an empty intercept.
            client.removeWifiIntercepter(new WifiIntercepter.Stub() {
                public String getName() {
                    return "weak-signal-filter";
                }

                public void intercept(List<WifiItem2> list) {
                }
            });

            // 3. Cycle locate with its extra parameters, stopped after two answers.
            client.registerCycleLocationListener(new CycleLocationListener() {
                public void onCycleLocationSuccess(int retCode, String msg, LocationData data) {
                    print("3. cycle located at " + data.getPoiId() + " \"" + data.getName() + "\"");
                }

                public void onCycleError(int retCode, String msg) {
                    print("3. cycle locate failed: " + retCode + " " + msg);
                }
            });
            client.setExtendParameterCycle("ext-1");
            client.setPassThroughCycle("cycle-demo");
            client.setPoiGroupId("group-a");
            client.startCycleSceneRecognizeUI();
            // Two cycle answers are awaited, for a total of 8. With a 2000 ms cycle this takes at
            // least one interval between them.
            await(8);
            client.stopCycleSceneRecognizeUI();
            // Stopping before unregistering means no cycle answer should reach a listener that is
            // gone.
            client.unregisterCycleLocationListener();

            // 5. Query the collected places.
            final String[] firstPoi = new String[1];
            client.registerQueryListener(new QueryListener() {
                public void onQuerySuccess(int retCode, String msg, QueryResponseData data) {
                    StringBuilder names = new StringBuilder();
                    for (CollectQueryData poi : data.getCollectList()) {
                        names.append(' ').append(poi.getPoiId()).append('=').append(poi.getPoiName());
                        if (firstPoi[0] == null) {
                            firstPoi[0] = poi.getPoiId();
                        }
                    }
                    print("5. " + data.getRecordsCount() + " places:" + names);
                }

                public void onQueryError(int retCode, String msg) {
                    print("5. query failed: " + retCode + " " + msg);
                }
            });
            // An empty QueryData, with no filter set by this code.
            client.queryCollectDataUI(new QueryData());
            await(9);

            // 6. Delete the first place, then ask again for the same id.
            client.registerDeleteListener(new DeleteListener() {
                public void onDeleteSuccess(int retCode, String msg, DeleteResponseData data) {
                    print("6. deleted (" + msg + ")");
                }

                public void onDeleteError(int retCode, String msg) {
                    print("6. delete failed: " + retCode + " " + msg);
                }
            });
            DeleteData delete = new DeleteData();
            // firstPoi[0] stays null if the query failed or listed no places, and the delete is
            // then sent with a null id.
            delete.setPoiId(firstPoi[0]);
            client.deleteCollectDataUI(delete);
            await(10);
            // The same DeleteData is sent again, so the 11th line shows the server's answer for an
            // id that was already deleted.
            client.deleteCollectDataUI(delete);
            await(11);

            client.stop();
            // Stop first, then teardown, the order an app and the system would follow.
            host.destroyService();
            // Printed directly, with no await, so it reflects the client's state right after the
            // service is destroyed.
            print("1. stopped, service started: " + client.isServiceStarted());
        }
    }
}
