package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录遥控面板悬浮窗位置的sp
 */
public class PreferebceManager {
    private static final String SP_NAME = "wukg_float_point";
    private static final String KEY_X = "float_x";
    private static final String KEY_Y = "float_y";
    private static final String KEY_RIGHT = "display_right";

    private SharedPreferences mSp;

    public PreferebceManager(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public float getFloatX() {
        return mSp.getFloat(KEY_X, 0);
    }

    public void setFloatX(float x) {
        mSp.edit().putFloat(KEY_X, x).apply();
    }

    public float getFloatY() {
        return mSp.getFloat(KEY_Y, 0);
    }

    public void setFloatY(float y) {
        mSp.edit().putFloat(KEY_Y, y).apply();
    }

    public boolean isDisplayRight() {
        return mSp.getBoolean(KEY_RIGHT, false);
    }

    public void setDisplayRight(boolean right) {
        mSp.edit().putBoolean(KEY_RIGHT, right).apply();
    }
}
