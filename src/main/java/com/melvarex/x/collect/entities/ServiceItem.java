/*
 * Holds one service entry (name, numeric type, link and icon link) and passes it through a Parcel.
 * writeToParcel and the Parcel constructor must keep the same order: name, type, url, iconUrl.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One entry of a location's service list ("sl"): a service offered at the place.
 */
@Keep
public class ServiceItem implements Parcelable {

    private String name;
    /**
     * Stored and parcelled as a plain int, with no range check here.
     */
    private int type;
    private String url;
    private String iconUrl;

    public ServiceItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // The int sits between two strings, so reading it out of turn would misread the strings
        // after it.
        dest.writeInt(this.type);
        dest.writeString(this.url);
        dest.writeString(this.iconUrl);
    }

    /**
     * Reads in the exact order writeToParcel wrote.
     */
    protected ServiceItem(Parcel in) {
        this.name = in.readString();
        this.type = in.readInt();
        this.url = in.readString();
        this.iconUrl = in.readString();
    }

    public static final Parcelable.Creator<ServiceItem> CREATOR = new Parcelable.Creator<ServiceItem>() {
        @Override
        public ServiceItem createFromParcel(Parcel source) {
            return new ServiceItem(source);
        }

        @Override
        public ServiceItem[] newArray(int size) {
            return new ServiceItem[size];
        }
    };
}
