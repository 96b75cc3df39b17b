/*
 * Uses Robolectric to check how Api24CellProvider reads cells and handles location permissions.
 * The first test grants both location permissions and feeds one registered LTE cell and one GSM
 * cell through the shadow TelephonyManager, then checks the CellMetrics list entry by entry in
 * that order. The second test grants nothing, and then only coarse location, and checks that the
 * provider returns an empty list or null while the callback receives the missing permission names.
 */
package com.melvarex.basestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.melvarex.cell.model.CellMetrics;
import com.melvarex.cell.provider.Api24CellProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseStationCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lteAndGsmCellsComeBackWithTypeAndIds() {
        // Both location permissions are granted first, because without them the provider returns
        // no cells, as the second test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setTac(4660).setCi(123456).setPci(77).build())
                .build();
        CellInfo gsm = CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setLac(9876).setCid(5432).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())
                .build();
        // The shadow returns exactly these two cells in this order from getAllCellInfo, so index 0
        // of the result is the LTE cell and index 1 is the GSM cell.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(lte, gsm));

        // A null callback is passed because no permission report is expected once both permissions
        // are held.
        List<CellMetrics> cells = new Api24CellProvider().getBaseStations(app, null);

        assertEquals(2, cells.size());
        assertEquals(Integer.valueOf(4), cells.get(0).getType());
        assertEquals(Integer.valueOf(4660), cells.get(0).getTac());
        assertEquals(Integer.valueOf(123456), cells.get(0).getCi());
        assertEquals(Integer.valueOf(1), cells.get(1).getType());
        assertEquals(Integer.valueOf(5432), cells.get(1).getCid());
        // The expected dBm is the RSSI of -75 set on the GSM signal-strength builder, so the
        // provider reports that value unchanged.
        assertEquals(Integer.valueOf(-75), cells.get(1).getDbm());
    }

    @Test
    public void missingLocationPermissionReachesTheCallback() {
        final List<String> reported = new ArrayList<>();
        // The lambda ignores the key and message and keeps only the permission names, in the order
        // they are passed.
        List<CellMetrics> cells = new Api24CellProvider().getBaseStations(app,
                (key, msg, permissions) -> reported.addAll(Arrays.asList(permissions)));

        assertTrue(cells.isEmpty());
        // With nothing granted, exactly two names are reported, fine location first and then
        // coarse.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), reported);

        // From Android 10 coarse location alone reads no cells, so it is reported too.
        reported.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // getBaseStation returns null here where getBaseStations returned an empty list.
        assertNull(new Api24CellProvider().getBaseStation(app,
                (key, msg, permissions) -> reported.addAll(Arrays.asList(permissions))));
        assertEquals(2, reported.size());
    }
}
