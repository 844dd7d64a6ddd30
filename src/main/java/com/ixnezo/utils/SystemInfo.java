/*
 * Process-wide singleton that holds device facts. Screen size, density, bar heights, package and
 * version are read once by initConstantInfo, and the content height is recorded after layout.
 * Network and screen state fields are written by other code. Getters fall back to estimates when
 * layout data is missing.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * 系统信息: 屏幕尺寸、网络状态(由SystemInfoBroadcast更新)、应用版本等。
 */
public class SystemInfo {
    /**
     * Created on first getInstance; the synchronized getter gives all callers one shared object.
     */
    private static SystemInfo sInstance;

    /** 网络: -1 无网络, 1 wifi, 2/3/4 2g/3g/4g, 5 热点 */
    public int netState = -1;
    /** 当前连接的wifi, 不是wifi时为null */
    public String wifiSSID;
    /** 屏幕: 1 亮屏, 2 锁屏, 3 解锁 */
    public int screen_state;

    public float density = 1.0f;
    public int widthPx;
    public int heightPx;
    /** 主页面内容区高度 */
    public int containerHeight;
    public int actionBarHeight;
    public int tabBarHeight;
    /**
     * Also set when the field is created, so it holds a value before initConstantInfo runs.
     */
    public int android_sdk = Build.VERSION.SDK_INT;
    public String packageName;
    private String versionName = "";
    private int versionCode;

    public static synchronized SystemInfo getInstance() {
        if (sInstance == null) {
            sInstance = new SystemInfo();
        }
        return sInstance;
    }

    /** 启动时读取不变的信息 */
    public void initConstantInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        widthPx = dm.widthPixels;
        heightPx = dm.heightPixels;
        android_sdk = Build.VERSION.SDK_INT;
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionName never becomes null, so debug output and callers can use it directly.
            versionName = info.versionName != null ? info.versionName : "";
            versionCode = info.versionCode;
        } catch (Exception e) {
            // If the package lookup fails, versionCode keeps its earlier value, 0 on the first
            // call.
            versionName = "";
        }
        TypedValue tv = new TypedValue();
        // If the theme lacks actionBarSize, actionBarHeight keeps its earlier value, 0 on the
        // first call.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, dm);
        }
        // The tab bar is a fixed 56 dp converted to pixels, e.g. density 3.0 gives 168.
        tabBarHeight = (int) (56 * density);
    }

    /** 主页面布局完成后记下内容区的大小 */
    public void initWindowSizeInfo(View content) {
        // A view not yet laid out has height 0 and is ignored, which keeps the earlier values.
        if (content != null && content.getHeight() > 0) {
            containerHeight = content.getHeight();
            // Width is replaced only by a positive measured width.
            widthPx = content.getWidth() > 0 ? content.getWidth() : widthPx;
        }
    }

    /** 内容区高度, 还没有布局时按屏幕高度减去标题栏估算 */
    public int getContainerHeight() {
        // For example, heightPx 1920 and actionBarHeight 168 give 1728 until a real height is
        // recorded.
        return containerHeight > 0 ? containerHeight : heightPx - actionBarHeight;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isWifiConnected() {
        // Only state 1 counts, so the hotspot state 5 is not treated as Wi-Fi here.
        return netState == 1;
    }

    /** 调试信息: 应用与手机的版本、屏幕和网络 */
    public StringBuilder getAppDebugInfo() {
        // Returned as a builder so callers can append more lines; an unset wifiSSID prints as
        // "null".
        StringBuilder sb = new StringBuilder();
        sb.append("package=").append(packageName).append('\n');
        sb.append("versionName=").append(versionName).append('\n');
        sb.append("versionCode=").append(versionCode).append('\n');
        sb.append("phone=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE).append(" (").append(android_sdk).append(")\n");
        sb.append("screen=").append(widthPx).append('x').append(heightPx).append(" density=").append(density).append('\n');
        sb.append("netState=").append(netState).append(" wifi=").append(wifiSSID).append('\n');
        return sb;
    }
}
