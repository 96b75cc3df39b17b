/*
 * Bundles static device and app queries. It reads manifest meta-data and package info through
 * PackageManager, inspects running processes and activities, probes root markers, parses
 * /proc/meminfo, sizes storage through StatFs, maps network types and Wi-Fi frequencies to codes,
 * and converts between bytes and hex. The memory methods all go through readMemInfoBytes, and an
 * exception escaping it is what triggers the Available fallbacks. Each storage text method formats
 * the result of its matching byte method. The class also keeps process-wide static state, which
 * needs setAppContext to run before getAppContext: a Context, last fix and update times, a status
 * code and an enabled flag.
 */
package com.melvarex.location.collect.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.melvarex.location.collect.core.Constants;
import com.melvarex.x.log.SWLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfo {
    /**
     * Kernel text file read line by line in readMemInfoBytes; the KEY_ constants below are matched
     * as substrings of its lines.
     */
    private static final String MEMINFO_PATH = "/proc/meminfo";
    public static final String KEY_MEM_TOTAL = "MemTotal";
    public static final String KEY_MEM_AVAILABLE = "MemAvailable";
    public static final String KEY_MEM_FREE = "MemFree";
    public static final String KEY_CACHED = "Cached";
    /**
     * 3,600,000 ms; ONE_DAY_MILLIS is 86,400,000 ms, which still fits in an int, and isToday uses
     * both to find day boundaries.
     */
    public static final int ONE_HOUR_MILLIS = 60 * 60 * 1000;
    public static final int ONE_DAY_MILLIS = ONE_HOUR_MILLIS * 24;

    /**
     * Returns a new thread safe concurrent map.
     *
     * @param <K> The key type
     * @param <V> The value type
     * @param initialCapacity The initial map capacity, specify -1 if no initial
     * capacity is set
     * @return A new thread safe concurrent map.
     */
    public static <K, V> Map<K, V> newConcurrentMap(Class<K> key, Class<V> value,
                                                    int initialCapacity) {
        // The two Class arguments serve only to fix K and V for the caller; a capacity of -1
        // selects 16, and any other value, including 0, is passed straight to ConcurrentHashMap.
        return initialCapacity != -1 ? new ConcurrentHashMap<K, V>(initialCapacity) : new ConcurrentHashMap<K, V>(16);
    }

    /**
     * Convert a byte array to String.
     */
    public static String toHexString(byte[] array) {
        // Each byte becomes exactly two lowercase hex characters, so the output length is twice
        // the array length and an empty array gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255 first, so byte -1 yields "ff"
            // rather than a sign-extended "ffffffff".
            String hex = Integer.toHexString(0xFF & array[i]);
            // Single-digit values get a leading zero, e.g. byte 10 gives "a" which becomes "0a",
            // keeping every pair aligned for hexToBytes.
            if (hex.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }


    /**
     * Converts a hex string to a byte array.
     *
     * @param s A hex string
     * @return The byte array.
     */
    public static byte[] hexToBytes(String s) {
        // Integer division sets the output size, so an odd-length input such as "abc" gives one
        // byte and its last character is ignored.
        byte[] bytes = new byte[s.length() / 2];
        char[] chars = s.toCharArray();
        for (int i = 0; i < bytes.length; i++) {
            // The high digit is shifted into the top nibble and ORed with the low digit, e.g. "3f"
            // gives (3 << 4) | 15 = 0x3f.
            bytes[i] =
                    (byte) ((hexDigitValue(chars[i * 2]) << 4) | hexDigitValue(chars[i * 2 + 1]));
        }
        return bytes;
    }

    private static byte hexDigitValue(char c) {
        // The lookup string holds only lowercase digits, so the position found is the digit value
        // only for '0'-'9' and 'a'-'f'.
        return (byte) "0123456789abcdef".indexOf(c);
    }

    /**
     * 获取应用配置的appid
     *
     * @param context
     * @return 获取应用配置的appid
     */
    public static String getAppId(Context context) {
        String appId = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = info.metaData;
            if (null == metaData) {
                // This RuntimeException is not caught by the NameNotFoundException handler, so a
                // missing meta-data bundle reaches the caller as an exception instead of a null
                // result.
                throw new RuntimeException(
                        "APP_ID is null,please check your client id in AndroidManifest.xml file");
            }
            // An absent or empty value also throws; the method returns null only when the package
            // lookup itself fails.
            appId = metaData.getString(Constants.ENCODED_APP_ID);
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException(
                        "APP_ID is null,please check your client id in AndroidManifest.xml file");
            }
        } catch (NameNotFoundException e) {
            SWLog.tag("e").w(e, "getAppId fail");
        }
        return appId;
    }

    /**
     * 获取应用配置的appkey
     *
     * @param context
     * @return 获取应用配置的key
     */
    public static String getAppKey(Context context) {
        String appKey = null;
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
            if (null == metaData) {
                throw new RuntimeException(
                        "APP_KEY is null,please check your client key in AndroidManifest.xml file");
            }
            // Same rules as getAppId: missing bundle or empty value throws, an unknown package
            // logs and returns null.
            appKey = metaData.getString(Constants.ENCODED_APP_KEY);
            if (TextUtils.isEmpty(appKey)) {
                throw new RuntimeException(
                        "APP_KEY is null,please check your client key in AndroidManifest.xml file");
            }
        } catch (NameNotFoundException e) {
            SWLog.tag("e").w(e, "getAppKey fail");
        }
        return appKey;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @return 获取应用版本号
     */
    public static String getAppVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            // Null is returned when the package cannot be found, and also when the package
            // declares no version name.
            versionName = info.versionName;
        } catch (NameNotFoundException e) {
            SWLog.tag("e").w(e, "getAppVersion fail");
        }
        return versionName;
    }

    /**
     * 判断App是否在前台运行
     *
     * @param context
     * @return App是否在前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No ActivityManager or no process list is treated as being in the background.
        if (null == mActivityManager) {
            return false;
        }
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                mActivityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        // The loop stops at the first process with foreground importance and returns whether that
        // process is this package; any later foreground processes are not examined.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName.equals(packageName);
            }
        }

        return false;
    }

    public static List<Activity> getActivities(Application application) {
        List<Activity> activities = new ArrayList<>();
        try {
            // Walks private framework fields by reflection, Application.mLoadedApk, then its
            // mActivityThread, then that object's mActivities map, then each record's activity
            // field, to gather this process's Activity instances.
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object packageObject = mLoadedApkField.get(application);

            Field mActivityThreadField = packageObject.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            Object activityThreadObject = mActivityThreadField.get(packageObject);

            Field mActivitiesField = activityThreadObject.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object map = mActivitiesField.get(activityThreadObject);
            // A missing or non-Map mActivities value yields an empty list.
            if (!(map instanceof Map)) {
                return activities;
            }
            for (Object activityRecord : ((Map) map).entrySet()) {
                Object value = ((Map.Entry) activityRecord).getValue();
                Field activityField = value.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                // Activities are appended as each record is read, so a failure part way through
                // leaves the records already read in the returned list.
                activities.add((Activity) activityField.get(value));
            }
        } catch (Exception ex) {
            // Any reflection failure, such as a renamed field or restricted access, is logged and
            // the partial or empty list is still returned.
            SWLog.tag("e").w(ex, "get Activities failed");
        }
        return activities;
    }

    /**
     * 判断GPS是否打开
     *
     * @param context
     * @return gps是否打开
     */
    public static boolean isGpsEnabled(Context context) {
        boolean isOpen = false;
        try {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager or a thrown exception is caught below, so those cases
            // report false.
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            SWLog.tag("e").w(e, "isGPSOpened fail");
        }
        return isOpen;
    }

    /**
     * 判断当前设备是否root过
     *
     * @return true:当前设备已经被root过，false：没有root过
     */
    public static boolean isRooted() {
        try {
            // The first positive check returns true; the build tags are checked first, then five
            // fixed file paths for su, the Superuser package and busybox.
            String buildTags = android.os.Build.TAGS;
            if (buildTags != null && buildTags.contains("test-keys")) {
                return true;
            }

            if ((new File("/system/app/Superuser.apk")).exists()) {
                return true;
            }

            if ((new File("/system/xbin/su")).exists()) {
                return true;
            }

            if ((new File("/system/bin/su")).exists()) {
                return true;
            }

            if ((new File("/system/bin/busybox")).exists()) {
                return true;
            }

            if ((new File("/system/xbin/busybox")).exists()) {
                return true;
            }
        } catch (Exception e) {
            // An exception during the checks, e.g. from file access, is logged and the method
            // falls through to false.
            SWLog.tag("e").w(e, "isRoot fail");
        }

        return false;
    }

    /**
     * check if command can be executed (Internal helper method)
     *
     * @param command Command to be executed
     * @return boolean
     */
    private static boolean canExecuteCommand(String command) {
        Process process = null;
        boolean canCommand = false;
        try {
            // attempts to execute the command
            process = Runtime.getRuntime().exec(command);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            // attempts to read output
            canCommand = in.readLine() != null;
        } catch (Exception e) {
            SWLog.d(e, "canExecuteCommand failed with Exception");
        } finally {
            if (process != null) {
                // The child process is destroyed in every case, including after a failed read, so
                // it does not outlive this call.
                process.destroy();
            }
        }
        return canCommand;
    }

    /**
     * Returns the version code of the library.
     *
     * @return The version code
     */
    public static int getVersionCode() {
        return 15;
    }

    /**
     * Returns the version name of the library.
     *
     * @return The version name
     */
    public static String getLibVersion() {
        return "fc_4.2.0";
    }

    /**
     * Returns the total amount of memory accessible by the system, formatted.
     */
    public static String getMemTotalFormatted(Context context) {
        return formatMemInfo(context, KEY_MEM_TOTAL);
    }

    /**
     * Returns the total amount of memory accessible by the system, in bytes.
     */
    public static Long getMemTotalBytes(Context context) {
        return readMemInfoBytes(context, KEY_MEM_TOTAL);
    }

    /**
     * Returns the approximate amount of memory that is available, formatted.
     * Falls back to MemFree + Cached when MemAvailable cannot be read.
     */
    public static String getMemAvailableFormatted(Context context) {
        try {
            return formatMemInfo(context, KEY_MEM_AVAILABLE);
        } catch (Exception e) {
            // Reached when reading MemAvailable throws out of readMemInfoBytes; the sum of MemFree
            // and Cached in bytes is formatted instead.
            return Formatter
                    .formatFileSize(context,
                            readMemInfoBytes(context, KEY_MEM_FREE) + readMemInfoBytes(context,
                                    KEY_CACHED));
        }
    }

    /**
     * Returns the approximate amount of memory that is available, in bytes.
     * Falls back to MemFree + Cached when MemAvailable cannot be read.
     */
    public static Long getMemAvailableBytes(Context context) {
        try {
            return readMemInfoBytes(context, KEY_MEM_AVAILABLE);
        } catch (Exception e) {
            // Same fallback as the formatted variant, returning the raw sum of MemFree and Cached
            // bytes.
            return readMemInfoBytes(context, KEY_MEM_FREE) + readMemInfoBytes(context, KEY_CACHED);
        }
    }

    /**
     * Gets the given /proc/meminfo entry, formatted.
     */
    public static String formatMemInfo(Context context, String key) {
        // Formatter.formatFileSize renders the byte count as a short human-readable size using the
        // context's locale.
        return Formatter.formatFileSize(context, readMemInfoBytes(context, key));
    }

    /**
     * Gets the given /proc/meminfo entry, in bytes.
     */
    public static Long readMemInfoBytes(Context context, String key) {
        try {
            FileReader fileReader = new FileReader(MEMINFO_PATH);
            BufferedReader bufferedReader = new BufferedReader(fileReader, 4096);
            String line;
            // Skips lines until one contains the key as a substring, so the first matching line
            // wins; the loop ends with line null if nothing matches.
            while ((line = bufferedReader.readLine()) != null && !line.contains(key)) {
                // Do nothing here. Let's check the next line.
            }
            bufferedReader.close();
            // Entries are in kB, e.g. "MemTotal:  3882100 kB" splits on whitespace into
            // ["MemTotal:", "3882100", "kB"], and 3882100 * 1024 gives 3,975,270,400 bytes. With
            // no match, line is null and this throws NullPointerException, which is not caught
            // here and so reaches the Available methods' fallbacks.
            return Long.valueOf(line.split("\\s+")[1]) * 1024L;
        } catch (FileNotFoundException e) {
            SWLog.tag("e").w(e, "getMemInfoLong fail 1");
        } catch (IOException e) {
            SWLog.tag("e").w(e, "getMemInfoLong fail 2");
        }
        // Only file-not-found and I/O errors end up here, giving 0 bytes rather than an exception.
        return 0L;
    }

    public static String getExternalStorageTotalText(Context context) {
        return Formatter.formatFileSize(context, getExternalStorageTotalBytes(context));
    }

    public static Long getExternalStorageTotalBytes(Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize;
        // The long block size accessor exists only from API 18, so older releases use the int
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long blockCount = statFs.getBlockCount();
        // blockSize is a long, so the product is computed in long arithmetic, e.g. 4096 *
        // 1,000,000 = 4,096,000,000 bytes, which is beyond the int range.
        return blockSize * blockCount;
    }

    public static String getExternalStorageAvailableText(Context context) {
        return Formatter.formatFileSize(context, getExternalStorageAvailableBytes(context));
    }

    public static Long getExternalStorageAvailableBytes(Context context) {
        // Same layout as the total method but multiplies by available blocks, the space usable by
        // the app, instead of all blocks.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public static String getDataStorageTotalText(Context context) {
        return Formatter.formatFileSize(context, getDataStorageTotalBytes(context));
    }

    public static Long getDataStorageTotalBytes(Context context) {
        // Measures the filesystem holding the internal data directory rather than external
        // storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long blockCount = statFs.getBlockCount();
        return blockSize * blockCount;
    }

    public static String getDataStorageAvailableText(Context context) {
        return Formatter.formatFileSize(context, getDataStorageAvailableBytes(context));
    }

    public static Long getDataStorageAvailableBytes(Context context) {
        // Available blocks of the data partition times block size, following the same API 18 split
        // as above.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSizeLong();
        } else {
            blockSize = statFs.getBlockSize();
        }
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Get the network generation type.
     *
     * @param networkInfo The WiFi or mobile network info.
     * @return 1 represents WIFI, 2 represents 2G, 3 represents 3G, 4 represents 4G, 5 represents 5G,
     * 0,otherwise.
     */
    public static String getNetworkType(NetworkInfo networkInfo) {
        // Wi-Fi always reports "1" and mobile is classified by its subtype; other connection types
        // report "0".
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "1";
            case ConnectivityManager.TYPE_MOBILE:
                return getNetworkGeneration(networkInfo.getSubtype());
            default:
                return "0";
        }
    }

    /**
     * Get the network generation type.
     *
     * @param networkType The WiFi or mobile network type.
     * @return 2 represents 2G, 3 represents 3G, 4 represents 4G, 5 represents 5G,
     * 0,otherwise.
     */
    public static String getNetworkGeneration(int networkType) {
        // Subtype constants are grouped into generation strings; any value not listed, including
        // unknown, falls to "0".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            // The raw value 19 is placed in the same group as LTE and IWLAN, so it also yields
            // "4".
            case 19:
                return "4";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5";
            default:
                return "0";
        }
    }

    /**
     * Check the date if is today.The date maybe is a timestamp.
     *
     * @param date The date to be checked.
     * @return <code>true</code> if the date is today, otherwise false.
     */
    public static boolean isToday(long date) {
        // 今天0点的时间戳（北京时间+8时区，24小时为一天）
        long todayStartTime = (System.currentTimeMillis() + 8 * DeviceInfo.ONE_HOUR_MILLIS)
                / DeviceInfo.ONE_DAY_MILLIS * DeviceInfo.ONE_DAY_MILLIS
                - 8 * DeviceInfo.ONE_HOUR_MILLIS;
        // For example, at now = 3,600,000 ms the shifted value 32,400,000 floors to 0, giving a
        // start of -28,800,000. The accepted window is [start, start + 86,400,000), with the upper
        // bound exclusive.
        return date >= todayStartTime && date < todayStartTime + DeviceInfo.ONE_DAY_MILLIS;
    }

    /**
     * Set once via setAppContext and read by getAppContext; both are static, so the value is
     * shared by every caller in the process.
     */
    private static Context appContext;

    /**
     * Both timestamps start at -1 until a setter stores a value; nothing here synchronizes access
     * to these fields.
     */
    private static long lastFixTime = -1L;
    private static long lastUpdateTime = -1L;
    private static int statusCode = 0;
    private static boolean enabled = false;

    public static void setAppContext(Context context) {
        DeviceInfo.appContext = context;
        // The field is assigned before the check, so passing null stores null and then throws, and
        // getAppContext will throw as well.
        if (null == DeviceInfo.appContext) {
            throw new RuntimeException("Context must not be null at SWLocationClient initialization.");
        }
    }

    public static Context getAppContext() {
        // Calling this before a successful setAppContext throws instead of returning null.
        if (null == appContext) {
            throw new RuntimeException("Context must not be null at SWLocationClient initialization.");
        }
        return appContext;
    }

    public static long getLastFixTime() {
        return DeviceInfo.lastFixTime;
    }

    public static void setLastFixTime(long lastFixTime) {
        DeviceInfo.lastFixTime = lastFixTime;
    }

    public static long getLastUpdateTime() {
        return DeviceInfo.lastUpdateTime;
    }

    public static void setLastUpdateTime(long lastUpdateTime) {
        DeviceInfo.lastUpdateTime = lastUpdateTime;
    }

    public static int getStatusCode() {
        return DeviceInfo.statusCode;
    }

    public static void setStatusCode(int statusCode) {
        DeviceInfo.statusCode = statusCode;
    }

    public static boolean isEnabled() {
        return DeviceInfo.enabled;
    }

    public static void setEnabled(boolean enabled) {
        DeviceInfo.enabled = enabled;
    }

    public static boolean isFrequency24GHz(int frequency) {
        // Both bounds are exclusive, so a value of 2400 or 2500 is not counted as 2.4 GHz.
        return frequency > 2400 && frequency < 2500;
    }

    public static boolean isFrequency5GHz(int frequency) {
        // Exclusive range 4901..5899 MHz; frequencies such as 5900 or above are not counted.
        return frequency > 4900 && frequency < 5900;
    }

    // Convert frequency to channel
    public static int frequencyToChannel(int frequency) {
        // Stays -1 when the frequency matches none of the cases below.
        int channel = -1;
        // 2.4 GHz channels 1-13 need exact matches 5 MHz apart starting at 2412, e.g. 2437 gives
        // 6; 2484 alone maps to 14, and any value in between gives -1.
        if (frequency == 2412) {
            channel = 1;
        } else if (frequency == 2417) {
            channel = 2;
        } else if (frequency == 2422) {
            channel = 3;
        } else if (frequency == 2427) {
            channel = 4;
        } else if (frequency == 2432) {
            channel = 5;
        } else if (frequency == 2437) {
            channel = 6;
        } else if (frequency == 2442) {
            channel = 7;
        } else if (frequency == 2447) {
            channel = 8;
        } else if (frequency == 2452) {
            channel = 9;
        } else if (frequency == 2457) {
            channel = 10;
        } else if (frequency == 2462) {
            channel = 11;
        } else if (frequency == 2467) {
            channel = 12;
        } else if (frequency == 2472) {
            channel = 13;
        } else if (frequency == 2484) {
            channel = 14;
        } else if (frequency > 5170 && frequency < 5190) {
            channel = 36;
        } else if (frequency > 5190 && frequency < 5210) {
            channel = 40;
        } else if (frequency > 5210 && frequency < 5230) {
            channel = 44;
        } else if (frequency > 5230 && frequency < 5250) {
            channel = 48;
        } else if (frequency > 5250 && frequency < 5270) {
            channel = 52;
        } else if (frequency > 5270 && frequency < 5290) {
            channel = 56;
        } else if (frequency > 5290 && frequency < 5310) {
            channel = 60;
        } else if (frequency > 5310 && frequency < 5330) {
            channel = 64;
        } else if (frequency > 5735 && frequency < 5755) {
            channel = 149;
        } else if (frequency > 5755 && frequency < 5775) {
            channel = 153;
        } else if (frequency > 5775 && frequency < 5795) {
            channel = 157;
        } else if (frequency > 5795 && frequency < 5815) {
            channel = 161;
        } else if (frequency > 5815 && frequency < 5835) {
            channel = 165;
        }
        return channel;
    }
}
