package com.melvarex.x.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.melvarex.x.log.SWLog;
import com.melvarex.basestation.BaseStationCollector;
import com.melvarex.cell.provider.Api17CellProvider;
import com.melvarex.cell.provider.Api18CellProvider;
import com.melvarex.cell.provider.Api24CellProvider;
import com.melvarex.cell.provider.LegacyCellProvider;
import com.melvarex.cell.model.CellEvent;
import com.melvarex.cell.model.CellLocationInfo;
import com.melvarex.cell.model.CellMetrics;
import com.melvarex.cell.model.CellRecord;
import com.melvarex.permission.PermissionCallback;
import com.melvarex.permission.PermissionUtil;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息收集器
 *
 */

public class DeviceInfoCollector {

    private Context context;
    private Config config;
    private DeviceInfo deviceInfo;
    private PermissionCallback listener;
    private DeviceInfoCallback callback;
    private BaseStationCollector provider;

    /**
     * The values are "PHONECOLLECT_0" to "PHONECOLLECT_3".
     */
    public static final String CODE_INFO = "PHONECOLLECT_" + 0;
    public static final String CODE_PERMISSION = "PHONECOLLECT_" + 1;
    public static final String CODE_WARNING = "PHONECOLLECT_" + 2;
    public static final String CODE_ERROR = "PHONECOLLECT_" + 3;

