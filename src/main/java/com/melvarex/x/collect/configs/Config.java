/*
 * Holds the collect settings as one mutable object with public fields. Each field is annotated
 * with a short column name in table GC, and the whole object can be sent between processes as a
 * Parcelable. The field initializers supply defaults only for instances made with the public
 * constructor. copy() and the Parcel path use private constructors that set every field. A Parcel
 * stores no field names, so writeToParcel and Config(Parcel) must list the same fields in the same
 * order and types. A new field has to be added to the full constructor, copy, describe,
 * writeToParcel and Config(Parcel) together.
 */
package com.melvarex.x.collect.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Table;

@Table(name = "GC")
public class Config implements Parcelable {
    /**
     * Starts at -1 on a new Config and is carried through copy() and the Parcel, so a copy keeps
     * the same _id as its source.
     */
    @Id(autoIncrement = true)
    public long _id = -1;
    /**
     * Column names are given explicitly in the annotations, so renaming a Java field leaves its
     * column name unchanged.
     */
    @Column(name = "fw")
    public int workFlag = 1;
    @Column(name = "ap")
    public int passiveAllow = 1;
    @Column(name = "ts")
    public int signalThreshold = 0;
    @Column(name = "tg")
    public int gpsThreshold = 1;
    @Column(name = "pc")
    public int collectPeriod = 5;
    @Column(name = "pa")
    public int appPeriod = 30;
    @Column(name = "pd")
    public int devicePeriod = 7;
    @Column(name = "pcp")
    public int passiveCachePeriod = 5;
    @Column(name = "fcs")
    public int subwayCollectFrequency = 20;
    @Column(name = "tcs")
    public int subwayUploadFrequency = 3;

    /**
     * Independent of collectPeriod. Nothing in this class keeps the two in step, and copy and the
     * Parcel carry both values.
     */
    @Column(name = "mpc")
    public int collectPeriodMs = 60000;

    /**
     * 300000 ms is 5 × 60000, that is five minutes. As an int it can hold up to 2147483647 ms,
     * about 24.8 days.
     */
    @Column(name = "mpcp")
    public int passiveCachePeriodMs = 300000;

    @Column(name = "cs")
    public int sceneControl = 0;
    /** 请求地址 */
    @Column(name = "ur")
    public String requestUrl = "https://api.scene-service.example/v3/scene/sdk-short";
    /** 日志级别 */
    @Column(name = "ll")
    public int logLevel = 5;
    /** 单次最大日志数量 */
    @Column(name = "nl")
    public int logNumber = 30;
    /** 单次最大上传、删除数量 */
    @Column(name = "nul")
    public int logUploadNumber = 10;
    /** 禁止同步版本 */
    @Column(name = "fv")
    public String forbiddenVersion;
    /** 单次最大采集上传数量 */
    @Column(name = "nc")
    public int collectNumber = 30;
    /** 采集信号类型 */
    @Column(name = "tsc")
    public int collectSignalType = 1023;

    /** 标记位 */
    public static final int FLAG_1 = 1 << 0;
    public static final int FLAG_2 = 1 << 1;
    public static final int FLAG_4 = 1 << 2;
    public static final int FLAG_8 = 1 << 3;
    public static final int FLAG_16 = 1 << 4;
    public static final int FLAG_32 = 1 << 5;
    public static final int FLAG_64 = 1 << 6;
    public static final int FLAG_128 = 1 << 7;
    public static final int FLAG_256 = 1 << 8;
    /**
     * The ten flags FLAG_1 to FLAG_512 are the bits 1<<0 to 1<<9. OR-ing all of them gives 1023,
     * which is the default value of collectSignalType.
     */
    public static final int FLAG_512 = 1 << 9;

    /**
     * Leaves every field at its initializer default. The private constructors also run those
     * initializers but then overwrite every field, so defaults survive only on instances made
     * here.
     */
    public Config() {
    }

    /**
     * Parameters do not follow field declaration order; for example, requestUrl comes right after
     * passiveCachePeriod. Many adjacent params are ints, so a swapped argument in copy() still
     * compiles.
     */
    private Config(long _id, int workFlag, int passiveAllow, int signalThreshold, int gpsThreshold, int collectPeriod, int appPeriod, int devicePeriod, int passiveCachePeriod, String requestUrl, int logLevel, int logNumber, int logUploadNumber, int subwayCollectFrequency, int subwayUploadFrequency, int collectPeriodMs, int passiveCachePeriodMs, int sceneControl, String forbiddenVersion, int collectNumber, int collectSignalType) {
        this._id = _id;
        this.workFlag = workFlag;
        this.passiveAllow = passiveAllow;
        this.signalThreshold = signalThreshold;
        this.gpsThreshold = gpsThreshold;
        this.collectPeriod = collectPeriod;
        this.appPeriod = appPeriod;
        this.devicePeriod = devicePeriod;
        this.passiveCachePeriod = passiveCachePeriod;
        this.requestUrl = requestUrl;
        this.logLevel = logLevel;
        this.logNumber = logNumber;
        this.logUploadNumber = logUploadNumber;
        this.subwayCollectFrequency = subwayCollectFrequency;
        this.subwayUploadFrequency = subwayUploadFrequency;
        this.collectPeriodMs = collectPeriodMs;
        this.passiveCachePeriodMs = passiveCachePeriodMs;
        this.sceneControl = sceneControl;
        this.forbiddenVersion = forbiddenVersion;
        this.collectNumber = collectNumber;
        this.collectSignalType = collectSignalType;
    }

