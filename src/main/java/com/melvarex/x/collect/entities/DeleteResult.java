/*
 * Wraps a delete outcome as an outer return code and message around an optional DeleteResponseData
 * payload, with an _id annotated as the auto-increment Id. The payload is parcelled as a nested
 * object, and it alone carries the Ignore annotation.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;

@Keep
public class DeleteResult implements Parcelable {

    @Id(autoIncrement = true)
    private long _id;
    private int retCode;
    private String msg;
    @Ignore
    private DeleteResponseData data;

    /**
     * The only public constructor; _id stays 0 until set_id is called.
     */
    public DeleteResult(int retCode, String msg, DeleteResponseData data) {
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

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DeleteResponseData getData() {
        return data;
    }

    public void setData(DeleteResponseData data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        // writeParcelable records the payload's class name with its content, so the read side must
        // supply a class loader that can find DeleteResponseData, as the Parcel constructor does.
        dest.writeParcelable(this.data, flags);
    }

    protected DeleteResult(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        this.data = in.readParcelable(DeleteResponseData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeleteResult> CREATOR = new Parcelable.Creator<DeleteResult>() {
        @Override
        public DeleteResult createFromParcel(Parcel source) {
            return new DeleteResult(source);
        }

        @Override
        public DeleteResult[] newArray(int size) {
            return new DeleteResult[size];
        }
    };
}
