package com.melvarex.location.collect.core;

import android.os.Build;
import android.text.TextUtils;

import com.melvarex.location.collect.util.DeviceInfo;
import com.melvarex.x.collect.entities.LogEntity;
import com.melvarex.cell.model.CellEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.melvarex.location.collect.core.Constants.*;

/**
 * A launch report, plus an optional list of local log entries, serialised to a compact JSON object
 * by toJson. Fields are boxed types so that unset values stay null.
 */
public class LaunchLog {
    /**
     * time
     **/
    private Long time;
    /**
     * action
     **/
    private String action;
    /**
     * origin
     **/
    private CellEvent origin;
    /**
     * connect_type
     **/
    private Integer connectType;
    /**
     * name
     **/
    private String appName;
    /**
     * package_name
     **/
    private String packageName;
    /**
     * app_version
     **/
    private String appVersion;
    /**
     * app_uid
     **/
    private Long appUid;
    /**
     * is_background
     **/
    private Integer background;

    /**
     * user id
     **/
    private String userId;
    /**
     * device_model
     **/
    private String deviceModel;
    /**
     * os_version
     **/
    private String osVersion;
    /**
     * channel
     **/
    private Integer channel;
    /**
     * rom_version
     **/
    private String romVersion;
    /**
     * cpu_abi
     **/
    private String cpuAbi;
    /**
     * is_gps_enabled
     **/
    private Integer gpsEnabled;
    /**
     * is_root
     **/
    private Integer rootFlag;
    /**
     * lib_version
     **/
    private String sdkVersion;
    /**
     * ar
     **/
    private String arch;
    /**
     * app_type
     **/
    private String appType;
    /**
     * ad
     **/
    private String adInfo;
    /**
     * 启动类型
     **/
    private Integer startType;
    /**
     * 进程类型
     **/
    private Integer processType;

    /**
     * 国家代码
     **/
    private String countryCode;
    /**
     * 省份
     **/
    private String province;
    /**
     * 本地日志列表
     **/
    private List<LogEntity> logs;

