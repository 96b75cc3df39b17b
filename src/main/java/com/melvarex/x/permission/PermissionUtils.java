package com.melvarex.x.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

/**
 * 权限工具
 *
 */
public class PermissionUtils {
    /**
     * A null context counts as not granted. On API 23+ checkSelfPermission is called by
     * reflection, and any failure there also yields false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method method = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
                if ((Integer) method.invoke(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                return false;
            } catch (Throwable throwable) {
                SWLog.d(throwable, "permissionCheck failed with Throwable");
                return false;
            }
        } else if (context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty array returns true and a null array throws. The first missing permission stops the
     * loop.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        int count = permissions.length;
        for (int i = 0; i < count; i++) {
            if (!hasPermission(context, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty array returns false. The first granted permission stops the loop.
     */
    public static boolean hasAnyPermission(Context context, String[] permissions) {
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            if (hasPermission(context, permissions[i])) {
                return true;
            }
        }
        return false;
    }
}
