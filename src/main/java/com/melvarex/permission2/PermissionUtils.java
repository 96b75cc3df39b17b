/*
 * Checks whether the app holds permissions. Failures and a null context count as not granted. The
 * all and any helpers run the single check over an array and stop at the first result that decides
 * the answer.
 */
package com.melvarex.permission2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

public class PermissionUtils {
    /**
     * From API 23 the context itself is asked. On earlier releases permissions are granted at
     * install time, so the package manager is asked about this app's own package.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean granted = false;
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Looked up reflectively so the call also compiles against older SDKs
                Class<?> contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod("checkSelfPermission", String.class);
                int result = (Integer) method.invoke(context, permission);
                granted = result == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable th) {
                SWLog.d(th, "permissionCheck failed with Throwable");
            }
        } else {
            granted = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * An empty array gives true; the loop returns false at the first missing permission.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array gives false; the loop returns true at the first granted permission.
     */
    public static boolean hasAnyPermission(Context context, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (hasPermission(context, permissions[i])) {
                return true;
            }
        }
        return false;
    }
}
