/*
 * Exercises two Bluetooth collectors using Robolectric's adapter and clock shadows.
 * BluetoothCollecter is prepared and started from a CollectRequest whose "ble" entry is a
 * collector builder. It gathers BLE results played into the scanner's registered callback and
 * returns a batch ordered by RSSI, strongest first. BluetoothCollector in default mode listens for
 * discovery broadcasts, keeps only devices on its address list and reports its timeout once
 * through the listener.
 */
package com.melvarex.x.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvarex.collect.CollectRequest;
import com.melvarex.x.bluetoothcollecter.BluetoothCollector;
import com.melvarex.x.bluetoothcollecter.CollectResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothCollecterTest {

    @Test
    public void bleBatchComesBackStrongestFirst() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothCollecter<CollectResult> collecter =
                new BluetoothCollecter<>(RuntimeEnvironment.getApplication(), "ble");
        CollectRequest request = new CollectRequest();
        // The request key matches the name given to the collecter, and the builder sets a 100 ms
        // collect interval.
        request.putValue("ble", new BluetoothCollector.Builder<CollectResult>().collectIntervalMs(100));
        collecter.prepare(request);
        collecter.collect(request);

        // collect registered one scan callback with the shadow scanner, and the test feeds scan
        // results into it directly.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Flags record only; the collector keeps the raw bytes.
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 1, 6});
        // Out of order on purpose: -80, -45, -60 must come back as -45, -60, -80.
        int[] rssis = {-80, -45, -60};
        for (int i = 0; i < rssis.length; i++) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                    adapter.getRemoteDevice("00:11:22:33:44:0" + i), record, rssis[i], 0));
        }
        // Runs up to 500 rounds until a batch appears; each round moves the fake clock 50 ms, runs
        // main-looper work and sleeps 10 ms so other threads can run.
        for (int i = 0; i < 500 && collecter.getResult() == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        collecter.stop();

        List<CollectResult> batch = collecter.getResult().data;
        int[] sorted = new int[batch.size()];
        for (int i = 0; i < sorted.length; i++) sorted[i] = batch.get(i).getRssi();
        assertArrayEquals(new int[]{-45, -60, -80}, sorted);
    }

    @Test
    public void discoveryKeepsOnlyListedAddressesAndTimesOutOnce() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<String> seen = new ArrayList<>();
        // A one-element array lets the anonymous listener count into it.
        final int[] timeouts = new int[1];
        BluetoothCollector<CollectResult> collector = new BluetoothCollector.Builder<CollectResult>()
                .addresses(new String[]{"00:11:22:33:44:01"})
                .mode(BluetoothCollector.MODE_DEFAULT).collectIntervalMs(100).timeoutMs(300)
                .listener(new BluetoothCollector.Listener<CollectResult>() {
                    public void onBatch(List<CollectResult> list) {
                    }

                    public void onItem(CollectResult item) {
                        seen.add(item.getAddressOrEmpty());
                    }

                    public void onTimeout() {
                        timeouts[0]++;
                    }

                    public void onError(String message) {
                    }
                }).build();
        Context app = RuntimeEnvironment.getApplication();
        collector.start(null, app);
        // Two devices are found at -60 dBm, and only the first is on the address list.
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02"}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address))
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        }
        // Twenty batch intervals pass, the 300 ms timeout among them.
        for (int i = 0; i < 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // By this point 2 s of fake time have passed, several times the 300 ms timeout.
        collector.stop();

        assertEquals(Collections.singletonList("00:11:22:33:44:01"), seen);
        // However often the timeout span passes, the listener hears onTimeout only once, and the
        // unlisted address above never reached onItem.
        assertEquals(1, timeouts[0]);
    }
}
