package com.galmevo.wukit.protocol;

import android.content.Context;

/**
 * Callback handed a Context during load initialisation. It has one method, so a lambda can
 * implement it.
 */
public interface WuLoadInitListener {
    void onLoadInit(Context context);
}
