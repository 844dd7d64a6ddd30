/*
 * Lets a holder hand the shortcut helper its non-null device interface.
 */
package com.galmevo.wukit.tools.helper.shortcut;

import android.support.annotation.NonNull;

/**
 * 包含快捷键电源接口.<br/>
 */
public interface ShortcutPowerInterface {
    @NonNull
    ShortcutPowerImpl getShortcutPowerImpl();
}
