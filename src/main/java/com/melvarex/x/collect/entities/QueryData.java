/*
 * Holds the parameters of one paged query (identifiers, paging, signature, timestamp and token) as
 * mutable bean fields and copies them across an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the fields in the same order. CREATOR routes all unparcelling through
 * that constructor. toString renders every field as one readable line.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查询数据类
 */
public class QueryData implements Parcelable {
    /**
     * Marks the timestamp as not set: a fresh instance reports -1 from getTimestamp until
     * setTimestamp is called.
     */
    private static final int DEFAULT_VALUE = -1;

    private String appId;
    private String collectorId;
    /**
     * Has no initialiser, so it starts at 0; together with the pageSize default, a fresh object
     * holds page 0 with a page size of 10.
     */
    private int currentPage;
    private String oid;
    private String oidType;
    private int pageSize = 10;
    private String passThrough;
    private String requestSign;
    private long timestamp = DEFAULT_VALUE;
    private String token;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCollectorId() {
        return collectorId;
    }

    public void setCollectorId(String collectorId) {
        this.collectorId = collectorId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOidType() {
        return oidType;
    }

    public void setOidType(String oidType) {
        this.oidType = oidType;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(String passThrough) {
        this.passThrough = passThrough;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public void setRequestSign(String requestSign) {
        this.requestSign = requestSign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.collectorId);
        dest.writeInt(this.currentPage);
        dest.writeString(this.oid);
        dest.writeString(this.oidType);
        dest.writeInt(this.pageSize);
        dest.writeString(this.passThrough);
        dest.writeString(this.requestSign);
        dest.writeString(this.token);
        dest.writeLong(this.timestamp);
    }

    public QueryData() {
    }

    /**
     * Rebuilds an instance from a Parcel written by writeToParcel. Every field, including pageSize
     * and timestamp, is overwritten, so the defaults 10 and -1 survive only if they were the
     * values written.
     */
    protected QueryData(Parcel in) {
        this.appId = in.readString();
        this.collectorId = in.readString();
        this.currentPage = in.readInt();
        this.oid = in.readString();
        this.oidType = in.readString();
        this.pageSize = in.readInt();
        this.passThrough = in.readString();
        this.requestSign = in.readString();
        this.token = in.readString();
        this.timestamp = in.readLong();
    }

    /**
     * Required by the Parcelable contract: createFromParcel delegates to the protected Parcel
     * constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<QueryData> CREATOR = new Parcelable.Creator<QueryData>() {
        @Override
        public QueryData createFromParcel(Parcel source) {
            return new QueryData(source);
        }

        @Override
        public QueryData[] newArray(int size) {
            return new QueryData[size];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "appId='" + appId + '\'' +
                ", collectorId='" + collectorId + '\'' +
                ", currentPage=" + currentPage +
                ", oid='" + oid + '\'' +
                ", oidType='" + oidType + '\'' +
                ", pageSize=" + pageSize +
                ", passThrough='" + passThrough + '\'' +
                ", requestSign='" + requestSign + '\'' +
                ", timestamp=" + timestamp +
                ", token='" + token + '\'' +
                '}';
    }
}