    /**
     * Providers are tested newest API first. Each test is ">=", so reordering them would pick an
     * older provider on newer devices.
     */
    private DeviceInfoCollector(Context context, Config collectOptions) {
        this.context = context;
        this.config = collectOptions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.provider = new Api24CellProvider();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.provider = new Api18CellProvider();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            this.provider = new Api17CellProvider();
        } else {
            this.provider = new LegacyCellProvider();
        }
    }

    /**
     * Receives missing-permission reports. It may be null, and then reports are dropped.
     */
    public void setListener(PermissionCallback permissionListener) {
        this.listener = permissionListener;
    }


    public void setCallback(DeviceInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * 收集设备信息
     */
    @SuppressLint("MissingPermission")
    public synchronized DeviceInfo collect() {
        // Every call returns the same DeviceInfo instance. Sections switched off are not reset and
        // keep values from an earlier call. synchronized keeps concurrent calls from mixing
        // fields.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        Context ctx = context;
        // When device id and phone info are both enabled, IMEI is read twice and getCarrier checks
        // again. A missing READ_PHONE_STATE can therefore be reported up to three times per call.
        if (config.deviceIdEnabled)
            deviceInfo.setDeviceIdInfo(getDeviceIdentity(ctx));

        if (config.appInfoEnabled)
            deviceInfo.setAppInfos(getAppInfos(ctx));

        BaseStationCollector basestationProvider = provider;
        PermissionCallback permissionListener = listener;

        /*
         * 收集基站信息
         */
        if (config.cellInfoEnabled) {
            CellMetrics cell = basestationProvider.getBaseStation(ctx,
                    permissionListener);
            deviceInfo.setCellInfo(cell);
        }

        /*
         * 收集所有基站的信息
         */
        if (config.cellInfosEnabled) {
            List<CellMetrics> cells = basestationProvider.getBaseStations(ctx, permissionListener);
            deviceInfo.setCellInfos(cells);
        }


        if (config.phoneInfoEnabled)
            deviceInfo.setPhoneInfo(buildPhoneInfo(ctx));


        if (config.macAddressEnabled)
            deviceInfo.setTag(getMacAddress());

        return deviceInfo;
    }

    /**
     * 将手机的一些信息存入 PhoneInfo
     *
     * @param ctx 上下文
     * @return 手机信息
     */
    private CellLocationInfo buildPhoneInfo(Context ctx) {
        // CellLocationInfo is the phone info type; its request keys (LocationPayload) name the
        // values: i IMEI, ia Android ID, c carrier (LaunchLog's "c"), o OS, d model, ri ROM, w/h
        // screen. The IMSI is kept in province, which is not sent.
        CellLocationInfo phoneInfo = new CellLocationInfo();
        phoneInfo.setCountry(getImei(ctx));
        phoneInfo.setProvince(getImsi(ctx));
        phoneInfo.setCity(getAndroidId(ctx));
        phoneInfo.setPostalCode(getCarrier(ctx));
        phoneInfo.setRoad(getOsVersion());
        phoneInfo.setStreet(getDeviceModel());
        phoneInfo.setDescription(getRomInfo());
        // 获取手机当前分辨率
        DisplayMetrics displayMetrics = getDisplayMetrics(ctx);
        // Screen size stays unset when no metrics could be read.
        if (null != displayMetrics) {
            phoneInfo.setLatitude((float) displayMetrics.widthPixels);
            phoneInfo.setLongitude((float) displayMetrics.heightPixels);
        }
        return phoneInfo;
    }

    /**
     * 获取Android OS版本
     *
     * @return Android OS版本
     */
    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     *
     * @return 设备型号
     */
    private static String getDeviceModel() {
        try {
            // For example, brand "X" and model "Y" give "X Y".
            return Build.BRAND + " " + Build.MODEL;
        } catch (Exception e) {
            SWLog.d(e, "getDeviceModel failed with Exception");
        }
        return null;
    }

    /**
     * 获取ROM信息
     *
     * @return 品牌/ROM版本
     */
    private static String getRomInfo() {
        try {
            // For example, brand "X" and display "Z" give "X/Z".
            return Build.BRAND + "/" + Build.DISPLAY;
        } catch (Exception e) {
            SWLog.d(e, "getRomInfo failed with Exception");
        }
        return null;
    }

    /**
     * 获取设备分辨率
     *
     * @param context 上下文
     * @return 分辨率
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        try {
            DisplayMetrics displayMetrics = null;
            // Returns null when there is no WindowManager or when any exception occurs.
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                displayMetrics = new DisplayMetrics();
                // From API 17, real metrics give the full display size including system bar areas.
                // Older levels fall back to getMetrics.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                } else {
                    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                }

            }
            return displayMetrics;
        } catch (Exception e) {
            SWLog.d(e, "getDisplayMetrics failed with Exception");
        }
        return null;
    }

    /**
     * 获取运营商信息
     *
     * @param context 上下文
     * @return 运营商信息
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String getCarrier(Context context) {
        try {

            String imsi = null;

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, the gap is reported and imsi stays null, so "0" is
            // returned.
            if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                imsi = tm.getSubscriberId();
            } else {
                PermissionCallback sl = listener;
                if (sl != null) {
                    sl.reportMissingPermission(CODE_PERMISSION, "Need Manifest.permission.READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
                }
            }

            if (TextUtils.isEmpty(imsi)) {
                return "0";
            }
            // The first five IMSI digits are MCC plus MNC. An IMSI shorter than five characters
            // throws here and ends in "0" through the catch. For example, an IMSI starting "46001"
            // yields "2".
            String operator = imsi.substring(0, 5);
            String carrier;
            // Unlisted prefixes map to "0", the same value as no IMSI or a failure.
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    carrier = "1";
                    break;
                case "46003":
                case "46005":
                    carrier = "3";
                    break;
                case "46001":
                    carrier = "2";
                    break;
                default:
                    carrier = "0";
                    break;
            }

            return carrier;
        } catch (Exception e) {
            SWLog.d(e, "getCarrier failed with Exception");
        }
        return "0";
    }

    /**
     * 获取手机APP信息
     *
     * @param ctx 上下文
     * @return 已安装应用的信息列表
     */
    private List<CellRecord> getAppInfos(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            // 8192: 同时列出已卸载但保留数据的应用
            List<PackageInfo> pInfo = packageManager.getInstalledPackages(8192);
            // Gives an empty list when no packages are returned, and null when the query throws.
            List<CellRecord> appInfos = new ArrayList<>();
            if (pInfo != null && !pInfo.isEmpty()) {
                for (PackageInfo pi : pInfo) {
                    appInfos.add(buildAppInfo(pi, packageManager));
                }
            }
            return appInfos;
        } catch (Exception e) {
            SWLog.d(e, "getAppInfos failed with Exception");
        }
        return null;
    }

    private static String getAppName(PackageInfo pi, PackageManager packageManager) {
        ApplicationInfo info = pi.applicationInfo;
        String label = null;
        try {
            label = info.loadLabel(packageManager).toString();
        } catch (Exception e) {
            SWLog.d(e, "getAppName failed with Exception");
        }
        // Falls back to "" when the label could not be loaded.
        return label != null ? label.toString() : "";
    }

    private static CellRecord buildAppInfo(PackageInfo pi, PackageManager packageManager) {
        CellRecord appInfo = new CellRecord();
        //应用名称
        appInfo.setMcc(getAppName(pi, packageManager));
        //包名
        appInfo.setMnc(pi.packageName);
        //版本号
        appInfo.setLac(pi.versionCode);
        //版本名
        appInfo.setOperator(pi.versionName);
        //第一次安装时间
        appInfo.setCellId(pi.firstInstallTime);
        //最后更新时间
        appInfo.setTimestamp(pi.lastUpdateTime);
        // 是否为系统应用
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            appInfo.setRegistered(true);
        }
        // 是否安装在外部存储
        if ((pi.applicationInfo.flags & 0x40000) == 0x40000) {
            appInfo.setPrimary(true);
        }
        // ApplicationInfo.minSdkVersion exists only from API 24. Older levels leave it unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            appInfo.setSignal(pi.applicationInfo.minSdkVersion);
        }
        return appInfo;
    }

    /**
     * Tries sources in a fixed priority and tags each with a type: IMEI "1", MAC "3", Android ID
     * "2". Returns null when none yields a value.
     */
    public CellEvent getDeviceIdentity(Context context) {
        String imei = getImei(context);
        // An IMEI made only of zeros, such as "000000000000000", is treated as absent.
        if (!TextUtils.isEmpty(imei) && !imei.matches("^0+$")) {
            return new CellEvent(imei, "1");
        }

        String macAddress = getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            return new CellEvent(macAddress, "3");
        }

        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return new CellEvent(androidId, "2");
        }

        return null;

    }

    /**
     * 获取IMEI
     *
     * @param ctx 上下文
     * @return IMEI
     */
    @SuppressLint("MissingPermission")
    private String getImei(Context ctx) {

        try {
            String deviceId = null;
            if (PermissionUtil.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } else {
                PermissionCallback sl = listener;
                if (sl != null) {
                    sl.reportMissingPermission(CODE_PERMISSION, "Get BaseStation need Manifest.permission.READ_PHONE_STATE", Manifest.permission.READ_PHONE_STATE);
                }
            }

            // Null when the permission is missing or the lookup fails.
            return deviceId;
        } catch (Exception e) {
            SWLog.d(e, "getImei failed with Exception");
        }
        return null;
    }

    /**
     * 获取IMSI
     *
     * @param context 上下文
     * @return imsi
     */
    @SuppressLint("MissingPermission")
    private String getImsi(Context context) {
        // Unlike getImei and getCarrier, a missing permission here is not reported to the
        // listener.
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getSubscriberId();
            } catch (Exception e) {
                SWLog.d(e, "getImsi failed with Exception");

            }
        }
        return null;
    }

    /**
     * 获取MAC地址
     *
     * @return MAC 地址
     */
    private String getMacAddress() {
        // Only the "wlan0" interface is read. Returns null when it is absent, has no hardware
        // address, or enumeration fails.
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) return null;
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits plus ':'. Negative bytes format as
                // unsigned, so {0x0A, (byte) 0xBC} gives "0A:BC:" before the trailing colon is
                // removed.
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Guards a zero-length address, which then returns "".
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception e) {
            SWLog.d(e, "getMac failed with Exception");
        }
        return null;
    }

    /**
     * 获取 ANDROID_ID
     *
     * @param context 上下文
     * @return ANDROID_ID
     */
    private String getAndroidId(Context context) {
        try {
            return Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SWLog.d(e, "getAndroidID failed with Exception");

        }
        return null;
    }

    /**
     * 配置信息
     */
    private static class Config {

        /**
         * Every section is collected unless the Builder turns it off.
         */
        private boolean appInfoEnabled = true;

        private boolean phoneInfoEnabled = true;

        private boolean cellInfoEnabled = true;

        private boolean cellInfosEnabled = true;

        private boolean macAddressEnabled = true;

        private boolean deviceIdEnabled = true;
    }

    /**
     * DeviceInfoCollector 配置器
     */
    public static class Builder {
        private Context context;
        private Config config;

        public Builder(Context context) {
            this.context = context;
            config = new Config();
        }


        public Builder enableAppInfo(boolean enabled) {
            config.appInfoEnabled = enabled;
            return this;
        }

        /**
         * @param enabled 收集手机基本信息(DeviceId、IMSI、AndroidId、运营商信息、系统版本、手机型号、Rom信息、分辨率)
         * @return Builder
         */
        public Builder enablePhoneInfo(boolean enabled) {
            config.phoneInfoEnabled = enabled;
            return this;
        }

        public Builder enableCellInfo(boolean enabled) {
            config.cellInfoEnabled = enabled;
            return this;
        }

        public Builder enableCellInfos(boolean enabled) {
            config.cellInfosEnabled = enabled;
            return this;
        }

        public Builder enableMacAddress(boolean enabled) {
            config.macAddressEnabled = enabled;
            return this;
        }

        public Builder enableDeviceIdInfo(boolean enabled) {
            config.deviceIdEnabled = enabled;
            return this;
        }


        /**
         * The collector gets this same config object. Enable calls made after build() still change
         * what that collector gathers, and every collector built from one Builder shares it.
         */
        public DeviceInfoCollector build() {
            return new DeviceInfoCollector(context, config);
        }
    }

}
