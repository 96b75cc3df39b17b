/*
 * Holds process-wide static settings: fixed switches, mutable flags and limits that any code can
 * change at runtime, and endpoint strings built from a shared base and version.
 */
package com.melvarex.location.core;

public class SdkConfig {

  public static final boolean VERBOSE = false;

  public static final boolean DEBUG = false;

  public static boolean LOG_ENABLED = false;

  public static boolean UPLOAD_ENABLED = false;

  public static boolean CACHE_ENABLED = true;

  public static boolean TEST_MODE = false;

  public static int maxRetries = 10;

  public static long timeoutMillis = 10000;

  //Base
  private static final String BASE_URL = "https://api.locator.example/";
  /**
   * Each endpoint constant below joins the base, this version and a path, so changing it moves all
   * of them.
   */
  private static final String API_VERSION = "v3";

  //Scene SDK
  public static final String SCENE_SDK_URL = BASE_URL + API_VERSION + "/scene/sdk";
  public static String extraUrl = "";

  //Log collect
  public static final String LOG_COLLECT_URL = BASE_URL + API_VERSION + "/elbs/log/collect";
  //Scene switch
  public static final String SWITCH_URL = BASE_URL + API_VERSION + "/scene/switch";

}
