package com.melvarex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.melvarex.location.collect.core.Constants;
import com.melvarex.x.collect.service.SWLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The Android host's part, under Robolectric: what the app declares (its key and id in the
 * meta-data, under the SDK's own constant names, and its permissions) and what the system does for
 * it (binds and starts SWLocationService, runs the main looper). Nothing of the SDK is done here.
 */
public final class AndroidHost {

    /** The app's key: 32 characters without its dashes; its halves are the log cipher's key and IV. */
    public static final String APP_KEY = "0f1e2d3c-4b5a6978-8796a5b4-c3d2e1f0";
    public static final String APP_ID = "example-app";
    /** The setting that points the SDK's server addresses at a server on this machine. */
    public static final String SERVER_SETTING = "melvarex.server";

    public final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<SWLocationService> service;

    public AndroidHost(String serverAddress) {
        System.setProperty(SERVER_SETTING, serverAddress);
        Bundle metaData = new Bundle();
        metaData.putString(Constants.ENCODED_APP_KEY, APP_KEY);
        metaData.putString(Constants.ENCODED_APP_ID, APP_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(app, SWLocationService.class);
        service = Robolectric.buildService(SWLocationService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SWLocationService.class), service.get().onBind(intent));
    }

    /** What the system does with the SDK's startService: runs the service's onStartCommand. */
    public void deliverStartedService() {
        if (shadowOf(app).getNextStartedService() != null) {
            service.startCommand(0, 1);
        }
    }

    /** The system tearing the service down. */
    public void destroyService() {
        service.destroy();
    }

    /** Wi-Fi on, with these access points (BSSID and level) in every scan. */
    public void wifi(Object... bssidAndLevel) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ScanResult[] results = new ScanResult[bssidAndLevel.length / 2];
        for (int i = 0; i < results.length; i++) {
            results[i] = new ScanResult();
            results[i].BSSID = (String) bssidAndLevel[2 * i];
            results[i].SSID = "ap" + i;
            results[i].level = (Integer) bssidAndLevel[2 * i + 1];
            results[i].frequency = 2412;
        }
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /**
     * Runs the main looper, where the SDK's answers arrive, until done or the time is up. The
     * looper's clock, which every handler's delayed message goes by, moves on with real time.
     */
    public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.call();
    }
}
