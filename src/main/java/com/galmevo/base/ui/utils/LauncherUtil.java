/*
 * Asks the launcher to pin a home-screen shortcut whose intent targets this app, with an action
 * built from the package name and carrying the caller's extras. Instances come from the
 * package-private newInstance.
 */
package com.galmevo.base.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * 桌面快捷图标
 */
public final class LauncherUtil {

    private LauncherUtil() {}// Do not new the instance,please use newInstance().

    static LauncherUtil newInstance() {
        return new LauncherUtil();
    }

    /**
     * 请求添加桌面快捷图标，点击图标时以"包名+action"启动并带上extras
     * @return 系统是否接受了请求
     */
    public boolean addShortcut(@NonNull Context ctx, @NonNull Bundle extras, String title,
                               @DrawableRes int icRes, @NonNull String action) {
        // The action is the package name joined directly to the action string; e.g. package "a.b"
        // and ".OPEN" give "a.b.OPEN". setPackage limits delivery to this app.
        Intent intent = new Intent(ctx.getPackageName() + action)
                .setPackage(ctx.getPackageName())
                .putExtras(extras);
        // The shortcut id joins the action and the extras' string form, so the same action with
        // different extras yields different ids.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(ctx, action + extras.toString())
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(ctx, icRes))
                .setIntent(intent)
                .build();
        // With no callback, nothing reports when pinning completes; this returns false where the
        // launcher can't pin shortcuts.
        return ShortcutManagerCompat.requestPinShortcut(ctx, info, null);
    }
}
