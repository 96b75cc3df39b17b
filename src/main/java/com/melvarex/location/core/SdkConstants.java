/*
 * Holds the shared constants for the location code: short JSON key tokens, log tags, numbered
 * error codes and their messages, time units in milliseconds, cipher settings, storage names, log
 * message templates and IPC descriptor strings. LaunchLog reads its serialization keys from here.
 * Several string values are built from byte arrays when the interface is initialized, not written
 * as literals.
 */
package com.melvarex.location.core;

/**
 * Fields of an interface are implicitly public static final, so each value is a single constant
 * shared by every caller.
 */
public interface SdkConstants {
    //SDK tags
    String WORK_FLOW_TAG = "SW_WorkFlow";
    String LOGGER_TAG = "SW_Logger";

    /**
     * new String(byte[]) decodes with the platform default charset when the interface is first
     * initialized.
     */
    String ENCODED_KEY_ENTRY = new String(new byte[]{99, 111, 109, 46, 115, 104, 117, 119, 101, 105, 46, 108, 111, 99, 97, 116, 105, 111, 110, 46, 65, 80, 80, 95, 75, 69, 89});
    String ENCODED_ID_ENTRY = new String(new byte[]{99, 111, 109, 46, 115, 104, 117, 119, 101, 105, 46, 108, 111, 99, 97, 116, 105, 111, 110, 46, 65, 80, 80, 95, 73, 68});


    /**
     * Key tokens are one or two letters to keep payloads small, and several names share a value,
     * such as t for KEY_TIME, KEY_TYPE and the other KEY_TIME variants. Since a second put under
     * the same name replaces the first, two keys with equal values can only sit in different JSON
     * objects.
     */
    String KEY_SCENE = "s";
    String KEY_BSSID = "b";
    String KEY_RSSI = "r";
    String KEY_CELL = "c";
    String KEY_ALTITUDE = "a";

    String KEY_VERSION_CODE = "vc";
    String KEY_VERSION_NAME = "vn";
    String KEY_APP_VERSION = "av";

    String KEY_FLAG = "f";
    String KEY_LATITUDE = "l";
    /**
     * LaunchLog uses this for both the record time and each log entry's time.
     */
    String KEY_TIME = "t";
    String KEY_TYPE = "t";
    String KEY_MOBILE_COUNTRY = "mc";
    String KEY_MOBILE_NETWORK = "mn";
    String KEY_LONGITUDE = "l";
    String KEY_CITY = "c";
    String KEY_TARGET_APP = "ta";
    String KEY_CELL_ID = "ci";
    String KEY_PACKAGE_INFO = "pi";
    String KEY_PAGE_SIZE = "ps";
    String KEY_SPEED = "s";
    String KEY_NAME = "n";
    String KEY_BEARING = "b";
    String KEY_DIRECTION = "d";
    String KEY_ACCURACY = "a";
    String KEY_LEVEL = "lv";
    String KEY_LOCATION = "lo";
    String KEY_LAT_ALT = "la";
    String KEY_TIMESTAMP = "ts";
    String KEY_INDEX = "i";
    String KEY_INTERVAL_A = "ia";
    String KEY_ALIAS = "a";

    String KEY_DATA = "d";
    String KEY_ROUTE_INFO = "ri";

    String KEY_WIFI = "w";

    String KEY_HOST = "h";
    String KEY_OUTPUT = "o";
    String KEY_CODE = "c";

    String KEY_AUTH_USER = "au";
    String KEY_IS_BACKGROUND = "ib";
    String KEY_OVERRIDE_VERSION = "ov";

    /**
     * LaunchLog writes romInfo under this; KEY_ROUTE_INFO has the same value.
     */
    String KEY_ROUTE_ID = "ri";
    String KEY_CA = "ca";
    String KEY_IG = "ig";
    String KEY_IR = "ir";
    String KEY_SDK_VERSION = "sv";
    String KEY_AR = "ar";
    String KEY_AT = "at";
    String KEY_AD = "ad";
    String KEY_ST = "st";
    String KEY_PT = "pt";
    String KEY_CC = "cc";
    String KEY_PR = "pr";
    /**
     * LaunchLog puts its array of log entry objects under this key.
     */
    String KEY_LIST = "li";

