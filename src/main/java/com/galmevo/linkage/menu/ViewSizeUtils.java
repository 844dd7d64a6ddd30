/*
 * Lazily created singleton that scales design sizes by the ratio of the current display size to
 * the design size. It reads the display metrics from the application context on every call.
 */
package com.galmevo.linkage.menu;

import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;

/**
 * 按设计稿尺寸(1080 x 1920)换算出当前屏幕上的像素尺寸
 */
public class ViewSizeUtils {
    /** 设计稿宽度 */
    private static final float DESIGN_WIDTH = 1080f;
    /** 设计稿高度 */
    private static final float DESIGN_HEIGHT = 1920f;

    private static ViewSizeUtils mInstance;

    public static synchronized ViewSizeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ViewSizeUtils();
        }
        return mInstance;
    }

    private DisplayMetrics metrics() {
        return CLibApplication.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * 设计稿上的宽度换算为屏幕像素, 例如1080宽的屏幕上300仍为300
     */
    public int getDesiredWidth(int designWidth) {
        // Multiplies before dividing by the float constant and then rounds. For example, 300 on a
        // 720-pixel-wide screen gives round(300*720/1080) = 200.
        return Math.round(designWidth * metrics().widthPixels / DESIGN_WIDTH);
    }

    /**
     * 设计稿上的高度换算为屏幕像素
     */
    public int getDesiredHeight(int designHeight) {
        // Same scaling on height. For example, 100 on a 1280-pixel-high screen gives
        // round(100*1280/1920) = 67.
        return Math.round(designHeight * metrics().heightPixels / DESIGN_HEIGHT);
    }
}
