/*
 * Stores one Wi-Fi scan entry, mapped to table IW through the sqlite annotations and movable
 * through a Parcel. It extends WifiScanResult but keeps its own copies of SSID, BSSID, RSSI,
 * frequency, timestamp and channel width, and the overridden getters and setters read and write
 * only these copies. Constructors pass values both to the superclass and to the copies. Band,
 * channel, connect and the owning location timestamp are filled only by setters or from a Parcel.
 * writeToParcel and readFromParcel share one fixed order of twelve values, and CREATOR goes
 * through readFromParcel.
 */
package com.melvarex.x.collect.entities;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Table;
import com.melvarex.x.wifi.WifiScanResult;

import java.io.Serializable;

/**
 * WiFi 数据类
 */
@Table(name = "IW")
public class WifiItem2 extends WifiScanResult implements Parcelable, Serializable {
    @Id(autoIncrement = true)
    private long _id;
    @ForeignKey(table = "GC")
    @Column(name = "icf")
    private long foreignConfigId;

    @Column(name = "ds")
    private String ssid2;
    @Column(name = "dsb")
    private String bssid2;
    @Column(name = "isr")
    private int rssi;
    /**
     * Defaults to -1, so any item built without a timestamp, including one from the no-arg
     * constructor, reports -1 from getTimestamp.
     */
    @Column(name = "tt")
    public long timestamp2 = -1;
    @Column(name = "tdl")
    public long locationDataTimestamp; // 所属定位数据的时间戳
    @Column(name = "qf")
    public int frequency2;
    @Column(name = "bf")
    public int frequencyBand; // 频段
    @Column(name = "nc")
    public int channel; // 信道
    @Column(name = "wc")
    public int channelWidth2; // 信道宽度
    @Column(name = "c")
    public int connect;
    public WifiItem2() {
        // Passes null and -1 to the superclass. The local copies stay at their defaults (null
        // strings, RSSI 0, timestamp2 -1) until setters or readFromParcel fill them.
        super(null,-1);
    }

    /**
     * Sets no SSID copy, so getSsid returns null for items built with this constructor.
     */
    public WifiItem2(String bssid, int rssi) {
        super(bssid,rssi);
        bssid2 = bssid;
        this.rssi = rssi;
    }

    public WifiItem2(String bssid, String ssid, int rssi) {
        super(ssid,bssid,rssi);
        bssid2 = bssid;
        ssid2 = ssid;
        this.rssi = rssi;
    }
   public WifiItem2(String bssid, String ssid, int frequency, int rssi) {
        super(ssid,bssid,rssi);
        bssid2 = bssid;
        ssid2 = ssid;
        this.frequency2 = frequency;
        this.rssi = rssi;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public WifiItem2(String bssid, String ssid, int frequency, int rssi, long timestamp) {
        super(ssid,bssid, rssi);
        bssid2 = bssid;
        ssid2 = ssid;
        this.frequency2 = frequency;
        this.rssi = rssi;
        this.timestamp2 = timestamp;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public WifiItem2(String bssid, String ssid, int frequency, int rssi, long timestamp, int channelWidth) {
        super(ssid,bssid, rssi);
        bssid2 = bssid;
        ssid2 = ssid;
        this.frequency2 = frequency;
        this.rssi = rssi;
        this.timestamp2 = timestamp;
        this.channelWidth2 = channelWidth;
    }

    /**
     * Builds the item through the no-arg constructor and then overwrites every local field, so the
     * superclass only receives the null and -1 from that constructor. The reads mirror
     * writeToParcel one for one and must stay in that order.
     */
    static WifiItem2 readFromParcel(Parcel parcel) {
        WifiItem2 wifiItem = new WifiItem2();

        wifiItem._id = parcel.readLong();
        wifiItem.foreignConfigId = parcel.readLong();
        wifiItem.ssid2 = parcel.readString();
        wifiItem.bssid2 = parcel.readString();
        wifiItem.rssi = parcel.readInt();
        wifiItem.timestamp2 = parcel.readLong();
        wifiItem.frequency2 = parcel.readInt();
        wifiItem.frequencyBand = parcel.readInt();
        wifiItem.channel = parcel.readInt();
        wifiItem.channelWidth2 = parcel.readInt();
        wifiItem.connect = parcel.readInt();
        wifiItem.locationDataTimestamp = parcel.readLong();

        return wifiItem;
    }

    public long getForeign_config_id() {
        return foreignConfigId;
    }

    public void setForeignConfigId(long foreignConfigId) {
        this.foreignConfigId = foreignConfigId;
    }

    @Override
    public int getChannelWidth() {
        return channelWidth2;
    }
    @Override
    public void setChannelWidth(int channelWidth) {
            this.channelWidth2 = channelWidth;
    }
    @Override
    public long getTimestamp() {
        return timestamp2;
    }
    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp2 = timestamp;
    }

    public long getLocationDataTimestamp() {
        return locationDataTimestamp;
    }

    public void setLocationDataTimestamp(long locationDataTimestamp) {
        this.locationDataTimestamp = locationDataTimestamp;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }
    @Override
    public String getSsid() {
        return ssid2;
    }
    @Override
    public void setSsid(String ssid) {
        this.ssid2 = ssid;
    }
    @Override
    public String getBssid() {
        return bssid2;
    }
    @Override
    public void setBssid(String bssid) {
        this.bssid2 = bssid;
    }
    /**
     * Boxes the int field into an Integer; in matchesBssidAndRssi the comparison with this.rssi
     * unboxes it back to an int.
     */
    public Integer getRssi() {
        return rssi;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    @Override
    public int getFrequency() {
        return frequency2;
    }
    @Override
    public void setFrequency(int frequency) {
        this.frequency2 = frequency;
    }

    public int getFrequencyBand() {
        return frequencyBand;
    }

    public void setFrequencyBand(int frequencyBand) {
        this.frequencyBand = frequencyBand;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getConnect() {
        return connect;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(_id);
        parcel.writeLong(foreignConfigId);
        parcel.writeString(ssid2);
        parcel.writeString(bssid2);
        parcel.writeInt(rssi);
        parcel.writeLong(timestamp2);
        parcel.writeInt(frequency2);
        parcel.writeInt(frequencyBand);
        parcel.writeInt(channel);
        parcel.writeInt(channelWidth2);
        parcel.writeInt(connect);
        parcel.writeLong(locationDataTimestamp);
    }

    /**
     * 按 BSSID 和 RSSI 判断是否为同一信号
     */
    public boolean matchesBssidAndRssi(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        if (obj instanceof WifiItem2) {
            WifiItem2 dataItem = (WifiItem2) obj;
            if (this.bssid2 != null) {
                String currentBssid = dataItem.getBssid();
                if (this.bssid2.equals(currentBssid) && this.rssi == dataItem.getRssi()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final Creator<WifiItem2> CREATOR = new Creator<WifiItem2>() {
        // createFromParcel goes through readFromParcel instead of a Parcel constructor, and
        // newArray only allocates an array of nulls.
        @Override
        public WifiItem2 createFromParcel(Parcel parcel) {
            return WifiItem2.readFromParcel(parcel);
        }

        @Override
        public WifiItem2[] newArray(int size) {
            return new WifiItem2[size];
        }
    };
}
