/*
 * Holds one collected POI with its address parts, floor, timestamp and collect point list, and
 * moves it through a Parcel. writeToParcel and the Parcel constructor handle the same fields in
 * the same order: eleven strings, then the timestamp, then the typed list. A change to one order
 * must be made in the other, or every later field is misread. CREATOR rebuilds instances through
 * that constructor.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

/**
 * One collected POI in a query answer's list, with the collect points recorded for it.
 */
@Keep
public class CollectQueryData implements Parcelable {

    private String address;
    private String area;
    private String building;
    private String city;
    private String collectExt;//采集扩展字段
    private String floorName;//楼层名称
    private String poiId;
    private String poiName;//POI名称
    private String province;
    private String region;
    private String street;
    private long timestamp;
    /**
     * May be null: writeTypedList then writes a null marker, and createTypedArrayList reads it
     * back as null.
     */
    private List<CollectPoint> collectPoints;

    /**
     * Leaves every field null or zero, to be filled through the setters.
     */
    public CollectQueryData() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCollectExt() {
        return collectExt;
    }

    public void setCollectExt(String collectExt) {
        this.collectExt = collectExt;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public List<CollectPoint> getCollectPoints() {
        return collectPoints;
    }

    /**
     * Stores the list as passed, without copying it.
     */
    public void setCollectPoints(List<CollectPoint> collectPoints) {
        this.collectPoints = collectPoints;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout, and the Parcel constructor must read the fields in
        // exactly this sequence.
        dest.writeString(this.address);
        dest.writeString(this.area);
        dest.writeString(this.building);
        dest.writeString(this.city);
        dest.writeString(this.collectExt);
        dest.writeString(this.floorName);
        dest.writeString(this.poiId);
        dest.writeString(this.poiName);
        dest.writeString(this.province);
        dest.writeString(this.region);
        dest.writeString(this.street);
        // Written as a long between the strings and the list, so reading it as an int or out of
        // turn shifts every later field.
        dest.writeLong(this.timestamp);
        // Each element is written through its own writeToParcel with no class name, so the reader
        // has to name CollectPoint.CREATOR.
        dest.writeTypedList(this.collectPoints);
    }

    protected CollectQueryData(Parcel in) {
        this.address = in.readString();
        this.area = in.readString();
        this.building = in.readString();
        this.city = in.readString();
        this.collectExt = in.readString();
        this.floorName = in.readString();
        this.poiId = in.readString();
        this.poiName = in.readString();
        this.province = in.readString();
        this.region = in.readString();
        this.street = in.readString();
        this.timestamp = in.readLong();
        // Reads what writeTypedList wrote. The result is an ArrayList, or null if the list was
        // null when written.
        this.collectPoints = in.createTypedArrayList(CollectPoint.CREATOR);
    }

    public static final Parcelable.Creator<CollectQueryData> CREATOR = new Parcelable.Creator<CollectQueryData>() {
        @Override
        public CollectQueryData createFromParcel(Parcel source) {
            return new CollectQueryData(source);
        }

        @Override
        public CollectQueryData[] newArray(int size) {
            return new CollectQueryData[size];
        }
    };

    @Override
    public String toString() {
        // collectPoints is printed through the list's toString, which calls toString on each
        // CollectPoint.
        return "CollectQueryData{" +
                "address='" + address + '\'' +
                ", area='" + area + '\'' +
                ", building='" + building + '\'' +
                ", city='" + city + '\'' +
                ", collectExt='" + collectExt + '\'' +
                ", floorName='" + floorName + '\'' +
                ", poiId='" + poiId + '\'' +
                ", poiName='" + poiName + '\'' +
                ", province='" + province + '\'' +
                ", region='" + region + '\'' +
                ", street='" + street + '\'' +
                ", timestamp=" + timestamp +
                ", collectPoints=" + collectPoints +
                '}';
    }
}
