/*
 * Reads facts about the running app (label, launcher icon, manifest meta-data, package name,
 * version code and name, debuggable flag) from the Android package manager, using the application
 * context stored in ShareData.sAppContext. Each package-manager lookup catches
 * NameNotFoundException, prints the stack trace and returns a fallback instead: "", null, 0 or
 * "1.0". The native SDK version is fetched lazily from Clib and cached in ShareData.sClibInfo, so
 * it is shared with any other reader of that field.
 */
package com.galmevo.wukit.tools.bs_logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;

/**
 * 包辅助工具，能获取当前App信息，以及判断是否处于调试状态。
 *
 */
public final class ApkUtil {
    /**
     * The private constructor means instances come from newInstance, which is package-private;
     * BsLogicUtils holds the instance that other code uses.
     */
    private ApkUtil() {}
    static ApkUtil newInstance() {
        return new ApkUtil();
    }

    /**
     * Package name returned by getAppPackageName while no application context has been set.
     */
    private static final String DEF_PACKAGE_NAME = "com.galmevo.airplug";

    /**
     * 获取当前APP的名字
     * @return 名字
     */
    public String getAppLabelName() {
        PackageManager pm = ShareData.sAppContext.getPackageManager();
        // Stays empty when the package cannot be found, so callers get "" rather than null.
        String applicationName = "";
        try {
            ApplicationInfo info = pm.getApplicationInfo(getAppPackageName(), 0);
            applicationName = (String) pm.getApplicationLabel(info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    /**
     * 获取当前App的启动图标
     * @return app的开始图标
     */
    @Nullable
    public Drawable getAppLauncherIcon() {
        // Before the shared context exists, this returns null instead of failing, which matches
        // the Nullable annotation.
        if(ShareData.sAppContext == null)
            return null;
        PackageManager manager = ShareData.sAppContext.getPackageManager();
        Drawable icon = null;
        try {
            ApplicationInfo appInfo = manager.getApplicationInfo(getAppPackageName(), 0);
            icon = appInfo.loadIcon(manager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * 获取app的meta-data,常用在AndroidManifest中注册的key
     * @param context 上下文
     * @param key 制定的key
     * @return 对应key的值
     */
    @NonNull
    public String getAppMetaData(Context context, String key) {
        String value = null;
        try {
            // 获取包管理器
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData holds entries here because GET_META_DATA is passed above. Bundle.getString
            // returns null for a key that is absent.
            value = appInfo.metaData.getString(key);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Turns an absent key or a failed lookup into "", which keeps the NonNull contract. For
        // example, asking for a key not declared in the manifest gives "".
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Same lookup, using the shared application context.
     */
    @NonNull
    public String getAppMetaData(String key) {
        return getAppMetaData(ShareData.sAppContext, key);
    }

    /**
     * 获取当前App的包名
     * @return 包名
     */
    public String getAppPackageName() {
        // Falls back to the constant name until ShareData.sAppContext has been set.
        if(ShareData.sAppContext != null)
            return ShareData.sAppContext.getPackageName();
        else
            return DEF_PACKAGE_NAME;
    }

    /**
     * 获取当前App的版本号
     * @return app版本号
     */
    public int getAppVersionCode() {
        try {
            Context context = ShareData.sAppContext;
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Uses the int versionCode field of PackageInfo. If the package is not found, the
            // method returns 0.
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取当前App的版本名
     * @return 版本名
     */
    public String getAppVersionName() {
        try {
            Context context = ShareData.sAppContext;
            PackageInfo pi=context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();;
        }
        // Fallback version name used when the package lookup fails.
        return "1.0";
    }

    /**
     * 获取Git代码仓库的版本号
     * @return git仓库的hash
     */
    public String getGitRevision() {
        // Fixed string constant. It is not read from any repository at runtime.
        return "39db742";
    }

    /**
     * 获取Clib的SDK的版本号
     * @return SDK的版本号
     */
    public int getSdkVersionCode() {
        // Lazy cache. The first call asks the native library and stores the result in ShareData,
        // and later calls reuse it. If the native call returns null, the method returns 0 and the
        // next call tries again.
        if (ShareData.sClibInfo == null) ShareData.sClibInfo = Clib.jniGetClibInfo();
        return ShareData.sClibInfo != null ? ShareData.sClibInfo.mSvn : 0;
    }

    /**
     * 当前App是否处于调试状态
     * @return true表示调试状态
     */
    public boolean isApkDebuggable() {
        return isApkDebuggable(ShareData.sAppContext);
    }

    /**
     * The debuggable state is the FLAG_DEBUGGABLE bit of ApplicationInfo.flags. Any exception
     * while reading it gives false.
     */
    public boolean isApkDebuggable(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
