/*
 * Checks a NetworkStateTrigger built through its Builder under Robolectric. While it listens,
 * connectivity changes reach the network callback as NetworkInfo and screen changes reach the
 * screen callback as a Boolean. A denied network permission is passed to the permission callback,
 * and battery state is read from the sticky battery broadcast.
 */
package com.melvarex.network.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTriggerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void reportsNetworkAndScreenChangesWhileListening() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        List<Object> results = new ArrayList<>();
        NetworkStateTrigger trigger = new NetworkStateTrigger.Builder(app)
                .withNetworkCallback(results::add)
                .withScreenCallback(results::add)
                .build();
        // The receivers are registered here; broadcasts sent before this call would not reach the
        // callbacks.
        trigger.startListening(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so nothing reaches the callbacks until it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertTrue(results.get(0) instanceof NetworkInfo);
        // Screen off arrives as Boolean.FALSE, and the list order follows the order of the
        // broadcasts.
        assertEquals(Boolean.FALSE, results.get(1));

        trigger.stopListening();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // After stopListening the screen-on broadcast is no longer received, so the list stays at
        // two.
        assertEquals(2, results.size());
    }

    @Test
    public void missingNetworkPermissionGoesToTheDispatcher() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        List<String> asked = new ArrayList<>();
        NetworkStateTrigger trigger = new NetworkStateTrigger.Builder(app)
                .withPermissionCallback((permission, module, actions) -> asked.add(permission))
                .build();
        // Without the permission, getNetworkInfo returns null and passes the missing permission's
        // name to the callback.
        assertNull(trigger.getNetworkInfo());
        assertEquals(Manifest.permission.ACCESS_NETWORK_STATE, asked.get(0));
    }

    @Test
    public void batteryStatusFromTheStickyBroadcast() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // The trigger is never started; the sticky broadcast is still there to read, and status
        // FULL on USB power reads as charging and USB-plugged, not AC.
        NetworkStateTrigger.BatteryStatus status = new NetworkStateTrigger.Builder(app).build().getBatteryStatus();
        assertTrue(status.charging);
        assertTrue(status.usbPlugged);
        assertFalse(status.acPlugged);
    }
}
