/*
 * Carries one collect answer made of a return code, message, data and request sign, and passes it
 * through a Parcel. Its _id carries an auto-increment @Id, foreign_config_id a @ForeignKey to
 * table GC, and data an @Ignore.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.sqlite.ForeignKey;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;

@Keep
public class CollectResult implements Parcelable {

    @Id(autoIncrement = true)
    private long _id;
    @ForeignKey(table = "GC")
    private long foreign_config_id;

    private int retCode;
    private String msg;
    @Ignore
    private CollectResponseData data;
    private String requestSign;//请求标识

    /**
     * _id, foreign_config_id and requestSign keep their defaults. requestSign has no setter and is
     * set only by the Parcel constructor.
     */
    public CollectResult(int retCode, String msg, CollectResponseData data) {
        this.retCode = retCode;
        this.msg = msg;
        this.data = data;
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

    public CollectResponseData getData() {
        return data;
    }

    public String getRequestSign() {
        return requestSign;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor, field by field.
        dest.writeLong(this._id);
        dest.writeLong(this.foreign_config_id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        // data may be null. writeParcelable then writes a null marker, and readParcelable returns
        // null for it.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.requestSign);
    }

    protected CollectResult(Parcel in) {
        this._id = in.readLong();
        this.foreign_config_id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        // The CollectResponseData class loader is used to resolve the class named in the parcel.
        this.data = in.readParcelable(CollectResponseData.class.getClassLoader());
        this.requestSign = in.readString();
    }

    public static final Creator<CollectResult> CREATOR = new Creator<CollectResult>() {
        @Override
        public CollectResult createFromParcel(Parcel source) {
            return new CollectResult(source);
        }

        @Override
        public CollectResult[] newArray(int size) {
            return new CollectResult[size];
        }
    };
}
