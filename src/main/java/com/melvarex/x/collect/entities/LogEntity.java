/*
 * Holds one log record for the "EL" table: tag, message, time, level and custom tag, each mapped
 * by @Column to a short column name. It can also cross processes as a Parcelable. writeToParcel
 * and the Parcel constructor move all six fields in one shared order, with _id first.
 */
package com.melvarex.x.collect.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Table;

/**
 * 日志实体对象，保存日志指定字段到数据库
 */
@Table(name = "EL")
@Keep
public class LogEntity implements Parcelable {
    @Id(autoIncrement = true)
    private long _id;
    /** 日志产生的类对应的TAG */
    @Column(name = "tl")
    private String logTag;
    /** 日志信息 */
    @Column(name = "ml")
    private String logMsg;
    /** 日志产生的时间戳 */
    @Column(name = "t")
    private long occurTime;
    /** 日志级别 */
    @Column(name = "ll")
    private int logLevel;
    /** 日志的自定义TAG */
    @Column(name = "tc")
    private String customTag;

    /**
     * All fields start at 0 or null until the setters fill them.
     */
    public LogEntity() {
    }

    /**
     * Reads in the same order and with the same types as writeToParcel. A mismatch shifts every
     * later field.
     */
    protected LogEntity(Parcel in) {
        // _id and occurTime are both longs. Swapping their order here or in the writer would not
        // fail; it would just exchange the two values.
        _id = in.readLong();
        logTag = in.readString();
        logMsg = in.readString();
        occurTime = in.readLong();
        logLevel = in.readInt();
        customTag = in.readString();
    }

    public static final Creator<LogEntity> CREATOR = new Creator<LogEntity>() {
        @Override
        public LogEntity createFromParcel(Parcel in) {
            // A fresh entity per call, read from the parcel's current position.
            return new LogEntity(in);
        }

        @Override
        public LogEntity[] newArray(int size) {
            return new LogEntity[size];
        }
    };

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getLogTag() {
        return logTag;
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public String getLogMsg() {
        return logMsg;
    }

    public void setLogMsg(String logMsg) {
        this.logMsg = logMsg;
    }

    /**
     * Boxes the primitive, so the result is never null and is 0 when unset.
     */
    public Long getOccurTime() {
        return occurTime;
    }

    /**
     * Unboxes on assignment, so null throws NullPointerException. The same applies to setLogLevel.
     */
    public void setOccurTime(Long occurTime) {
        this.occurTime = occurTime;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    @Override
    public String toString() {
        // Lists every field, including the whole logMsg.
        return "LogEntity{" +
                "_id=" + _id +
                ", logTag='" + logTag + '\'' +
                ", logMsg='" + logMsg + '\'' +
                ", occurTime=" + occurTime +
                ", logLevel=" + logLevel +
                ", customTag='" + customTag + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is long, string, string, long, int, string. The Parcel constructor must
        // read exactly this sequence.
        dest.writeLong(_id);
        dest.writeString(logTag);
        dest.writeString(logMsg);
        dest.writeLong(occurTime);
        dest.writeInt(logLevel);
        dest.writeString(customTag);
    }
}
