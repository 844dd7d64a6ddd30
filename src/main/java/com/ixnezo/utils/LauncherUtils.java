/*
 * Pins a launcher shortcut that opens a given activity with optional extras. It builds the intent,
 * derives a shortcut id from the title and extras, attaches the icon, and hands the pin request to
 * the support-library shortcut manager.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * 桌面快捷方式。
 */
public class LauncherUtils {

    /**
     * 在桌面添加打开cls的快捷方式, bundle作为启动参数
     *
     * @return 桌面是否接受
     */
    public static boolean addShortcut(Context context, Class<?> cls, Bundle bundle, String title, int iconRes) {
        Intent intent = new Intent(context, cls);
        // The shortcut APIs reject an intent with no action, so ACTION_MAIN is set even though the
        // target class is already explicit.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The id joins the title with a hash of the bundle's string form, or 0 without a bundle
        // (e.g. "Lamp_0"), so the same title and extras always give the same id.
        String id = title + "_" + (bundle != null ? bundle.toString().hashCode() : 0);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        return ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }
}
