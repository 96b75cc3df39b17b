/*
 * Builds one launch record from app and device facts, lets callers fill the rest through setters,
 * and turns it into JSON or a short text summary. The constructor fills app identity from
 * DeviceInfo and device facts from android.os.Build, then sets status and providerType to 1.
 * toJson writes every field under a short key from SdkConstants and appends the attached log
 * entries as an array, each one built by entityToJson. toSummary gives a one-line string of just
 * the action and time.
 */
package com.melvarex.location.core;

import android.os.Build;
import android.text.TextUtils;

import com.melvarex.cell.model.CellEvent;
import com.melvarex.x.location.coordinate.DeviceInfo;
import com.melvarex.x.collect.entities.LogEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchLog {
    /**
     * Each trailing comment gives the JSON key that toJson writes the field under. The fields use
     * boxed types, so an unset value stays null, and org.json drops a name whose value is null.
     */
    private Long timestamp; //t
    private String action; //a
    /**
     * toJson reads two keys from this object, type under o and value under ot, so it must be set
     * before serializing or a NullPointerException is thrown.
     */
    private CellEvent origin;   //o
    private Integer connectType; //ct
    private String networkName; //n
    private String packageName; //p
    private String appVersion; //av
    private Long appUid; //au
    /**
     * The flag fields in this class hold integers rather than booleans; the constructor sets
     * isRooted to 1 for true and 0 for false.
     */
    private Integer isBackground; //ib
    private String extra;

    private String deviceModel; //d
    private String osVersion; //ov
    private Integer channel; //c
    private String romInfo; //ri
    private String cpuAbi; //ca
    private Integer isGpsEnabled; //ig
    private Integer isRooted; //ir

    private String sdkVersion; //sv
    private String appRegion; //ar
    private String accessType; //at
    private String adId; //ad

    private Integer status; //st
    private Integer providerType; //pt
    private String countryCode; //cc
    private String provider; //pr

    /**
     * Sent only when non-null and non-empty, as a JSON array under li with one object per entry.
     */
    private List<LogEntity> logEntities;

    /**
     * DeviceInfo.getContext() must already return a context here, since getPackageName is called
     * on it with no null check.
     */
    public LaunchLog(){
        setAction(DeviceInfo.getAppId(DeviceInfo.getContext()));
        setPackageName(DeviceInfo.getContext().getPackageName());
        setAppVersion(DeviceInfo.getVersionName(DeviceInfo.getContext()));

        // Joins two Build values with a slash: BRAND "Brand" and MODEL "M1" give "Brand/M1".
        setDeviceModel(Build.BRAND + "/" + Build.MODEL);
        // Release string then API level: RELEASE "13" and SDK_INT 33 give "13/33".
        setOsVersion(Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
        setRomInfo(Build.BRAND + "/" + Build.DISPLAY);
        setCpuAbi(Build.CPU_ABI);

        setIsRooted(DeviceInfo.isRooted() ? 1 : 0);

        setSdkVersion(DeviceInfo.getSdkVersion());

        // Both start at 1 for every new record; only the setters change them afterwards.
        setStatus(1);
        setProviderType(1);
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public CellEvent getOrigin() {
        return origin;
    }

    public void setOrigin(CellEvent origin) {
        this.origin = origin;
    }

    public Integer getConnectType() {
        return connectType;
    }

    public void setConnectType(Integer connectType) {
        this.connectType = connectType;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Long getAppUid() {
        return appUid;
    }

    public void setAppUid(Long appUid) {
        this.appUid = appUid;
    }

    public Integer getIsBackground() {
        return isBackground;
    }

    public void setIsBackground(Integer isBackground) {
        this.isBackground = isBackground;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public String getRomInfo() {
        return romInfo;
    }

    public void setRomInfo(String romInfo) {
        this.romInfo = romInfo;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public Integer getIsGpsEnabled() {
        return isGpsEnabled;
    }

    public void setIsGpsEnabled(Integer isGpsEnabled) {
        this.isGpsEnabled = isGpsEnabled;
    }

    public Integer getIsRooted() {
        return isRooted;
    }

    public void setIsRooted(Integer isRooted) {
        this.isRooted = isRooted;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getAppRegion() {
        return appRegion;
    }

    public void setAppRegion(String appRegion) {
        this.appRegion = appRegion;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getProviderType() {
        return providerType;
    }

    public void setProviderType(Integer providerType) {
        this.providerType = providerType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public List<LogEntity> getLogEntities() {
        return logEntities;
    }

    public void setLogEntities(List<LogEntity> logEntities) {
        this.logEntities = logEntities;
    }

    /**
     * Serializes the argument, not the receiver, so any instance can format another record. Output
     * is a compact single-line JSON string; a JSONException from org.json is passed on to the
     * caller.
     */
    public String toJson(LaunchLog log) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // put removes the name when the value is null, so a field that was never set is left out
        // of the output instead of being written as null.
        jsonObject.put(SdkConstants.KEY_TIME, log.timestamp);
        jsonObject.put(SdkConstants.KEY_ACTION, log.action);
        jsonObject.put(SdkConstants.KEY_OUTPUT, log.origin.getType());
        jsonObject.put(SdkConstants.KEY_OT, log.origin.getValue());
        jsonObject.put(SdkConstants.KEY_CT, log.connectType);
        jsonObject.put(SdkConstants.KEY_NAME, log.networkName);
        // The keys go by the constant values, not their names: packageName goes under p, while the
        // separate provider field goes under pr further down.
        jsonObject.put(SdkConstants.KEY_PROVIDER, log.packageName);
        jsonObject.put(SdkConstants.KEY_APP_VERSION, log.appVersion);
        jsonObject.put(SdkConstants.KEY_AUTH_USER, log.appUid);
        jsonObject.put(SdkConstants.KEY_IS_BACKGROUND, log.isBackground);

        // Device block: deviceModel under d, osVersion under ov, channel under c and romInfo under
        // ri, matching the trailing field comments.
        jsonObject.put(SdkConstants.KEY_DATA, log.deviceModel);
        jsonObject.put(SdkConstants.KEY_OVERRIDE_VERSION, log.osVersion);
        jsonObject.put(SdkConstants.KEY_CODE, log.channel);
        jsonObject.put(SdkConstants.KEY_ROUTE_ID, log.romInfo);
        jsonObject.put(SdkConstants.KEY_CA, log.cpuAbi);
        jsonObject.put(SdkConstants.KEY_IG, log.isGpsEnabled);
        jsonObject.put(SdkConstants.KEY_IR, log.isRooted);

        jsonObject.put(SdkConstants.KEY_SDK_VERSION, log.sdkVersion);
        jsonObject.put(SdkConstants.KEY_AR, log.appRegion);
        jsonObject.put(SdkConstants.KEY_AT, log.accessType);
        jsonObject.put(SdkConstants.KEY_AD, log.adId);

        jsonObject.put(SdkConstants.KEY_ST, log.status);
        jsonObject.put(SdkConstants.KEY_PT, log.providerType);
        jsonObject.put(SdkConstants.KEY_CC, log.countryCode);
        jsonObject.put(SdkConstants.KEY_PR, log.provider);

        // With a null or empty list the li key is never written, so readers must treat a missing
        // li as no entries.
        if (null != log.logEntities && !log.logEntities.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (LogEntity entity : log.logEntities) {
                jsonArray.put(entityToJson(entity));
            }

            jsonObject.put(SdkConstants.KEY_LIST, jsonArray);
        }

        return jsonObject.toString();
    }

    /**
     * Builds a sparse object: blank tag or message and null time or level are left out. A tag
     * "net", message "ok", time 5 and level 2 give {"lt":"net","m":"ok","t":5,"l":2}.
     */
    public static JSONObject entityToJson(LogEntity log) throws JSONException{
        JSONObject jsonObject = new JSONObject();

        String logTag = log.getLogTag();
        // TextUtils.isEmpty is true for both null and "", so neither is written.
        if(!TextUtils.isEmpty(logTag))
            jsonObject.put(SdkConstants.KEY_LOG_TAG, logTag);

        String logMsg = log.getLogMsg();
        if(!TextUtils.isEmpty(logMsg))
            jsonObject.put(SdkConstants.KEY_MSG, logMsg);

        Long timestamp = log.getOccurTime();
        // The entry time uses the same t key as the record time, but in a separate nested object,
        // so the two never collide.
        if(timestamp != null) {
            jsonObject.put(SdkConstants.KEY_TIME, timestamp);
        }

        Integer level = log.getLogLevel();
        if(null != level)
            jsonObject.put(SdkConstants.KEY_LEVEL_TWO, level);

        return jsonObject;
    }

    /**
     * Uses the argument, not the receiver. Action "x" and timestamp 5 give "a=x;t=5;".
     */
    public String toSummary(LaunchLog log) {
        StringBuilder summary = new StringBuilder();

        String action = log.getAction();
        summary.append(SdkConstants.KEY_ACTION).append("=").append(action).append(";");

        Long timestamp = log.getTimestamp();
        // StringBuilder writes a null Long as the text "null", so an unset time gives "t=null;".
        summary.append(SdkConstants.KEY_TIME).append("=").append(timestamp).append(";");

        return summary.toString();
    }

    public void release() {

    }
}
