/*
 * Parcelable value object for one collected point: a code, a timestamp, longitude, latitude and a
 * pass-through string, with getters, setters and a debug toString. It is written to and rebuilt
 * from a Parcel field by field, and CollectResponseData carries a list of these.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectPoint implements Parcelable {

    private String cpCode;
    private long timestamp;
    private double longitude;
    private double latitude;
    private String passThrough;//透传字段

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is cpCode, timestamp, longitude, latitude, passThrough; Parcel values carry no
     * field names, so the reading constructor must use exactly this order or every later value
     * shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cpCode);
        dest.writeLong(this.timestamp);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.passThrough);
    }

    public CollectPoint() {
    }

    /**
     * Reads the fields back in writeToParcel order; CREATOR calls it to rebuild an instance.
     */
    protected CollectPoint(Parcel in) {
        this.cpCode = in.readString();
        this.timestamp = in.readLong();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.passThrough = in.readString();
    }

    public static final Parcelable.Creator<CollectPoint> CREATOR = new Parcelable.Creator<CollectPoint>() {
        @Override
        public CollectPoint createFromParcel(Parcel source) {
            return new CollectPoint(source);
        }

        @Override
        public CollectPoint[] newArray(int size) {
            return new CollectPoint[size];
        }
    };

    /**
     * Prints every field, with null strings shown as the text null.
     */
    @Override
    public String toString() {
        return "CollectPoint{" +
                "cpCode='" + cpCode + '\'' +
                ", timestamp=" + timestamp +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", passThrough='" + passThrough + '\'' +
                '}';
    }
}
