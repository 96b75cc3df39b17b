/*
 * Result record for a poi delete request: return code, message, timestamp, request sign and
 * pass-through string, plus an _id annotated as the auto-increment Id. It mirrors
 * CollectResponseData without a poi id or point list, and supports copying, Parcel round trips and
 * a compact toString that drops unset fields.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.melvarex.sqlite.Id;

@Keep
public class DeleteResponseData implements Parcelable, Cloneable {

    /**
     * Marks an unset timestamp; the field starts at -1 and toString leaves it out while it stays
     * so.
     */
    private final static int INVALID_CODE = -1;

    @Id(autoIncrement = true)
    private long _id;
    private int retCode;
    private String msg;
    private long timestamp = INVALID_CODE;
    private String requestSign;//请求标识
    private String passThrough;//透传字段

    public DeleteResponseData() {
    }

    /**
     * Every field is a primitive or an immutable String, so the copy shares no mutable state with
     * its source.
     */
    public DeleteResponseData(DeleteResponseData data) {
        this._id = data._id;
        this.retCode = data.retCode;
        this.msg = data.msg;
        this.timestamp = data.timestamp;
        this.requestSign = data.requestSign;
        this.passThrough = data.passThrough;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public void setRequestSign(String requestSign) {
        this.requestSign = requestSign;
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
        // Wire order _id, retCode, msg, timestamp, requestSign, passThrough must match the reads
        // in the Parcel constructor one for one.
        dest.writeLong(this._id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        dest.writeLong(this.timestamp);
        dest.writeString(this.requestSign);
        dest.writeString(this.passThrough);
    }

    protected DeleteResponseData(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        this.timestamp = in.readLong();
        this.requestSign = in.readString();
        this.passThrough = in.readString();
    }

    public static final Parcelable.Creator<DeleteResponseData> CREATOR = new Parcelable.Creator<DeleteResponseData>() {
        @Override
        public DeleteResponseData createFromParcel(Parcel source) {
            return new DeleteResponseData(source);
        }

        @Override
        public DeleteResponseData[] newArray(int size) {
            return new DeleteResponseData[size];
        }
    };

    @Override
    public String toString() {
        // With retCode 2, msg ok, timestamp 5 and empty sign and pass-through, the output is
        // {retCode=2, msg='ok', timestamp='5'}.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("retCode=" + retCode);
        builder.append(", msg='" + msg + '\'');
        if (timestamp != INVALID_CODE) {
            builder.append(", timestamp='" + timestamp + '\'');
        }
        if (!TextUtils.isEmpty(requestSign)) {
            builder.append(", requestSign='" + requestSign + '\'');
        }
        if (!TextUtils.isEmpty(passThrough)) {
            builder.append(", passThrough='" + passThrough);
        }
        builder.append('}');
        return builder.toString();
    }
}
