/*
 * Static checks that tell whether the app holds runtime permissions, using
 * Context.checkSelfPermission through reflection on API 23 and above and the PackageManager before
 * that. The all and any helpers loop over an array and stop at the first failing or granted entry.
 */
package com.melvarex.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvarex.x.log.SWLog;

import java.lang.reflect.Method;

public class PermissionUtil {
  public static boolean hasPermission(Context context, String permission) {
    boolean flag;
    // A null context counts as not granted instead of throwing.
    if (context == null) {
      flag = false;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // 通过反射调用 Context.checkSelfPermission
      try {
        // Context.checkSelfPermission is found by reflection, so this compiles against SDKs that
        // do not declare it.
        Method checkSelfPermissionMethod =
            Class.forName("android.content.Context")
                .getMethod("checkSelfPermission", String.class);
        flag =
            (Integer) checkSelfPermissionMethod.invoke(context, permission) == PackageManager.PERMISSION_GRANTED;
      } catch (Throwable throwable) {
        SWLog.d(throwable, "permissionCheck failed with Throwable");
        flag = false;
      }
    } else {
      // Before API 23 permissions are granted at install time, so asking the package manager about
      // this package is enough.
      flag = context.getPackageManager()
          .checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }
    return flag;
  }

  /**
   * Stops at the first missing permission; an empty array returns true because no check fails.
   */
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    boolean flag = true;

    int i = 0;
    do {
      if (i >= permissions.length) {
        break;
      }

      if (!hasPermission(context, permissions[i])) {
        flag = false;
        break;
      }
      i++;
    } while (true);
    return flag;
  }

  /**
   * Returns on the first granted permission; an empty array returns false because nothing is
   * granted.
   */
  public static boolean hasAnyPermission(Context context, String[] permissions) {
    int i = 0;

    do {
      if (i >= permissions.length) {
        break;
      }
      if (hasPermission(context, permissions[i])) {
        return true;
      }
      i++;
    } while (true);
    return false;
  }
}
