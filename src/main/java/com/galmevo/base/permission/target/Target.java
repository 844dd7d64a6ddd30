/*
 * Describes the page that requests permissions, either an activity or a fragment: its context,
 * whether a rationale should be shown, and activity launching with or without a result code.
 */
package com.galmevo.base.permission.target;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * 申请权限的页面 (Activity 或 Fragment)
 */
public interface Target {
    Context getContext();

    /** 是否需要向用户说明申请这些权限的原因 */
    boolean shouldShowRationalePermissions(@NonNull String... permissions);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
