/*
 * Supplies canned Wi-Fi scan results so location code can run without a real scan. Seven fixed
 * JSON snapshots are kept as string constants and gathered in an array. On each call, mockResults
 * picks one of them at random, parses its "signals" array and turns each entry into a WifiItem2
 * with its BSSID, signal strength and SSID set. Parse failures are logged through SWLog rather
 * than thrown, so callers always get a list back, possibly a short or empty one.
 */
package com.melvarex.x.location;

import com.melvarex.x.log.SWLog;
import com.melvarex.x.collect.entities.WifiItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static constants and one static method, and keeps no mutable state, so calls from any
 * thread use the same fixtures and do not affect each other.
 */
public class DebugUtils {

    /**
     * Each snapshot is a JSON object with a single "signals" array of objects holding "bssid",
     * "rssi" and "ssid". The rssi values are quoted strings, not JSON numbers, and within every
     * snapshot the entries run from strongest to weakest signal. Snapshots 0 to 2 share several
     * BSSIDs, as do snapshots 3 to 6, so consecutive picks can look like nearby scans of the same
     * area.
     */
    private static final String DATASIGNALS0 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:0c:51\", \"rssi\": \"-61\", \"ssid\": \"@ffan\"}, {\"bssid\": \"30:fc:68:0f:f7:3b\", \"rssi\": \"-62\", \"ssid\": \"YY-SPORTS\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:10\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:1c:13\", \"rssi\": \"-67\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:fd:61\", \"rssi\": \"-68\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:57:31\", \"rssi\": \"-72\", \"ssid\": \"GTTX\"}]}";
    private static final String DATASIGNALS1 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:16:33\", \"rssi\": \"-43\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:30\", \"rssi\": \"-43\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:31\", \"rssi\": \"-43\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:6d:11\", \"rssi\": \"-51\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:6d:13\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:6d:10\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:76:8b:11\", \"rssi\": \"-58\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1c:11\", \"rssi\": \"-63\", \"ssid\": \"GTTX\"}, {\"bssid\": \"00:1f:7a:77:08:81\", \"rssi\": \"-63\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:b4:d0\", \"rssi\": \"-66\", \"ssid\": \"GTTX_POS\"}]}";
    private static final String DATASIGNALS2 = "{\"signals\": [{\"bssid\": \"70:ba:ef:14:98:d1\", \"rssi\": \"-46\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:51\", \"rssi\": \"-47\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:1a:53\", \"rssi\": \"-48\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:1a:50\", \"rssi\": \"-49\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:14:71\", \"rssi\": \"-50\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:93:93\", \"rssi\": \"-52\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:93:90\", \"rssi\": \"-53\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"00:1f:7a:77:16:71\", \"rssi\": \"-55\", \"ssid\": \"@ffan\"}, {\"bssid\": \"70:ba:ef:14:16:53\", \"rssi\": \"-58\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"70:ba:ef:14:16:50\", \"rssi\": \"-59\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:16:51\", \"rssi\": \"-59\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:31\", \"rssi\": \"-60\", \"ssid\": \"GTTX\"}, {\"bssid\": \"70:ba:ef:14:7d:30\", \"rssi\": \"-60\", \"ssid\": \"GTTX_POS\"}, {\"bssid\": \"70:ba:ef:14:7d:33\", \"rssi\": \"-60\", \"ssid\": \"GTTX_NB\"}, {\"bssid\": \"00:1f:7a:76:ff:51\", \"rssi\": \"-60\", \"ssid\": \"@ffan\"}]}";
    private static final String DATASIGNALS3 = "{\"signals\": [{\"bssid\": \"e4:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:4b:17:b3\", \"rssi\": \"-39\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:4b:17:b4\", \"rssi\": \"-39\", \"ssid\": \"\"}, {\"bssid\": \"0e:18:d6:9d:f3:21\", \"rssi\": \"-62\", \"ssid\": \"WXacy123\"}, {\"bssid\": \"0a:18:d6:9d:f3:21\", \"rssi\": \"-63\", \"ssid\": \"WXjsg12345\"}, {\"bssid\": \"e4:8d:8c:6b:90:ff\", \"rssi\": \"-65\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-66\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"e6:8d:8c:6b:90:ff\", \"rssi\": \"-68\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"f4:83:cd:16:d8:7b\", \"rssi\": \"-68\", \"ssid\": \"jingchengxiaojiangnan\"}, {\"bssid\": \"e6:8d:8c:6b:91:00\", \"rssi\": \"-69\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:37:bb:1b\", \"rssi\": \"-71\", \"ssid\": \"Power\"}, {\"bssid\": \"fc:d7:33:e6:ee:b2\", \"rssi\": \"-73\", \"ssid\": \"GANGES\"}, {\"bssid\": \"8c:a6:df:4f:f8:96\", \"rssi\": \"-75\", \"ssid\": \"Mango Mee\"}, {\"bssid\": \"d0:5b:a8:8e:8b:25\", \"rssi\": \"-80\", \"ssid\": \"MF910S_8E8B25\"}]}";
    private static final String DATASIGNALS4 = "{\"signals\": [{\"bssid\": \"d4:ca:6d:c6:16:ae\", \"rssi\": \"-45\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"d6:ca:6d:c6:16:af\", \"rssi\": \"-45\", \"ssid\": \"\"}, {\"bssid\": \"f4:83:cd:38:a0:d3\", \"rssi\": \"-47\", \"ssid\": \"OMNILAND\"}, {\"bssid\": \"30:fc:68:d5:c1:bf\", \"rssi\": \"-57\", \"ssid\": \"ligojuice\"}, {\"bssid\": \"0a:18:d6:2d:17:16\", \"rssi\": \"-61\", \"ssid\": \"WXjsg12345\"}, {\"bssid\": \"0e:18:d6:2d:17:16\", \"rssi\": \"-65\", \"ssid\": \"WXacy123\"}, {\"bssid\": \"e6:8d:8c:4b:17:ae\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"88:25:93:c7:6e:ba\", \"rssi\": \"-67\", \"ssid\": \"CCY-tianxiang\"}, {\"bssid\": \"b0:95:8e:8b:93:5e\", \"rssi\": \"-68\", \"ssid\": \"fengyutaoyuan\"}, {\"bssid\": \"b0:95:8e:8c:c0:7f\", \"rssi\": \"-72\", \"ssid\": \"shuxiaohe\"}, {\"bssid\": \"c8:3a:35:49:d5:59\", \"rssi\": \"-76\", \"ssid\": \"caobengf\"}, {\"bssid\": \"f4:83:cd:c0:2d:59\", \"rssi\": \"-78\", \"ssid\": \"UMANTO HOME\"}, {\"bssid\": \"00:0e:10:20:71:ac\", \"rssi\": \"-78\", \"ssid\": \"NetShare\"}]}";
    private static final String DATASIGNALS5 = "{\"signals\": [{\"bssid\": \"8c:a6:df:c4:ef:54\", \"rssi\": \"-56\", \"ssid\": \"laxiaobang_SMTJ\"}, {\"bssid\": \"f4:83:cd:9a:cc:c2\", \"rssi\": \"-62\", \"ssid\": \"HHT\"}, {\"bssid\": \"b0:95:8e:33:19:be\", \"rssi\": \"-64\", \"ssid\": \"Cresco冰淇淋\"}, {\"bssid\": \"28:6c:07:52:55:d3\", \"rssi\": \"-66\", \"ssid\": \"laxiaobang_SMTJ1\"}, {\"bssid\": \"88:25:93:be:3c:71\", \"rssi\": \"-66\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"04:5f:a7:4f:94:fc\", \"rssi\": \"-67\", \"ssid\": \"KLNM\"}, {\"bssid\": \"14:75:90:18:22:24\", \"rssi\": \"-68\", \"ssid\": \"TP-LINK_9FA0\"}, {\"bssid\": \"88:25:93:be:45:93\", \"rssi\": \"-69\", \"ssid\": \"WX-zaihuangbao\"}, {\"bssid\": \"88:25:93:c9:7c:82\", \"rssi\": \"-70\", \"ssid\": \"YiDe\"}, {\"bssid\": \"e6:8d:8c:72:b1:66\", \"rssi\": \"-70\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:b1:66\", \"rssi\": \"-71\", \"ssid\": \"ThePlace\"}, {\"bssid\": \"e6:8d:8c:72:b1:67\", \"rssi\": \"-72\", \"ssid\": \"\"}, {\"bssid\": \"64:a6:51:4a:bd:36\", \"rssi\": \"-73\", \"ssid\": \"Huawei wQ\"}, {\"bssid\": \"f4:83:cd:a7:09:10\", \"rssi\": \"-75\", \"ssid\": \"work\"}, {\"bssid\": \"f4:83:cd:af:1c:87\", \"rssi\": \"-76\", \"ssid\": \"TP-LINK_1C87\"}]}";
    private static final String DATASIGNALS6 = "{\"signals\": [{\"bssid\": \"e4:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:6b:8a:57\", \"rssi\": \"-53\", \"ssid\": \"\"}, {\"bssid\": \"74:67:f7:32:3f:d0\", \"rssi\": \"-55\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:6b:8a:6c\", \"rssi\": \"-56\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:93\", \"rssi\": \"-61\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:93\", \"rssi\": \"-62\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e4:8d:8c:72:ab:ab\", \"rssi\": \"-63\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:b2:8c\", \"rssi\": \"-63\", \"ssid\": \"\"}, {\"bssid\": \"e4:8d:8c:72:ab:a5\", \"rssi\": \"-64\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:ab\", \"rssi\": \"-64\", \"ssid\": \"\"}, {\"bssid\": \"50:fa:84:11:7d:5b\", \"rssi\": \"-65\", \"ssid\": \"Caesar\"}, {\"bssid\": \"e4:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"ThePlace-2G\"}, {\"bssid\": \"e6:8d:8c:72:ab:00\", \"rssi\": \"-65\", \"ssid\": \"\"}, {\"bssid\": \"38:22:d6:d9:2c:70\", \"rssi\": \"-66\", \"ssid\": \"ChinaNet\"}]}";


