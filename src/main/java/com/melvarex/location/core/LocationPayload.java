/*
 * Collects Wi-Fi scans, sampled locations, device and cell data, and app identity fields, then
 * turns them into a JSON request body and SHA-1 hashes over '#'-joined fields. Callers fill the
 * object through setters, may check it with validate, and then call buildRequestJson together with
 * signRequest or buildSignature. The body and the hash both carry the timestamp, the connect flag
 * and the MAC picked by that flag, so the two builders only agree when they get the same values.
 * The static *ToJson helpers turn each record into a compact object with short keys and leave out
 * unset values. clear drops most of the collected state between requests.
 */
package com.melvarex.location.core;

import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.device.DeviceInfo;
import com.melvarex.cell.model.CellEvent;
import com.melvarex.cell.model.CellLocationInfo;
import com.melvarex.cell.model.CellMetrics;
import com.melvarex.cell.model.CellRecord;
import com.melvarex.x.location2.LocationData2;
import com.melvarex.x.location.coordinate.Sha1Utils;
import com.melvarex.x.collect.entities.WifiItem2;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the collected data and builds the signed location request.
 */
public class LocationPayload {
    /**
     * Lists given to the setters are kept by reference, not copied, so clear() empties the
     * caller's lists too.
     */
    private List<WifiItem2> wifiList;
    /**
     * Only stored and returned: no builder here reads it, and clear leaves it in place.
     */
    private List<List<WifiItem2>> wifiGroups;
    /**
     * No builder in this class reads it; clear empties the list and drops the reference.
     */
    private List<float[]> samples;
    /**
     * Read only by buildRequestJson, which takes the coordinates of element 0 for the cell object.
     */
    private List<LocationData2> locations;
    /**
     * Required to be non-empty by validate, but it is neither hashed nor written into the JSON or
     * key strings.
     */
    private String sourceTag;
    /**
     * Starts both hash strings and is sent as "a" in the request JSON and the key strings.
     */
    private String appId;
    /**
     * Written only by setNetworkMode and read by getNetworkMode; it is sent as "n" and is a
     * required hash field.
     */
    private String appKey; // N value in signature
    /**
     * Written by setAppKey and read by getAppKey; it is the last field of both hash strings and
     * never goes into the request JSON.
     */
    private String appKeyValue;
    /**
     * Source of the tag ("m"), the cell event type and value ("o" and "ot"), place info ("d"), app
     * records ("al") and cell metrics ("b"). clear calls its own clear() before dropping it.
     */
    private DeviceInfo deviceInfo;
    /**
     * Sent as "p" and hashed between the cell event value and the qualifier.
     */
    private String packageName;
    /**
     * These defaults (1, 1, 0) are sent as "os", "ac" and "se" and are hashed by buildSignature,
     * so changing them changes every signature.
     */
    private Integer osType = 1;
    private Integer accessType = 1;
    private Integer serviceEnv = 0;
    /**
     * Neither sessionId nor token is read by any method here except its getter, and clear leaves
     * both.
     */
    private String sessionId;
    private String token;
    private String deviceId;
    /**
     * Hashed just before appKeyValue and sent as "v". Only buildSignature refuses to run when it
     * is null; signRequest hashes a null value as "null".
     */
    private String appVersion; // V
    /**
     * Sent as "q" and hashed after the package name. A null value hashes as "null" in signRequest.
     */
    private String qualifier; // Q
    /**
     * gpsAvailable and gpsStatus are hashed right after the chosen MAC, in that order, and sent as
     * "ga" and "gs" when non-null.
     */
    private Integer gpsAvailable; // GA
    private Integer gpsStatus; // GS

    public String getNetworkMode() {
        return appKey;
    }

