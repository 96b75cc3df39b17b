/*
 * Holds the collect core's shared constants: log tags, short JSON key names, time spans, retry
 * limits, error codes and their messages, database and preference names, and format strings whose
 * %s slots are filled by String.format. Interface members are implicitly public static final. The
 * literal strings and ints are compile-time constants, so each class that uses them gets its own
 * copy of the value. The values built from byte arrays are computed when the interface is
 * initialized. Many keys share one value, such as "t", "r", "a" and "ci", so they cannot be
 * separate keys in one JSONObject, where a second put under the same key replaces the first.
 */
package com.melvarex.location.collect.core;

/**
 * Has no methods. LaunchLog reads its values through import static Constants.* rather than by
 * implementing it.
 */
public interface Constants {

    /**
     * 当前流程命名
     */
    String WORK_FLOW_TAG = "SW_WorkFlow";

    /**
     * Sits beside WORK_FLOW_TAG and uses the same SW_ prefix, so a log filter on that prefix
     * catches output under either tag.
     */
    String LOGGER_TAG = "SW_Logger";

    /**
     * key
     */
    String ENCODED_APP_KEY = new String(new byte[]{
            0x63, 0x6F, 0x6D, 0x2E, 0x73, 0x68, 0x75, 0x77, 0x65, 0x69, 0x2E, 0x6C, 0x6F, 0x63, 0x61,
            0x74, 0x69, 0x6F, 0x6E, 0x2E, 0x41, 0x50, 0x50, 0x5F, 0x4B, 0x45, 0x59
    });
    /**
     * id
     */
    String ENCODED_APP_ID = new String(new byte[]{
            0x63, 0x6F, 0x6D, 0x2E, 0x73, 0x68, 0x75, 0x77, 0x65, 0x69, 0x2E, 0x6C, 0x6F, 0x63, 0x61,
            0x74, 0x69, 0x6F, 0x6E, 0x2E, 0x41, 0x50, 0x50, 0x5F, 0x49, 0x44
    });

    /**
     * 信号来源Key
     */
    String KEY_SIGNAL_SOURCE = "s";
    /**
     * 电池信息Key
     */
    String KEY_BATTERY = "b";
    /**
     * GPS结果
     */
    String KEY_GPS_RESULT = "r";
    /**
     * 百度定位
     */
    String KEY_BD_LOCATION = "bd";
    /**
     * 基站
     */
    String KEY_CELL = "cn";

    /**
     * c
     */
    String KEY_CELL_CODE = "c";
    /**
     * 网络状态
     */
    String KEY_NETWORK = "n";
    /**
     * 响应结果
     */
    String KEY_RESPONSE = "r";
    /**
     * 网络模式
     */
    String KEY_MODE = "m";
    /**
     * IMEI上传
     */
    String KEY_IMEI_UPLOAD = "iu";
    /**
     * 列表
     */
    String KEY_LIST = "li";
    /**
     * 定位
     */
    String KEY_LOCATION = "l";
    /**
     * 时间
     */
    String KEY_TIME_SHORT = "t";
    /**
     * 来源
     */
    String KEY_ORIGIN_SHORT = "or";
    /**
     * provider key
     */
    String KEY_PROVIDER = "p";
    /**
     * resultType key
     */
    String KEY_RESULT_TYPE = "r";
    /**
     * alias key
     */
    String KEY_ALIAS = "a";
    /**
     * MA key
     */
    String KEY_MA = "ma";
    /**
     * X
     */
    String KEY_X = "x";
    /**
     * Y
     */
    String KEY_Y = "y";
    /**
     * Z
     */
    String KEY_Z = "z";
    /**
     * SerialNumber
     */
    String KEY_SERIAL_NO = "sn";
    /**
     * SD
     */
    String KEY_SD = "sd";
    /**
     * KEY_SDK_VERSION
     */
    String KEY_SDK_VERSION = "sv";

    /**
     * KEY_GPS
     */
    String KEY_GPS = "gp";
    /**
     * KEY_MAP
     */
    String KEY_MAP = "mp";
    /**
     * KEY_MS
     */
    String KEY_MS = "ms";
    /**
     * KEY_MA
     */
    String KEY_MA_ALT = "ma";
    /**
     * 电池信息
     */
    String KEY_B = "b";
    /**
     * 历史信息
     */
    String KEY_HM = "hm";
    /**
     * KEY_EN
     */
    String KEY_EN = "en";

