/*
 * Serializable holder for one scanned Wi-Fi access point: its BSSID, SSID, signal level,
 * frequency, timestamp and channel. It can be filled through constructors of growing length or
 * through setters.
 */
package com.melvarex.x.j;

import android.os.Build;
import android.support.annotation.RequiresApi;

import java.io.Serializable;

public class WifiRecord implements Serializable {
    private String bssid;
    private String ssid;
    /**
     * Stored as a primitive, so getLevel boxes it and setLevel(Integer) unboxes it.
     */
    private int level;
    public int frequency;
    public long timestamp;
    public int channel;

    public WifiRecord() {
    }

    public WifiRecord(String bssid, int level) {
        this.bssid = bssid;
        this.level = level;
    }

    public WifiRecord(String bssid, String ssid, int frequency, int level) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.frequency = frequency;
        this.level = level;
    }

    /**
     * Marked for API 17 and up, since timestamp is taken from scan data available from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public WifiRecord(String bssid, String ssid, int frequency, int level, long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.frequency = frequency;
        this.level = level;
        this.timestamp = timestamp;
    }

    /**
     * Marked for API 23 and up; channel is stored as given and not derived from frequency.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public WifiRecord(String bssid, String ssid, int frequency, int level, long timestamp, int channel) {
        this.bssid = bssid;
        this.ssid = ssid;

        this.frequency = frequency;
        this.level = level;
        this.timestamp = timestamp;
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * Unboxes its argument, so passing null throws a NullPointerException.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
