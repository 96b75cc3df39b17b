/*
 * Holds one Wi-Fi access-point sighting (SSID, BSSID, signal level, frequency, timestamp, channel
 * width, the scan pass it came from and a date string) and sends it across process or component
 * boundaries as a Parcelable.
 */
package com.melvarex.x.wifi;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiScanResult implements Parcelable {

    private String strDate;
    private String ssid;
    private String bssid;
    private int siglevel;
    private int frequency;
    private long timestamp;
    private int channelWidth;
    private int scanTime;

    /**
     * Fields not set by a constructor keep Java defaults: null strings and zero numbers.
     */
    public WifiScanResult(String bssid, int siglevel) {
        this.bssid = bssid;
        this.siglevel = siglevel;
    }

    public WifiScanResult(String ssid, String bssid, int siglevel) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.siglevel = siglevel;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    protected WifiScanResult(Parcel in) {
        strDate = in.readString();
        ssid = in.readString();
        bssid = in.readString();
        siglevel = in.readInt();
        frequency = in.readInt();
        timestamp = in.readLong();
        channelWidth = in.readInt();
        scanTime = in.readInt();
    }

    /**
     * The creator builds instances of this base class, not of any subclass.
     */
    public static final Creator<WifiScanResult> CREATOR = new Creator<WifiScanResult>() {
        @Override
        public WifiScanResult createFromParcel(Parcel in) {
            return new WifiScanResult(in);
        }

        @Override
        public WifiScanResult[] newArray(int size) {
            return new WifiScanResult[size];
        }
    };

    public String getStrdate() {
        return strDate;
    }

    public void setStrdate(String date) {
        this.strDate = date;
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

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order: strDate, ssid, bssid, siglevel, frequency, timestamp, channelWidth,
        // scanTime.
        dest.writeString(strDate);
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(siglevel);
        dest.writeInt(frequency);
        dest.writeLong(timestamp);
        dest.writeInt(channelWidth);
        dest.writeInt(scanTime);
    }
}
