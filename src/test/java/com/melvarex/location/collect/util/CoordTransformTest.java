/*
 * Checks CoordTransform conversions between WGS-84, GCJ-02 and BD-09, using longitude-first
 * points, with haversineDistance in metres both measuring the shifts and tested on its own. A
 * point in Beijing must move by between 100 m and 1000 m under GCJ-02, and its round trips must
 * come back within 5 m. A point outside China must pass through the WGS-84 conversions unchanged.
 */
package com.melvarex.location.collect.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordTransformTest {

    @Test
    public void wgs84ToGcj02AndBackInsideChina() {
        double[] gcj = CoordTransform.wgs84ToGcj02(116.397, 39.909);
        // GCJ-02 shifts Beijing by a few hundred metres.
        double shift = CoordTransform.haversineDistance(116.397, 39.909, gcj[0], gcj[1]);
        // The shift is put in the failure message so a wrong distance shows its value.
        assertTrue("shift " + shift, shift > 100 && shift < 1000);

        double[] back = CoordTransform.gcj02ToWgs84(gcj[0], gcj[1]);
        // The 5 m tolerance allows the conversion back to WGS-84 to be inexact.
        assertTrue(CoordTransform.haversineDistance(116.397, 39.909, back[0], back[1]) < 5);

        double[] bd = CoordTransform.wgs84ToBd09(116.397, 39.909);
        back = CoordTransform.bd09ToWgs84(bd[0], bd[1]);
        // The BD-09 round trip starts and ends in WGS-84, so it must also land within 5 m.
        assertTrue(CoordTransform.haversineDistance(116.397, 39.909, back[0], back[1]) < 5);
    }

    @Test
    public void haversineDistanceTakesTheParallelFromLatitude() {
        // One degree of latitude, and one degree of longitude at 60°N (half as long).
        assertEquals(111_200, CoordTransform.haversineDistance(116, 39, 116, 40), 100);
        // cos 60° is 0.5, so one degree of longitude there is about 111.2 / 2 = 55.6 km.
        assertEquals(55_600, CoordTransform.haversineDistance(116, 60, 117, 60), 100);
    }

    @Test
    public void pointsOutsideChinaStayUnchanged() {
        // A delta of 0 requires the output to equal the input exactly.
        assertArrayEquals(new double[]{2.35, 48.85}, CoordTransform.wgs84ToGcj02(2.35, 48.85), 0);
        assertArrayEquals(new double[]{2.35, 48.85}, CoordTransform.gcj02ToWgs84(2.35, 48.85), 0);
        double[] bd = CoordTransform.gcj02ToBd09(2.35, 48.85);
        // The BD-09 value itself is not checked; only the longitude after the round trip must come
        // back within 1e-5 degrees.
        assertEquals(2.35, CoordTransform.bd09ToGcj02(bd[0], bd[1])[0], 1e-5);
    }
}
