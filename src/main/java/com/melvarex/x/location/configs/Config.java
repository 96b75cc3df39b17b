/*
 * Holds one set of location settings. Every setting is an int except the upload endpoint string,
 * and the field initializers supply the defaults. The @Table and @Column annotations map the
 * fields onto a table named GC with short column names and an autoincrement key. Instances are
 * passed as a Parcelable, so writeToParcel and the Parcel constructor must handle the fields in
 * the same order. copy builds an independent instance through the private all-fields constructor,
 * and describe renders the values as text.
 */
package com.melvarex.x.location.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvarex.sqlite.Column;
import com.melvarex.sqlite.Id;
import com.melvarex.sqlite.Table;
import com.melvarex.location.core.SdkConfig;

@Table(name = "GC")
public class Config implements Parcelable {

    /**
     * Row key marked autoincrement. It starts at 0 on a new instance, and both copy and parceling
     * carry it over unchanged.
     */
    @Id(autoIncrement = true) public long _id = 0;

    @Column(name = "fw") public int fusionWindow = 1;
    @Column(name = "ap") public int allowPassive = 1;
    @Column(name = "ts") public int timeSpan = 20;
    @Column(name = "tg") public int triggerGap = 1;
    @Column(name = "pc") public int pollingCycle = 60;
    @Column(name = "pa") public int positionAge = 30;
    @Column(name = "pd") public int distanceThreshold = 30;
    @Column(name = "pcp") public int cachePeriod = 5;
    /**
     * Evaluated as each instance is built: a non-empty SdkConfig.extraUrl overrides the default
     * endpoint.
     */
    @Column(name = "ur") public String uploadUrl = SdkConfig.extraUrl != null && !"".equals(SdkConfig.extraUrl)
            ? SdkConfig.extraUrl
            : "https://api.geo-service.example/v3/scene/sdk";
    @Column(name = "ll") public int locationLevel = 5;

    @Column(name = "nl") public int networkTimeout = 30;

    @Column(name = "nul") public int networkUploadLimit = 10;

    /**
     * Leaves every field at its initializer default, including the uploadUrl choice made from
     * SdkConfig.extraUrl.
     */
    public Config() {
    }

    /**
     * Assigns every field directly, in declaration order. Within this class only copy calls it.
     */
    private Config(
            long _id, int fusionWindow, int allowPassive, int timeSpan, int triggerGap,
            int pollingCycle, int positionAge, int distanceThreshold, int cachePeriod,
            String uploadUrl, int locationLevel, int networkTimeout, int networkUploadLimit) {
        this._id = _id;

        this.fusionWindow = fusionWindow;
        this.allowPassive = allowPassive;
        this.timeSpan = timeSpan;
        this.triggerGap = triggerGap;
        this.pollingCycle = pollingCycle;
        this.positionAge = positionAge;
        this.distanceThreshold = distanceThreshold;
        this.cachePeriod = cachePeriod;
        this.uploadUrl = uploadUrl;
        this.locationLevel = locationLevel;
        this.networkTimeout = networkTimeout;
        this.networkUploadLimit = networkUploadLimit;

    }

    /**
     * 复制当前配置
     *
     * @return Config
     */
    public Config copy() {
        // Copies field for field, so the copy keeps the same _id. The uploadUrl String reference
        // is shared, since Strings are immutable.
        return new Config(
                _id, fusionWindow, allowPassive, timeSpan, triggerGap, pollingCycle,
                positionAge, distanceThreshold, cachePeriod, uploadUrl, locationLevel,
                networkTimeout, networkUploadLimit);
    }

    /**
     * 描述当前配置
     *
     * @return String
     */
    public String describe() {
        // Lists every field except _id as key=value pairs. A default instance starts "Config{wf=1,
        // ap=1, ts=20, tg=1, pc=60".
        StringBuilder sb = new StringBuilder();
        sb.append(Config.class.getSimpleName() + "{");
        sb.append("wf=").append(fusionWindow);
        sb.append(", ap=").append(allowPassive);
        sb.append(", ts=").append(timeSpan);
        sb.append(", tg=").append(triggerGap);
        sb.append(", pc=").append(pollingCycle);
        sb.append(", pa=").append(positionAge);
        sb.append(", pd=").append(distanceThreshold);
        sb.append(", pcp=").append(cachePeriod);
        sb.append(", ur=").append(uploadUrl);
        sb.append(", ll=").append(locationLevel);
        sb.append(", nl=").append(networkTimeout);
        sb.append(", nul=").append(networkUploadLimit);
        sb.append("}");
        return sb.toString();
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in Config(Parcel) exactly: _id as a long, then the ints
     * and uploadUrl in declaration order. Moving one write shifts every later value read on the
     * other side.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeInt(fusionWindow);
        dest.writeInt(allowPassive);
        dest.writeInt(timeSpan);
        dest.writeInt(triggerGap);
        dest.writeInt(pollingCycle);
        dest.writeInt(positionAge);
        dest.writeInt(distanceThreshold);
        dest.writeInt(cachePeriod);
        dest.writeString(uploadUrl);
        dest.writeInt(locationLevel);
        dest.writeInt(networkTimeout);
        dest.writeInt(networkUploadLimit);
    }

    /**
     * Parcelable requires this public static CREATOR. createFromParcel delegates to the private
     * Parcel constructor.
     */
    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override public Config createFromParcel(Parcel in) {
            return new Config(in);
        }

        @Override public Config[] newArray(int size) {
            return new Config[size];
        }
    };

    /**
     * Reads back in the same order writeToParcel wrote. uploadUrl comes back null if it was
     * written as null.
     */
    private Config(Parcel in) {
        _id = in.readLong();
        fusionWindow = in.readInt();
        allowPassive = in.readInt();
        timeSpan = in.readInt();
        triggerGap = in.readInt();
        pollingCycle = in.readInt();
        positionAge = in.readInt();
        distanceThreshold = in.readInt();
        cachePeriod = in.readInt();
        uploadUrl = in.readString();
        locationLevel = in.readInt();
        networkTimeout = in.readInt();
        networkUploadLimit = in.readInt();
    }

}