    /**
     * Copies field by field. The only reference fields are two Strings, which are immutable, so
     * changing the copy never touches the source; the copy also keeps _id.
     */
    public Config copy(){
        return new Config(this._id, this.workFlag, this.passiveAllow, this.signalThreshold, this.gpsThreshold, this.collectPeriod, this.appPeriod, this.devicePeriod, this.passiveCachePeriod, this.requestUrl, this.logLevel, this.logNumber, this.logUploadNumber, this.subwayCollectFrequency, this.subwayUploadFrequency, this.collectPeriodMs, this.passiveCachePeriodMs, this.sceneControl, this.forbiddenVersion, this.collectNumber, this.collectSignalType);
    }

    /**
     * 描述参数实体类
     *
     * @return 参数实体描述内容
     */
    public String describe() {
        // _id is not printed. A null requestUrl or forbiddenVersion appears as the text null,
        // because StringBuilder.append writes null for a null String.
        StringBuilder builder = new StringBuilder();
        builder.append("Config{");
        builder.append("work_flag=").append(workFlag).append(", ");
        builder.append("passive_allow=").append(passiveAllow).append(", ");
        builder.append("signal_threshold=").append(signalThreshold).append(", ");
        builder.append("gps_threshold=").append(gpsThreshold).append(", ");
        builder.append("collect_period=").append(collectPeriod).append(", ");
        builder.append("app_period=").append(appPeriod).append(", ");
        builder.append("device_period=").append(devicePeriod).append(", ");
        builder.append("passive_cache_period=").append(passiveCachePeriod).append(", ");
        builder.append("subway_collect_frequency=").append(subwayCollectFrequency).append(", ");
        builder.append("subway_upload_frequency=").append(subwayUploadFrequency).append(", ");
        builder.append("collect_period_ms=").append(collectPeriodMs).append(", ");
        builder.append("passive_cache_period_ms=").append(passiveCachePeriodMs).append(", ");
        builder.append("scence_control=").append(sceneControl).append(", ");
        builder.append("request_url='").append(requestUrl).append('\'').append(", ");
        builder.append("log_level=").append(logLevel).append(", ");
        builder.append("log_number=").append(logNumber).append(", ");
        builder.append("log_upload_number=").append(logUploadNumber).append(", ");
        builder.append("forbidden_version=").append(forbiddenVersion).append(", ");
        builder.append("collect_number=").append(collectNumber).append(", ");
        builder.append("collect_signal_type=").append(collectSignalType);
        builder.append("}");
        return builder.toString();
    }


    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened form holds no file descriptors; every field is a
        // primitive or a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the long _id, eight ints, requestUrl, three ints, five more ints,
        // forbiddenVersion and two final ints. Config(Parcel) must read them in exactly this
        // sequence.
        dest.writeLong(this._id);
        dest.writeInt(this.workFlag);
        dest.writeInt(this.passiveAllow);
        dest.writeInt(this.signalThreshold);
        dest.writeInt(this.gpsThreshold);
        dest.writeInt(this.collectPeriod);
        dest.writeInt(this.appPeriod);
        dest.writeInt(this.devicePeriod);
        dest.writeInt(this.passiveCachePeriod);
        dest.writeString(this.requestUrl);
        dest.writeInt(this.logLevel);
        dest.writeInt(this.logNumber);
        dest.writeInt(this.logUploadNumber);
        dest.writeInt(subwayCollectFrequency);
        dest.writeInt(subwayUploadFrequency);
        dest.writeInt(collectPeriodMs);
        dest.writeInt(passiveCachePeriodMs);
        dest.writeInt(sceneControl);
        // writeString accepts null, and readString returns it as null, so an unset
        // forbiddenVersion comes back null after the round trip.
        dest.writeString(forbiddenVersion);
        dest.writeInt(collectNumber);
        dest.writeInt(collectSignalType);
    }

    private Config(Parcel in) {
        // Each read mirrors one write in writeToParcel. A skipped or reordered read moves every
        // later int into the wrong field without any error.
        this._id = in.readLong();
        this.workFlag = in.readInt();
        this.passiveAllow = in.readInt();
        this.signalThreshold = in.readInt();
        this.gpsThreshold = in.readInt();
        this.collectPeriod = in.readInt();
        this.appPeriod = in.readInt();
        this.devicePeriod = in.readInt();
        this.passiveCachePeriod = in.readInt();
        this.requestUrl = in.readString();
        this.logLevel = in.readInt();
        this.logNumber = in.readInt();
        this.logUploadNumber = in.readInt();
        this.subwayCollectFrequency = in.readInt();
        this.subwayUploadFrequency = in.readInt();
        this.collectPeriodMs = in.readInt();
        this.passiveCachePeriodMs = in.readInt();
        this.sceneControl = in.readInt();
        this.forbiddenVersion = in.readString();
        this.collectNumber = in.readInt();
        this.collectSignalType = in.readInt();
    }

    /**
     * The platform looks for this public static field named CREATOR to rebuild a Config;
     * createFromParcel passes the Parcel to the private Parcel constructor.
     */
    public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel source) {
            return new Config(source);
        }

        @Override
        public Config[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new Config[size];
        }
    };
}