    String KEY_LOG_TAG = "lt";
    String KEY_MSG = "m";
    String KEY_TIME_TWO = "t";
    /**
     * LaunchLog uses it for an entry's level, next to lt, m and t in the same object.
     */
    String KEY_LEVEL_TWO= "l";
    String KEY_TIME_THREE = "t";
    String KEY_TIME_FOUR = "t";
    String KEY_MSG_TWO = "m";
    String KEY_MSG_TYPE = "mt";
    String KEY_OUTPUT_TWO = "o";
    /**
     * Pairs with KEY_OUTPUT: LaunchLog writes the origin type under o and its value under ot.
     */
    String KEY_OT = "ot";
    String KEY_NAME_TWO = "n";
    String KEY_ACTION = "a";
    String KEY_CT = "ct";
    String KEY_SPEED_TWO = "s";
    String KEY_PROVIDER = "p";
    String KEY_VALUE = "v";
    String KEY_QUERY = "q";
    String KEY_GA = "ga";
    String KEY_GS = "gs";
    String KEY_OS = "os";
    String KEY_AC = "ac";
    String KEY_SE = "se";
    String KEY_SG = "sg";
    String KEY_DATA_TWO = "d";
    String KEY_AI = "ai";
    String KEY_AL = "al";
    String KEY_BASE = "b";
    String KEY_EXTRA = "e";



    int MAX_PROCESS_COUNT = 15;

    int retryLimit = 5;

    //store sp
    String SP_CONFIG_NAME = "shuwei_location.sp_config";

    String SEPARATOR_HASH = "#";
    String SEPARATOR_TILDE = "~";

    /**
     * Computed in int arithmetic and then widened: 86,400,000 fits well below the int limit of
     * 2,147,483,647.
     */
    long DAY_MILLIS = 24 * 60 * 60 * 1000;
    long MINUTE_MILLIS = 60 * 1000;
    /**
     * Integer division of 60,000 by 2 gives 30,000.
     */
    long HALF_MINUTE_MILLIS = MINUTE_MILLIS / 2;
    long SECOND_MILLIS = 1000;

    //----------------------------Crypt START-----------------------------------
    String ENCODED_CIPHER_NAME = new String(new byte[] {65,69,83});
    /**
     * 128 bits is a 16-byte key.
     */
    int KEY_SIZE_BITS = 128;
    String ENCODED_CIPHER_SPEC = new String(new byte[]{65,69,83,47,67,66,67,47,80,75,67,83,55,80,65,68,68,73,78,71});
    //----------------------------Crypt END-----------------------------------


    int CODE_PARAM_ERROR = 300001;
    /**
     * Error codes share the 3000xx range, and each name maps to one distinct number.
     */
    int CODE_NO_PERMISSION = 300002;
    int CODE_NETWORK_ERROR = 300004;
    int CODE_TIMEOUT = 300005;

    int CODE_SERVER_ERROR = 300006;
    int CODE_SERVICE_ERROR = 300007;
    int CODE_UNKNOWN_ERROR = 300008;
    int CODE_RETRY_ERROR = 300009;

    int CODE_INIT_ERROR = 300010;
    int CODE_CANCEL = 300011;

    String MSG_PREPARE_FAILED = "prepare launch resources error";

    String MSG_RESPONSE_PARSE_ERROR = "the location response parse error";
    /**
     * Text form of CODE_NETWORK_ERROR; if either changes, the other must be changed to match.
     */
    String CODE_STRING_300004 = "300004";
    String MSG_NO_NETWORK = "no available network";
    /**
     * The %s placeholders in the templates below are filled in order by String.format, so
     * arguments must be passed in the order the text names them.
     */
    String MSG_TRACE_FORMAT = "see what going on:%s";
    String MSG_ERR_300007 = "err occur 300007";
    String MSG_H_ERR_300009 = "h err 300009";
    String MSG_S_ERR_300009 = "s err 300009";
    String MSG_SOCKET_TIMEOUT = "socket timeout";
    String MSG_OTHER_HTTP = "other http exception";


    //----------------------------Database process START-----------------------------------
    //数据库名称
    String DB_PATH = "/mnt/sdcard/shuweisdk/shuweisdk.db";
    /**
     * Built from bytes with the default charset, like the other encoded names.
     */
    String ENCODED_DB_NAME = new String(new byte[]{115,104,117,119,101,105,115,100,107,46,100,98});

    //----------------------------Database process END-----------------------------------


