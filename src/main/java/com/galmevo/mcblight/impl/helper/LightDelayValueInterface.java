/*
 * Supplies the power-delay byte for a control helper, taking precedence over McbLightCtrlHelper's
 * locally saved value.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightControlHelper;

public interface LightDelayValueInterface {
    byte getDelayValue(@NonNull LightControlHelper ctrlHelper);
}