    /**
     * KEY_TIME
     */
    String KEY_TIME = "t";
    /**
     * KEY_CELL_INFO
     */
    String KEY_CELL_INFO = "ci";
    /**
     * KEY_LO
     */
    String KEY_LO = "lo";
    /**
     * KEY_LA
     */
    String KEY_LA = "la";
    /**
     * KEY_CS
     */
    String KEY_CS = "cs";
    /**
     * COORD_WGS84
     */
    String COORD_WGS84 = "WGS84";
    /**
     * COORD_BD09
     */
    String COORD_BD09 = "BD09";
    /**
     * COORD_GCJ02
     */
    String COORD_GCJ02 = "GCJ02";

    /**
     * KEY_SI
     */
    String KEY_SI = "si";
    /**
     * KEY_SC
     */
    String KEY_SC = "sc";
    /**
     * KEY_P
     */
    String KEY_P = "p";
    /**
     * KEY_HE
     */
    String KEY_HE = "he";
    /**
     * KEY_HA
     */
    String KEY_HA = "ha";
    /**
     * user id
     **/
    String USER_ID_KEY = "ui";
    /**
     * s
     */
    String KEY_S = "s";
    /**
     * e
     */
    String KEY_E = "e";
    /**
     * a
     **/
    String KEY_A2 = "a";
    /**
     * fh
     **/
    String KEY_FH = "fh";
    /**
     * a
     **/
    String KEY_A3 = "a";
    /**
     * vc
     **/
    String KEY_VC = "vc";
    /**
     * vn
     **/
    String KEY_VN = "vn";
    /**
     * av
     **/
    String KEY_AV = "av";
    /**
     * f
     **/
    String KEY_F = "f";
    /**
     * l
     **/
    String KEY_L = "l";
    /**
     * t
     **/
    String KEY_T = "t";
    /**
     * r
     **/
    String KEY_R = "r";
    /**
     * t
     **/
    String KEY_T2 = "t";
    /**
     * mc
     **/
    String KEY_MC = "mc";
    /**
     * mn
     **/
    String KEY_MN = "mn";
    /**
     * l
     **/
    String KEY_L2 = "l";
    /**
     * c
     **/
    String KEY_C = "c";
    /**
     * ta
     **/
    String KEY_TA = "ta";
    /**
     * ci
     **/
    String KEY_CI2 = "ci";
    /**
     * cqi
     **/
    String KEY_CQI = "cqi";
    /**
     * pi
     **/
    String KEY_PI = "pi";
    /**
     * ps
     **/
    String KEY_PS = "ps";
    /**
     * s
     **/
    String KEY_S2 = "s";
    /**
     * n
     **/
    String KEY_N = "n";
    /**
     * b
     **/
    String KEY_B2 = "b";
    /**
     * d
     **/
    String KEY_D = "d";
    /**
     * a
     **/
    String KEY_A4 = "a";
    /**
     * af
     **/
    String KEY_AF = "af";
    /**
     * uf
     **/
    String KEY_UF = "uf";
    /**
     * ef
     **/
    String KEY_EF = "ef";
    /**
     * ber
     **/
    String KEY_BER = "ber";
    /**
     * bsic
     **/
    String KEY_BSIC = "bsic";
    /**
     * bw
     **/
    String KEY_BW = "bw";
    /**
     * tma
     **/
    String KEY_TMA = "tma";
    /**
     * rp
     **/
    String KEY_RP = "rp";
    /**
     * rrq
     **/
    String KEY_RRQ = "rrq";
    /**
     * sn
     **/
    String KEY_SN = "sn";
    /**
     * crp
     **/
    String KEY_CRP = "crp";
    /**
     * crq
     **/
    String KEY_CRQ = "crq";
    /**
     * csr
     **/
    String KEY_CSR = "csr";
    /**
     * srp
     **/
    String KEY_SRP = "srp";
    /**
     * srq
     **/
    String KEY_SRQ = "srq";
    /**
     * ssr
     **/
    String KEY_SSR = "ssr";
    /**
     * nci
     **/
    String KEY_NCI = "nci";
    /**
     * nf
     **/
    String KEY_NF = "nf";
    /**
     * lv
     **/
    String KEY_LV = "lv";
    /**
     * cdb
     **/
    String KEY_CDB = "cdb";
    /**
     * cei
     **/
    String KEY_CEI = "cei";
    /**
     * edb
     **/
    String KEY_EDB = "edb";
    /**
     * ei
     **/
    String KEY_EI = "ei";
    /**
     * es
     **/
    String KEY_ES = "es";
    /**
     * rsi
     **/
    String KEY_RSI = "rsi";
    /**
     * ss
     **/
    String KEY_SS = "ss";
    /**
     * wss
     **/
    String KEY_WSS = "wss";
    /**
     * wra
     **/
    String KEY_WRA = "wra";
    /**
     * wrd
     **/
    String KEY_WRD = "wrd";
    /**
     * ssi
     **/
    String KEY_SSI = "ssi";
    /**
     * cn
     **/
    String KEY_CN = "cn";
    /**
     * ts
     **/
    String KEY_TS = "ts";
    /**
     * i
     **/
    String KEY_I = "i";
    /**
     * ia
     **/
    String KEY_IA = "ia";
    /**
     * a
     **/
    String KEY_A5 = "a";
    /**
     * d
     **/
    String KEY_D2 = "d";
    /**
     * ri
     **/
    String KEY_RI = "ri";
    /**
     * w
     **/
    String KEY_W = "w";
    /**
     * h
     **/
    String KEY_H = "h";
    /**
     * o
     **/
    String KEY_O = "o";
    /**
     * c
     **/
    String KEY_C2 = "c";
    /**
     * au
     **/
    String KEY_AU = "au";
    /**
     * ib
     **/
    String KEY_IB = "ib";
    /**
     * ov
     **/
    String KEY_OV = "ov";
    /**
     * ri
     **/
    String KEY_RI2 = "ri";
    /**
     * ca
     **/
    String KEY_CA = "ca";
    /**
     * ig
     **/
    String KEY_IG = "ig";
    /**
     * ir
     **/
    String KEY_IR = "ir";
    /**
     * sv
     **/
    String KEY_SV = "sv";
    /**
     * ar
     **/
    String KEY_AR = "ar";
    /**
     * at
     **/
    String KEY_AT = "at";
    /**
     * ad
     **/
    String KEY_AD = "ad";
    /**
     * st
     **/
    String KEY_ST = "st";
    /**
     * pt
     **/
    String KEY_PT = "pt";
    /**
     * cc
     **/
    String KEY_CC = "cc";
    /**
     * pr
     **/
    String KEY_PR = "pr";

