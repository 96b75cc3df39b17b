/*
 * Runs the GNSS collector against Robolectric's shadow location manager, feeding it simulated
 * satellite statuses and location fixes and polling until it reports done. Each test keeps the
 * same order: prepare, then collect, then the simulated events, then a loop that idles the main
 * looper so queued callbacks run. The first test needs one status before a network fix. The second
 * needs two statuses with a network fix and then a GPS fix among them, and checks which satellites
 * end up in the result.
 */
package com.melvarex.x.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvarex.collect.CollectRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GnssCollecterTest {

    @Test
    public void fixArrivesWithItsSatellites() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Only the network provider is enabled in this test, so the fix below comes from it.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // A minimum of one status means the single status delivered below is enough to complete
        // the collection.
        GnssCollecter collecter = new GnssCollecter(context, "gnss").setMinStatusCount(1);
        CollectRequest request = new CollectRequest();
        collecter.prepare(request);
        assertTrue(collecter.isDataReady());
        collecter.collect(request);

        // By GnssStatus.Builder's argument order, both are GPS satellites. Satellite 7 is marked
        // used in fix and satellite 12 is not.
        lm.simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 31f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 22f, 10f, 300f, true, false, false, false, 0f, false, 0f)
                .build());
        // Idling runs the queued status callback before the fix is simulated, so the satellites
        // are known when the location arrives.
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        lm.simulateLocation(fix);
        // Polls for up to about five seconds, 500 rounds of 10 ms, idling the looper each round so
        // callbacks queued by the collector run.
        for (int i = 0; i < 500 && !collecter.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(collecter.isDone());
        // Index 0 is expected to be PRN 7, the first satellite added to the status.
        LocationData2 data = collecter.getResult().data.get(0);
        assertEquals(39.9, data.getLocation().getLatitude(), 1e-9);
        assertEquals(2, data.getGnssSatellites().size());
        assertEquals(7, data.getGnssSatellites().get(0).getPrn());
        assertTrue(data.getGnssSatellites().get(0).isUsedInFix());
    }

    /**
     * Builds a fix at the same fixed coordinates for the given provider.
     */
    private static Location fix(String provider) {
        Location fix = new Location(provider);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        return fix;
    }

    @Test
    public void gpsUpdatesBeforeTheFixKeepCountingSatelliteStatus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // With a minimum of two, the status before the GPS fix is not enough on its own, and the
        // one sent after that fix must also be counted.
        GnssCollecter collecter = new GnssCollecter(context, "gnss").setMinStatusCount(2);
        CollectRequest request = new CollectRequest();
        collecter.prepare(request);
        collecter.collect(request);

        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 31f, 45f, 120f, true, true, true, false, 0f, false, 0f)
                .build();
        // A network fix without satellites moves the collector to GPS. There a status arrives,
        // then a GPS fix that still lacks satellites, then the second status.
        lm.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        // The sleeps give the collector time to act on each fix before the next event is
        // simulated.
        Thread.sleep(200);
        lm.simulateGnssStatus(status);
        shadowOf(Looper.getMainLooper()).idle();
        lm.simulateLocation(fix(LocationManager.GPS_PROVIDER));
        Thread.sleep(200);
        lm.simulateGnssStatus(status);
        // About two seconds of polling, 200 rounds of 10 ms.
        for (int i = 0; i < 200 && !collecter.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(collecter.isDone());
        // Both statuses carry only satellite 7, and the result holds one satellite, not one per
        // status received.
        assertEquals(1, collecter.getResult().data.get(0).getGnssSatellites().size());
    }
}
