/*
 * Result record for a poi collect request, holding return code, message, poi id, timestamp,
 * request sign, the points involved and a pass-through string, plus an _id annotated for the
 * sqlite mapping. It can be copied, parcelled together with its nested CollectPoint list, and
 * printed compactly with unset fields left out.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.melvarex.sqlite.Id;

import java.util.Arrays;
import java.util.List;

@Keep
public class CollectResponseData implements Parcelable, Cloneable {

    /**
     * Sentinel for a timestamp never set; new instances start at -1 and toString skips the
     * timestamp while it still equals this value.
     */
    private final static int INVALID_CODE = -1;

    /**
     * Carries the Id annotation with autoIncrement set; it is 0 until set and passes through the
     * copy constructor and Parcel like the other fields.
     */
    @Id(autoIncrement = true)
    private long _id;
    private int retCode;
    private String msg;
    private String poiId;//poi id
    private long timestamp = INVALID_CODE;
    private String requestSign;//请求标识
    private List<CollectPoint> collectPoints;
    private String passThrough;//透传字段

    public CollectResponseData() {
    }

    /**
     * Shallow copy: scalar and String fields are independent afterwards, but collectPoints refers
     * to the same List, so adding or removing points through either object shows in both.
     */
    public CollectResponseData(CollectResponseData data) {
        this._id = data._id;
        this.retCode = data.retCode;
        this.msg = data.msg;
        this.poiId = data.poiId;
        this.timestamp = data.timestamp;
        this.requestSign = data.requestSign;
        this.collectPoints = data.collectPoints;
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

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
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

    public List<CollectPoint> getCollectPoints() {
        return collectPoints;
    }

    public void setCollectPoints(List<CollectPoint> collectPoints) {
        this.collectPoints = collectPoints;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    @Override
    public String toString() {
        // retCode and msg always appear; the rest are added only when non-empty or set, so retCode
        // 0, msg null, timestamp -1 and nothing else prints {retCode=0, msg='null'}.
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("retCode=" + retCode);
        builder.append(", msg='" + msg + '\'');
        if (!TextUtils.isEmpty(poiId)) {
            builder.append(", poiId='" + poiId + '\'');
        }
        if (timestamp != INVALID_CODE) {
            builder.append(", timestamp='" + timestamp + '\'');
        }
        if (!TextUtils.isEmpty(requestSign)) {
            builder.append(", requestSign='" + requestSign + '\'');
        }
        if (collectPoints != null && !collectPoints.isEmpty()) {
            builder.append(", collectPoints=" + Arrays.toString(collectPoints.toArray()) + '\'');
        }
        if (!TextUtils.isEmpty(passThrough)) {
            builder.append(", passThrough='" + passThrough + '\'');
        }
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order fixes the wire layout: _id, retCode, msg, poiId, timestamp, requestSign, the
        // typed point list, passThrough; the Parcel constructor reads the same sequence.
        dest.writeLong(this._id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        dest.writeString(this.poiId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.requestSign);
        dest.writeTypedList(this.collectPoints);
        dest.writeString(this.passThrough);
    }

    protected CollectResponseData(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        this.poiId = in.readString();
        this.timestamp = in.readLong();
        this.requestSign = in.readString();
        // Rebuilds the point list through CollectPoint.CREATOR, so each element is read with
        // CollectPoint's own Parcel constructor.
        this.collectPoints = in.createTypedArrayList(CollectPoint.CREATOR);
        this.passThrough = in.readString();
    }

    public static final Parcelable.Creator<CollectResponseData> CREATOR = new Parcelable.Creator<CollectResponseData>() {
        @Override
        public CollectResponseData createFromParcel(Parcel source) {
            return new CollectResponseData(source);
        }

        @Override
        public CollectResponseData[] newArray(int size) {
            return new CollectResponseData[size];
        }
    };
}
