package com.melvarex.permission2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        boolean persimmsionCheck = false;
        // A null context is reported as not granted.
        if (context == null) {
            return false;
        }
        // Runtime permissions exist from API 23. Below that the grant is fixed at install time and
        // read from the package manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Looked up reflectively so the call also compiles against older SDKs
                Class context_clazz = Class.forName("android.content.Context");
                Method method = context_clazz.getMethod("checkSelfPermission", String.class);
                int result = ((Integer) method.invoke(context, permission)).intValue();
                persimmsionCheck = result == PackageManager.PERMISSION_GRANTED;
            } catch (Throwable th) {
                SWLog.d(th, "permissionCheck failed with Throwable");
            }
        } else {
            persimmsionCheck = context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
        }
        return persimmsionCheck;
    }

    public static boolean hasAllPermissions(Context activity, String[] permissions) {
        // An empty array returns true, since no permission is missing.
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(activity, permissions[i])) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasAnyPermission(Context activity, String[] permissions) {
        // An empty array returns false.
        for (int i = 0; i < permissions.length; i++) {
            if (hasPermission(activity, permissions[i])) {
                return true;
            }
        }
        return false;
    }
}