    /**
     * 本地日志列表
     **/
    String LOGS_KEY = "li";
    /**
     * 日志 tag key
     **/
    String LOG_TAG_KEY = "lt";
    /**
     * 日志 msg key
     **/
    String LOG_MSG_KEY = "m";
    /**
     * 时间 key
     **/
    String TIME_KEY = "t";
    /**
     * 日志 level key
     **/
    String LEVEL_KEY = "l";
    /**
     * t
     **/
    String KEY_T3 = "t";
    /**
     * t
     **/
    String KEY_T4 = "t";
    /**
     * m
     **/
    String KEY_M = "m";
    /**
     * mt
     **/
    String KEY_MT = "mt";
    /**
     * o
     **/
    String KEY_O2 = "o";

    /**
     * origin type
     **/
    String ORIGIN_TYPE_KEY = "ot";
    /**
     * 广告字段
     **/
    String AD_INFO_KEY = "ad";
    /**
     * IMEI KEY
     **/
    String IMEI_KEY = "im";

    /**
     * UI key
     **/
    String KEY_UI = "ui";
    /**
     * n
     **/
    String KEY_N2 = "n";
    /**
     * a
     **/
    String KEY_A = "a";

    /**
     * connect type
     */
    String CONNECT_TYPE_KEY = "ct";
    /**
     * S
     */
    String KEY_S3 = "s";

    /**
     * P
     */
    String KEY_P2 = "p";
    /**
     * KEY_V
     */
    String KEY_V = "v";

    /**
     * KEY_SVT
     */
    String KEY_SVT = "svt";
    /**
     * KEY_SD
     */
    String KEY_SD2 = "sd";
    /**
     * KEY_ST
     */
    String KEY_ST2 = "st";
    /**
     * KEY_Q
     */
    String KEY_Q = "q";
    /**
     * KEY_GA
     */
    String KEY_GA = "ga";
    /**
     * KEY_GS
     */
    String KEY_GS = "gs";

    /**
     * KEY_OS
     */
    String KEY_OS = "os";
    /**
     * KEY_AC
     */
    String KEY_AC2 = "ac";
    /**
     * KEY_SE
     */
    String KEY_SE = "se";

