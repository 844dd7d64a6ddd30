/*
 * Receives each debounced event as M_FIRST or M_LAST together with the item's parameter object.
 */
package com.galmevo.wukit.tools.common.repeat;

public interface OnHappenListener {
    void onHappen(HappenMode mode, Object param);
}
