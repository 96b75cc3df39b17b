/*
 * Turns JSON response strings from the location service into result objects, and also holds a few
 * Android helpers: process and service checks, database file paths, Base64 text conversion and a
 * UUID kept in files. Each public parse method reads a status code and message, falling back to
 * defaults when they are absent, then hands nested objects to private parsers. Location and config
 * parsing let a JSONException unwind to the public method, which logs it and returns null, while
 * the collect, query and delete sub-parsers catch their own. Location responses come in two key
 * styles, short keys and full names, that fill the same LocationData fields, and both keep the raw
 * text of their data object, found with a regex and closingBrace. All members are static and share
 * no state.
 */
package com.melvarex.location.collect.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.melvarex.x.collect.configs.Config;
import com.melvarex.location.collect.core.Constants;
import com.melvarex.x.collect.entities.CollectPoint;
import com.melvarex.x.collect.entities.CollectQueryData;
import com.melvarex.x.collect.entities.CollectResponseData;
import com.melvarex.x.collect.entities.CollectResult;
import com.melvarex.x.collect.entities.DeleteResponseData;
import com.melvarex.x.collect.entities.DeleteResult;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;
import com.melvarex.x.collect.entities.QueryResponseData;
import com.melvarex.x.collect.entities.QueryResult;
import com.melvarex.x.collect.entities.ServiceItem;
import com.melvarex.x.log.SWLog;
import com.melvarex.x.permission.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装数据结构体解析功能。 处理定位结果、采集结果、查询结果、删除结果。
 */
public class ResponseParser {

    /**
     * 判断当前进程是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        // True only when the name found for this process equals the package name, which Android
        // gives the default process; a null name from a failed lookup makes equals return false,
        // so a failure reads as not the main process.
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * 获取当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Finds the running-process entry whose pid equals this process's pid and returns its
        // name; a missing ActivityManager, an empty list, no match or any exception all yield
        // null.
        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }

            List<ActivityManager.RunningAppProcessInfo> processInfoList =
                activityManager.getRunningAppProcesses();

            if (null == processInfoList || processInfoList.isEmpty()) {
                return null;
            }

            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                // Stops at the first entry whose pid matches; if none matches, control falls
                // through to the final null.
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getCurrentProcessName fail");
        }
        return null;
    }

    /**
     * 解析配置请求返回结果
     */
    public static Config parseConfig(String dataString) {
        // Returns a Config only for a non-empty string whose retCode equals 0 and which carries an
        // sdkSwitch object; every other case, including malformed JSON, returns null.
        Config config = null;
        try {

            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Without a retCode key the code stays at ERROR_CODE_300004 rather than 0.
                int retCode = Constants.ERROR_CODE_300004;
                if (root.has("retCode")) {
                    retCode = root.getInt("retCode");
                }

                // 成功
                if (retCode == 0) {
                    // A success response without sdkSwitch still returns null, so callers cannot
                    // tell it from a failure by the return value alone.
                    if (root.has("sdkSwitch")) {
                        JSONObject sdkSwitchObj =
                            root.getJSONObject("sdkSwitch");
                        config = parseSdkSwitch(sdkSwitchObj);
                    }
                }
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseConfigResult fail");
        }
        return config;
    }