    /**
     * KEY_SG
     */
    String KEY_SG = "sg";

    /**
     * CD
     */
    String KEY_CD = "cd";
    /**
     * BT
     */
    String KEY_BT = "bt";
    /**
     * D
     */
    String KEY_D3 = "d";

    /**
     * UI
     */
    String KEY_UI2 = "ui";
    /**
     * AI
     */
    String KEY_AI = "ai";
    /**
     * AL
     */
    String KEY_AL = "al";
    /**
     * B
     */
    String KEY_B3 = "b";
    /**
     * BL
     */
    String KEY_BL = "bl";
    /**
     * E
     */
    String KEY_E2 = "e";
    /**
     * PN
     */
    String KEY_PN = "pn";
    /**
     * F
     */
    String KEY_F2 = "f";
    /**
     * B
     */
    String KEY_B4 = "b";
    /**
     * R
     */
    String KEY_R3 = "r";
    /**
     * C
     */
    String KEY_C3 = "c";
    /**
     * AR
     */
    String KEY_AR2 = "ar";
    /**
     * AD
     */
    String KEY_AD2 = "ad";
    /**
     * ST
     */
    String KEY_ST3 = "st";
    /**
     * PR
     */
    String KEY_PR2 = "pr";
    /**
     * PC
     */
    String KEY_PC = "pc";
    /**
     * CO
     */
    String KEY_CO = "co";

    /**
     * PT
     */
    String KEY_PT2 = "pt";


    /**
     * PT
     */
    String KEY_PT3 = "pt";

    /**
     * GI
     */
    String KEY_GI = "gi";

    /**
     * Timeout Value
     */
    int DEFAULT_TIMEOUT_S = 30;
    /**
     * Retry Delay Value
     */
    int DEFAULT_RETRY_DELAY = 30;
    /**
     * Retry limit Value
     */
    int RETRY_LIMIT = 5;

    /**
     * shared preference name.
     */
    String SP_CONFIG_NAME = "shuwei_location.sp_config";
    /**
     * hash separator
     */
    String HASH_SEPARATOR = "#";
    /**
     * tilde separator
     */
    String TILDE_SEPARATOR = "~";
    /**
     * 24 hour.
     */
    long ONE_DAY_MS = 24L * 60L * 60L * 1000L;
    /**
     * 1 minute.
     */
    long ONE_MINUTE_MS = 60L * 1000L;
    /**
     * 30 seconds.
     */
    long THIRTY_SECONDS_MS = 30L * 1000L;
    /**
     * 1 second .
     */
    long ONE_SECOND_MS = 1000;
    /**
     * cipher name
     */
    String ENCODED_CIPHER_NAME = new String(new byte[]{
            0x41, 0x45, 0x53
    });
    /**
     * io stream buffer size
     */
    int BUFFER_SIZE = 128;

    /**
     * cipher transformation
     */
    String ENCODED_CIPHER_MODE = new String(new byte[]{
            0x41, 0x45, 0x53, 0x2f, 0x43, 0x42,
            0x43, 0x2f, 0x50, 0x4b, 0x43, 0x53,
            0x37, 0x50, 0x41, 0x44, 0x44, 0x49,
            0x4e, 0x47
    });
    /**
     * error code
     */
    int ERROR_CODE_300001 = 300001;
    /**
     * Each error code's name spells out its own value, so changing a value also needs a rename to
     * keep the two matching. The run starts at ERROR_CODE_300001 above and ends at 300021.
     */
    int ERROR_CODE_300002 = 300002;
    /**
     * CODE_300004_TEXT below holds this number as a separate string literal rather than deriving
     * it from this int, so the two must be edited together.
     */
    int ERROR_CODE_300004 = 300004;
    int ERROR_CODE_300005 = 300005;
    int ERROR_CODE_300006 = 300006;
    /**
     * ERR_300007_MSG below repeats this number inside its text, so changing the code leaves that
     * message showing the old number.
     */
    int ERROR_CODE_300007 = 300007;
    int ERROR_CODE_300008 = 300008;
    /**
     * HTTP_ERR_300009_MSG and SOCKET_ERR_300009_MSG both embed this number in their text. A log
     * line can then tell the HTTP case from the socket case, although both report the same code.
     */
    int ERROR_CODE_300009 = 300009;
    int ERROR_CODE_300010 = 300010;
    int ERROR_CODE_300011 = 300011;
    int ERROR_CODE_300012 = 300012;
    int ERROR_CODE_300013 = 300013;
    int ERROR_CODE_300014 = 300014;
    int ERROR_CODE_300015 = 300015;
    int ERROR_CODE_300016 = 300016;
    int ERROR_CODE_300017 = 300017;
    int ERROR_CODE_300018 = 300018;
    int ERROR_CODE_300019 = 300019;
    int ERROR_CODE_300020 = 300020;
    /**
     * Nothing in this interface pairs these codes with the message strings that follow; any
     * mapping between them lives in the code that uses both.
     */
    int ERROR_CODE_300021 = 300021;

