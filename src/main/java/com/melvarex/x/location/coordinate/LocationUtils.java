/*
 * Turns a JSON response string into a LocationResult and answers two Android questions: whether
 * this is the app's main process, and whether a named service is running. parseLocationResult
 * reads the top-level keys itself. It hands "sdkSwitch" to parseConfig and "data" to
 * parseLocationData, then stores the raw text of the data object on the parsed LocationData.
 * parseLocationData calls itself for each nearPois entry, so nearby places form a tree of the same
 * type. The class holds no state, and every method works only from its arguments, the Context, and
 * SdkConfig and SdkConstants values. getDbPath gives the one database file path that every DAO
 * helper passes to its superclass.
 */
package com.melvarex.x.location.coordinate;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvarex.location.collect.util.ResponseParser;
import com.melvarex.x.log.SWLog;
import com.melvarex.location.core.SdkConfig;
import com.melvarex.location.core.SdkConstants;
import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
    /**
     * Android names an app's default process after its package, so only the main process matches.
     * This returns false when the process name cannot be found.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Returns null when the ActivityManager is unavailable or no running process has this pid.
     */
    public static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

            ActivityManager.RunningAppProcessInfo processInfo;
            // The do-while walks the list until an entry's pid equals this process's pid. The
            // first match wins, and running out of entries first returns null.
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                processInfo = iterator.next();
            } while (processInfo.pid != Process.myPid());

            return processInfo.processName;
        }
    }

    /**
     * 解析获取定位结果
     */
    @Nullable
    public static LocationResult parseLocationResult(String result) {
        LocationResult locationResult = null;
        try {
            // Null or empty input skips parsing and gives null. Any JSONException in this block,
            // such as a present key whose value has the wrong type, also ends with null, because
            // locationResult is only assigned at the end, so a partly filled result is never
            // returned.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                // Used as both the code and the message whenever the response leaves those keys
                // out.
                int retCode = SdkConstants.CODE_NETWORK_ERROR;
                String msg = SdkConstants.CODE_STRING_300004;
                String requestSign = null;
                Config config = null;
                LocationData locationData = null;
                // Each key is read only when present. A missing retCode or msg keeps the default
                // above, and a missing requestSign, sdkSwitch or data leaves that value null.
                if (jsonObject.has("retCode")) {
                    retCode = jsonObject.getInt("retCode");
                }
                if (jsonObject.has("msg")) {
                    msg = jsonObject.getString("msg");
                }
                if (jsonObject.has("requestSign")) {
                    requestSign = jsonObject.getString("requestSign");
                }
                // 开关
                if (jsonObject.has("sdkSwitch")) {
                    config = parseConfig(jsonObject.getJSONObject("sdkSwitch"));
                }
                // 内容
                if (jsonObject.has("data")) {
                    // The object is parsed first, so a failing regex below still leaves a usable
                    // locationData.
                    locationData = parseLocationData(jsonObject.getJSONObject("data"));
                    try {
                        // Keeps the data object's raw text as it was received, from its opening
                        // brace to the brace that closes it. A failure here is only logged, and
                        // the parsed locationData is kept.
                        Pattern pattern = Pattern.compile("\"data\"\\s*\\:\\s*\\{([^}]*)\\}");
                        Matcher matcher = pattern.matcher(result);
                        if (matcher.find()) {
                            String dataJson = matcher.group();
                            // matcher.start() is the index of the quote that opens "data", and the
                            // first brace inside the match marks where the object begins. For
                            // {"retCode":0,"data":{"city":"x"}} the match starts at 13 and its
                            // brace is 7 characters in, so open is 20.
                            int open = matcher.start() + dataJson.indexOf("{");
                            locationData.setJsonString(result.substring(open, ResponseParser.closingBrace(result, open) + 1));
                        }
                    } catch (Exception e) {
                        SWLog.d(e, "regex LocationData failed with Exception");
                    }
                }
                // retCode and msg always hold a value here, while requestSign, locationData and
                // config may each be null.
                locationResult = new LocationResult(retCode, msg, requestSign, locationData, config);
            }
        } catch (JSONException e) {
            SWLog.d(e, "parseLocationResult failed with Exception");
        }
        return locationResult;
    }

    /**
     * Every key is optional. An absent key keeps the default written here, such as w=1, g=1, ll=6,
     * ln=30 and lf=5. A value of the wrong type throws.
     */
    @NonNull
    private static Config parseConfig(JSONObject jsonObject) throws JSONException {
        // Each setting goes through a local that holds its default and is then copied into the new
        // Config. For example, {"w":0,"rl":"u"} gives workFlag 0, requestUrl "u", gpsThreshold 1,
        // log values 6, 30 and 5, and 0 for every period and threshold not given.
        Config config = new Config();
        int workFlag = 1;
        int collectPeriod = 0;
        int signalThreshold = 0;
        int gpsThreshold = 1;
        int appPeriod = 0;
        int devicePeriod = 0;
        int passiveCachePeriod = 0;
        // The upload URL falls back to SdkConfig.extraUrl, then to a fixed URL. An "rl" key in the
        // response overrides both.
        String requestUrl = SdkConfig.extraUrl;
        // An empty extraUrl counts as unset, just as null does.
        if (requestUrl == null || "".equals(requestUrl))
            requestUrl = "https://api.scene-locator.example/v3/scene/sdk";
        int logLevel = 6;
        int logNumber = 30;
        int logUploadNumber = 5;
        if (jsonObject.has("w")) {
            workFlag = jsonObject.getInt("w");
        }
        config.workFlag = workFlag;
        if (jsonObject.has("i")) {
            collectPeriod = jsonObject.getInt("i");
        }
        config.collectPeriod = collectPeriod;
        if (jsonObject.has("t")) {
            signalThreshold = jsonObject.getInt("t");
        }
        config.signalThreshold = signalThreshold;
        if (jsonObject.has("g")) {
            gpsThreshold = jsonObject.getInt("g");
        }
        config.gpsThreshold = gpsThreshold;
        if (jsonObject.has("a")) {
            appPeriod = jsonObject.getInt("a");
        }
        config.appPeriod = appPeriod;
        if (jsonObject.has("d")) {
            devicePeriod = jsonObject.getInt("d");
        }
        config.devicePeriod = devicePeriod;
        if (jsonObject.has("pc")) {
            passiveCachePeriod = jsonObject.getInt("pc");
        }
        config.passiveCachePeriod = passiveCachePeriod;
        // passiveAllow is 0 unless the response sends "pa".
        int passiveAllow = 0;
        if (jsonObject.has("pa")) {
            passiveAllow = jsonObject.getInt("pa");
        }
        config.passiveAllow = passiveAllow;
        if (jsonObject.has("rl")) {
            requestUrl = jsonObject.getString("rl");
        }
        config.requestUrl = requestUrl;
        if (jsonObject.has("ll")) {
            logLevel = jsonObject.getInt("ll");
        }
        config.logLevel = logLevel;
        if (jsonObject.has("ln")) {
            logNumber = jsonObject.getInt("ln");
        }
        config.logNumber = logNumber;
        if (jsonObject.has("lf")) {
            logUploadNumber = jsonObject.getInt("lf");
        }
        config.logUploadNumber = logUploadNumber;
        return config;
    }

    /**
     * Returns null only for null input. Fields not present in the JSON are left unset on the new
     * object.
     */
    @Nullable
    private static LocationData parseLocationData(JSONObject jsonObject) throws JSONException {
        // The parsed object goes into a new LocationData. Keys are copied one by one, so keys the
        // code does not list are ignored.
        if (jsonObject == null) return null;

        LocationData locationData = new LocationData();
        if (jsonObject.has("city"))
            locationData.setCity(jsonObject.getString("city"));
        if (jsonObject.has("cityCode"))
            locationData.setCityCode(jsonObject.getString("cityCode"));
        if (jsonObject.has("cityRegionId"))
            locationData.setCityRegionId(jsonObject.getString("cityRegionId"));
        if (jsonObject.has("region"))
            locationData.setRegion(jsonObject.getString("region"));
        if (jsonObject.has("regionId"))
            locationData.setRegionId(jsonObject.getString("regionId"));
        if (jsonObject.has("street"))
            locationData.setStreet(jsonObject.getString("street"));
        if (jsonObject.has("streetId"))
            locationData.setStreetId(jsonObject.getString("streetId"));
        if (jsonObject.has("zone"))
            locationData.setZone(jsonObject.getString("zone"));
        if (jsonObject.has("zoneCode"))
            locationData.setZoneCode(jsonObject.getString("zoneCode"));
        if (jsonObject.has("area"))
            locationData.setArea(jsonObject.getString("area"));
        if (jsonObject.has("areaCode"))
            locationData.setAreaCode(jsonObject.getString("areaCode"));
        if (jsonObject.has("building"))
            locationData.setBuilding(jsonObject.getString("building"));
        if (jsonObject.has("buildingCode"))
            locationData.setBuildingCode(jsonObject.getString("buildingCode"));
        // floor is read with getInt, coordinates and confidences with getDouble and timestamp with
        // getLong. A value these getters cannot convert throws JSONException, which ends the whole
        // parse in parseLocationResult.
        if (jsonObject.has("floor"))
            locationData.setFloor(jsonObject.getInt("floor"));
        if (jsonObject.has("cpCode"))
            locationData.setCpCode(jsonObject.getString("cpCode"));
        if (jsonObject.has("poiCode"))
            locationData.setPoiCode(jsonObject.getString("poiCode"));
        if (jsonObject.has("cpTypeCode"))
            locationData.setCpTypeCode(jsonObject.getString("cpTypeCode"));
        if (jsonObject.has("cpTypeName"))
            locationData.setCpTypeName(jsonObject.getString("cpTypeName"));
        if (jsonObject.has("name"))
            locationData.setName(jsonObject.getString("name"));
        if (jsonObject.has("industry"))
            locationData.setIndustry(jsonObject.getString("industry"));
        if (jsonObject.has("industryCode"))
            locationData.setIndustryCode(jsonObject.getString("industryCode"));
        if (jsonObject.has("longitude"))
            locationData.setLongitude(jsonObject.getDouble("longitude"));
        if (jsonObject.has("latitude"))
            locationData.setLatitude(jsonObject.getDouble("latitude"));
        if (jsonObject.has("timestamp"))
            locationData.setTimestamp(jsonObject.getLong("timestamp"));
        // The response key is locationType, but it fills the location method field.
        if (jsonObject.has("locationType"))
            locationData.setLocationMethod(jsonObject.getInt("locationType"));
        if (jsonObject.has("brand"))
            locationData.setBrand(jsonObject.getString("brand"));
        if (jsonObject.has("tag"))
            locationData.setTag(jsonObject.getString("tag"));
        if (jsonObject.has("areaCategory"))
            locationData.setAreaCategory(jsonObject.getString("areaCategory"));
        if (jsonObject.has("areaCategoryCode"))
            locationData.setAreaCategoryCode(jsonObject.getString("areaCategoryCode"));
        if (jsonObject.has("areaAttribute"))
            locationData.setAreaAttribute(jsonObject.getString("areaAttribute"));
        if (jsonObject.has("poiCategory"))
            locationData.setPoiCategory(jsonObject.getString("poiCategory"));
        if (jsonObject.has("poiCategoryCode"))
            locationData.setPoiCategoryCode(jsonObject.getString("poiCategoryCode"));
        if (jsonObject.has("poiAttribute"))
            locationData.setPoiAttribute(jsonObject.getString("poiAttribute"));
        if (jsonObject.has("confidence"))
            locationData.setConfidence(jsonObject.getDouble("confidence"));
        if (jsonObject.has("indoorConfidence"))
            locationData.setIndoorConfidence(jsonObject.getDouble("indoorConfidence"));
        // The top-level entry is marked 0. Each parsed entry from nearPois is marked 1.
        locationData.setIsNear(0);
        if (jsonObject.has("nearPois")) {
            // An empty nearPois array leaves nearPois unset rather than setting an empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("nearPois");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<LocationData> nearPois = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry goes through this same method, so it can carry nearPois of its
                    // own. The 0 that the recursive call sets is replaced by 1 here. An element
                    // that is not a JSON object throws JSONException.
                    LocationData nearPoiLocation = parseLocationData(jsonArray.getJSONObject(i));
                    nearPoiLocation.setIsNear(1);
                    nearPois.add(nearPoiLocation);
                }
                locationData.setNearPois(nearPois);
            }
        }
        // These three keys are read after nearPois and are set on the outer object, never on its
        // nearby entries.
        if (jsonObject.has("ext"))
            locationData.setExt(jsonObject.getString("ext"));
        if (jsonObject.has("floorName"))
            locationData.setFloorName(jsonObject.getString("floorName"));
        if (jsonObject.has("address"))
            locationData.setAddress(jsonObject.getString("address"));
        return locationData;
    }

    /**
     * Integer.MAX_VALUE asks for every running service. Any exception is logged and the method
     * returns false.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean b = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            // An empty list returns false at once, without entering the loop.
            if (services.size() <= 0) {
                return false;
            }
            for (int i = 0; i < services.size(); i++) {
                ActivityManager.RunningServiceInfo runInfo = services.get(i);
                // The comparison is against the full class name of the service's component and is
                // case-sensitive. The first match stops the loop, and a null serviceClassName
                // never matches.
                if (runInfo.service.getClassName().equals(serviceClassName)) {
                    b = true;
                    break;
                }
            }
        } catch (Exception e) {
            SWLog.d(e, "isServiceRunning failed with Exception");
        }
        return b;
    }

    /**
     * All DAO helpers use this single file: <filesDir>/db/<name>.
     */
    public static String getDbPath(Context context) {
        // Only the path string is built here: the db directory is not created and the file's
        // existence is not checked. backupDatabase splits this file name at its dots to form the
        // backup name.
        return context.getFilesDir() + File.separator + "db" + File.separator + SdkConstants.ENCODED_DB_NAME;
    }
}
