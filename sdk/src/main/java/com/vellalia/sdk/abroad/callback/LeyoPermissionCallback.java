package com.vellalia.sdk.abroad.callback;

import java.util.List;

/**
 * Outcome of a permission request, given as granted and denied permission lists.
 */
public interface LeyoPermissionCallback {

    /**
     * 允许了权限回调
     *
     * @param permissionsGranted 允许的权限列表
     */
    void hasPermission(List<String> permissionsGranted,boolean isAll);

    /**
     * 禁止了权限回调
     *
     * @param permissionsDenied    权限被拒绝的列表
     * @param permanentlyDenied 是否永久拒绝
     */
    void noPermission(List<String> permissionsDenied, boolean permanentlyDenied);
}
