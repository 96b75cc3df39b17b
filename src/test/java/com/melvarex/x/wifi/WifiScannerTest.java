/*
 * Drives WifiScanner both through CollectManager and directly. Robolectric's ShadowWifiManager
 * supplies the scan results, and its main looper carries the scan broadcasts. request builds a
 * CollectRequest that maps the scanner's key to a WifiCollector.Builder converting each ScanResult
 * to a WifiScanResult. waitFor idles the main looper until a condition holds. The tests cover a
 * two-scan round merged into one list, the wifi-off and no-permission codes and their reports,
 * stop listeners across a second builder, and unregistering the receiver.
 */
package com.melvarex.x.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.melvarex.collect.CollectRequest;
import com.melvarex.collect.StartCallback;
import com.melvarex.collect.operate.DataSource;
import com.melvarex.collect.report.EventSink;
import com.melvarex.x.collect2.CollectManager;
import com.melvarex.x.j.WifiCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WifiScannerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    /**
     * The shadow wraps the same manager the scanner gets from the context, so setScanResults
     * changes what the scanner reads.
     */
    private final ShadowWifiManager wifi = shadowOf(manager);

    private static ScanResult ap(String bssid, int level) {
        // ScanResult's public fields are set directly, and every access point shares the SSID
        // "net".
        ScanResult r = new ScanResult();
        r.BSSID = bssid;
        r.SSID = "net";
        r.level = level;
        return r;
    }

    private CollectRequest request(WifiScanner<WifiScanResult> scanner) {
        WifiCollector.Builder<WifiScanResult> builder = new WifiCollector.Builder<WifiScanResult>(context)
                .setConverter(new WifiCollector.Converter<WifiScanResult>() {
                    @Override
                    public WifiScanResult convert(ScanResult r) {
                        return new WifiScanResult(r.SSID, r.BSSID, r.level);
                    }
                });
        CollectRequest request = new CollectRequest();
        // The key equals the name given to the scanner's constructor, as the third test reads the
        // builder back with "stops".
        request.putValue(scanner.getKey(), builder);
        return request;
    }

    /** Runs the main looper, where the shadow posts its scan broadcasts, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of 10 ms each, so a few seconds at most before the assertion fails.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void roundOfTwoScansDeliversMergedListStrongestFirst() throws Exception {
        manager.setWifiEnabled(true);
        wifi.setScanResults(Arrays.asList(ap("aa", -70), ap("bb", -50)));
        final WifiScanner<WifiScanResult> scanner = new WifiScanner<>(context, "wifi");
        // A round ends after two scans.
        scanner.setScanThreshold(2);
        final List<Object> delivered = Collections.synchronizedList(new ArrayList<>());
        scanner.addDataOperators(new DataSource<WifiScanResult, Integer>() {
            public String getName() { return "test"; }
            public void load(List<WifiScanResult> list, Integer status) {
                delivered.add(list);
                delivered.add(status);
            }
            public void setListener(CollectRequest request) { }
        });
        final boolean[] started = new boolean[1];
        final CollectManager collect = CollectManager.getInstance();
        // CollectManager is a shared instance, so collectors left by other tests are removed
        // first.
        collect.clearCollectors();
        collect.addCollector(scanner);
        collect.startCollect(request(scanner), new StartCallback() {
            public void onResult(boolean result) { started[0] = result; }
        });

        // The main looper runs one task at a time until the first scan's broadcast is sent, then no
        // more until that scan is counted: idle() could also send the second scan's broadcast, whose
        // scan would read the first scan's results and end the round unseen.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // A task runs only while no broadcast has gone out; after that the loop just waits for the
        // scanner to count the first scan.
        for (int i = 0; i < 500 && scanner.getScanCount() != 1; i++) {
            if (broadcasts.isEmpty()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", scanner.getScanCount() == 1);
        // The second scan sees bb weaker and a new access point cc.
        wifi.setScanResults(Arrays.asList(ap("bb", -80), ap("cc", -60)));
        waitFor(() -> !delivered.isEmpty() && !collect.isCollecting());

        assertTrue(started[0]);
        List<WifiScanResult> merged = (List<WifiScanResult>) delivered.get(0);
        // The union by BSSID holds aa, bb and cc.
        assertEquals(3, merged.size());
        // Strongest first: cc at -60, aa at -70, then bb at -80.
        assertEquals("cc", merged.get(0).getBssid());
        assertEquals("aa", merged.get(1).getBssid());
        assertEquals("bb", merged.get(2).getBssid());
        // bb keeps its later reading of -80 rather than its earlier -50.
        assertEquals(-80, merged.get(2).getSiglevel());
        // aa, seen only in the first scan, carries scan time 1.
        assertEquals(1, merged.get(1).getScanTime());
        assertEquals(WifiScanner.SUCCESS, delivered.get(1));
        assertTrue(scanner.isDone());
        collect.clearCollectors();
    }

    @Test
    public void wifiOffAndMissingPermissionEndInTheirCodes() throws Exception {
        final List<String> reported = Collections.synchronizedList(new ArrayList<String>());
        // Each report is recorded as source and name; the sink runs on the manager's collect
        // thread.
        CollectManager.getInstance().setErrorReporter(new EventSink() {
            public void report(String source, int code, String name, String value, Object payload) {
                reported.add(source + ":" + name);
            }
        });
        WifiScanner<WifiScanResult> off = new WifiScanner<>(context, "off");
        manager.setWifiEnabled(false);
        // With both wifi and scan-always-available off, collect ends at once with ERROR_WIFI_OFF.
        wifi.setIsScanAlwaysAvailable(false);
        CollectRequest request = request(off);
        off.prepare(request);
        assertTrue(!off.isDataReady());
        off.collect(request);
        // On failure, meta carries the code and data stays null.
        assertEquals(Integer.valueOf(WifiScanner.ERROR_WIFI_OFF), off.getResult().meta);
        assertNull(off.getResult().data);

        // Without a location permission the platform answers a scan with no results.
        manager.setWifiEnabled(true);
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        final WifiScanner<WifiScanResult> denied = new WifiScanner<>(context, "denied");
        request = request(denied);
        denied.prepare(request);
        denied.collect(request);
        // The broadcast is sent by hand so the scanner reads the empty list.
        context.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitFor(denied::isDone);
        assertEquals(Integer.valueOf(WifiScanner.ERROR_NO_PERMISSION), denied.getResult().meta);
        // Errors reach the manager's reporter on its collect thread.
        waitFor(() -> reported.size() == 2);
        // Reports arrive in failure order, "off" first, each under the scanner's name.
        assertEquals(Arrays.asList("off:Please switch on Wifi", "denied:Without locate permission"), reported);
        // The reporter is shared by every test, so it is reset afterwards.
        CollectManager.getInstance().setErrorReporter(null);
    }

    @Test
    public void stopListenerHearsTheScanEndAndALaterBuilderStillReports() throws Exception {
        manager.setWifiEnabled(true);
        wifi.setScanResults(Arrays.asList(ap("aa", -70)));
        final List<String> stops = Collections.synchronizedList(new ArrayList<String>());
        final WifiScanner<WifiScanResult> scanner = new WifiScanner<>(context, "stops");
        CollectRequest first = request(scanner);
        ((WifiCollector.Builder<WifiScanResult>) first.getValue("stops")).setStopListener(new WifiCollector.StopListener() {
            public void onScanFailed() {
                stops.add("failed");
            }

            public void onScanSucceeded() {
                stops.add("succeeded");
            }
        });
        scanner.prepare(first);
        scanner.collect(first);
        waitFor(scanner::isDone);
        // One finished scan gives exactly one "succeeded".
        assertEquals(Collections.singletonList("succeeded"), stops);

        // A request with another builder gets a controller that still reports to the scanner.
        CollectRequest second = request(scanner);
        scanner.prepare(second);
        scanner.collect(second);
        waitFor(scanner::isDone);
        assertEquals(Integer.valueOf(WifiScanner.SUCCESS), scanner.getResult().meta);
    }

    @Test
    public void releasedReceiverIsUnregisteredAndAStopStillReports() {
        manager.setWifiEnabled(true);
        final List<String> failures = new ArrayList<>();
        WifiCollector<ScanResult> collector = new WifiCollector.Builder<ScanResult>(context,
                new com.melvarex.x.j.ResultListener<ScanResult>() {
                    public void onWifiCollectSuccess(List<ScanResult> results, boolean updated) {
                    }

                    public void onWifiCollectFail(int code, String msg) {
                        failures.add(msg);
                    }
                }).setConverter(new WifiCollector.Converter<ScanResult>() {
                    public ScanResult convert(ScanResult r) {
                        return r;
                    }
                }).build();
        // start registers the scan receiver, using a handler on the main looper.
        collector.start(new android.os.Handler(Looper.getMainLooper()));
        collector.releaseReceiver();
        // After releaseReceiver the application holds no registered receivers.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        collector.stop();
        // stop after release still reaches onWifiCollectFail, with the message "stop wifi scan".
        assertEquals(Collections.singletonList("stop wifi scan"), failures);
    }
}
