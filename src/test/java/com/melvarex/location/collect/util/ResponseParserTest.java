/*
 * Feeds hand-written JSON strings to ResponseParser's static methods and checks the result objects
 * field by field. Locate answers come in a short-key form, whose envelope also carries a config,
 * and in a long-key form without one. Config, collect, query and delete answers each have their
 * own parser. A missing return code gives 300004. The locate parsers return null for text that is
 * not JSON, and the config parser returns null unless the code is 0 and switches are present.
 */
package com.melvarex.location.collect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvarex.x.collect.configs.Config;
import com.melvarex.x.collect.entities.CollectPoint;
import com.melvarex.x.collect.entities.CollectQueryData;
import com.melvarex.x.collect.entities.CollectResult;
import com.melvarex.x.collect.entities.DeleteResult;
import com.melvarex.x.collect.entities.LocationData;
import com.melvarex.x.collect.entities.LocationResult;
import com.melvarex.x.collect.entities.QueryResult;
import com.melvarex.x.location.coordinate.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

    @Test
    public void shortLocateAnswerBecomesLocationResult() {
        // Short-key data: "c" city, "f" floor, "lo" and "la" coordinates, "sl" services whose "n",
        // "t" and "iu" become name, type and icon URL, and "np" near POIs, which keep long keys.
        String d = "{\"c\":\"Hangzhou\",\"f\":3,\"lo\":120.5,\"la\":30.25,"
                + "\"sl\":[{\"n\":\"parking\",\"t\":2,\"u\":\"https://s.test\",\"iu\":\"https://i.test\"}],"
                + "\"np\":[{\"name\":\"Gate A\",\"floor\":1}]}";
        // Short envelope: "c" code, "m" message, "r" request sign, "d" data, and "s" a config
        // whose "i" becomes collectPeriod and whose "rl" becomes requestUrl.
        LocationResult result = ResponseParser.parseShortLocationResult("{\"c\":0,\"m\":\"ok\",\"r\":\"sign1\","
                + "\"s\":{\"i\":15,\"rl\":\"https://locate.test/v3\"},\"d\":" + d + "}");
        assertEquals(0, result.getRetCode());
        assertEquals("ok", result.getMsg());
        assertEquals("sign1", result.getRequestSign());
        assertEquals(15, result.getConfig().collectPeriod);
        assertEquals("https://locate.test/v3", result.getConfig().requestUrl);
        LocationData data = result.getData();
        assertEquals("Hangzhou", data.getCity());
        assertEquals(3, data.getFloor());
        assertEquals(120.5, data.getLongitude(), 0);
        assertEquals(30.25, data.getLatitude(), 0);
        assertEquals("parking", data.getServices().get(0).getName());
        assertEquals(2, data.getServices().get(0).getType());
        assertEquals("https://i.test", data.getServices().get(0).getIconUrl());
        assertEquals("Gate A", data.getNearPois().get(0).getName());
        // The test expects isNear 1 on the near POI and 0 on the located place itself.
        assertEquals(1, data.getNearPois().get(0).getIsNear());
        assertEquals(0, data.getIsNear());
        // The raw text of "d" is kept whole, nested objects included.
        assertEquals(d, data.getJsonString());
    }

    @Test
    public void longLocateAnswerBecomesLocationResult() {
        // Long-form answers use full key names and carry no "s" block, hence the null config
        // below.
        LocationResult result = ResponseParser.parseLocationResult("{\"retCode\":0,\"msg\":\"ok\","
                + "\"requestSign\":\"sign2\",\"data\":{\"city\":\"Suzhou\",\"poiId\":\"p9\"}}");
        assertEquals(0, result.getRetCode());
        assertEquals("sign2", result.getRequestSign());
        assertEquals("Suzhou", result.getData().getCity());
        assertEquals("p9", result.getData().getPoiId());
        assertEquals("{\"city\":\"Suzhou\",\"poiId\":\"p9\"}", result.getData().getJsonString());
        assertNull(result.getConfig());
        // The twin parser keeps the whole data object too, a '}' inside a string included.
        String data = "{\"city\":\"Suzhou}\",\"nearPois\":[{\"name\":\"Gate A\"}]}";
        assertEquals(data, LocationUtils.parseLocationResult("{\"retCode\":0,\"data\":" + data + "}")
                .getData().getJsonString());
    }

    @Test
    public void locateAnswerWithoutCodeOrWithErrorCodeIsAFailure() {
        // An empty object has no code, so the parser reports 300004 and, with no "m" either, uses
        // that code as the message text.
        LocationResult noCode = ResponseParser.parseShortLocationResult("{}");
        assertEquals(300004, noCode.getRetCode());
        assertEquals("300004", noCode.getMsg());
        assertNull(noCode.getData());
        LocationResult error = ResponseParser.parseLocationResult("{\"retCode\":100201,\"msg\":\"bad sign\"}");
        assertEquals(100201, error.getRetCode());
        assertEquals("bad sign", error.getMsg());
        // Text that is not JSON, or is empty, gives null rather than a failure result.
        assertNull(ResponseParser.parseLocationResult("not json"));
        assertNull(ResponseParser.parseShortLocationResult(""));
    }

    @Test
    public void configAnswerFillsConfigFieldsAndDefaults() {
        // Short switch keys map onto Config fields, for example "im" 1000 onto collectPeriodMs and
        // "st" 511 onto collectSignalType.
        Config config = ResponseParser.parseConfig("{\"retCode\":0,\"sdkSwitch\":{\"w\":0,\"t\":4,\"g\":0,"
                + "\"pc\":9,\"pa\":1,\"ll\":3,\"ln\":40,\"lf\":7,\"im\":1000,\"pm\":2000,\"sc\":1,"
                + "\"fv\":\"2.0\",\"cn\":12,\"st\":511}}");
        assertEquals(0, config.workFlag);
        assertEquals(4, config.signalThreshold);
        assertEquals(0, config.gpsThreshold);
        assertEquals(9, config.passiveCachePeriod);
        assertEquals(1, config.passiveAllow);
        assertEquals(3, config.logLevel);
        assertEquals(40, config.logNumber);
        assertEquals(7, config.logUploadNumber);
        assertEquals(1000, config.collectPeriodMs);
        assertEquals(2000, config.passiveCachePeriodMs);
        assertEquals(1, config.sceneControl);
        assertEquals("2.0", config.forbiddenVersion);
        assertEquals(12, config.collectNumber);
        assertEquals(511, config.collectSignalType);
        // Keys left out take the parser's defaults.
        assertEquals(5, config.collectPeriod);
        assertEquals(20, config.subwayCollectFrequency);
        assertEquals("https://api.service.example/v3/scene/sdk-short", config.requestUrl);
    }

    @Test
    public void configAnswerWithoutZeroCodeGivesNoConfig() {
        // There are three ways to get null: no retCode, a retCode other than 0, or a 0 code with
        // no sdkSwitch object.
        assertNull(ResponseParser.parseConfig("{\"sdkSwitch\":{\"w\":1}}"));
        assertNull(ResponseParser.parseConfig("{\"retCode\":1,\"sdkSwitch\":{\"w\":1}}"));
        assertNull(ResponseParser.parseConfig("{\"retCode\":0}"));
    }

    @Test
    public void collectAnswerBecomesCollectResult() {
        // Collect data keys: "t" timestamp, "pi" POI id, "rs" request sign, "pt" pass-through, and
        // "cl" points whose "cc", "la" and "lo" become code, latitude and longitude.
        CollectResult result = ResponseParser.parseCollectResult("{\"retCode\":0,\"msg\":\"ok\",\"data\":{"
                + "\"t\":1700000000000,\"pi\":\"poi7\",\"rs\":\"rs1\",\"pt\":\"mine\","
                + "\"cl\":[{\"cc\":\"cp1\",\"t\":5,\"la\":30.5,\"lo\":120.25,\"pt\":\"x\"}]}}");
        assertEquals(0, result.getRetCode());
        assertEquals("poi7", result.getData().getPoiId());
        assertEquals(1700000000000L, result.getData().getTimestamp());
        assertEquals("mine", result.getData().getPassThrough());
        CollectPoint point = result.getData().getCollectPoints().get(0);
        assertEquals("cp1", point.getCpCode());
        assertEquals(30.5, point.getLatitude(), 0);
        assertEquals(120.25, point.getLongitude(), 0);

        // No retCode again gives 300004, but here the server's "m" is kept as the message and data
        // stays null.
        CollectResult failed = ResponseParser.parseCollectResult("{\"msg\":\"down\"}");
        assertEquals(300004, failed.getRetCode());
        assertEquals("down", failed.getMsg());
        assertNull(failed.getData());
    }

    @Test
    public void queryAnswerBecomesQueryResult() {
        // Query answers nest a second "data" array inside "data"; each item's "pi", "pn", "f" and
        // "t" become POI id, POI name, floor name and timestamp.
        QueryResult result = ResponseParser.parseQueryResult("{\"retCode\":0,\"msg\":\"ok\",\"data\":{"
                + "\"t\":8,\"rs\":\"rs2\",\"al\":1,\"pt\":\"q\",\"data\":[{\"pi\":\"poi7\",\"pn\":\"Cafe\","
                + "\"c\":\"Hangzhou\",\"f\":\"F2\",\"t\":9,\"cl\":[{\"cc\":\"cp1\"}]}]}}");
        assertEquals(0, result.getRetCode());
        assertEquals(1, result.getData().getRecordsCount());
        assertEquals("rs2", result.getData().getRequestSign());
        CollectQueryData item = result.getData().getCollectList().get(0);
        assertEquals("poi7", item.getPoiId());
        assertEquals("Cafe", item.getPoiName());
        assertEquals("F2", item.getFloorName());
        assertEquals(9, item.getTimestamp());
        assertEquals("cp1", item.getCollectPoints().get(0).getCpCode());

        // Without retCode the result is 300004 even though data is present; a code the server does
        // send, here 7, is passed through.
        assertEquals(300004, ResponseParser.parseQueryResult("{\"data\":{}}").getRetCode());
        assertEquals(7, ResponseParser.parseQueryResult("{\"retCode\":7}").getRetCode());
    }

    @Test
    public void deleteAnswerBecomesDeleteResult() {
        // Delete data holds only "pt", "rs" and "t", read as pass-through, request sign and
        // timestamp.
        DeleteResult result = ResponseParser.parseDeleteResult("{\"retCode\":0,\"msg\":\"ok\","
                + "\"data\":{\"pt\":\"d\",\"rs\":\"rs3\",\"t\":11}}");
        assertEquals(0, result.getRetCode());
        assertEquals("d", result.getData().getPassThrough());
        assertEquals("rs3", result.getData().getRequestSign());
        assertEquals(11, result.getData().getTimestamp());

        // A non-zero code keeps the code and message but leaves data null.
        DeleteResult failed = ResponseParser.parseDeleteResult("{\"retCode\":2,\"msg\":\"no poi\"}");
        assertEquals(2, failed.getRetCode());
        assertEquals("no poi", failed.getMsg());
        assertNull(failed.getData());
    }
}
