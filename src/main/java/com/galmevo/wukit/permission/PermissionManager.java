/*
 * Checks and registers permissions through a single manager instance taken from
 * ShareData.sPmsManager. Each static method reads that field on every call. When it is null,
 * checks return true and registrations are dropped. Registration stores a name-to-level pair in
 * the instance's map. A check by name looks the level up there and passes it to the subclass's
 * level check, which makes the final decision and may show a toast.
 */
package com.galmevo.wukit.permission;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;

import java.util.HashMap;
import java.util.Map;

public abstract class PermissionManager {
    /**
     * Maps a registered name to its level. It is filled only through localRegisterPermission.
     */
    private Map<String, PermissionLevel> mMap = new HashMap<>();

    /**
     * 检查权限
     *
     * <p>如果目前没有ID权限管理器实现的话，默认返回true
     */
    public static boolean checkPermission(@NonNull PermissionLevel level) {
        return checkPermission(level, true);
    }

    /**
     * 检查权限
     *
     * <p>如果目前没有ID权限管理器实现的话，默认返回true
     */
    public static boolean checkPermission(@NonNull PermissionLevel level, boolean showToast) {
        PermissionManager manager = ShareData.sPmsManager;
        // Short-circuits, so with no manager the level is never examined and the result is true.
        return manager == null || manager.localCheckPermission(level, showToast);
    }

    /**
     * 检查某个界面权限是否满足当前用户
     * <p>
     *     如果目前没有id权限管理器实体，默认返回true
     * </p>
     */
    public static boolean checkPermission(@NonNull String registerName) {
        return checkPermission(registerName, true);
    }

    /**
     * 检查某个界面权限是否满足当前用户
     * <p>
     *     如果目前没有id权限管理器实体，默认返回true
     * </p>
     */
    public static boolean checkPermission(@NonNull String registerName, boolean showToast) {
        PermissionManager manager = ShareData.sPmsManager;
        // Same rule as the level check: a null manager means the check passes without a lookup.
        return manager == null || manager.localCheckPermission(registerName, showToast);
    }

    /**
     * 根据注册代号对应的权限等级检查权限
     */
    private boolean localCheckPermission(String registerName, boolean showToast) {
        // A name that was never registered looks up as null, and that null level goes to the
        // subclass check as is.
        return localCheckPermission(getPermissionLevel(registerName), showToast);
    }

    /**
     * 注册权限
     *
     * <p>如果目前没有ID权限管理器，则注册不运行
     *
     * @param registerName 注册代号
     * @param level 该代号的权限等级
     */
    public static void registerPermission(@NonNull String registerName, @NonNull PermissionLevel level) {
        PermissionManager manager = ShareData.sPmsManager;
        // Without a manager the registration is lost. Registering again after a manager is set is
        // the only way to have it stored.
        if (manager != null) {
            manager.localRegisterPermission(registerName, level);
        }
    }

    /**
     * 由子类实现的权限检查
     */
    protected abstract boolean localCheckPermission(PermissionLevel pmslevel, boolean showToast);

    /**
     * 注册权限
     *
     * @param registerName 注册代号
     * @param level 该代号的权限等级
     */
    public void localRegisterPermission(@NonNull String registerName, @NonNull PermissionLevel level) {
        // Registering a name that already exists replaces its earlier level.
        mMap.put(registerName, level);
    }

    protected PermissionLevel getPermissionLevel(String registerName) {
        return mMap.get(registerName);
    }
}