    //----------------------------log process START-----------------------------------
    String MSG_CALL_INIT_FIRST = "Have you ever call SWLocationClient#initialization first?";
    /**
     * Takes one argument, filled into its single %s.
     */
    String MSG_NON_EMPTY_ARG = "请传入非空的 %s !";
    String MSG_APP_KEY_NULL = "APP_KEY is null,please check your client key in AndroidManifest.xml file";
    String MSG_APP_ID_NULL = "APP_ID is null,please check your client id in AndroidManifest.xml file";
    String MSG_CHECK_KEY_ID = "Have you set APP_KEY and APP_ID correctly? Please check your it in AndroidManifest.xml file";

    String LOG_MAIN_PROCESS_INIT = "Main-Process initialization.";
    String LOG_SUB_PROCESS_INIT = "Sub-Process initialization.";


    String MSG_STORAGE_PERMISSION = "Require permission android.permission.WRITE_EXTERNAL_STORAGE and android.permission.READ_EXTERNAL_STORAGE.";
    String MSG_LISTENER_FIRST = "Need to register relevant listener first.";
    /**
     * First argument is the binder, second the interface descriptor.
     */
    String MSG_BINDER_ERROR = "binder:%s error interfaceDescriptor:%s";

    String MSG_SERVICE_NOT_READY = "Service not ready yet";
    /**
     * Three arguments in order: return code, message, location data; the passive success template
     * adds isPassiveCall as the third of four.
     */
    String MSG_CYCLE_SUCCESS = "Cycle callbackSuccess retCode:%s msg:%s LocationData:%s";
    String MSG_CYCLE_FAIL = "Cycle callbackFail failType:%s failMsg:%s";
    String MSG_PASSIVE_SUCCESS = "Passive callbackSuccess retCode:%s msg:%s isPassiveCall:%s LocationData:%s";
    String MSG_PASSIVE_FAIL = "Passive callbackFail failType:%s failMsg:%s";

    String LOG_REGISTER_CYCLE_OK = "registerCycle succ";
    String LOG_REGISTER_PASSIVE_OK = "registerPassive succ";
    String LOG_BINDER_PASSIVE_CALL = "Binder Passive call %s";
    String LOG_PASSIVE_CALL = "Passive call %s";
    String LOG_UNBIND_SERVICE = "unbind Service";
    String LOG_REGISTER_CYCLE_START = "registerCycle start";
    String LOG_REGISTER_PASSIVE_START = "registerPassive start";
    String LOG_UNREGISTER_CYCLE_START = "unregisterCycle start";
    String LOG_UNREGISTER_PASSIVE_START = "unregisterPassive start";
    String LOG_UNREGISTER_CYCLE_OK = "unregisterCycle succ";
    String LOG_UNREGISTER_PASSIVE_OK = "unregisterPassive succ";
    String LOG_ADD_WIFI_START = "addWifiIntercepter start";
    String LOG_ADD_WIFI_OK = "addWifiIntercepter succ";
    String LOG_REMOVE_WIFI_START = "removeWifiIntercepter start";
    String LOG_REMOVE_WIFI_OK = "removeWifiIntercepter succ";
    String LOG_CLEAR_INTERCEPTERS_START = "clearIntercepters start";
    String LOG_CLEAR_INTERCEPTERS_OK = "clearIntercepters succ";
    String LOG_GET_INTERCEPTER_NAME_START = "getIntercepterName start";
    String LOG_GET_INTERCEPTER_NAME_OK = "getIntercepterName succ";
    String LOG_INTERCEPT_START = "intercept start";
    String LOG_INTERCEPT_OK = "intercept succ";
    String LOG_INTERPOLATER_START = "interpolater start";
    String LOG_INTERPOLATER_OK = "interpolater succ";
    String LOG_UNREGISTER_INTERPOLATER_START = "unregisterinterpolater start";
    String LOG_UNREGISTER_INTERPOLATER_OK = "unregisterinterpolater succ";
    String LOG_SET_UNCAUGHT_HANDLER = "set default uncaught exception handler.";
    String LOG_USE_CACHE = "use cache.";
    String LOG_CACHE_DEPRECATED = "cache is deperated.";
    String LOG_REGISTER_INTERPOLATER_START = "registerinterpolater start";
    String LOG_REGISTER_INTERPOLATER_OK = "registerinterpolater succ";


    //----------------------------log process END-----------------------------------

    String IPC_DESCRIPTOR_KEY = "IPC_DESCRIPTOR";
    String CYCLE_SERVICE_DESCRIPTOR = "com.shuwei.location.service.ISWLocationServiceCycle";
    String PASSIVE_SERVICE_DESCRIPTOR = "com.shuwei.location.service.ISWLocationServicePassive";
}
