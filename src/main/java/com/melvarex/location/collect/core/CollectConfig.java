/*
 * Holds process-wide settings for the collect module: fixed and runtime-switchable debug, test,
 * collect and report flags, retry and timeout values, and the request endpoints, each built at
 * class load by joining a host, an API version and a path.
 */
package com.melvarex.location.collect.core;

public class CollectConfig {

    public final static boolean DEBUG = false;
    public final static boolean TEST_MODE = false;
    public static boolean debugEnabled = false;
    public static boolean testEnabled = false;
    public static boolean collectEnabled = true;
    public static boolean reportEnabled = false;

    /**
     * Mutable static rather than final, so any caller can change the retry count and timeout for
     * every later reader.
     */
    public static int RETRY_COUNT = 10;
    /**
     * 10 * 1000 gives 10000 milliseconds, ten seconds.
     */
    public static long TIMEOUT_MS = 10 * 1000;
    
    
    private final static String BASE_URL = "https://api.collect.example/";
    private final static String POI_BASE_URL = "https://poi.collect.example/";
    private final static String API_VERSION_V3 = "v3";
    private final static String API_VERSION_V2 = "v2";

    /**
     * 场景短链获取
     */
    public final static String SCENE_SDK_SHORT_URL = BASE_URL + API_VERSION_V3 + "/scene/sdk-short";
    /**
     * 场景id切换
     */
    public final static String SCENE_SWITCH_URL = BASE_URL + API_VERSION_V3 + "/scene/switch";
    /**
     * log收集
     */
    public final static String ELBS_LOG_COLLECT_URL = BASE_URL + API_VERSION_V3 + "/elbs/log/collect";

    /**
     * 数据采集
     */
    public final static String POI_COLLECT_URL = POI_BASE_URL + API_VERSION_V2 + "/poi/sdk/collect";
    /**
     * poi删除
     */
    public final static String POI_DELETE_URL = POI_BASE_URL + API_VERSION_V2 + "/poi/sdk/delete";
    /**
     * poi查询
     */
    public final static String POI_QUERY_URL = POI_BASE_URL + API_VERSION_V2 + "/poi/sdk/query";
}
