/*
 * Drives the device info collector against a Robolectric application, always building it through
 * the Builder and reading the snapshot that collect returns. One test installs a package, grants
 * the phone-state permission and sets an IMEI, then checks the snapshot. The other leaves the
 * permission out and checks what reaches the listener.
 */
package com.melvarex.x.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.melvarex.cell.model.CellRecord;
import com.melvarex.permission.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void snapshotHoldsInstalledAppsAndTheImeiAsDeviceId() {
        // A second installed package with a known version, so it can be picked out among the apps
        // the collector lists.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "2.1";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        DeviceInfo info = new DeviceInfoCollector.Builder(app).build().collect();

        CellRecord found = null;
        // Keeps the last record whose getMnc holds the package name. If none matches, found stays
        // null and the next line throws instead of failing an assertion.
        for (CellRecord app : info.getAppInfos()) {
            if ("com.example.other".equals(app.getMnc())) {
                found = app;
            }
        }
        assertEquals("2.1", found.getOperator());
        // The IMEI set above is expected in the device id's type and in the phone info's country,
        // with "1" as the device id's value.
        assertEquals("356938035643809", info.getDeviceIdInfo().getType());
        assertEquals("1", info.getDeviceIdInfo().getValue());
        assertEquals("356938035643809", info.getPhoneInfo().getCountry());
    }

    @Test
    public void missingPhoneStatePermissionIsReported() {
        final List<String> keys = new ArrayList<>();
        // App info collection is turned off, and READ_PHONE_STATE is not granted in this test.
        DeviceInfoCollector collector = new DeviceInfoCollector.Builder(app).enableAppInfo(false).build();
        // The listener is set before collect because the assertion right after collect expects the
        // report to have arrived during that call.
        collector.setListener(new PermissionCallback() {
            @Override
            public void reportMissingPermission(String key, String msg, String... permissions) {
                keys.add(key);
            }
        });

        collector.collect();

        // Only presence is checked, so other keys reported alongside it do not fail the test.
        assertTrue(keys.contains(DeviceInfoCollector.CODE_PERMISSION));
    }
}
