package com.melvarex.x.collect.entities;

/**
 * One iBeacon frame as read by IBeaconParser.parseIBeacon.
 */
public class IBeaconData {
    public String proximityUuid;
    public int major;
    public int minor;
    /**
     * Measured power at one metre, a signed byte from the frame.
     */
    public int txPower;
    public int rssi;
    public String bluetoothAddress;
    public String name;
}