    /**
     * The order here fixes which index maps to which snapshot, and its length bounds the random
     * pick in mockResults. A snapshot appended here becomes selectable with no other change.
     */
    private static final String [] DATASIGNALS = { DATASIGNALS0,DATASIGNALS1,DATASIGNALS2,DATASIGNALS3,DATASIGNALS4,DATASIGNALS5,DATASIGNALS6};

    /**
     * Builds a fresh list on every call, so callers may modify the result without affecting later
     * calls. When every entry parses, the list holds 13 to 15 items, depending on the chosen
     * snapshot, in the snapshot's own order. It never returns null.
     */
    public static List<WifiItem2> mockResults() {
        // A new unseeded Random is made on each call, so picks are not repeatable between runs.
        // nextInt(7) returns 0 to 6 inclusive, which covers every array index without going out of
        // bounds; for example, a result of 3 selects DATASIGNALS3.
        int random = new Random().nextInt(DATASIGNALS.length);
        String resultStr = DATASIGNALS[random];
        List<WifiItem2> wifiItem2List = new ArrayList<>();
        try {
            // If the chosen string is not a valid JSON object, or it lacks a "signals" array, the
            // exception skips the whole loop and the outer catch runs, so the method returns an
            // empty list.
            JSONObject jsonObject = new JSONObject(resultStr);
            JSONArray jsonArray = jsonObject.getJSONArray("signals");
            for (int i = 0; i < jsonArray.length(); i++) {
                // The per-entry try lets one malformed entry be dropped while the entries after it
                // are still read, so the list can be shorter than the array but stays in order.
                try {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String bssid = object.getString("bssid");
                    // org.json's getInt converts the quoted string "-43" to the int -43. A value
                    // that is not numeric throws JSONException, and the inner catch then discards
                    // that entry.
                    int rssi = object.getInt("rssi");
                    String ssid = object.getString("ssid");

                    // The item is added only after all three fields have been read, so a failure
                    // on any field leaves no half-filled WifiItem2 in the list.
                    WifiItem2 wifiItem2 = new WifiItem2();
                    wifiItem2.setBssid(bssid);
                    wifiItem2.setRssi(rssi);
                    wifiItem2.setSsid(ssid);
                    wifiItem2List.add(wifiItem2);
                } catch (JSONException e) {
                    // Logs at debug level and continues with the next index, so the caller gets no
                    // sign that an entry was lost.
                    SWLog.d(e, "mockResults failed with JSONException");
                }
            }
        } catch (Exception e) {
            // This broader catch also covers non-JSON runtime failures, for example inside
            // WifiItem2's setters. It keeps whatever items were added before the failure.
            SWLog.d(e, "mockResults failed with Exception");
        }

        // The list holds only the entries that parsed successfully. An empty list means that the
        // chosen snapshot as a whole could not be read.
        return wifiItem2List;
    }
}
