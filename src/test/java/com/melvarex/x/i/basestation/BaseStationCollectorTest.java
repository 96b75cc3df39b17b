/*
 * Checks how base station data is gathered from Robolectric's telephony shadows.
 * CellInfoProvider29 turns the shadow's cell list and active subscriptions into BaseStationInfo
 * entries, and SignalCollector reads a SignalStrength. A missing location permission goes to the
 * error listener instead of the callback. Every test passes the same callback, which appends to
 * the shared result list. The tests expect it to have run by the time each call returns, since
 * they assert right after the call with no waiting.
 */
package com.melvarex.x.i.basestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.melvarex.x.i.model.BaseStationInfo;
import com.melvarex.x.i.signal.provider.CellInfoProvider29;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseStationCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test. Within one test it must be cleared by hand between calls.
     */
    private final List<BaseStationInfo> result = new ArrayList<>();
    /**
     * Appends each batch instead of replacing the list, so two calls without a clear add up.
     */
    private final CellResultCallback callback = new CellResultCallback() {
        @Override
        public void onCellsReady(List<BaseStationInfo> cells) {
            result.addAll(cells);
        }
    };

    @Test
    public void lteAndGsmCellsComeBackWithIdsAndSignal() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The registered cell, expected first and carrying the SIM's carrier name and slot.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("460").setMnc("01")
                        .setTac(4660).setCi(123456).setPci(77).setEarfcn(1650).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder()
                        .setRsrp(-95).setRsrq(-10).setRssnr(12).setRssi(-65).build())
                .build();
        // An unregistered neighbour, expected second and with no carrier name.
        CellInfo gsm = CellInfoGsmBuilder.newBuilder().setRegistered(false)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                        .setLac(9876).setCid(5432).setArfcn(60).setBsic(8).build())
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-75).build())
                .build();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(lte, gsm));
        // A single SIM in slot 0. Its carrier name and slot are expected only on the registered
        // cell.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0)
                        .setCarrierName("Carrier A").buildSubscriptionInfo());

        // A null listener is passed, since both location permissions are granted and no report is
        // expected.
        new CellInfoProvider29(app).getBaseStations(app, null, callback);

        assertEquals(2, result.size());
        // Results keep the order of the shadow's cell list, so index 0 is the LTE cell.
        BaseStationInfo serving = result.get(0);
        assertEquals(Integer.valueOf(4), serving.getType());
        assertEquals("CellInfoLte", serving.getCellClassName());
        assertTrue(serving.isRegistered());
        assertEquals(Integer.valueOf(460), serving.getMcc());
        // The MNC string "01" comes back as the Integer 1, so leading zeros are not kept.
        assertEquals(Integer.valueOf(1), serving.getMnc());
        assertEquals(Integer.valueOf(4660), serving.getTac());
        assertEquals(Integer.valueOf(123456), serving.getCi());
        assertEquals(Integer.valueOf(77), serving.getPci());
        assertEquals(Integer.valueOf(1650), serving.getEarfcn());
        assertEquals(Integer.valueOf(-95), serving.getRsrp());
        assertEquals(Integer.valueOf(-10), serving.getRsrq());
        assertEquals(Integer.valueOf(12), serving.getRssnr());
        assertEquals(Integer.valueOf(-65), serving.getRssi());
        assertEquals("Carrier A", serving.getCarrierName());
        assertEquals(Integer.valueOf(0), serving.getSimSlotIndex());

        BaseStationInfo neighbour = result.get(1);
        // The GSM cell is type 1, against 4 for LTE. Its RSSI of -75, set above, is read back as
        // its dBm.
        assertEquals(Integer.valueOf(1), neighbour.getType());
        assertEquals(Integer.valueOf(0), neighbour.getMnc());
        assertEquals(Integer.valueOf(9876), neighbour.getLac());
        assertEquals(Integer.valueOf(5432), neighbour.getCid());
        assertEquals(Integer.valueOf(60), neighbour.getArfcn());
        assertEquals(Integer.valueOf(8), neighbour.getBsic());
        assertEquals(Integer.valueOf(-75), neighbour.getDbm());
        // An unregistered cell gets null here. A registered cell whose SIM has no carrier name
        // gets an empty string instead, as the next test shows.
        assertNull(neighbour.getCarrierName());
    }

    @Test
    public void simWithoutCarrierOrDisplayNameStillAnswers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(
                (CellInfo) CellInfoGsmBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                                .setLac(9876).setCid(5432).build()).build()));
        // The SIM has neither carrier name nor display name set.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());

        new CellInfoProvider29(app).getBaseStations(app, null, callback);

        assertEquals(1, result.size());
        // An empty string, not null, when the SIM has no name.
        assertEquals("", result.get(0).getCarrierName());

        // The same with two SIMs, each on its own registered cell.
        result.clear();
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(Arrays.asList(
                (CellInfo) CellInfoGsmBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("00")
                                .setLac(9876).setCid(5432).build()).build(),
                CellInfoGsmBuilder.newBuilder().setRegistered(true)
                        .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("460").setMnc("01")
                                .setLac(1234).setCid(5678).build()).build()));
        // Two SIMs in slots 0 and 1, both without names, against two registered cells.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());

        new CellInfoProvider29(app).getBaseStations(app, null, callback);

        assertEquals(2, result.size());
        // The second registered cell also gets an empty string rather than null.
        assertEquals("", result.get(1).getCarrierName());
    }

    @Test
    public void signalStrengthIsReadFromTheTypedCellStrengths() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // Only the LTE strength is filled and the others are default-constructed. No location
        // permission is granted in this test.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-10).setRssnr(12).setRssi(-65).build(),
                new CellSignalStrengthNr()));

        // SignalCollector is reached through getInstance. This call takes the telephony manager
        // and the callback directly, with no context or listener.
        SignalCollector.getInstance().collectCells(telephony, callback);

        // Exactly one entry: the default-constructed strengths add none, and the LTE RSRP and RSRQ
        // come through.
        assertEquals(1, result.size());
        assertEquals(Integer.valueOf(-95), result.get(0).getRsrp());
        assertEquals(Integer.valueOf(-10), result.get(0).getRsrq());
    }

    @Test
    public void missingLocationPermissionReachesTheErrorListener() {
        final List<String> reported = new ArrayList<>();
        // No permission is granted here. The listener records the reported key followed by the
        // permissions it lists.
        new CellInfoProvider29(app).getBaseStations(app, (key, msg, permissions) -> {
            reported.add(key);
            reported.addAll(Arrays.asList(permissions));
        }, callback);

        // The order matters to this equality: the key first, then fine location before coarse
        // location.
        assertEquals(Arrays.asList("PHONECOLLECT_1", Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), reported);
        // The callback gets no cells when the permission is missing, so the list stays empty.
        assertTrue(result.isEmpty());
    }
}
