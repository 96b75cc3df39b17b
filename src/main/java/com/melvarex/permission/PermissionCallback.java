package com.melvarex.permission;

/**
 * The permissions varargs arrive as an empty array when none are passed.
 */
public interface PermissionCallback {

  /**
   * 提示权限缺失
   *
   * @param key 标识
   * @param msg 提示语
   * @param permissions 权限列表
   */
  void reportMissingPermission(final String key, final String msg, final String... permissions);
}