    public void setNetworkMode(String appKey) {
        this.appKey = appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setWifiList(List<WifiItem2> wifiList) {
        this.wifiList = wifiList;
    }

    public void setSamples(List<float[]> samples) {
        this.samples = samples;
    }

    public void setLocations(List<LocationData2> locations) {
        this.locations = locations;
    }

    /**
     * Stores into appKeyValue, not appKey; appKey is set through setNetworkMode.
     */
    public void setAppKey(String appKey) {
        this.appKeyValue = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public List<WifiItem2> getWifiList() {
        return wifiList;
    }

    public List<List<WifiItem2>> getWifiGroups() {
        return wifiGroups;
    }

    public void setWifiGroups(List<List<WifiItem2>> wifiGroups) {
        this.wifiGroups = wifiGroups;
    }

    public List<float[]> getSamples() {
        return samples;
    }

    public List<LocationData2> getLocations() {
        return locations;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getAppKey() {
        return appKeyValue;
    }

    public String getAppId() {
        return appId;
    }

    public Integer getOsType() {
        return osType;
    }

    public void setOsType(Integer osType) {
        this.osType = osType;
    }

    public Integer getAccessType() {
        return accessType;
    }

    public void setAccessType(Integer accessType) {
        this.accessType = accessType;
    }

    public Integer getServiceEnv() {
        return serviceEnv;
    }

    public void setServiceEnv(Integer serviceEnv) {
        this.serviceEnv = serviceEnv;
    }

    public Integer getGpsAvailable() {
        return gpsAvailable;
    }

    public void setGpsAvailable(Integer gpsAvailable) {
        this.gpsAvailable = gpsAvailable;
    }

    public Integer getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(Integer gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getQualifier() {
        return qualifier;
    }

    public void setQualifier(String qualifier) {
        this.qualifier = qualifier;
    }

    /**
     * Builds one element of the "sg" array. Empty strings and null numbers are left out, so an
     * item with nothing set gives {}. Example: ssid "", bssid "B", rssi -60, connect 0, timestamp
     * -1 gives {"b":"B","r":-60}.
     */
    public static JSONObject wifiItemToJson(WifiItem2 wifiItem) throws JSONException {
        JSONObject wifiJson = new JSONObject();
        String ssid = wifiItem.getSsid();
        if (!TextUtils.isEmpty(ssid)) {
            wifiJson.put("s", ssid);
        }
        String bssid = wifiItem.getBssid();
        if (!TextUtils.isEmpty(bssid)) {
            wifiJson.put("b", bssid);
        }
        Integer rssi = wifiItem.getRssi();
        if (rssi != null) {
            wifiJson.put("r", rssi);
        }
        Integer connect = wifiItem.getConnect();
        // "c" is written only for a connected entry (value 1); any other value leaves the key out.
        if (connect != null && connect.intValue() == 1) {
            wifiJson.put("c", connect);
        }
        long timestamp = wifiItem.getTimestamp();
        // -1 marks an unknown timestamp and drops "t".
        if (timestamp != -1) {
            wifiJson.put("t", timestamp);
        }
        return wifiJson;
    }

    /**
     * Builds one element of the app list that buildRequestJson Base64-encodes into "al". Strings
     * are skipped when null or empty, and numbers when null.
     */
    public static JSONObject appInfoToJson(CellRecord cellRecord) throws JSONException {
        JSONObject json = new JSONObject();
        // Keys do not follow the getter names: getMnc gives "a", getLac "vc", getOperator "vn",
        // getCellId "f", getTimestamp "l" and getLastSeen "t". Renaming a key changes the request
        // body.
        String mnc = cellRecord.getMnc();
        if (!TextUtils.isEmpty(mnc)) {
            json.put("a", mnc);
        }
        Integer vc = cellRecord.getLac();
        if (vc != null) {
            json.put("vc", vc);
        }
        String vn = cellRecord.getOperator();
        if (!TextUtils.isEmpty(vn)) {
            json.put("vn", vn);
        }
        Long f = cellRecord.getCellId();
        if (f != null) {
            json.put("f", f);
        }
        Long l = cellRecord.getTimestamp();
        if (l != null) {
            json.put("l", l);
        }
        Long t = cellRecord.getLastSeen();
        if (t != null) {
            json.put("t", t);
        }
        return json;
    }

    /**
     * Builds the "b" object. Each non-null metric is written under a short key, and the
     * coordinates and the timestamp are written unless they hold the -1 marker.
     */
    public static JSONObject cellInfoToJson(CellMetrics cellInfo, double longitude, double latitude) throws JSONException {
        JSONObject cellJson = new JSONObject();
        // Key letters do not echo the getters: getLac goes to "t", getCid to "mc", getPsc to "mn",
        // getCi to "l", and so on down to getMnc as "lv". Map new fields by following this code,
        // not the names.
        Integer t = cellInfo.getLac();
        if (t != null) {
            cellJson.put("t", t);
        }
        Integer mc = cellInfo.getCid();
        if (mc != null) {
            cellJson.put("mc", mc);
        }
        Integer mn = cellInfo.getPsc();
        if (mn != null) {
            cellJson.put("mn", mn);
        }
        Integer l = cellInfo.getCi();
        if (l != null) {
            cellJson.put("l", l);
        }
        Integer c = cellInfo.getBid();
        if (c != null) {
            cellJson.put("c", c);
        }
        Integer ta = cellInfo.getNid();
        if (ta != null) {
            cellJson.put("ta", ta);
        }
        Integer ci = cellInfo.getSid();
        if (ci != null) {
            cellJson.put("ci", ci);
        }
        Integer pi = cellInfo.getArfcn();
        if (pi != null) {
            cellJson.put("pi", pi);
        }
        Integer ps = cellInfo.getBsic();
        if (ps != null) {
            cellJson.put("ps", ps);
        }
        Integer s = cellInfo.getRsrp();
        if (s != null) {
            cellJson.put("s", s);
        }
        Integer n = cellInfo.getRsrq();
        if (n != null) {
            cellJson.put("n", n);
        }
        Integer b = cellInfo.getRssi();
        if (b != null) {
            cellJson.put("b", b);
        }
        Integer d = cellInfo.getTa();
        if (d != null) {
            cellJson.put("d", d);
        }
        Integer a = cellInfo.getMcc();
        if (a != null) {
            cellJson.put("a", a);
        }
        Integer lv = cellInfo.getMnc();
        if (lv != null) {
            cellJson.put("lv", lv);
        }
        // -1.0 means "no fix" for either coordinate, so a real coordinate of exactly -1.0 is also
        // dropped.
        if (longitude != -1.0d) {
            cellJson.put("lo", longitude);
        }
        if (latitude != -1.0d) {
            cellJson.put("la", latitude);
        }
        // A timestamp of -1 leaves "ts" out, as in wifiItemToJson.
        long ts = cellInfo.getTimestamp();
        if (ts != -1) {
            cellJson.put("ts", ts);
        }
        return cellJson;
    }

    public static JSONObject cellInfoToJson(CellMetrics cellInfo) throws JSONException {
        // Passes the -1.0 marker so the cell object carries no "lo" or "la".
        return cellInfoToJson(cellInfo, -1.0d, -1.0d);
    }

    /**
     * Builds the "d" object. Text fields are skipped when null or empty. Latitude goes to "w" and
     * longitude to "h", and each is written only when non-null. An info object with nothing set
     * still yields {} and is sent.
     */
    public static JSONObject placeInfoToJson(CellLocationInfo placeInfo) throws JSONException {
        JSONObject placeJson = new JSONObject();
        String i = placeInfo.getCountry();
        if (!TextUtils.isEmpty(i)) {
            placeJson.put("i", i);
        }
        String ia = placeInfo.getCity();
        if (!TextUtils.isEmpty(ia)) {
            placeJson.put("ia", ia);
        }
        String a = placeInfo.getDistrict();
        if (!TextUtils.isEmpty(a)) {
            placeJson.put("a", a);
        }
        String d = placeInfo.getStreet();
        if (!TextUtils.isEmpty(d)) {
            placeJson.put("d", d);
        }
        String o = placeInfo.getRoad();
        if (!TextUtils.isEmpty(o)) {
            placeJson.put("o", o);
        }
        String c = placeInfo.getPostalCode();
        if (!TextUtils.isEmpty(c)) {
            placeJson.put("c", c);
        }
        String ri = placeInfo.getDescription();
        if (!TextUtils.isEmpty(ri)) {
            placeJson.put("ri", ri);
        }
        Float w = placeInfo.getLatitude();
        if (null != w) {
            placeJson.put("w", w);
        }
        Float h = placeInfo.getLongitude();
        if (null != h) {
            placeJson.put("h", h);
        }
        return placeJson;
    }

    /**
     * wifiGroups, sessionId, token, appVersion, qualifier and the GPS and type fields keep their
     * values.
     */
    public void clear() {
        // After this, signRequest, buildKeyString and buildSignature return null and validate
        // fails at appId until the identity fields are set again.
        if (wifiList != null) {
            wifiList.clear();
        }
        wifiList = null;
        if (samples != null) {
            samples.clear();
        }
        samples = null;
        if (locations != null) {
            locations.clear();
        }
        locations = null;
        if (deviceInfo != null) {
            deviceInfo.clear();
            deviceInfo = null;
        }
        appKeyValue = null;
        appId = null;
        packageName = null;
        appKey = null;
        sourceTag = null;
    }

    /**
     * Returns null unless deviceInfo, appId, appKeyValue, packageName and appKey are all set.
     * Element 0 is the "k=v;" key string, and element 1 is the bare hash that also ends it as
     * "s=".
     */
    public String[] signRequest(long timestamp, int connect, String workMac, String homeMac) throws NoSuchAlgorithmException {
        // Only the five identity fields are required. Values such as gpsAvailable, qualifier or
        // appVersion may be null and are then hashed as the text "null".
        String cellType = null;
        String cellId = null;
        if (deviceInfo == null) {
            return null;
        }
        if (appId == null) {
            return null;
        }
        if (appKeyValue == null) {
            return null;
        }
        if (packageName == null) {
            return null;
        }
        if (appKey == null) {
            return null;
        }

        DeviceInfo info = deviceInfo;
        CellEvent cellEvent = info.getDeviceIdInfo();
        if (cellEvent != null) {
            cellType = cellEvent.getType();
        }
        if (cellEvent != null) {
            cellId = cellEvent.getValue();
        }
        // The tag goes into the key string as it is, so a null tag shows as "m=null;", while
        // hashParams drops a null or empty tag entirely.
        String tag = info.getTag();

        // Build the key string carrying the signature
        StringBuilder signBuilder = new StringBuilder();

        // Example: timestamp 1000, appId "A", event type "T", event value "V", appKey "N",
        // packageName "P", tag "M" and connect 1 give t=1000;a=A;o=T;ot=V;n=N;p=P;m=M;ct=1; and
        // then s=<hash>; closes the string.
        signBuilder.append("t=").append(timestamp).append(";");
        signBuilder.append("a=").append(appId).append(";");
        // With no cell event, cellType and cellId stay null, and StringBuilder writes the text
        // "null" here.
        signBuilder.append("o=").append(cellType).append(";");
        signBuilder.append("ot=").append(cellId).append(";");
        signBuilder.append("n=").append(appKey).append(";");
        signBuilder.append("p=").append(packageName).append(";");
        signBuilder.append("m=").append(tag).append(";");
        // connect is written raw here, so 2 shows as "ct=2;", while the hash turns any value other
        // than 1 into "0".
        signBuilder.append("ct=").append(connect).append(";");

        // Takes appId, appKey, packageName and appKeyValue as checked above, and takes the rest
        // straight from the fields or arguments.
        String signature = hashParams(appId, connect, workMac, homeMac, gpsAvailable, gpsStatus, tag, appKey, cellType, cellId, packageName, qualifier, timestamp, appVersion, appKeyValue);

        signBuilder.append("s=").append(signature).append(";");

        return new String[]{signBuilder.toString(), signature};
    }

    /**
     * Checks the same fields as signRequest even though it uses only appId and timestamp.
     */
    public String buildKeyString(long timestamp) {
        // Requires the same five fields as signRequest, so it returns null in the same cases even
        // though only appId and timestamp are used.
        if (deviceInfo == null) {
            return null;
        }
        if (appId == null) {
            return null;
        }
        if (appKeyValue == null) {
            return null;
        }
        if (packageName == null) {
            return null;
        }
        if (appKey == null) {
            return null;
        }

        StringBuilder signBuilder = new StringBuilder();

        // The order here is a then t, the reverse of signRequest: timestamp 1000 and appId "A"
        // give "a=A;t=1000;".
        signBuilder.append("a=").append(appId).append(";");

        signBuilder.append("t=").append(timestamp).append(";");

        return signBuilder.toString();
    }

    /**
     * Requires more fields than signRequest. serviceEnv is not checked, so a null one is hashed as
     * the text "null".
     */
    public String buildSignature(long timestamp, int connect, String workMac, String homeMac) throws NoSuchAlgorithmException {
        // Returns only the hash, with no key string. The eleven null checks run in order and stop
        // at the first missing field.
        String cellType = null;
        String cellCode = null;
        if (deviceInfo == null) {
            return null;
        }
        if (appId == null) {
            return null;
        }
        if (appKeyValue == null) {
            return null;
        }
        if (packageName == null) {
            return null;
        }
        if (appKey == null) {
            return null;
        }
        if (appVersion == null) {
            return null;
        }
        if (qualifier == null) {
            return null;
        }
        if (gpsAvailable == null) {
            return null;
        }
        if (gpsStatus == null) {
            return null;
        }
        if (osType == null) {
            return null;
        }
        if (accessType == null) {
            return null;
        }

        DeviceInfo info = deviceInfo;
        CellEvent cellEvent = info.getDeviceIdInfo();
        if (cellEvent != null) {
            cellType = cellEvent.getType();
        }

        if (cellEvent != null) {
            cellCode = cellEvent.getValue();
        }

        // The argument order differs from hashParams: accessType comes second, osType sits between
        // cellType and the event value, and serviceEnv comes before time.
        String signature = hashParamsExtended(appId, accessType, connect, workMac, homeMac,
                gpsAvailable, gpsStatus, info.getTag(), appKey,
                cellType, osType, cellCode, packageName,
                qualifier, serviceEnv, timestamp, appVersion, appKeyValue);

        return signature;
    }

    /**
     * deviceInfo must be set before calling; this method has no null guard for it. Keys are added
     * only for non-empty values, except "t" and "ct", which are always written.
     */
    public String buildRequestJson(long timestamp, String traceId, int connect, String workMac, String homeMac) throws JSONException {
        // Reads its inputs into locals at the start and then adds keys in a fixed order. org.json
        // throws JSONException if a double value is NaN or infinite, for example a coordinate.
        String cellType = null;
        String cellId = null;
        String bssid;
        String appId = this.appId;
        DeviceInfo info = deviceInfo;
        String tag = info.getTag();
        CellEvent cellEvent = info.getDeviceIdInfo();
        if (cellEvent != null) {
            cellType = cellEvent.getType();
        }
        if (cellEvent != null) {
            cellId = cellEvent.getValue();
        }
        String appKey = this.appKey;
        String packageName = this.packageName;
        String appVersion = this.appVersion;
        String qualifier = this.qualifier;
        Integer gpsAvailable = this.gpsAvailable;
        Integer gpsStatus = this.gpsStatus;
        Integer osType = this.osType;
        Integer accessType = this.accessType;
        Integer serviceEnv = this.serviceEnv;

        JSONObject jsonRequest = new JSONObject();

        // "t" carries the same timestamp the caller should pass to the hash builders, so the
        // receiver can compare the two.
        jsonRequest.put("t", timestamp);

        if (!TextUtils.isEmpty(tag)) {
            jsonRequest.put("m", tag);
            // "mt" is "3" whenever "m" is present, which matches the "3" that hashParamsExtended
            // appends after the tag.
            jsonRequest.put("mt", "3");
        }

        if (!TextUtils.isEmpty(cellType)) {
            jsonRequest.put("o", cellType);
        }

        if (!TextUtils.isEmpty(cellId)) {
            jsonRequest.put("ot", cellId);
        }

        if (!TextUtils.isEmpty(appKey)) {
            jsonRequest.put("n", appKey);
        }

        if (!TextUtils.isEmpty(appId)) {
            jsonRequest.put("a", appId);
        }

        jsonRequest.put("ct", connect);
        // "s" is the caller's traceId. This method does not compute or check it against any hash.
        if (!TextUtils.isEmpty(traceId)) {
            jsonRequest.put("s", traceId);
        }
        if (!TextUtils.isEmpty(packageName)) {
            jsonRequest.put("p", packageName);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            jsonRequest.put("v", appVersion);
        }
        if (!TextUtils.isEmpty(qualifier)) {
            jsonRequest.put("q", qualifier);
        }
        if (null != gpsAvailable) {
            jsonRequest.put("ga", gpsAvailable);
        }
        if (null != gpsStatus) {
            jsonRequest.put("gs", gpsStatus);
        }
        // osType, accessType and serviceEnv start at 1, 1 and 0, so "os", "ac" and "se" are
        // present unless a setter cleared them to null.
        if (null != osType) {
            jsonRequest.put("os", osType);
        }
        if (null != accessType) {
            jsonRequest.put("ac", accessType);
        }
        if (null != serviceEnv) {
            jsonRequest.put("se", serviceEnv);
        }

        // WiFi
        List<WifiItem2> wifiListLocal = this.wifiList;
        // "sg" is written only for a non-empty list, and its elements keep the list order.
        if (wifiListLocal != null && !wifiListLocal.isEmpty()) {
            JSONArray wifiArray = new JSONArray();
            for (int i = 0; i < wifiListLocal.size(); ++i) {
                WifiItem2 wifiItem = wifiListLocal.get(i);
                JSONObject wifiJson = wifiItemToJson(wifiItem);
                wifiArray.put(wifiJson);
            }
            jsonRequest.put("sg", wifiArray);
        }

        // GPS
        double longitude = -1;
        double latitude = -1;
        List<LocationData2> locationList = this.locations;
        if (locationList != null && !locationList.isEmpty()) {
            // Only the first location is used. Its coordinates go into the cell object, so they
            // are sent only when cell metrics exist.
            LocationData2 locationData2 = locationList.get(0);
            Location location = locationData2.getLocation();
            if (location != null) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        // Placemark
        CellLocationInfo placeInfo = info.getPhoneInfo();
        // Written whenever place info exists, even when every field is empty and the object is {}.
        if (placeInfo != null) {
            JSONObject placeJson = placeInfoToJson(placeInfo);
            jsonRequest.put("d", placeJson);
        }

        // Apps
        List<CellRecord> appInfos = info.getAppInfos();
        // The array is serialized to text, turned into UTF-8 bytes and Base64-encoded, so "al" is
        // a single string rather than a nested array. An empty or null app list leaves "al" out.
        if (appInfos != null && !appInfos.isEmpty()) {
            JSONArray appsArray = new JSONArray();
            for (CellRecord appInfo : appInfos) {
                JSONObject appJson = appInfoToJson(appInfo);
                appsArray.put(appJson);
            }
            String apps = appsArray.toString();
            byte[] appsBys = null;
            try {
                // Every Java platform must support UTF-8, so this catch is reached only in theory,
                // and appsBys is then null.
                appsBys = apps.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                SWLog.d(e, "prepareLaunchResouces failed with UnsupportedEncodingException");
            }
            // An empty "al" is still written if the second encoding step fails.
            if (appsBys != null && !"".equals(appsBys)) {
                apps = "";
                try {
                    apps = new String(Base64.encode(appsBys, Base64.DEFAULT), "UTF-8");
                    // Base64.DEFAULT breaks lines every 76 characters and ends with a newline.
                    // Removing them makes one line: for example, 100 bytes give 136 characters
                    // with no breaks.
                    apps = apps.replace("\n", "");
                } catch (UnsupportedEncodingException e) {
                    SWLog.d(e, "prepareLaunchResouces failed with UnsupportedEncodingException");
                }
                jsonRequest.put("al", apps);
            }
        }

        // Cell
        CellMetrics cellMetrics = info.getCellInfo();
        // The cell object is the only place the location coordinates are sent, so without cell
        // metrics "lo" and "la" are not sent at all.
        if (cellMetrics != null) {
            JSONObject cellJson = cellInfoToJson(cellMetrics, longitude, latitude);
            jsonRequest.put("b", cellJson);
        }
        bssid = homeMac;
        // The same choice as in the hash strings: the work MAC when connect is 1, the home MAC
        // otherwise.
        if (connect == 1) {
            bssid = workMac;
        }

        // An empty chosen MAC leaves "e" out, just as the hash builders leave that field out.
        if (!TextUtils.isEmpty(bssid)) {
            jsonRequest.put("e", bssid);
        }

        return jsonRequest.toString();
    }

    /**
     * Fields are joined with '#'. An empty bssid or tag is left out with its separator, so later
     * fields shift position instead of leaving a blank slot. Null values are written as "null".
     * Any change to order or separators changes the resulting hash.
     */
    private String hashParams(String appId, int connect, String workMac, String homeMac,
                              Integer gpsAvailable, Integer gpsStatus, String tag,
                              String appKey, String cellType, String code,
                              String packageName, String qualifier, long time, String appVersion, String appKeyValue) throws NoSuchAlgorithmException {
        // Example: appId "A", connect 1, workMac "W", GPS 1 and 2, empty tag, appKey "N", cellType
        // "T", code "V", package "P", qualifier "Q", time 1000, appVersion "9", appKeyValue "K"
        // give A#1#W#1#2#N#T#V#P#Q#1000#9#K, which Sha1Utils.sha1 then hashes.
        StringBuilder sb = new StringBuilder(appId);
        sb.append("#");

        // Any connect value other than 1 is hashed as "0".
        if (connect == 1) {
            sb.append("1").append("#");
        } else {
            sb.append("0").append("#");
        }

        // connect 1 picks the work MAC and any other value picks the home MAC. If the picked MAC
        // is empty, the field is dropped even when the other MAC is set.
        String bssid = homeMac;
        if (connect == 1) {
            bssid = workMac;
        }
        if (!TextUtils.isEmpty(bssid)) {
            sb.append(bssid).append("#");
        }

        sb.append(gpsAvailable).append("#");
        sb.append(gpsStatus).append("#");

        if (!TextUtils.isEmpty(tag)) {
            sb.append(tag).append("#");
        }

        sb.append(appKey).append("#");
        sb.append(cellType).append("#");
        sb.append(code).append("#");
        sb.append(packageName).append("#");
        sb.append(qualifier).append("#");
        sb.append(time).append("#");
        sb.append(appVersion).append("#");
        sb.append(appKeyValue);

        String source = sb.toString();

        return Sha1Utils.sha1(source);
    }

    /**
     * Same scheme as hashParams, plus accessType, osType, serviceEnv, and a "3" after the tag.
     */
    private String hashParamsExtended(String appId, Integer accessType, int connect, String workMac, String homeMac,
                                      Integer gpsAvailable, Integer gpsStatus, String tag,
                                      String appKey, String cellType,
                                      Integer osType, String code, String packageName,
                                      String qualifier, Integer serviceEnv, long time, String appVersion, String appKeyValue) throws NoSuchAlgorithmException {
        // Example: appId "A", accessType 1, connect 0, homeMac "H", GPS 1 and 2, tag "M", appKey
        // "N", cellType "T", osType 1, code "V", package "P", qualifier "Q", serviceEnv 0, time
        // 1000, appVersion "9", appKeyValue "K" give A#1#0#H#1#2#M#3#N#T#1#V#P#Q#0#1000#9#K.
        StringBuilder sb = new StringBuilder(appId);
        sb.append("#");
        sb.append(accessType).append("#");
        if (connect == 1) {
            sb.append("1").append("#");
        } else {
            sb.append("0").append("#");
        }

        String bssid = homeMac;
        if (connect == 1) {
            bssid = workMac;
        }
        if (!TextUtils.isEmpty(bssid)) {
            sb.append(bssid).append("#");
        }

        sb.append(gpsAvailable).append("#");
        sb.append(gpsStatus).append("#");

        if (!TextUtils.isEmpty(tag)) {
            sb.append(tag).append("#");
            sb.append("3").append("#");
        }

        sb.append(appKey).append("#");
        sb.append(cellType).append("#");
        sb.append(osType).append("#");
        sb.append(code).append("#");
        sb.append(packageName).append("#");
        sb.append(qualifier).append("#");
        sb.append(serviceEnv).append("#");
        sb.append(time).append("#");
        sb.append(appVersion).append("#");
        sb.append(appKeyValue);

        String source = sb.toString();

        return Sha1Utils.sha1(source);
    }

    /**
     * Every failure is reported with code 14. The identity fields stop at the first missing one. A
     * missing cell or Wi-Fi list is reported but fails only when both are missing, so this can
     * report errors and still return true.
     */
    public boolean validate(ErrorListener errListener) {
        // The listener must be non-null, because it is called on the first failure without a
        // check.
        if (TextUtils.isEmpty(appId)) {
            errListener.onError(14, "AppId is empty");
            return false;
        }
        if (TextUtils.isEmpty(appKeyValue)) {
            errListener.onError(14, "AppKey is empty");
            return false;
        }

        DeviceInfo info = deviceInfo;
        if (info == null) {
            errListener.onError(14, "K ph info is empty");
            return false;
        }
        CellEvent cellEvent = info.getDeviceIdInfo();
        if (cellEvent == null) {
            errListener.onError(14, "O is null");
            return false;
        }

        if (TextUtils.isEmpty(cellEvent.getType())) {
            errListener.onError(14, "O is empty");
            return false;
        }
        if (TextUtils.isEmpty(cellEvent.getValue())) {
            errListener.onError(14, "OT is empty");
            return false;
        }
        // validate does not check appVersion, qualifier, the GPS fields, osType or accessType, so
        // buildSignature can still return null after this method returns true.
        if (TextUtils.isEmpty(appKey)) {
            errListener.onError(14, "N mode info is empty");
            return false;
        }
        if (TextUtils.isEmpty(sourceTag)) {
            errListener.onError(14, "S is empty");
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            errListener.onError(14, "PN is empty");
            return false;
        }
        if (TextUtils.isEmpty(info.getTag())) {
            errListener.onError(14, "M is empty");
            return false;
        }

        // From here on, errors are reported without returning, so one call can fire up to three
        // callbacks.
        CellMetrics cellInfo = info.getCellInfo();
        if (cellInfo == null) {
            errListener.onError(14, "BS is null");
        }

        List<WifiItem2> wifi = wifiList;
        if (wifi == null) {
            errListener.onError(14, "SG is null");
        }
        // size() can never be below 0, so this catches only an empty list.
        if (wifi != null && wifi.size() <= 0) {
            errListener.onError(14, "SG is empty");
        }
        // Example: cell metrics present and wifiList null reports "SG is null" and returns true.
        // With both missing, "BS is null" and "SG is null" are reported and the result is false.
        if ((wifi == null || wifi.size() <= 0) && cellInfo == null) {
            return false;
        }

        return true;
    }
}