    /**
     * 解析短链接定位接口数据
     */
    @Nullable
    public static LocationResult parseShortLocationResult(String dataString) {
        // Parses the short-key location response, where c, m, r, s and d carry the code, message,
        // request sign, switch config and location data. Empty input returns null; otherwise a
        // result is built even from defaults, e.g. "{}" gives the ERROR_CODE_300004 code,
        // CODE_300004_TEXT message and a null sign, data and config.
        LocationResult result = null;
        try {
            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Response Code 响应码
                int retCode = Constants.ERROR_CODE_300004;
                // getInt throws JSONException for a value that is neither a number nor a numeric
                // string; that jumps to the outer catch and the whole method returns null.
                if (root.has("c")) {
                    retCode = root.getInt("c");
                }

                // Response Message 响应信息
                String msg = Constants.CODE_300004_TEXT;
                if (root.has("m")) {
                    msg = root.getString("m");
                }

                // request Sign 请求标识
                String requestSign = null;
                if (root.has("r")) {
                    requestSign = root.getString("r");
                }

                // Locate data 位置数据
                LocationData locationData = null;
                Config config = null;

                // A bad field inside s aborts the whole parse, not just the config part, since
                // parseSdkSwitch lets its exception through.
                if (root.has("s")) {
                    JSONObject ccSwitchObj = root.getJSONObject("s");
                    config = parseSdkSwitch(ccSwitchObj);
                }

                if (root.has("d")) {
                    JSONObject data = root.getJSONObject("d");
                    locationData = parseShortLocationData(data);
                    // The raw text of the "d" object is cut out of the original string so
                    // setJsonString gets it as the server sent it, not as re-serialized by
                    // JSONObject. The stored text runs from the first '{' after "d": to the brace
                    // that closes it. locationData is never null here, because getJSONObject throws
                    // instead of returning null and parseShortLocationData returns null only for a
                    // null argument.
                    String regex = "\"d\"\\s*\\:\\s*\\{([^}]*)\\}";
                    try {
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(dataString);
                        if (matcher.find()) {
                            String group = matcher.group();
                            // The regex only finds where the object starts, because [^}]* stops at
                            // the first '}', which for nested np or sl content is not the object's
                            // own end. Example: for {"c":0,"d":{"c":"X"}} the match starts at 7
                            // and the brace is 4 characters into the group, so open is 11,
                            // closingBrace returns 19 and the stored text is {"c":"X"}.
                            int open = matcher.start() + group.indexOf("{");
                            String substring =
                                dataString.substring(open, closingBrace(dataString, open) + 1);
                            locationData.setJsonString(substring);
                        }
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "regex LocationData fail");
                    }
                }

                // The result is built even when the code is nonzero, so callers check the code,
                // not a null, to spot a server error.
                result = new LocationResult(retCode, msg, requestSign, locationData, config);
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseLocationResult fail");
        }
        return result;
    }

    /**
     * 解析定位接口数据
     */
    @Nullable
    public static LocationResult parseLocationResult(String dataString) {
        // Long-key twin of parseShortLocationResult: retCode, msg, requestSign, sdkSwitch and data
        // replace c, m, r, s and d, with the same defaults and the same null-on-failure rule.
        LocationResult result = null;
        try {
            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Response Code 响应码
                int retCode = Constants.ERROR_CODE_300004;
                if (root.has("retCode")) {
                    retCode = root.getInt("retCode");
                }

                // Response Message 响应信息
                String msg = Constants.CODE_300004_TEXT;
                if (root.has("msg")) {
                    msg = root.getString("msg");
                }

                // request Sign 请求标识
                String requestSign = null;
                if (root.has("requestSign")) {
                    requestSign = root.getString("requestSign");
                }

                // Locate data 位置数据
                LocationData locationData = null;
                Config config = null;

                // The keys inside sdkSwitch are still short ones, because both formats feed the
                // same parseSdkSwitch.
                if (root.has("sdkSwitch")) {
                    JSONObject ccSwitchObj = root.getJSONObject("sdkSwitch");
                    config = parseSdkSwitch(ccSwitchObj);
                }

                if (root.has("data")) {
                    JSONObject data = root.getJSONObject("data");
                    locationData = parseLocationData(data);
                    // Same raw-text capture as in the short format, keyed on "data".
                    String regex = "\"data\"\\s*\\:\\s*\\{([^}]*)\\}";
                    try {
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(dataString);
                        if (matcher.find()) {
                            String group = matcher.group();
                            // The first "data" key followed by a colon and an opening brace is
                            // taken; a "data" key holding a scalar or array does not match.
                            int open = matcher.start() + group.indexOf("{");
                            String substring =
                                dataString.substring(open, closingBrace(dataString, open) + 1);
                            locationData.setJsonString(substring);
                        }
                    } catch (Exception e) {
                        SWLog.tag("e").w(e, "regex LocationData fail");
                    }
                }

                result = new LocationResult(retCode, msg, requestSign, locationData, config);
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseLocationResult fail");
        }
        return result;
    }

    /**
     * 解析服务器下发的sdk Switch 配置
     */
    @NonNull
    private static Config parseSdkSwitch(JSONObject ccSwitchObj)
        throws JSONException {
        // Fills every field of a fresh Config, giving each missing key the fallback written beside
        // it, so {"w":0,"i":10} gives workFlag 0, collectPeriod 10, signalThreshold 0,
        // gpsThreshold 1, logLevel Log.ERROR and the other defaults. A present key of the wrong
        // type throws to the caller, so one bad field discards the whole config.
        Config config = new Config();

        // 是否开启总开关
        int work = ccSwitchObj.has("w") ? ccSwitchObj
            .getInt("w") : 1;
        config.workFlag = work;

        // 位置查询间隔
        int locationInterval =
            ccSwitchObj.has("i") ? ccSwitchObj
                .getInt("i") : 5;
        // i is copied unconverted into collectPeriod with a default of 5, while im goes separately
        // into collectPeriodMs with a default of 0.
        config.collectPeriod = locationInterval;

        // WIFI信号变化量
        int signalThreshold =
            ccSwitchObj.has("t") ? ccSwitchObj
                .getInt("t") : 0;
        config.signalThreshold = signalThreshold;

        // 是否开启GPS信号采集功能
        int gpsFlag =
            ccSwitchObj.has("g") ? ccSwitchObj
                .getInt("g") : 1;
        // The g flag, default 1, is stored as it stands in gpsThreshold.
        config.gpsThreshold = gpsFlag;

        // App数据采集上报周期
        int app = ccSwitchObj.has("a") ? ccSwitchObj
            .getInt("a") : 0;
        config.appPeriod = app;

        // Device数据采集上报周期
        int device = ccSwitchObj.has("d") ? ccSwitchObj
            .getInt("d") : 0;
        config.devicePeriod = device;

        // 被动定位缓存时间
        int passiveCacheTime =
            ccSwitchObj.has("pc") ? ccSwitchObj
                .getInt("pc") : 0;
        // pc and pm are separate keys: pc fills passiveCachePeriod and pm fills
        // passiveCachePeriodMs, both defaulting to 0.
        config.passiveCachePeriod = passiveCacheTime;

        // 被动定位是否立即回调
        int passiveAllow =
            ccSwitchObj.has("pa") ? ccSwitchObj
                .getInt("pa") : 0;
        config.passiveAllow = passiveAllow;

        // 请求地址
        String requestLink =
            ccSwitchObj.has("rl") ? ccSwitchObj
                .getString("rl")
                : "https://api.service.example/v3/scene/sdk-short";
        // Without rl the request URL falls back to the fixed short-format endpoint; a present rl
        // replaces it verbatim.
        config.requestUrl = requestLink;

        // 日志等级
        int logLevel =
            ccSwitchObj.has("ll") ? ccSwitchObj
                .getInt("ll") : Log.ERROR;
        // Defaults to the android.util.Log ERROR priority when ll is absent.
        config.logLevel = logLevel;

        // 信号采集数在内存里存的条数，默认30条
        int bleNumbers =
            ccSwitchObj.has("ln") ? ccSwitchObj
                .getInt("ln") : 30;
        // "ln" is stored as logNumber, with a default of 30 entries kept in memory.
        config.logNumber = bleNumbers;

        // 几条写入文件
        int bleFiles =
            ccSwitchObj.has("lf") ? ccSwitchObj
                .getInt("lf") : 5;
        // lf fills logUploadNumber with a default of 5, next to ln's logNumber default of 30.
        config.logUploadNumber = bleFiles;

        // 地铁采集频率基数
        int subwayCollectFrequency =
            ccSwitchObj.has("af") ? ccSwitchObj
                .getInt("af") : 20;
        config.subwayCollectFrequency = subwayCollectFrequency;

        // 地铁上传频率基数
        int subwayUploadFrequency =
            ccSwitchObj.has("uf") ? ccSwitchObj
                .getInt("uf") : 3;
        // af and uf default to 20 and 3 when missing.
        config.subwayUploadFrequency = subwayUploadFrequency;

        // 主动定位采集间隔
        int initialMi =
            ccSwitchObj.has("im") ? ccSwitchObj
                .getInt("im") : 0;
        config.collectPeriodMs = initialMi;

        // 被动采集定位间隔
        int passiveMi =
            ccSwitchObj.has("pm") ? ccSwitchObj
                .getInt("pm") : 0;
        config.passiveCachePeriodMs = passiveMi;

        // 禁止越狱机、ROOT等开关
        int scene =
            ccSwitchObj.has("sc") ? ccSwitchObj
                .getInt("sc") : 0;
        config.sceneControl = scene;

        // 禁止的接口版本
        String sceneSwitchDetail =
            ccSwitchObj.has("fv") ? ccSwitchObj
                .getString("fv") : null;
        // fv is one of only two string settings, with rl, and stays null when absent.
        config.forbiddenVersion = sceneSwitchDetail;

        // 采集数据条数
        int collectMax =
            ccSwitchObj.has("cn") ? ccSwitchObj
                .getInt("cn") : 30;
        config.collectNumber = collectMax;

        // 地铁采集功能开关
        int cutStPoint =
            ccSwitchObj.has("st") ? ccSwitchObj
                .getInt("st") : 30;
        // st defaults to 30, like cn, and is stored in collectSignalType.
        config.collectSignalType = cutStPoint;
        // Never null: once every key has been read the object is returned.
        return config;
    }

    /**
     * 解析短链接定位结果
     */
    @Nullable
    private static LocationData parseShortLocationData(JSONObject obj)
        throws JSONException {
        // 没有位置数据 返回为null
        if (obj == null) {
            return null;
        }

        // Sets only the fields whose keys are present, so absent keys leave LocationData's own
        // defaults; a present key of the wrong type throws JSONException up to
        // parseShortLocationResult, which then returns null.
        LocationData data = new LocationData();

        // 城市
        if (obj.has("c")) {
            data.setCity(obj.getString("c"));
        }
        // 城市编码
        if (obj.has("cc")) {
            data.setCityCode(obj.getString("cc"));
        }
        // 城市地区ID
        if (obj.has("ci")) {
            data.setCityRegionId(obj.getString("ci"));
        }

        // 区县
        if (obj.has("r")) {
            data.setRegion(obj.getString("r"));
        }
        // 区县ID
        if (obj.has("ri")) {
            data.setRegionId(obj.getString("ri"));
        }

        // 街道
        if (obj.has("s")) {
            data.setStreet(obj.getString("s"));
        }
        // 街道Id
        if (obj.has("si")) {
            data.setStreetId(obj.getString("si"));
        }

        // 园区
        if (obj.has("z")) {
            data.setZone(obj.getString("z"));
        }
        // 园区编码
        if (obj.has("zc")) {
            data.setZoneCode(obj.getString("zc"));
        }

        // 区域
        if (obj.has("a")) {
            data.setArea(obj.getString("a"));
        }
        // 区域编码
        if (obj.has("arc")) {
            data.setAreaCode(obj.getString("arc"));
        }

        // 楼宇
        if (obj.has("bu")) {
            data.setBuilding(obj.getString("bu"));
        }
        // 楼宇编码
        if (obj.has("bc")) {
            data.setBuildingCode(obj.getString("bc"));
        }
        // 楼层
        if (obj.has("f")) {
            // f is read as an int; a floor name comes separately under fn.
            data.setFloor(obj.getInt("f"));
        }

        // cp编码
        if (obj.has("cp")) {
            data.setCpCode(obj.getString("cp"));
        }
        // POI编码
        if (obj.has("pic")) {
            data.setPoiCode(obj.getString("pic"));
        }
        // cp类型编码
        if (obj.has("ctc")) {
            data.setCpTypeCode(obj.getString("ctc"));
        }
        // cp类型名称
        if (obj.has("cn")) {
            data.setCpTypeName(obj.getString("cn"));
        }

        // 名称
        if (obj.has("n")) {
            data.setName(obj.getString("n"));
        }
        // 定位方式
        if (obj.has("lm")) {
            data.setLocationMethod(obj.getInt("lm"));
        }
        // 子定位方式
        if (obj.has("sm")) {
            data.setSubLocationMethod(obj.getInt("sm"));
        }

        // 坐标系
        if (obj.has("cs")) {
            data.setCoordinateSystem(obj.getString("cs"));
        }

        // 采集扩展字段
        if (obj.has("ce")) {
            data.setCollectExt(obj.getString("ce"));
        }
        // 透传字段
        if (obj.has("pt")) {
            data.setPassThrough(obj.getString("pt"));
        }
        // 所属行业名称
        if (obj.has("i")) {
            data.setIndustry(obj.getString("i"));
        }
        // 所属行业编码
        if (obj.has("ic")) {
            data.setIndustryCode(obj.getString("ic"));
        }
        // 经度
        if (obj.has("lo")) {
            data.setLongitude(obj.getDouble("lo"));
        }
        // 纬度
        if (obj.has("la")) {
            data.setLatitude(obj.getDouble("la"));
        }
        // 位置的时间戳
        if (obj.has("t")) {
            data.setTimestamp(obj.getLong("t"));
        }
        // 品牌名称
        if (obj.has("b")) {
            data.setBrand(obj.getString("b"));
        }
        // POI的标签字段
        if (obj.has("tg")) {
            data.setTag(obj.getString("tg"));
        }
        // 区域分类名称
        if (obj.has("ac")) {
            data.setAreaCategory(obj.getString("ac"));
        }
        // 区域分类编码
        if (obj.has("acc")) {
            data.setAreaCategoryCode(obj.getString("acc"));
        }
        // 区域属性
        if (obj.has("aa")) {
            data.setAreaAttribute(obj.getString("aa"));
        }
        // POI分类名称
        if (obj.has("pc")) {
            data.setPoiCategory(obj.getString("pc"));
        }
        // POI分类编码
        if (obj.has("pcc")) {
            data.setPoiCategoryCode(obj.getString("pcc"));
        }
        // POI属性
        if (obj.has("pa")) {
            data.setPoiAttribute(obj.getString("pa"));
        }
        // 置信度
        if (obj.has("co")) {
            data.setConfidence(obj.getDouble("co"));
        }
        // 室内置信度
        if (obj.has("id")) {
            data.setIndoorConfidence(
                obj.getDouble("id"));
        }
        // Marks this top-level record as not near; only the entries under np are set to 1 below.
        data.setIsNear(0);
        if (obj.has("np")) {
            // 附近的POI，按长字段格式解析
            JSONArray nearArray = obj.getJSONArray("np");
            // An empty np array leaves nearPois unset rather than setting an empty list.
            if (nearArray != null && nearArray.length() > 0) {
                List<LocationData> nearPois = new ArrayList<>();
                for (int i = 0; i < nearArray.length(); i++) {
                    JSONObject item = nearArray.getJSONObject(i);
                    // Each entry goes through the long-key parser, so short keys inside np are not
                    // read; that parser sets isNear 0, which is overwritten with 1 here.
                    LocationData tld = parseLocationData(item);
                    if (tld != null) {
                        tld.setIsNear(1);
                        nearPois.add(tld);
                    }
                }
                data.setNearPois(nearPois);
            }
        }
        // 扩展字段
        if (obj.has("e")) {
            data.setExt(obj.getString("e"));
        }
        // 楼层名称
        if (obj.has("fn")) {
            data.setFloorName(obj.getString("fn"));
        }
        // 详细地址
        if (obj.has("ad")) {
            data.setAddress(obj.getString("ad"));
        }
        // 精度
        if (obj.has("ay")) {
            data.setAccuracy(obj.getDouble("ay"));
        }
        // poiId 信息
        if (obj.has("pi")) {
            data.setPoiId(obj.getString("pi"));
        }
        // 定位追踪信息
        if (obj.has("lt")) {
            data.setLocationTrace(obj.getString("lt"));
        }
        // 透传字段
        if (obj.has("pt")) {
            data.setPassThrough(obj.getString("pt"));
        }
        // logo
        if (obj.has("l")) {
            data.setLogo(obj.getString("l"));
        }
        // type
        if (obj.has("tp")) {
            data.setType(obj.getString("tp"));
        }
        // resultSource
        if (obj.has("re")) {
            data.setResultSource(obj.getInt("re"));
        }
        // 服务列表
        if (obj.has("sl")) {
            // Only the short format carries a service list; an empty sl array leaves services
            // unset.
            JSONArray array = obj.getJSONArray("sl");
            if (array != null && array.length() > 0) {
                List<ServiceItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // parseServiceItem returns null only for a null object, and getJSONObject
                    // throws rather than return null, so in practice each array element becomes an
                    // item.
                    ServiceItem temp = parseServiceItem(item);
                    if (temp != null) {
                        items.add(temp);
                    }
                }

                data.setServices(items);
            }
        }
        return data;
    }

    /**
     * Maps one sl entry onto a ServiceItem from n, t, u and iu; t must be an int, and any type
     * mismatch throws out to the location parse.
     */
    private static ServiceItem parseServiceItem(JSONObject item)
        throws JSONException {
        if (item == null) {
            return null;
        }
        ServiceItem serviceItem = new ServiceItem();
        if (item.has("n")) {
            serviceItem.setName(item.getString("n"));
        }
        if (item.has("t")) {
            serviceItem.setType(item.getInt("t"));
        }
        if (item.has("u")) {
            serviceItem.setUrl(item.getString("u"));
        }
        if (item.has("iu")) {
            serviceItem.setIconUrl(item.getString("iu"));
        }
        return serviceItem;
    }

    /**
     * 解析定位接口数据
     */
    @Nullable
    private static LocationData parseLocationData(JSONObject obj)
        throws JSONException {
        // 没有位置数据 返回为null
        if (obj == null) {
            return null;
        }

        // Same field set as the short parser under full key names, without the service list, logo,
        // type and resultSource; it is used both for the top-level data object and, recursively,
        // for each near POI.
        LocationData data = new LocationData();

        // 城市
        if (obj.has("city")) {
            data.setCity(obj.getString("city"));
        }
        // 城市编码
        if (obj.has("cityCode")) {
            data.setCityCode(obj.getString("cityCode"));
        }
        // 城市地区ID
        if (obj.has("cityRegionId")) {
            data.setCityRegionId(obj.getString("cityRegionId"));
        }

        // 区县
        if (obj.has("region")) {
            data.setRegion(obj.getString("region"));
        }
        // 区县ID
        if (obj.has("regionId")) {
            data.setRegionId(obj.getString("regionId"));
        }

        // 街道
        if (obj.has("street")) {
            data.setStreet(obj.getString("street"));
        }
        // 街道Id
        if (obj.has("streetId")) {
            data.setStreetId(obj.getString("streetId"));
        }

        // 园区
        if (obj.has("zone")) {
            data.setZone(obj.getString("zone"));
        }
        // 园区编码
        if (obj.has("zoneCode")) {
            data.setZoneCode(obj.getString("zoneCode"));
        }

        // 区域
        if (obj.has("area")) {
            data.setArea(obj.getString("area"));
        }
        // 区域编码
        if (obj.has("areaCode")) {
            data.setAreaCode(obj.getString("areaCode"));
        }

        // 楼宇
        if (obj.has("building")) {
            data.setBuilding(obj.getString("building"));
        }
        // 楼宇编码
        if (obj.has("buildingCode")) {
            data.setBuildingCode(obj.getString("buildingCode"));
        }
        // 楼层
        if (obj.has("floor")) {
            data.setFloor(obj.getInt("floor"));
        }

        // cp编码
        if (obj.has("cpCode")) {
            data.setCpCode(obj.getString("cpCode"));
        }
        // POI编码
        if (obj.has("poiCode")) {
            data.setPoiCode(obj.getString("poiCode"));
        }
        // cp类型编码
        if (obj.has("cpTypeCode")) {
            data.setCpTypeCode(obj.getString("cpTypeCode"));
        }
        // cp类型名称
        if (obj.has("cpTypeName")) {
            data.setCpTypeName(obj.getString("cpTypeName"));
        }

        // 名称
        if (obj.has("name")) {
            data.setName(obj.getString("name"));
        }
        // 定位方式
        if (obj.has("locationMethod")) {
            data.setLocationMethod(obj.getInt("locationMethod"));
        }
        // 子定位方式
        if (obj.has("subLocationMethod")) {
            data.setSubLocationMethod(obj.getInt("subLocationMethod"));
        }

        // 坐标系
        if (obj.has("coordinateSystem")) {
            data.setCoordinateSystem(obj.getString("coordinateSystem"));
        }

        // 采集扩展字段
        if (obj.has("collectExt")) {
            data.setCollectExt(obj.getString("collectExt"));
        }
        // 透传字段
        if (obj.has("passthrough")) {
            // This key is all lower-case passthrough, unlike the camel-case keys around it.
            data.setPassThrough(obj.getString("passthrough"));
        }
        // 所属行业名称
        if (obj.has("industry")) {
            data.setIndustry(obj.getString("industry"));
        }
        // 所属行业编码
        if (obj.has("industryCode")) {
            data.setIndustryCode(obj.getString("industryCode"));
        }
        // 经度
        if (obj.has("longitude")) {
            data.setLongitude(obj.getDouble("longitude"));
        }
        // 纬度
        if (obj.has("latitude")) {
            data.setLatitude(obj.getDouble("latitude"));
        }
        // 位置的时间戳
        if (obj.has("timestamp")) {
            data.setTimestamp(obj.getLong("timestamp"));
        }
        // 品牌名称
        if (obj.has("brand")) {
            data.setBrand(obj.getString("brand"));
        }
        // POI的标签字段
        if (obj.has("tag")) {
            data.setTag(obj.getString("tag"));
        }
        // 区域分类名称
        if (obj.has("areaCategory")) {
            data.setAreaCategory(obj.getString("areaCategory"));
        }
        // 区域分类编码
        if (obj.has("areaCategoryCode")) {
            data.setAreaCategoryCode(obj.getString("areaCategoryCode"));
        }
        // 区域属性
        if (obj.has("areaAttribute")) {
            data.setAreaAttribute(obj.getString("areaAttribute"));
        }
        // POI分类名称
        if (obj.has("poiCategory")) {
            data.setPoiCategory(obj.getString("poiCategory"));
        }
        // POI分类编码
        if (obj.has("poiCategoryCode")) {
            data.setPoiCategoryCode(obj.getString("poiCategoryCode"));
        }
        // POI属性
        if (obj.has("poiAttribute")) {
            data.setPoiAttribute(obj.getString("poiAttribute"));
        }
        // 置信度
        if (obj.has("confidence")) {
            data.setConfidence(obj.getDouble("confidence"));
        }
        // 室内置信度
        if (obj.has("indoorConfidence")) {
            data.setIndoorConfidence(obj.getDouble("indoorConfidence"));
        }
        // Reset to 0 on every call, including recursive ones, so the caller decides whether a
        // record is near.
        data.setIsNear(0);
        if (obj.has("nearPois")) {
            // 附近的POI
            JSONArray nearArray = obj.getJSONArray("nearPois");
            if (nearArray != null && nearArray.length() > 0) {
                List<LocationData> nearPois = new ArrayList<>();

                for (int i = 0; i < nearArray.length(); i++) {
                    JSONObject item = nearArray.getJSONObject(i);
                    // Recursion has no depth limit; a near POI that has its own nearPois gets its
                    // own list, each entry marked near.
                    LocationData tld = parseLocationData(item);
                    if (tld != null) {
                        tld.setIsNear(1);
                        nearPois.add(tld);
                    }
                }
                data.setNearPois(nearPois);
            }
        }

        if (obj.has("ext")) {
            // 扩展字段
            data.setExt(obj.getString("ext"));
        }

        if (obj.has("floorName")) {
            // 楼层名称
            data.setFloorName(obj.getString("floorName"));
        }

        if (obj.has("address")) {
            // 详细地址
            data.setAddress(obj.getString("address"));
        }

        if (obj.has("accuracy")) {
            // 精度
            data.setAccuracy(obj.getDouble("accuracy"));
        }

        if (obj.has("poiId")) {
            // poiId 信息
            data.setPoiId(obj.getString("poiId"));
        }

        if (obj.has("locationTrace")) {
            // 定位追踪信息
            data.setLocationTrace(obj.getString("locationTrace"));
        }

        // Non-null whenever obj is non-null.
        return data;
    }

    /**
     * 解析采集接口数据
     */
    public static CollectResult parseCollectResult(String dataString) {
        // Builds a CollectResult from retCode, msg and data; unlike the location parsers it reads
        // no sign or config at the top level, and the request sign sits under rs inside data.
        CollectResult result = null;
        try {
            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Response Code 响应码
                int retCode = Constants.ERROR_CODE_300004;
                if (root.has("retCode")) {
                    retCode = root.getInt("retCode");
                }

                // Response Message 响应信息
                String msg = Constants.CODE_300004_TEXT;
                if (root.has("msg")) {
                    msg = root.getString("msg");
                }

                CollectResponseData data = null;
                // CollectData 采集接口数据
                if (root.has("data")) {
                    JSONObject obj = root.getJSONObject("data");
                    // parseCollectResponseData catches its own JSON errors and then yields null,
                    // so a bad field inside data gives a result with null data rather than a null
                    // result; only a data value that is not an object aborts the whole method.
                    data = parseCollectResponseData(obj);
                }
                result = new CollectResult(retCode, msg, data);
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseCollectResult fail");
        }
        return result;
    }

    /**
     * Reads t, pi, rs, cl and pt; on any JSONException it logs and returns null, dropping fields
     * already read, whereas the query and delete parsers return what they had.
     */
    private static CollectResponseData parseCollectResponseData(JSONObject root) {
        // 没有内容 返回为null
        if (root == null) {
            return null;
        }

        CollectResponseData data = new CollectResponseData();

        try {
            // timestamp 时间戳
            if (root.has("t")) {
                data.setTimestamp(root.getLong("t"));
            }

            // poiId POI信息
            if (root.has("pi")) {
                data.setPoiId(root.getString("pi"));
            }

            // request Sign 请求标识
            if (root.has("rs")) {
                data.setRequestSign(root.getString("rs"));
            }

            // cl entries become CollectPoints; an empty array leaves the list unset.
            if (root.has("cl")) {
                JSONArray cpArray = root.getJSONArray("cl");
                if (cpArray != null && cpArray.length() > 0) {
                    List<CollectPoint> collectPoints = new ArrayList<>();
                    for (int j = 0; j < cpArray.length(); j++) {
                        JSONObject cp = cpArray.getJSONObject(j);
                        CollectPoint cpItem = parseCollectPoint(cp);
                        if (cpItem != null) {
                            collectPoints.add(cpItem);
                        }
                    }
                    data.setCollectPoints(collectPoints);
                }
            }

            if (root.has("pt")) {
                data.setPassThrough(root.getString("pt"));
            }

            return data;
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseShortCollectData fail");
        }
        return null;
    }

    /**
     * Returns the point even after a JSONException, holding only the fields set before the failing
     * key; keys are read in the order cc, t, la, lo, pt, so a bad la still keeps cc and t.
     */
    private static CollectPoint parseCollectPoint(JSONObject jsonString) {
        if (jsonString == null) {
            return null;
        }
        CollectPoint cpItem = new CollectPoint();
        try {
            if (jsonString.has("cc")) {
                cpItem.setCpCode(jsonString.getString("cc"));
            }

            if (jsonString.has("t")) {
                cpItem.setTimestamp(jsonString.getLong("t"));
            }

            if (jsonString.has("la")) {
                cpItem.setLatitude(jsonString.getDouble("la"));
            }

            if (jsonString.has("lo")) {
                cpItem.setLongitude(jsonString.getDouble("lo"));
            }

            if (jsonString.has("pt")) {
                cpItem.setPassThrough(jsonString.getString("pt"));
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseCollectPoint fail");
        }

        return cpItem;
    }

    /**
     * 解析查询采集接口数据
     */
    public static QueryResult parseQueryResult(String dataString) {
        // Same top-level shape as the collect result, with data handed to parseQueryResponseData.
        QueryResult result = null;
        try {
            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Response Code 响应码
                int retCode = Constants.ERROR_CODE_300004;
                if (root.has("retCode")) {
                    retCode = root.getInt("retCode");
                }

                // Response Message 响应信息
                String msg = Constants.CODE_300004_TEXT;
                if (root.has("msg")) {
                    msg = root.getString("msg");
                }

                QueryResponseData data = null;
                // 查询接口数据
                if (root.has("data")) {
                    JSONObject jsonObject = root.getJSONObject("data");
                    data = parseQueryResponseData(jsonObject);
                }

                result = new QueryResult(retCode, msg, data);
            }

        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseCollectQueryResult fail");
        }

        return result;
    }

    /**
     * On a JSONException the partly filled object is still returned, so fields read before the
     * failure stay and later ones, including the record list, are skipped.
     */
    private static QueryResponseData parseQueryResponseData(JSONObject root) {
        // 没有内容 返回为null
        if (root == null) {
            return null;
        }

        QueryResponseData data = new QueryResponseData();

        try {
            // timestamp 时间戳
            if (root.has("t")) {
                data.setTimestamp(root.getLong("t"));
            }

            // request Sign 请求标识
            if (root.has("rs")) {
                data.setRequestSign(root.getString("rs"));
            }

            // 记录条数
            if (root.has("al")) {
                // al is the record count as the server reports it; it is not compared with the
                // length of the data array.
                data.setRecordsCount(root.getInt("al"));
            }

            if (root.has("pt")) {
                data.setPassThrough(root.getString("pt"));
            }

            // The nested key is data again, here a JSON array of records inside the data object.
            if (root.has("data")) {
                JSONArray cpArray = root.getJSONArray("data");
                if (cpArray != null && cpArray.length() > 0) {
                    List<CollectQueryData> collectQueryDataList = new ArrayList<>();
                    for (int j = 0; j < cpArray.length(); j++) {
                        JSONObject cp = cpArray.getJSONObject(j);
                        CollectQueryData cpItem = parseCollectQueryData(cp);
                        if (cpItem != null) {
                            collectQueryDataList.add(cpItem);
                        }
                    }
                    data.setCollectList(collectQueryDataList);
                }
            }

        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseShortCollectQueryData fail");
        }

        return data;
    }

    /**
     * Maps one query record; its short keys differ from the location format, e.g. f is a floor
     * name string and ar, not a, is the area. Like parseCollectPoint it returns whatever was read
     * before any JSONException.
     */
    private static CollectQueryData parseCollectQueryData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CollectQueryData cpItem = new CollectQueryData();
        try {
            if (jsonObject.has("ad")) {
                cpItem.setAddress(jsonObject.getString("ad"));
            }
            if (jsonObject.has("ar")) {
                cpItem.setArea(jsonObject.getString("ar"));
            }
            if (jsonObject.has("b")) {
                cpItem.setBuilding(jsonObject.getString("b"));
            }
            if (jsonObject.has("c")) {
                cpItem.setCity(jsonObject.getString("c"));
            }
            if (jsonObject.has("e")) {
                cpItem.setCollectExt(jsonObject.getString("e"));
            }
            if (jsonObject.has("f")) {
                cpItem.setFloorName(jsonObject.getString("f"));
            }
            if (jsonObject.has("pi")) {
                cpItem.setPoiId(jsonObject.getString("pi"));
            }
            if (jsonObject.has("pn")) {
                cpItem.setPoiName(jsonObject.getString("pn"));
            }
            if (jsonObject.has("pr")) {
                cpItem.setProvince(jsonObject.getString("pr"));
            }
            if (jsonObject.has("r")) {
                cpItem.setRegion(jsonObject.getString("r"));
            }
            if (jsonObject.has("st")) {
                cpItem.setStreet(jsonObject.getString("st"));
            }
            if (jsonObject.has("t")) {
                cpItem.setTimestamp(jsonObject.getLong("t"));
            }

            // cl goes through parseCollectPoint, so each record's points follow the same rules as
            // in a collect response.
            if (jsonObject.has("cl")) {
                JSONArray cpArray = jsonObject.getJSONArray("cl");
                if (cpArray != null && cpArray.length() > 0) {
                    List<CollectPoint> collectPoints = new ArrayList<>();
                    for (int j = 0; j < cpArray.length(); j++) {
                        JSONObject cp = cpArray.getJSONObject(j);
                        CollectPoint collectPoint = parseCollectPoint(cp);
                        if (collectPoint != null) {
                            collectPoints.add(collectPoint);
                        }
                    }
                    cpItem.setCollectPoints(collectPoints);
                }
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseShortCollectQueryDataInsert fail");
        }

        return cpItem;
    }

    /**
     * 解析删除采集接口数据
     */
    public static DeleteResult parseDeleteResult(String dataString) {
        // Same top-level rules as the other results; the data object holds only pt, rs and t.
        DeleteResult result = null;
        try {
            if (!TextUtils.isEmpty(dataString)) {
                JSONObject root = new JSONObject(dataString);

                // Response Code 响应码
                int retCode = Constants.ERROR_CODE_300004;
                if (root.has("retCode")) {
                    retCode = root.getInt("retCode");
                }

                // Response Message 响应信息
                String msg = Constants.CODE_300004_TEXT;
                if (root.has("msg")) {
                    msg = root.getString("msg");
                }

                DeleteResponseData data = null;
                // 删除接口数据
                if (root.has("data")) {
                    JSONObject jsonObject = root.getJSONObject("data");
                    data = parseDeleteResponseData(jsonObject);
                }

                result = new DeleteResult(retCode, msg, data);

            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseCollectDeleteResult fail");
        }

        return result;
    }

    /**
     * Returns the object even when a field fails; the read order pt, rs, t decides which fields
     * survive.
     */
    private static DeleteResponseData parseDeleteResponseData(JSONObject root) {
        // 没有内容 返回为null
        if (root == null) {
            return null;
        }

        DeleteResponseData data = new DeleteResponseData();

        try {
            // passthrough 透传字段
            if (root.has("pt")) {
                data.setPassThrough(root.getString("pt"));
            }

            // request Sign 请求标识
            if (root.has("rs")) {
                data.setRequestSign(root.getString("rs"));
            }

            // timestamp 时间戳
            if (root.has("t")) {
                data.setTimestamp(root.getLong("t"));
            }
        } catch (JSONException e) {
            SWLog.tag("e").w(e, "parseShortCollectDeleteData fail");
        }

        return data;
    }

    /**
     * 判断服务是否开启,如果服务已经开启则返回true。
     *
     * @return true # service is running. false # service is not running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Scans every running service for an exact class-name match; a null ActivityManager or any
        // exception is logged and reported as not running.
        boolean isRunning = false;

        try {
            ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for the whole list with no cap.
            List<ActivityManager.RunningServiceInfo> servicesList =
                activityManager.getRunningServices(Integer.MAX_VALUE);

            if (servicesList == null || servicesList.isEmpty()) {
                return false;
            }

            for (int i = 0; i < servicesList.size(); i++) {
                ActivityManager.RunningServiceInfo info = servicesList.get(i);
                if (info.service.getClassName().equals(className)) {
                    // service is running.
                    isRunning = true;
                    break;
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "isServiceRunning fail");
        }

        return isRunning;
    }

    /**
     * 获取数据库文件路径
     */
    public static String getDbFilePath(Context context) {
        // Normal path: the text <filesDir>/db/<ENCODED_DB_NAME>, built by joining the File's path
        // with strings; the db folder is not created on this path.
        if (context.getFilesDir() != null && context.getFilesDir().getAbsolutePath() != null) {
            return context.getFilesDir() + File.separator + "db" + File.separator
                + Constants.ENCODED_DB_NAME;
        } else {
            // Fallback when getFilesDir is null: a fixed /data/data/<package>/files/db/ folder,
            // created if absent so the returned path has a parent.
            File dir = null;
            try {
                dir = new File(
                    File.separator + "data" + File.separator + "data" + File.separator + context
                        .getPackageName() + File.separator + "files" + File.separator + "db"
                        + File.separator);

                // The return value of mkdirs is ignored, so the path comes back whether or not the
                // folder now exists.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "make dir fail");
            }

            return new File(dir, Constants.ENCODED_DB_NAME).getAbsolutePath();
        }
    }

    /**
     * 获取数据库文件路径
     */
    public static String getDbBackupFilePath(Context context) {
        // Same two paths as getDbFilePath, with ENCODED_LOG_DB_NAME as the file name.
        if (context.getFilesDir() != null && context.getFilesDir().getAbsolutePath() != null) {
            return context.getFilesDir() + File.separator + "db" + File.separator
                + Constants.ENCODED_LOG_DB_NAME;
        } else {
            File dir = null;
            try {
                dir = new File(
                    File.separator + "data" + File.separator + "data" + File.separator + context
                        .getPackageName() + File.separator + "files" + File.separator + "db"
                        + File.separator);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "make dir fail");
            }

            return new File(dir, Constants.ENCODED_LOG_DB_NAME).getAbsolutePath();
        }
    }

    /**
     * 获取数据库文件路径
     */
    public static String getDbAltFilePath(Context context) {
        // Same layout as getDbFilePath, with ENCODED_ST_DB_NAME as the file name.
        if (context.getFilesDir() != null && context.getFilesDir().getAbsolutePath() != null) {
            return context.getFilesDir() + File.separator + "db" + File.separator
                + Constants.ENCODED_ST_DB_NAME;
        } else {
            File dir = null;
            try {
                dir = new File(
                    File.separator + "data" + File.separator + "data" + File.separator + context
                        .getPackageName() + File.separator + "files" + File.separator + "db"
                        + File.separator);

                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "make dir fail");
            }

            return new File(dir, Constants.ENCODED_ST_DB_NAME).getAbsolutePath();
        }
    }

    /**
     * Index of the '}' that closes the object opened at start, skipping braces inside strings, or
     * -1 when it is never closed.
     */
    public static int closingBrace(String text, int start) {
        // Expects start to point at '{': depth counts braces outside strings, and the first '}'
        // that brings it back to 0 ends the object, e.g. in {"a":"}","b":{}} the brace inside the
        // string is skipped and the last brace's index is returned.
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') {
                    // A backslash skips the next character, so an escaped quote inside a string
                    // does not end it.
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        // Reached when the text ends while depth is still above 0.
        return -1;
    }

    /**
     * Base64编码
     */
    public static String base64Encode(String per) {
        // Null and empty strings come back unchanged; otherwise the UTF-8 bytes are encoded
        // without line breaks, e.g. "ab" becomes "YWI=", and any failure returns an empty string.
        if (TextUtils.isEmpty(per)) {
            return per;
        }

        String result = "";

        try {
            result = Base64.encodeToString(per.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            SWLog.tag("e").w(e, "base64Encode fail 1");
        } catch (Exception e) {
            SWLog.tag("e").w(e, "base64Encode fail 2");
        }

        return result;
    }

    /**
     * Base64解码，失败时返回原字符串
     */
    public static String base64Decode(String after) {
        // Null and empty input come back unchanged; DEFAULT flags accept line breaks in the input,
        // and text that is not valid Base64 throws IllegalArgumentException, caught below.
        if (TextUtils.isEmpty(after)) {
            return after;
        }

        String ret = "";
        try {
            byte[] deB = Base64.decode(after.getBytes("UTF-8"), Base64.DEFAULT);
            // Decoded bytes are read as UTF-8, with invalid sequences turned into replacement
            // characters rather than causing a failure.
            ret = new String(deB, "UTF-8");
            return ret;
        } catch (UnsupportedEncodingException e) {
            SWLog.tag("e").w(e, "base64Decode fail 1");
        } catch (Exception e) {
            SWLog.tag("e").w(e, "base64Decode fail 2");
        }

        // Every decoding failure ends here and hands back the original text.
        return after;
    }

    /**
     * 获取或创建UUID
     *
     * @return String UUID
     */
    public static String getOrCreateUuid(Context context) {
        // Lookup order: before Android Q, a uuid file in a fixed folder on the shared external
        // storage root, read only with the read permission; then the app's own external files
        // folder; then a freshly made ID. A new or app-folder ID is copied to the shared file when
        // the write permission is held, so both places end up with the same ID.
        String uuid = null;

        File file = null;
        // From Android Q, scoped storage bars this shared path, so it is tried only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            try {
                if (PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    String dirPath =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "papakaka";
                    file = new File(dirPath, "uuid");

                    uuid = readUuidFile(file);
                }
            } catch (Exception e) {
                SWLog.tag("e").w(e, "getExternalStorageDirectory fail");
            }
        }

        // Reached when the shared file is absent, unreadable, not exactly 32 bytes long, or
        // skipped because of version or permission.
        if (TextUtils.isEmpty(uuid)) {
            // getExternalFilesDir can return null when storage is unavailable; the File then has
            // no parent and writeUuidFile skips it.
            File appFile = new File(context.getExternalFilesDir(null), "uuid");

            uuid = readUuidFile(appFile);

            if (TextUtils.isEmpty(uuid)) {
                // The 36-character text of randomUUID minus its four hyphens leaves 32 hex
                // characters, the exact length readUuidFile accepts.
                uuid = UUID.randomUUID().toString().replaceAll("-", "");
                writeUuidFile(uuid, appFile);
            }

            // 同时写入公共存储目录
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // file is the shared path set in the read-permission branch above.
                if (PermissionUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    writeUuidFile(uuid, file);
                }
            }
        }

        return uuid;
    }

    /**
     * Writes the ID as UTF-8 bytes, creating missing parent folders first and skipping the write
     * if that fails.
     */
    private static void writeUuidFile(String uuid, File file) {
        // A file without a directory, as when external storage is unmounted, is not written; the
        // ID is still returned.
        if (TextUtils.isEmpty(uuid) || file.getParentFile() == null) {
            return;
        }
        boolean isSuccess = true;
        if (!file.getParentFile().exists()) {
            isSuccess = file.getParentFile().mkdirs();
        }

        if (isSuccess) {
            BufferedOutputStream bos = null;
            try {
                // FileOutputStream without append truncates the file, so any older value of a
                // different length is fully replaced.
                bos = new BufferedOutputStream(new FileOutputStream(file));
                byte[] uuidBytes = uuid.getBytes("UTF-8");
                bos.write(uuidBytes, 0, uuidBytes.length);
            } catch (Exception e) {
                SWLog.tag("e").w(e, "writeUUID fail");
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        SWLog.tag("e").w(e, "writeUUID close fail");
                    }
                }
            }
        }
    }

    /**
     * Returns the file's 32 bytes as a UTF-8 string, or null when the file is absent, has any
     * other length or cannot be read.
     */
    private static String readUuidFile(File file) {
        String uuid = null;
        try {
            // 只读取长度为32的UUID文件
            if (file.exists() && file.length() == 32L) {
                BufferedInputStream bis = null;

                try {
                    bis = new BufferedInputStream(new FileInputStream(file));
                    // A single read into a 32-byte buffer, matching the length check above.
                    byte[] buffer = new byte[32];
                    bis.read(buffer);
                    uuid = new String(buffer, "UTF-8");
                } catch (Exception e) {
                    SWLog.tag("e").w(e, "getUUID fail 1");
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            SWLog.tag("e").w(e, "getUUID fail 2");
                        }
                    }
                }
            }
        } catch (Exception e) {
            SWLog.tag("e").w(e, "getUUID fail 3");
        }

        // Null unless the 32-byte file was read.
        return uuid;
    }
}
