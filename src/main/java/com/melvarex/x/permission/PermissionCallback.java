package com.melvarex.x.permission;

/**
 * 权限申请处理接口
 *
 */
public interface PermissionCallback {
    /**
     * SDK 使用方注册的listener
     *
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param permission SDK所需权限
     */
    void onPermissionMissing(String errorCode, String errorMsg, String... permission);
}