    /**
     * 准备请求资源异常
     */
    String PREPARE_RESOURCES_ERROR_MSG = "prepare launch resources error";
    /**
     * 定位结果解析异常
     */
    String LOCATION_PARSE_ERROR_MSG = "the location response parse error";
    /**
     * 300004文本
     */
    String CODE_300004_TEXT = "300004";
    /**
     * 网络不可用
     */
    String NETWORK_UNAVAILABLE_MSG = "network not available";
    /**
     * 查看状态
     */
    String SEE_STATUS_FORMAT = "see what going on:%s";
    /**
     * 300007异常
     */
    String ERR_300007_MSG = "err occur 300007";
    /**
     * http异常
     */
    String HTTP_ERR_300009_MSG = "h err 300009";
    /**
     * socket异常
     */
    String SOCKET_ERR_300009_MSG = "s err 300009";
    /**
     * 超时异常
     */
    String SOCKET_TIMEOUT_MSG = "socket timeout";
    /**
     * 其他异常
     */
    String OTHER_HTTP_ERROR_MSG = "other http exception";
    /**
     * 流程死亡
     */
    String WORKFLOW_DIED_MSG = "workflow thread died";
    /**
     * 采集请求JSON对象异常
     */
    String COLLECT_REQUEST_JSON_ERR = "the collect request json error";

    /**
     * Companion to COLLECT_REQUEST_JSON_ERR. The two texts differ only in the word json versus
     * other, so a log line shows which case was hit without a separate code.
     */
    String COLLECT_REQUEST_OTHER_ERR = "the collect request other error";
    /**
     * 查询请求JSON对象异常
     */
    String QUERY_REQUEST_JSON_ERR = "the query request json error";

    /**
     * Same json/other pairing as the collect messages, applied to the query request.
     */
    String QUERY_REQUEST_OTHER_ERR = "the query request other error";
    /**
     * 删除请求JSON对象异常
     */
    String DELETE_REQUEST_JSON_ERR = "the delete request json error";

    /**
     * Completes the request pairs for collect, query and delete.
     */
    String DELETE_REQUEST_OTHER_ERR = "the delete request other error";

    /**
     * The three parse messages below match the three request pairs above, one per operation, in
     * the same collect, query, delete order.
     */
    String COLLECT_RESPONSE_PARSE_ERR = "the collect response parse error";

    String QUERY_RESPONSE_PARSE_ERR = "the query response parse error";

    String DELETE_RESPONSE_PARSE_ERR = "the delete response parse error";

    /**
     * sdk db path.
     */
    String DB_PATH = "/mnt/sdcard/shuweisdk/shuweisdk.db";

    /**
     * db name
     */
    String ENCODED_DB_NAME = new String(new byte[]{
            0x73, 0x68, 0x75, 0x77, 0x65, 0x69,
            0x73, 0x64, 0x6b, 0x2e, 0x64, 0x62
    });

    /**
     * Built from a byte array with String(byte[]), which uses the platform default charset.
     * Because of that it is not a compile-time constant: it is computed once when the interface
     * initializes, and users do not get a copied value.
     */
    String ENCODED_LOG_DB_NAME = new String(new byte[]{
            0x6c, 0x6f, 0x67, 0x2e, 0x64, 0x62
    });

    /**
     * Uses its own byte array, built the same way as the two names above, so editing one name's
     * bytes never affects the others.
     */
    String ENCODED_ST_DB_NAME = new String(new byte[]{
            0x73, 0x74, 0x2e, 0x64, 0x62
    });

