/*
 * Holds runtime permission groups to request; STORAGE is chosen once at class load from the
 * running SDK level, while CAMERA is fixed.
 */
package com.galmevo.base.permission;

import android.Manifest;
import android.os.Build;

/**
 * 动态权限组
 */
public final class Permission {

    private Permission() {}

    /** 外部存储；Android 13起这两项权限不再授予，应用也不再需要 */
    public static final String[] STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0]
            : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] CAMERA = {Manifest.permission.CAMERA};
}
