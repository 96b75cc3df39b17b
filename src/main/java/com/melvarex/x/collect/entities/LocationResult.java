/*
 * Holds the outcome of one location request: return code, message and request signature, plus
 * location data and config. The annotations map it to a stored row, and it also travels as a
 * Parcelable. Fields marked Ignore are left out of storage but still go through the parcel, whose
 * read order mirrors the write order field for field.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.x.collect.configs.Config;
import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;

@Keep
public class LocationResult implements Parcelable {
    /**
     * Auto-incremented by the store; stays 0 until set_id is called.
     */
    @Id(autoIncrement = true)
    private long _id;
    /**
     * Links this row to a record in table "GC"; the public constructor never sets it, so it starts
     * at 0.
     */
    @ForeignKey(table = "GC")
    private long foreign_config_id;
    //返回码
    private int retCode;
    //具体返回信息
    private String msg;
    //具体的定位数据
    @Ignore
    private LocationData data;
    @Ignore
    private Config config;
    private String requestSign;

    /**
     * Leaves _id and foreign_config_id at 0; callers set them afterwards.
     */
    public LocationResult(int retCode, String msg, String requestSign, LocationData data, Config config) {
        this.retCode = retCode;
        this.msg = msg;
        this.requestSign = requestSign;
        this.data = data;
        this.config = config;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getForeign_config_id() {
        return foreign_config_id;
    }

    public void setForeign_config_id(long foreign_config_id) {
        this.foreign_config_id = foreign_config_id;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getMsg() {
        return msg;
    }

    public LocationData getData() {
        return data;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value.
     */
    protected LocationResult(Parcel in) {
        _id = in.readLong();
        foreign_config_id = in.readLong();
        retCode = in.readInt();
        msg = in.readString();
        // A null written by writeParcelable reads back as null here.
        data = in.readParcelable(LocationData.class.getClassLoader());
        config = in.readParcelable(Config.class.getClassLoader());
        requestSign = in.readString();
    }

    public static final Creator<LocationResult> CREATOR = new Creator<LocationResult>() {
        @Override
        public LocationResult createFromParcel(Parcel in) {
            return new LocationResult(in);
        }

        @Override
        public LocationResult[] newArray(int size) {
            return new LocationResult[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeLong(foreign_config_id);
        dest.writeInt(retCode);
        dest.writeString(msg);
        // Written even though storage ignores them, so they survive parceling but not a database
        // round trip.
        dest.writeParcelable(data, flags);
        dest.writeParcelable(config, flags);
        dest.writeString(requestSign);
    }
}
