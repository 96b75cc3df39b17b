/*
 * Checks whether the app holds permissions, either one at a time or for a whole array (all granted
 * or any granted).
 */
package com.melvarex.x.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

public class PermissionUtil {

    /**
     * 判断某些权限是否已经被允许
     * @return true-都允许；false=存在有权限未被允许
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array returns true.
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断某一权限是否已经被允许
     * @return true-允许；false-未允许
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        // A null context counts as not granted.
        if(context == null){
            return hasPermission;
        }
        // On API 23+ this calls Context.checkSelfPermission by reflection; any failure is logged
        // and counted as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rerr = (int) method.invoke(context, permission);
                hasPermission = rerr == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable e) {
                SWLog.tag("e").w(e, "permissionCheck fail");
            }
        } else {
            // Below API 23 this asks PackageManager about this package's install-time grant.
            hasPermission = (context.getPackageManager().checkPermission(permission,
                    context.getPackageName())) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    public static boolean hasAnyPermission(Context context, String[] permissions) {
        // An empty array returns false.
        for (int i = 0; i < permissions.length; i++) {
            if (hasPermission(context, permissions[i])) {
                return true;
            }
        }
        return false;
    }
}
