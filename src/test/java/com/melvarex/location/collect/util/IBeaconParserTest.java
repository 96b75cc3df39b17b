/*
 * Builds an advertising frame by hand from a fixed 9-byte header, a 16-byte UUID, two big-endian
 * 16-bit fields and a signed power byte, then checks that IBeaconParser.parseIBeacon turns it into
 * an IBeaconData.
 */
package com.melvarex.location.collect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvarex.x.collect.entities.IBeaconData;

import org.junit.Test;

public class IBeaconParserTest {

    @Test
    public void iBeaconFrameParsesToUuidMajorMinorAndPower() {
        byte[] frame = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xff, 0x4c, 0, 2, 21};
        System.arraycopy(head, 0, frame, 0, head.length);
        for (int i = 0; i < 16; i++) frame[9 + i] = (byte) (0xa0 + i);
        frame[25] = 1;          // major 0x0102
        frame[26] = 2;
        frame[27] = 0;          // minor 0x00ff
        frame[28] = (byte) 0xff;
        frame[29] = (byte) 0xc5; // -59 dBm at one metre

        IBeaconData data = IBeaconParser.parseIBeacon(null, -70, frame);
        // Bytes 0xa0 to 0xaf print as lowercase hex in 8-4-4-4-12 groups; 0x0102 is 258 and the
        // signed byte 0xc5 is -59.
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", data.proximityUuid);
        assertEquals(258, data.major);
        assertEquals(255, data.minor);
        assertEquals(-59, data.txPower);
        assertEquals(-70, data.rssi);

        // Changing header byte 8 from 21 to 20 is enough for the parser to reject the frame and
        // return null.
        frame[8] = 20;
        assertNull(IBeaconParser.parseIBeacon(null, -70, frame));
    }
}
