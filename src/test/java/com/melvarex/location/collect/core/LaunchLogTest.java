package com.melvarex.location.collect.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.x.device.DeviceInfoCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchLogTest {

    @Test
    public void jsonCarriesTheDeviceIdAndTheLogLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString(Constants.ENCODED_APP_ID, "app-7");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        DeviceInfo.setAppContext(app);
        LaunchLog log = new LaunchLog();
        log.setOrigin(new DeviceInfoCollector.Builder(app).build().getDeviceIdentity(app));
        LogEntity line = new LogEntity();
        line.setLogMsg("bGluZQ==");
        line.setLogLevel(5);
        log.setLogs(Collections.singletonList(line));
        log.setTime(1000L);

        JSONObject json = new JSONObject(log.toJson(log));

        assertEquals("356938035643809", json.getString("o"));
        assertEquals("1", json.getString("ot"));
        assertEquals("app-7", json.getString("a"));
        assertEquals("bGluZQ==", json.getJSONArray("li").getJSONObject(0).getString("m"));
        assertEquals("a=app-7;t=1000;", log.toLogString(log));
    }
}
