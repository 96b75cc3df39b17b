/*
 * Holds one query response: a return code, message, timestamp, request signature, record count,
 * pass-through string and a list of CollectQueryData, plus a local id marked @Id(autoIncrement =
 * true). The object crosses process or component boundaries as a Parcel. writeToParcel writes the
 * fields in a fixed order, and the protected Parcel constructor, reached through CREATOR, reads
 * them back in that same order, so the two must always change together. QueryResult carries an
 * instance as its nested data.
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
public class QueryResponseData implements Parcelable, Cloneable {
    /**
     * -1 marks retCode, timestamp and recordsCount as not set. toString leaves out timestamp and
     * recordsCount while they hold -1.
     */
    private static final int INVALID_CODE = -1;
    @Id(autoIncrement = true)
    private long _id;//本地id
    private int retCode = INVALID_CODE; //结果返回码
    private String msg; //提示信息
    /**
     * INVALID_CODE is widened to long here, so an unset timestamp is -1L.
     */
    private long timestamp = INVALID_CODE;
    private String requestSign; //签名

    private int recordsCount = INVALID_CODE; //记录条数
    private String passThrough; //透传字段

    private List<CollectQueryData> collectList; //采集列表

    /**
     * Leaves retCode, timestamp and recordsCount at -1, and msg, requestSign, passThrough and
     * collectList null.
     */
    public QueryResponseData() {
        super();
    }

    /**
     * Copies by field. The copy holds the same collectList object as the source, so a change to
     * that list shows in both.
     */
    public QueryResponseData(QueryResponseData queryResponseData) {
        this._id = queryResponseData._id;
        this.retCode = queryResponseData.retCode;
        this.msg = queryResponseData.msg;
        this.timestamp = queryResponseData.timestamp;
        this.requestSign = queryResponseData.requestSign;
        this.recordsCount = queryResponseData.recordsCount;
        this.collectList = queryResponseData.collectList;
        this.passThrough = queryResponseData.passThrough;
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

    public int getRecordsCount() {
        return recordsCount;
    }

    public void setRecordsCount(int recordsCount) {
        this.recordsCount = recordsCount;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    public List<CollectQueryData> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<CollectQueryData> collectList) {
        this.collectList = collectList;
    }

    /**
     * Prints only the fields that carry data. Empty signature and pass-through strings, a null or
     * empty list and unset values are left out.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("{");

        // retCode and msg are appended even when unset. A default object prints {retCode=-1,
        // msg='null'}, because a null msg is concatenated as the text null and every later check
        // skips its field.
        builder.append("retCode=" + this.retCode);
        builder.append(", msg='" + this.msg + '\'');

        if (this.timestamp != INVALID_CODE) {
            builder.append(", timestamp='" + this.timestamp + '\'');
        }

        // TextUtils.isEmpty treats null and "" alike, so both are left out.
        if (!TextUtils.isEmpty(this.requestSign)) {
            builder.append(", requestSign='" + this.requestSign + '\'');
        }

        if (!TextUtils.isEmpty(this.passThrough)) {
            builder.append(", passThrough='" + this.passThrough + '\'');
        }

        if (this.recordsCount != INVALID_CODE) {
            builder.append(", recordsCount=" + this.recordsCount + '\'');
        }

        if (this.collectList != null && !this.collectList.isEmpty()) {
            // Each entry is rendered by CollectQueryData's own toString.
            builder.append(", collectList=" + Arrays.toString(collectList.toArray()));
        }

        builder.append('}');

        return builder.toString();
    }

    @Override
    public int describeContents() {
        // No entry such as a file descriptor needs flagging, so the value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeInt(this.retCode);
        dest.writeString(this.msg);
        dest.writeLong(this.timestamp);
        dest.writeString(this.requestSign);
        // passThrough is written before recordsCount, not in declaration order; the Parcel
        // constructor reads them in this written order.
        dest.writeString(this.passThrough);
        dest.writeInt(this.recordsCount);
        // writeTypedList calls each CollectQueryData's writeToParcel and writes a marker for a
        // null list, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.collectList);
    }

    protected QueryResponseData(Parcel in) {
        this._id = in.readLong();
        this.retCode = in.readInt();
        this.msg = in.readString();
        this.timestamp = in.readLong();
        this.requestSign = in.readString();
        this.passThrough = in.readString();
        this.recordsCount = in.readInt();
        // Reads the list written by writeTypedList, with CollectQueryData.CREATOR building each
        // entry. A null list is read back as null, not as an empty list.
        this.collectList = in.createTypedArrayList(CollectQueryData.CREATOR);
    }

    /**
     * Parcel machinery uses this static field to rebuild instances; QueryResult's readParcelable
     * finds it by class.
     */
    public static final Creator<QueryResponseData> CREATOR = new Creator<QueryResponseData>() {
        @Override
        public QueryResponseData createFromParcel(Parcel source) {
            return new QueryResponseData(source);
        }

        @Override
        public QueryResponseData[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for Parcel to fill.
            return new QueryResponseData[size];
        }
    };
}
