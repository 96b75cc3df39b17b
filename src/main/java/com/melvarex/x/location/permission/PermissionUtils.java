/*
 * Checks whether the app holds given permissions, either one at a time or over an array where all
 * or any must be granted. On API 23 and above the check calls Context.checkSelfPermission through
 * reflection; below that it asks PackageManager about the app's own package.
 */
package com.melvarex.x.location.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

/**
 * 权限检查
 */
public class PermissionUtils {

	/**
	 * Returns false for a null context, and also when the reflective call throws, because that
	 * failure is only logged and result keeps its false starting value.
	 */
	public static boolean checkPermission(Context context, String permission) {
		if(context == null) {
			return false;
		}
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> clazzContext = Class.forName("android.content.Context");
				Method methodCheckSelfPermission = clazzContext.getMethod("checkSelfPermission", String.class);
				int rc = (Integer) methodCheckSelfPermission.invoke(context, permission);
				result = rc == PackageManager.PERMISSION_GRANTED;
			} catch (Throwable e) {
				SWLog.d(e, "permissionCheck failed");
			}
		} else {
			PackageManager manager = context.getPackageManager();
			result = (manager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
		}

		return result;
	}

	/**
	 * Stops at the first denied permission; an empty array yields true.
	 */
	public static boolean checkAllPermissions(Context context, String[] permissions) {
		for (int i = 0; i < permissions.length; i++) {
			if (!checkPermission(context, permissions[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops at the first granted permission; an empty array yields false.
	 */
	public static boolean checkAnyPermission(Context context, String[] permissions) {
		for (int i = 0; i < permissions.length; i++) {
			if (checkPermission(context, permissions[i])) {
				return true;
			}
		}
		return false;
	}
}