    /**
     * FIRST_INIT_HINT
     */
    String FIRST_INIT_HINT = "Have you ever call SWLocationClient#initialization first?";
    /**
     * INPUT_NOT_EMPTY_FORMAT
     */
    String INPUT_NOT_EMPTY_FORMAT = "请传入非空的 %s !";
    /**
     * APP_KEY_MISSING_MSG
     */
    String APP_KEY_MISSING_MSG = "APP_KEY is null,please check your client key in AndroidManifest.xml file";
    /**
     * APP_ID_MISSING_MSG
     */
    String APP_ID_MISSING_MSG = "APP_ID is null,please check your client id in AndroidManifest.xml file";
    /**
     * KEY_ID_CHECK_MSG
     */
    String KEY_ID_CHECK_MSG = "Have you set APP_KEY and APP_ID correctly? Please check your it in AndroidManifest.xml file";
    /**
     * MAIN_PROCESS_INIT_MSG
     */
    String MAIN_PROCESS_INIT_MSG = "Main-Process initialization.";
    /**
     * SUB_PROCESS_INIT_MSG
     */
    String SUB_PROCESS_INIT_MSG = "Sub-Process initialization.";
    /**
     * LISTENER_REQUIRED_MSG
     */
    String LISTENER_REQUIRED_MSG = "Need to register relevant listener first.";
    /**
     * BINDER_ERROR_FORMAT
     */
    String BINDER_ERROR_FORMAT = "binder:%s error interfaceDescriptor:%s";
    /**
     * SERVICE_NOT_READY_MSG
     */
    String SERVICE_NOT_READY_MSG = "Service not ready yet";
    /**
     * CYCLE_SUCCESS_FORMAT
     */
    String CYCLE_SUCCESS_FORMAT = "Cycle callbackSuccess retCode:%s msg:%s LocationData:%s";
    /**
     * CYCLE_FAIL_FORMAT
     */
    String CYCLE_FAIL_FORMAT = "Cycle callbackFail failType:%s failMsg:%s";
    /**
     * PASSIVE_SUCCESS_FORMAT
     */
    String PASSIVE_SUCCESS_FORMAT = "Passive callbackSuccess retCode:%s msg:%s isPassiveCall:%s LocationData:%s";
    /**
     * PASSIVE_FAIL_FORMAT
     */
    String PASSIVE_FAIL_FORMAT = "Passive callbackFail failType:%s failMsg:%s";

