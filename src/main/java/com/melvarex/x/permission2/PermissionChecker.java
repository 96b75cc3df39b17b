/*
 * Checks whether the app holds permissions, one at a time or across an array, and treats a null
 * context or any failed check as not granted.
 */
package com.melvarex.x.permission2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

public class PermissionChecker {

    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        } else {
            boolean result;
            // From API 23 on, any Throwable from the lookup or the call is logged and treated as
            // denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    // Context.checkSelfPermission is called by reflection
                    Class<?> clazz = Class.forName("android.content.Context");
                    Method method = clazz.getMethod("checkSelfPermission", String.class);
                    int rest = (Integer) method.invoke(context, permission);
                    // Any result but PERMISSION_GRANTED counts as denied.
                    result = rest == PackageManager.PERMISSION_GRANTED;
                } catch (Throwable e) {
                    SWLog.tag("e").w(e, "permissionCheck fail");
                    result = false;
                }
            } else {
                // Older releases ask PackageManager about this app's own package name.
                result = context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            }

            return result;
        }
    }

    /**
     * Stops at the first denied permission; an empty array returns true and a null array throws
     * NullPointerException.
     */
    public static boolean checkAllPermissions(Context context, String[] permissions) {
        for(int i = 0; i < permissions.length; ++i) {
            if (!checkPermission(context, permissions[i])) {
                return false;
            }
        }

        return true;
    }

    /**
     * Stops at the first granted permission; an empty array returns false.
     */
    public static boolean checkAnyPermission(Context context, String[] permissions) {
        for(int i = 0; i < permissions.length; ++i) {
            if (checkPermission(context, permissions[i])) {
                return true;
            }
        }

        return false;
    }
}
