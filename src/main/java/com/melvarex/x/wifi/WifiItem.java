/*
 * Holds one entry of a Wi-Fi scan: bssid, ssid, siglevel, frequency, timestamp, strdate,
 * channelWidth and scanTime, each read and written through its own getter and setter. Nothing is
 * validated, so a stored value is exactly what was last passed in.
 */
package com.melvarex.x.wifi;

public class WifiItem {
    private String bssid;
    private String ssid;
    private int siglevel;
    private int frequency;
    private long timestamp;

    private String strdate;
    private int channelWidth;
    private int scanTime;

    /**
     * Leaves ssid null. Any field not set by a constructor starts at null or 0 until its setter
     * runs.
     */
    public WifiItem(String bssid, int siglevel) {
        this.bssid = bssid;
        this.siglevel = siglevel;
    }

    /**
     * Takes ssid before bssid. Both are Strings, so a call with the two swapped still compiles.
     */
    public WifiItem(String ssid, String bssid, int siglevel) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.siglevel = siglevel;
    }

    public String getStrdate() {
        return strdate;
    }

    public void setStrdate(String strdate) {
        this.strdate = strdate;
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

    public int getSiglevel() {
        return siglevel;
    }

    public void setSiglevel(int siglevel) {
        this.siglevel = siglevel;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as a long, separate from strdate; the class never derives one from the other.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public int getScanTime() {
        return scanTime;
    }

    public void setScanTime(int scanTime) {
        this.scanTime = scanTime;
    }
}