    /**
     * REGISTER_CYCLE_OK
     */
    String REGISTER_CYCLE_OK = "registerCycle succ";
    /**
     * REGISTER_PASSIVE_OK
     */
    String REGISTER_PASSIVE_OK = "registerPassive succ";
    /**
     * BINDER_PASSIVE_FORMAT
     */
    String BINDER_PASSIVE_FORMAT = "Binder Passive call %s";
    /**
     * PASSIVE_CALL_FORMAT
     */
    String PASSIVE_CALL_FORMAT = "Passive call %s";
    /**
     * UNBIND_SERVICE_MSG
     */
    String UNBIND_SERVICE_MSG = "unbind Service";
    /**
     * REGISTER_CYCLE_START
     */
    String REGISTER_CYCLE_START = "registerCycle start";
    /**
     * REGISTER_PASSIVE_START
     */
    String REGISTER_PASSIVE_START = "registerPassive start";
    /**
     * UNREGISTER_CYCLE_START
     */
    String UNREGISTER_CYCLE_START = "unregisterCycle start";
    /**
     * UNREGISTER_PASSIVE_START
     */
    String UNREGISTER_PASSIVE_START = "unregisterPassive start";
    /**
     * UNREGISTER_CYCLE_OK
     */
    String UNREGISTER_CYCLE_OK = "unregisterCycle succ";
    /**
     * UNREGISTER_PASSIVE_OK
     */
    String UNREGISTER_PASSIVE_OK = "unregisterPassive succ";
    /**
     * ADD_WIFI_INTERCEPTER_START
     */
    String ADD_WIFI_INTERCEPTOR_START = "addWifiIntercepter start";
    /**
     * ADD_WIFI_INTERCEPTER_OK
     */
    String ADD_WIFI_INTERCEPTOR_OK = "addWifiIntercepter succ";
    /**
     * REMOVE_WIFI_INTERCEPTER_START
     */
    String REMOVE_WIFI_INTERCEPTOR_START = "removeWifiIntercepter start";
    /**
     * REMOVE_WIFI_INTERCEPTER_OK
     */
    String REMOVE_WIFI_INTERCEPTOR_OK = "removeWifiIntercepter succ";
    /**
     * CLEAR_INTERCEPTERS_START
     */
    String CLEAR_INTERCEPTORS_START = "clearIntercepters start";
    /**
     * CLEAR_INTERCEPTERS_OK
     */
    String CLEAR_INTERCEPTORS_OK = "clearIntercepters succ";
    /**
     * GET_INTERCEPTER_NAME_START
     */
    String GET_INTERCEPTOR_NAME_START = "getIntercepterName start";
    /**
     * GET_INTERCEPTER_NAME_OK
     */
    String GET_INTERCEPTOR_NAME_OK = "getIntercepterName succ";
    /**
     * INTERCEPT_START
     */
    String INTERCEPT_START = "intercept start";
    /**
     * INTERCEPT_OK
     */
    String INTERCEPT_OK = "intercept succ";
    /**
     * INTERPOLATER_START
     */
    String INTERPOLATER_START = "interpolater start";
    /**
     * INTERPOLATER_OK
     */
    String INTERPOLATER_OK = "interpolater succ";
    /**
     * UNREGISTER_INTERP_START
     */
    String UNREGISTER_INTERP_START = "unregisterinterpolater start";
    /**
     * UNREGISTER_INTERP_OK
     */
    String UNREGISTER_INTERP_OK = "unregisterinterpolater succ";
    /**
     * UNCAUGHT_HANDLER_MSG
     */
    String UNCAUGHT_HANDLER_MSG = "set default uncaught exception handler.";
    /**
     * USE_CACHE_MSG
     */
    String USE_CACHE_MSG = "use cache.";
    /**
     * CACHE_DEPERATED_MSG
     */
    String CACHE_DEPRECATED_MSG = "cache is deperated.";
    /**
     * REGISTER_INTERP_START
     */
    String REGISTER_INTERP_START = "registerinterpolater start";
    /**
     * REGISTER_INTERP_OK
     */
    String REGISTER_INTERP_OK = "registerinterpolater succ";
    /**
     * REGISTER_COLLECT_START
     */
    String REGISTER_COLLECT_START = "registerCollect start";
    /**
     * UNREGISTER_COLLECT_START
     */
    String UNREGISTER_COLLECT_START = "unregisterCollect start";
    /**
     * UNREGISTER_COLLECT_OK
     */
    String UNREGISTER_COLLECT_OK = "unregisterCollect succ";
    /**
     * BINDER_COLLECT_FORMAT
     */
    String BINDER_COLLECT_FORMAT = "Binder Collect call %s";
    /**
     * REGISTER_COLLECT_OK
     */
    String REGISTER_COLLECT_OK = "registerCollect succ";
    /**
     * REGISTER_DELETE_START
     */
    String REGISTER_DELETE_START = "registerDelete start";
    /**
     * REGISTER_DELETE_OK
     */
    String REGISTER_DELETE_OK = "registerDelete succ";
    /**
     * REGISTER_QUERY_START
     */
    String REGISTER_QUERY_START = "registerQuery start";
    /**
     * REGISTER_QUERY_OK
     */
    String REGISTER_QUERY_OK = "registerQuery succ";

    String IPC_DESCRIPTOR_KEY = "IPC_DESCRIPTOR";

    /**
     * A fully qualified type name kept as a plain string, so renaming or moving that type does not
     * update this value.
     */
    String CYCLE_SERVICE_NAME = "com.shuwei.location.service.ISWLocationServiceCycle";

    /**
     * Matches CYCLE_SERVICE_NAME except for the last word of the type name; the two must stay
     * distinct.
     */
    String PASSIVE_SERVICE_NAME = "com.shuwei.location.service.ISWLocationServicePassive";

    String SDK_NAME = "swmaplesssdk";

    /**
     * 日志上传次数
     */
    String LOG_UPLOAD_COUNT_KEY = "log_upload_count";
    /**
     * 上次上传日志的时间
     */
    String LOG_UPLOAD_TIME_KEY = "log_upload_time";
    /**
     * 启动次数
     */
    String APP_START_COUNT_KEY = "app_start_count";
    /**
     * 启动时间
     */
    String APP_START_TIME_KEY = "app_start_time";
    /**
     * 上次WIFI扫描时间
     */
    String LAST_WIFI_SCAN_KEY = "last_wifi_scan_time";
    /**
     * 上次APP扫描时间
     */
    String LAST_APP_SCAN_KEY = "last_app_scan_time";
}
