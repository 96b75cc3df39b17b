/*
 * Carries a query reply: a return code, a message and a nested QueryResponseData payload, plus an
 * auto-increment _id annotated for the sqlite mapping library. It travels through a Parcel in the
 * order _id, retCode, msg, data, and CREATOR rebuilds it through the Parcel constructor.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Ignore;

@Keep
public class QueryResult implements Parcelable {
    @Id(autoIncrement = true)
    private long _id;
    private int retCode;
    private String msg;
    
    @Ignore
    private QueryResponseData data;

    /**
     * The only public constructor; _id stays 0 unless set_id is called afterwards.
     */
    public QueryResult(int retCode, String msg, QueryResponseData data) {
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

    public QueryResponseData getData() {
        return data;
    }

    public void setData(QueryResponseData data) {
        this.data = data;
    }

    protected QueryResult(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        // Reads the nested payload with QueryResponseData's class loader so the Parcel can
        // instantiate it; a null written by writeParcelable comes back as null.
        this.data = in.readParcelable(QueryResponseData.class.getClassLoader());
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
        dest.writeParcelable(this.data, flags);
    }

    public static final Creator<QueryResult> CREATOR = new Creator<QueryResult>() {
        @Override
        public QueryResult createFromParcel(Parcel source) {
            return new QueryResult(source);
        }

        @Override
        public QueryResult[] newArray(int size) {
            return new QueryResult[size];
        }
    };
}
