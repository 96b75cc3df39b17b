/*
 * Static helpers that gather device and app facts for the location client. They create maps with
 * fallbacks, convert between bytes and hex, read the app id and key from manifest meta-data, check
 * foreground, GPS and root state, read memory from /proc/meminfo and storage through StatFs, and
 * map connection types to short code strings. Two pieces of process-wide static state live here: a
 * Context, which setContext must store before getContext is used, and a lastUpdate timestamp kept
 * through its getter and setter. The memory helpers all go through readMemInfoBytes, and the
 * formatted getters wrap the byte getters with Formatter.formatFileSize.
 */
package com.melvarex.x.location.coordinate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import com.melvarex.x.log.SWLog;
import com.melvarex.location.core.SdkConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceInfo {
	private static final String memInfoPath = "/proc/meminfo";
	/**
	 * Text searched for in /proc/meminfo lines by readMemInfoBytes. The match uses contains, so
	 * the first line containing the text wins.
	 */
	public static final String memTotalKey = "MemTotal";
	public static final String memAvailableKey = "MemAvailable";
	public static final String memFreeKey = "MemFree";
	public static final String cachedKey = "Cached";

	/**
	 * Process-wide value, changed only through setLastUpdate.
	 */
	private static long lastUpdate;

	public DeviceInfo() {
	}

	/**
	 * Builds an empty map. capacity is the initial capacity, and -1 means the map's default.
	 * It tries the support ArrayMap first, then the platform ArrayMap on API 19+, then HashMap.
	 * The class arguments only bind the generic types.
	 */
	public static <K, V> Map<K, V> newMap(Class<K> keyType, Class<V> valueType,
			int capacity) {
        // Raw type, so one variable can hold any of the three implementations; the returned map is
        // an unchecked conversion.
        Map map;
        try {
            // Passing -1 selects the constructor with the default capacity.
            if(capacity != -1) {

                map = new ArrayMap(capacity);
            } else {
                map = new ArrayMap();
            }
        }
        catch (Exception e){
            SWLog.i(e, "failed with Exception");
            // Fall back to the platform ArrayMap, then to HashMap
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                try {
                    map = new android.util.ArrayMap(capacity);
                }catch (Exception e1){
                    SWLog.i(e1, "failed with Exception");
                    map = new HashMap(capacity);
                }
            }else {
                map = new HashMap(capacity);
            }

        }

        return map;
    }

	public static <K, V> Map<K, V> newMap(Class<K> keyType, Class<V> valueType) {
        return newMap(keyType, valueType, -1);
    }

	/**
	 * Turns each byte into two lowercase hex digits. The 0xFF mask maps negative bytes to 80..ff,
	 * so {0x0A, (byte)0xFF} gives "0aff". An empty array gives an empty string.
	 */
	public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            // Integer.toHexString drops the leading zero for values under 16, so it is added back
            // here.
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reverse of toHexString: two characters make one byte, high nibble first, so "0aff" gives
     * {0x0A, (byte)0xFF}. len rounds down, so an odd trailing character is ignored.
     */
    public static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        char[] chars = hex.toCharArray();
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            result[i] = (byte) (hexDigitValue(chars[pos]) << 4
                    | hexDigitValue(chars[pos + 1]));
        }
        return result;
    }

	/**
	 * For a lowercase hex digit, its index in the alphabet string is its value, 0 to 15.
	 */
	private static byte hexDigitValue(char c) {
		return (byte) "0123456789abcdef".indexOf(c);
	}

	/**
	 * Reads the manifest meta-data entry SdkConstants.ENCODED_ID_ENTRY. A missing meta-data bundle
	 * or an empty value throws RuntimeException. A failed package lookup is only logged and
	 * returns null.
	 */
	public static String getAppId(Context context) {
		String appId = null;

		try {
			// Without GET_META_DATA, appInfo.metaData is not filled.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData == null) {
				throw new RuntimeException(
						"APP_ID is null,please check your client id in AndroidManifest.xml file");
			}

			appId = metaData.getString(SdkConstants.ENCODED_ID_ENTRY);
			if (TextUtils.isEmpty(appId)) {
				throw new RuntimeException(
						"APP_ID is null,please check your client id in AndroidManifest.xml file");
			}
		} catch (PackageManager.NameNotFoundException e) {
			SWLog.d(e, "call getApplicationInfo failed");
		}

		return appId;
	}

	/**
	 * Same flow as getAppId, for the entry SdkConstants.ENCODED_KEY_ENTRY.
	 */
	public static String getAppKey(Context context) {
		String appKey = null;

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			if (metaData == null) {
				throw new RuntimeException(
						"APP_KEY is null,please check your client key in AndroidManifest.xml file");
			}

			appKey = metaData.getString(SdkConstants.ENCODED_KEY_ENTRY);
			if (TextUtils.isEmpty(appKey)) {
				throw new RuntimeException(
						"APP_KEY is null,please check your client key in AndroidManifest.xml file");
			}
		} catch (PackageManager.NameNotFoundException e) {
			SWLog.d(e, "call getApplicationInfo failed");
		}

		return appKey;
	}

	/**
	 * Returns the package's versionName, or null after logging if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SWLog.d(e, "call getPackageInfo failed");
		}

		return versionName;
	}

	/**
	 * True only when the first running process with foreground importance has this app's package
	 * name. A null or empty process list gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager
				.getRunningAppProcesses();
		if (processes != null && processes.size() != 0) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

			ActivityManager.RunningAppProcessInfo info;
			// Advances to the first process with IMPORTANCE_FOREGROUND. If there is none, the
			// result is false.
			do {
				if (!iterator.hasNext()) {
					return false;
				}

				info = iterator.next();
			} while (info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

			// Only the first foreground process is checked
			return info.processName.equals(context.getPackageName());
		} else {
			return false;
		}
	}

	/**
	 * Any exception from the service lookup or the provider query is logged and reported as false.
	 */
	public static boolean isGpsEnabled(Context context) {
		boolean enabled = false;

		try {
			enabled = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			SWLog.d(e, "call isProviderEnabled failed");
		}

		return enabled;
	}

	/**
	 * Returns true if the build tags contain "test-keys" or any of five su, busybox or Superuser
	 * paths exists. The paths are checked in order and the first hit returns. An exception during
	 * the file checks is logged and gives false.
	 */
	public static boolean isRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		} else {
			try {
				if (new File("/system/app/Superuser.apk").exists()) {
					return true;
				}

				if (new File("/system/xbin/su").exists()) {
					return true;
				}

				if (new File("/system/bin/su").exists()) {
					return true;
				}

				if (new File("/system/bin/busybox").exists()) {
					return true;
				}

				if (new File("/system/xbin/busybox").exists()) {
					return true;
				}
			} catch (Exception e) {
				SWLog.d(e, "isRoot failed with Exception");
			}

			return false;
		}
	}

	/**
	 * Runs the command and returns true only if it prints at least one line on standard output.
	 * Exec or read failures are logged and give false, and the finally block destroys any started
	 * process on every path.
	 */
	private static boolean canExecuteCommand(String command) {
		Process process = null;

		boolean result;
		try {
			process = Runtime.getRuntime().exec(command);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			if (reader.readLine() == null) {
				return false;
			}

			result = true;
		} catch (Exception e) {
			SWLog.d(e, "canExecuteCommand failed with Exception");
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}

		}

		return result;
	}

	/**
	 * Fixed value, not read from the device.
	 */
	public static int getPlatformCode() {
		return 7;
	}

	public static String getSdkVersion() {
		return "3.2.0-SNAPSHOT";
	}

	public static String getTotalMemory(Context context) {
		return formatMemInfo(context, memTotalKey);
	}

	public static Long getTotalMemoryBytes(Context context) {
		return readMemInfoBytes(context, memTotalKey);
	}

	/**
	 * First formats the MemAvailable line. If that line is missing, readMemInfoBytes throws
	 * NullPointerException, and the catch below sums MemFree and Cached instead.
	 */
	public static String getAvailableMemory(Context context) {
		String availableMemory;
		try {
			availableMemory = formatMemInfo(context, memAvailableKey);
		} catch (Exception e) {
			// Fall back to MemFree + Cached when MemAvailable cannot be read
			long bytes = readMemInfoBytes(context, memFreeKey)
					+ readMemInfoBytes(context, cachedKey);
			availableMemory = Formatter.formatFileSize(context, bytes);
		}
		return availableMemory;
	}

	/**
	 * Byte-count form of getAvailableMemory, with the same MemFree plus Cached fallback.
	 */
	public static Long getAvailableMemoryBytes(Context context) {
		Long availableMemory;
		try {
			availableMemory = readMemInfoBytes(context, memAvailableKey);
		} catch (Exception e) {
			long bytes = readMemInfoBytes(context, memFreeKey)
					+ readMemInfoBytes(context, cachedKey);
			availableMemory = bytes;
		}
		return availableMemory;
	}

	/**
	 * Formats the byte count from readMemInfoBytes into a size string for the context's locale.
	 */
	public static String formatMemInfo(Context context, String memInfoKey) {
		Long bytes = readMemInfoBytes(context, memInfoKey);
		return Formatter.formatFileSize(context, bytes);
	}

	/**
	 * Returns the second whitespace-separated field of the first line containing the key, times
	 * 1024, so "MemTotal:  3932160 kB" gives 4026531840. Read errors are logged and return 0. If
	 * no line matches, line is still null and split throws NullPointerException to the caller. The
	 * context argument is not read.
	 */
	public static Long readMemInfoBytes(Context context, String memInfoKey) {
		try {
			FileReader fr = new FileReader(memInfoPath);
			BufferedReader br = new BufferedReader(fr, 4096);
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains(memInfoKey)) {
					break;
				}
			}
			br.close();
			// fields[0] is the key with its colon, fields[1] the number in kB, fields[2] the unit.
			String[] fields = line.split("\\s+");
			return Long.valueOf(fields[1]) * 1024L;
		} catch (FileNotFoundException e) {
			SWLog.d(e, "call getMemInfoLong failed");
		} catch (IOException e) {
			SWLog.d(e, "call getMemInfoLong failed");
		}
		return 0L;
	}

	public static String getExternalTotalStorage(Context context) {
		return Formatter.formatFileSize(context,
				getExternalTotalStorageBytes(context));
	}

	/**
	 * Total external storage, computed as block size times block count. Before API 18 getBlockSize
	 * returns an int, so it is cast to long before multiplying to keep large volumes from
	 * overflowing int.
	 */
	public static Long getExternalTotalStorageBytes(Context context) {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return statFs.getBlockSizeLong()
					* statFs.getBlockCount();
		return (long) statFs.getBlockSize() * statFs.getBlockCount();
	}

	public static String getExternalAvailableStorage(Context context) {
		return Formatter.formatFileSize(context,
				getExternalAvailableStorageBytes(context));
	}

	/**
	 * Same computation as getExternalTotalStorageBytes, but with the free blocks available to the
	 * app.
	 */
	public static Long getExternalAvailableStorageBytes(Context context) {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return statFs.getBlockSizeLong()
					* statFs.getAvailableBlocks();
		return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
	}

	public static String getDataTotalStorage(Context context) {
		return Formatter.formatFileSize(context,
				getDataTotalStorageBytes(context));
	}

	/**
	 * Total size of the data partition, computed like the external-storage version.
	 */
	public static Long getDataTotalStorageBytes(Context context) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return statFs.getBlockSizeLong()
					* statFs.getBlockCount();
		return (long) statFs.getBlockSize() * statFs.getBlockCount();
	}

	public static String getDataAvailableStorage(Context context) {
		return Formatter.formatFileSize(context,
				getDataAvailableStorageBytes(context));
	}

	/**
	 * Bytes available to the app on the data partition.
	 */
	public static Long getDataAvailableStorageBytes(Context context) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			return statFs.getBlockSizeLong()
					* statFs.getAvailableBlocks();
		return (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
	}

	/**
	 * Returns "1" for Wi-Fi and "0" for any type other than mobile or Wi-Fi. For mobile it returns
	 * the generation code from the subtype.
	 */
	public static String getNetworkType(NetworkInfo networkInfo) {
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_MOBILE:
			return DeviceInfo.getMobileNetworkGeneration(networkInfo
					.getSubtype());
		case ConnectivityManager.TYPE_WIFI:
			return "1";
		}
		return "0";
	}

	/**
	 * Groups mobile subtypes into "2", "3" or "4". Any subtype not listed gives "0".
	 */
	public static String getMobileNetworkGeneration(int subtype) {
		switch (subtype) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case 19:
			return "4";
		}
		return "0";
	}

	/**
	 * Shared process-wide Context. getContext throws until setContext has stored a non-null value.
	 */
	private static Context appContext;

	/**
	 * Assigns before checking, so a null argument first clears any earlier context and then
	 * throws.
	 */
	public static void setContext(Context context) {
		appContext = context;
		if (null == appContext) {
			throw new RuntimeException(
					"Context must not be null at SWLocationClient initialization.");
		}
	}

	public static Context getContext() {
		if (null == appContext) {
			throw new RuntimeException(
					"Context must not be null at SWLocationClient initialization.");
		}
		return appContext;
	}

	public static long getLastUpdate() {
		return lastUpdate;
	}

	public static void setLastUpdate(long lastUpdate) {
		DeviceInfo.lastUpdate = lastUpdate;
	}

}
