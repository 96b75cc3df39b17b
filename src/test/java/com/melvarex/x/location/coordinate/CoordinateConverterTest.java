/*
 * Checks that wgs84ToBd09 moves a Shanghai point by more than 500 metres, that bd09ToWgs84 brings
 * it back within 5 metres, and that calculateDistance shrinks east-west spans with latitude.
 */
package com.melvarex.x.location.coordinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CoordinateConverterTest {

    @Test
    public void bd09RoundTripAndDistance() {
        double[] bd = CoordinateConverter.wgs84ToBd09(121.4737, 31.2304);
        assertTrue(CoordinateConverter.calculateDistance(121.4737, 31.2304, bd[0], bd[1]) > 500);
        double[] back = CoordinateConverter.bd09ToWgs84(bd[0], bd[1]);
        assertTrue(CoordinateConverter.calculateDistance(121.4737, 31.2304, back[0], back[1]) < 5);
        // One degree of longitude at 60°N is half of one at the equator.
        assertEquals(55_600, CoordinateConverter.calculateDistance(116, 60, 117, 60), 100);
    }
}