    /**
     * Fills only the app and device fields. time, origin, userId, connectType and the rest stay
     * null until set, and origin must be set before toJson because toJson dereferences it.
     */
    public LaunchLog() {
        this.setAction(DeviceInfo.getAppId(DeviceInfo.getAppContext()));
        this.setPackageName(DeviceInfo.getAppContext().getPackageName());
        this.setAppVersion(DeviceInfo.getAppVersion(DeviceInfo.getAppContext()));
        // Brand and model are joined with "/", e.g. brand "Foo" and model "X1" give "Foo/X1". The
        // OS field follows the same pattern, e.g. release "10" at SDK 29 gives "10/29".
        this.setDeviceModel(Build.BRAND + "/" + Build.MODEL);
        this.setOsVersion(Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
        this.setRomVersion(Build.BRAND + "/" + Build.DISPLAY);
        this.setCpuAbi(Build.CPU_ABI);
        this.setRootFlag(DeviceInfo.isRooted() ? 1 : 0);
        this.setSdkVersion(DeviceInfo.getLibVersion());
        // startType and processType both start at 1. A caller that needs another value overrides
        // it with the setter.
        this.setStartType(1);
        this.setProcessType(1);
    }

    /**
     * 获取time
     *
     * @return time time
     */
    public Long getTime() {
        return this.time;
    }

    /**
     * 设置time
     *
     * @param time time
     */
    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * 获取action
     *
     * @return action action
     */
    public String getAction() {
        return this.action;
    }

    /**
     * 设置action
     *
     * @param action action
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 获取origin
     *
     * @return origin origin
     */
    public CellEvent getOrigin() {
        return this.origin;
    }

    /**
     * 设置origin
     *
     * @param origin origin
     */
    public void setOrigin(CellEvent origin) {
        this.origin = origin;
    }

    /**
     * 获取connect_type
     *
     * @return connect_type connect_type
     */
    public Integer getConnectType() {
        return this.connectType;
    }

    /**
     * 设置connect_type
     *
     * @param connectType connect_type
     */
    public void setConnectType(Integer connectType) {
        this.connectType = connectType;
    }

    /**
     * 获取name
     *
     * @return name name
     */
    public String getAppName() {
        return this.appName;
    }

    /**
     * 设置name
     *
     * @param appName name
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 获取package_name
     *
     * @return package_name package_name
     */
    public String getPackageName() {
        return this.packageName;
    }

    /**
     * 设置package_name
     *
     * @param packageName package_name
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 获取app_version
     *
     * @return app_version app_version
     */
    public String getAppVersion() {
        return this.appVersion;
    }

    /**
     * 设置app_version
     *
     * @param appVersion app_version
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * 获取app_uid
     *
     * @return app_uid app_uid
     */
    public Long getAppUid() {
        return this.appUid;
    }

    /**
     * 设置app_uid
     *
     * @param appUid app_uid
     */
    public void setAppUid(Long appUid) {
        this.appUid = appUid;
    }

    /**
     * 获取is_background
     *
     * @return is_background is_background
     */
    public Integer getBackground() {
        return this.background;
    }

    /**
     * 设置is_background
     *
     * @param background is_background
     */
    public void setBackground(Integer background) {
        this.background = background;
    }

    /**
     * 获取user id
     *
     * @return user id user id
     */
    public String getUserId() {
        return this.userId;
    }

    /**
     * 设置user id
     *
     * @param userId user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取device_model
     *
     * @return device_model device_model
     */
    public String getDeviceModel() {
        return this.deviceModel;
    }

    /**
     * 设置device_model
     *
     * @param deviceModel device_model
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * 获取os_version
     *
     * @return os_version os_version
     */
    public String getOsVersion() {
        return this.osVersion;
    }

    /**
     * 设置os_version
     *
     * @param osVersion os_version
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * 获取channel
     *
     * @return channel channel
     */
    public Integer getChannel() {
        return this.channel;
    }

    /**
     * 设置channel
     *
     * @param channel channel
     */
    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    /**
     * 获取rom_version
     *
     * @return rom_version rom_version
     */
    public String getRomVersion() {
        return this.romVersion;
    }

    /**
     * 设置rom_version
     *
     * @param romVersion rom_version
     */
    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    /**
     * 获取cpu_abi
     *
     * @return cpu_abi cpu_abi
     */
    public String getCpuAbi() {
        return this.cpuAbi;
    }

    /**
     * 设置cpu_abi
     *
     * @param cpuAbi cpu_abi
     */
    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    /**
     * 获取is_gps_enabled
     *
     * @return is_gps_enabled is_gps_enabled
     */
    public Integer getGpsEnabled() {
        return this.gpsEnabled;
    }

    /**
     * 设置is_gps_enabled
     *
     * @param gpsEnabled is_gps_enabled
     */
    public void setGpsEnabled(Integer gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    /**
     * 获取is_root
     *
     * @return is_root is_root
     */
    public Integer getRootFlag() {
        return this.rootFlag;
    }

    /**
     * 设置is_root
     *
     * @param rootFlag is_root
     */
    public void setRootFlag(Integer rootFlag) {
        this.rootFlag = rootFlag;
    }

    /**
     * 获取lib_version
     *
     * @return lib_version lib_version
     */
    public String getSdkVersion() {
        return this.sdkVersion;
    }

    /**
     * 设置lib_version
     *
     * @param sdkVersion lib_version
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * 获取ar
     *
     * @return ar ar
     */
    public String getArch() {
        return this.arch;
    }

    /**
     * 设置ar
     *
     * @param arch ar
     */
    public void setArch(String arch) {
        this.arch = arch;
    }

    /**
     * 获取app_type
     *
     * @return app_type app_type
     */
    public String getAppType() {
        return this.appType;
    }

    /**
     * 设置app_type
     *
     * @param appType app_type
     */
    public void setAppType(String appType) {
        this.appType = appType;
    }

    /**
     * 获取ad
     *
     * @return ad ad
     */
    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * 获取startType
     *
     * @return startType
     */
    public Integer getStartType() {
        return startType;
    }

    public void setStartType(Integer startType) {
        this.startType = startType;
    }

    /**
     * 获取processType
     *
     * @return ProcessType
     */
    public Integer getProcessType() {
        return processType;
    }

    public void setProcessType(Integer processType) {
        this.processType = processType;
    }

    /**
     * 获取countryCode
     *
     * @return countryCode
     */
    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * 获取province
     *
     * @return province
     */
    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public List<LogEntity> getLogs() {
        return logs;
    }

    public void setLogs(List<LogEntity> logs) {
        this.logs = logs;
    }

    /**
     * Serialises the argument, not this; it reads log's fields directly. org.json removes a key
     * when put is given a null value, so unset fields are left out of the output.
     */
    public String toJson(LaunchLog log) throws JSONException {
        JSONObject object = new JSONObject();
        object.put(KEY_UI, log.userId); // ui
        object.put(KEY_T, log.time); // t
        object.put(KEY_A, log.action); // a
        // origin has no null check. A null origin throws NullPointerException here, before any
        // later key is written. DeviceInfoCollector.getDeviceIdentity builds the CellEvent with the
        // id first, so getType() holds the id and getValue() its kind, as location.core.LaunchLog reads it.
        object.put(KEY_O, log.origin.getType()); // o
        object.put(ORIGIN_TYPE_KEY, log.origin.getValue()); // ot
        // Every key in this object is distinct (ui, t, a, o, ot, ct, n, p, av, au, ib, d, ov, c,
        // ri, ca, ig, ir, sv, ar, at, ad, st, pt, cc, pr, li). A new entry reusing one of these
        // letters would overwrite the earlier value.
        object.put(CONNECT_TYPE_KEY, log.connectType); // ct
        object.put(KEY_N, log.appName); // n
        object.put(KEY_P, log.packageName); // p
        object.put(KEY_AV, log.appVersion); // av
        object.put(KEY_AU, log.appUid); // au
        object.put(KEY_IB, log.background);// ib
        object.put(KEY_D, log.deviceModel); // d
        object.put(KEY_OV, log.osVersion); // ov
        object.put(KEY_C, log.channel); // c
        object.put(KEY_RI, log.romVersion); // ri
        object.put(KEY_CA, log.cpuAbi); // ca
        object.put(KEY_IG, log.gpsEnabled); // ig
        object.put(KEY_IR, log.rootFlag); // ir
        object.put(KEY_SV, log.sdkVersion); // sv
        object.put(KEY_AR, log.arch); // ar
        object.put(KEY_AT, log.appType); // at
        object.put(KEY_AD, log.adInfo); // ad
        object.put(KEY_ST, log.startType); // st
        object.put(KEY_PT, log.processType); // pt
        object.put(KEY_CC, log.countryCode); // cc
        object.put(KEY_PR, log.province); // pr
        // The li array is written only when logs is non-null and non-empty. An empty list produces
        // no li key at all.
        if (null != log.logs && !log.logs.isEmpty()) {
            JSONArray array = new JSONArray();
            for (LogEntity logEntity : log.logs) {
                array.put(entityToJson(logEntity));
            }
            object.put(LOGS_KEY, array);
        }
        return object.toString();
    }

    /**
     * An empty tag or message and a null time or level are skipped, so each entry carries only the
     * set parts under lt, m, t and l.
     */
    public static JSONObject entityToJson(LogEntity entity) throws JSONException  {
        JSONObject object = new JSONObject();
        String logTag = entity.getLogTag();
        if (!TextUtils.isEmpty(logTag))
            object.put(LOG_TAG_KEY, logTag);
        String msg = entity.getLogMsg();
        if (!TextUtils.isEmpty(msg))
            object.put(LOG_MSG_KEY, msg);
        Long time = entity.getOccurTime();
        if (null != time)
            object.put(TIME_KEY, time);
        Integer level = entity.getLogLevel();
        if (null != level)
            object.put(LEVEL_KEY, level);
        return object;
    }

    /**
     * Builds "a=<action>;t=<time>;". For example, action "x" and time 1000 give "a=x;t=1000;", and
     * a null value prints as "null".
     */
    public String toLogString(LaunchLog log) {
        StringBuilder builder = new StringBuilder();
        builder.append(KEY_A).append("=").append(log.getAction()).append(";");
        builder.append(KEY_T).append("=").append(log.getTime()).append(";");
        return builder.toString();
    }

    public void release() {
    }
}
