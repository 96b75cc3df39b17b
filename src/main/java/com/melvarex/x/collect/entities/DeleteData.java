package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A request to delete one collected POI, named by the poiId a collect or query answer gave,
 * and a value the server hands back in its answer ("pt").
 */
@Keep
public class DeleteData implements Parcelable {

    private String poiId;
    private String passThrough;//透传字段

    public DeleteData() {
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poiId);
        dest.writeString(this.passThrough);
    }

    protected DeleteData(Parcel in) {
        this.poiId = in.readString();
        this.passThrough = in.readString();
    }

    public static final Parcelable.Creator<DeleteData> CREATOR = new Parcelable.Creator<DeleteData>() {
        @Override
        public DeleteData createFromParcel(Parcel source) {
            return new DeleteData(source);
        }

        @Override
        public DeleteData[] newArray(int size) {
            return new DeleteData[size];
        }
    };
}
