package com.melvarex.x.collect;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melvarex.x.collect";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "4.2.0";
    public static final boolean LOG_ENABLED = true;
    public static final String GATEWAY_API_URL = "https://gateway.service.example/";
    public static final int MAX_RETRY_COUNT = 5;
    public static final boolean IS_TEST = false;
    public static final String API_URL = "https://service.example/";
    public static final boolean IS_BETA = false;
}
