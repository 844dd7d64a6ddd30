/*
 * Scales pixel sizes from a 1080-pixel-wide design to the current screen width and applies them to
 * views. Each size getter passes a fixed design size through scale. The two setters write text
 * sizes in raw pixels, or set a view's width and height.
 */
package com.galmevo.linkage.common;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

/**
 * 按屏幕宽度决定联动页面中文字和控件的大小(以1080宽的设计稿为准), 单位都是像素
 */
public class LinkageViewByScreenUtils {
    /** 设计稿宽度 */
    private static final float DESIGN_WIDTH = 1080f;

    /**
     * Read from the application context's display metrics on each call; nothing is cached.
     */
    public static int getScreenWidth() {
        return CLibApplication.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    private static int scale(int designSize) {
        // The int product is divided by a float and then rounded. For example, 600 on a 720-pixel
        // screen gives 600 × 720 / 1080 = 400.
        return Math.round(designSize * getScreenWidth() / DESIGN_WIDTH);
    }

    /** 分组分享页顶部描述文字 */
    public static int getShareGroupDespFont() {
        return scale(46);
    }

    /** 二维码下的提示文字 */
    public static int getShareGroupImgDespFont() {
        return scale(40);
    }

    /** 有效期描述文字 */
    public static int getShareGroupTimeDespFont() {
        return scale(40);
    }

    /** 有效期时间文字 */
    public static int getShareGroupTimeFont() {
        return scale(64);
    }

    /** 二维码图片边长 */
    public static int getShareGroupQRWidth() {
        return scale(600);
    }

    /** 二维码边框宽度 */
    public static int getShareQRImgBorder() {
        return scale(20);
    }

    /**
     * 设置文字大小(像素)
     */
    public static void setTextSize(int px, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                // The pixel unit keeps the already-scaled value from being scaled again as sp;
                // null entries are skipped.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
            }
        }
    }

    /**
     * 设置控件的宽高(像素)
     */
    public static void setLayoutParams(int width, int height, View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params gets new plain ViewGroup.LayoutParams holding only the
        // width and height.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Reassigned even when the existing params were edited in place, so the view picks up the
        // new size.
        view.setLayoutParams(params);
    }
}
