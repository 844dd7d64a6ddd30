/*
 * Sets up each app process. onCreate first checks that the current process name equals the package
 * name. Only then does it store the application context, initialize logging, toasts and ShareData,
 * migrate the old language setting, apply the supported languages and load the native library. The
 * remaining modules run at once when storage permission is held; otherwise initAppModules is
 * wrapped in a listener kept in ShareData.sWuLoader and runs only if that listener is invoked.
 * Subclasses extend start-up through initModules, doCompatibleWork and setLanguages, and strict
 * mode is applied afterwards in every process on debuggable builds.
 */
package com.galmevo.base.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.helper.CrashHandler;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.WuLoadInitListener;
import com.galmevo.wukit.receiver.ScreenHelper;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Logger;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.List;

/**
 * 基础Application
 */
public class BaseApplication extends MultiDexApplication {

    /**
     * 获取应用APP META_DATA
     * @param ctx 上下文
     * @param key META_DATA 的key
     * @return 返回对应的值
     */
    @Nullable
    public static String getApplicationMetaData(Context ctx, String key) {
        // Returns null instead of throwing for a null context or key. Null also comes back when
        // the package lookup fails (the stack trace is printed), when the app declares no
        // meta-data, or when the key is missing or its value is not a string, so callers cannot
        // tell these cases apart.
        if (ctx == null || key == null) {
            return null;
        }

        ApplicationInfo appInfo = null;
        try {
            appInfo = ctx.getPackageManager()
                    .getApplicationInfo(ctx.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null && appInfo.metaData != null) {
            return appInfo.metaData.getString(key);
        }

        return null;
    }

    /**
     * 获取全局上下文
     */
    @NonNull
    public static Context getGlobalContext() {
        // Reads the static context stored through ShareData.setAppContext, which this class calls
        // only when isMainProgress is true.
        return ShareData.sAppContext;
    }

    /**
     * 获取进程名
     * @param context 上下文
     * @return 进程名
     */
    public static String getRunningProcessName(Context context) {
        String currentProcessName = null;
        // Matches this process's pid against the running-process list. Returns null when the list
        // is null or no entry has that pid.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcesses = manager
                .getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (RunningAppProcessInfo processInfo : runningAppProcesses) {
                if (processInfo.pid == pid) {
                    currentProcessName = processInfo.processName;
                    break;
                }
            }
        }
        return currentProcessName;
    }
    /**
     * 初始化上下文
     */
    private void initAppModules() {
        // 初始化全局异常信息捕获崩溃
        CrashHandler.getInstance().init(this);
        // 监听手机屏幕开关状态
        ScreenHelper.getHelper().register(this);
        // Application层module初始化
        initModules();
        // 赞美弹窗
        UiUtils.Praise.appLaunchPlus();
        // 用户使用情况的分析
        UserAnalysisAgent.init(ShareData.sAppContext);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Copies the language code kept by the older config helper into ShareData.sUserConfigHelper.
     * Only "en", "zh" and "fr" are mapped, and any other non-empty value is left unmigrated.
     * onCreate calls this before setLanguages, so the migrated choice is the one setLanguages
     * reads back.
     */
    protected void doCompatibleWork() {
        // 将旧版本中的数据，转存到通用框架中去
        String lang = CompatConfigHelper.getHelper().getLanguage();
        // 空字符串不做处理
        if(!TextUtils.isEmpty(lang)) {
            // 将之前的语言设置转存到新的平台上
            if("en".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_EN);
            } else if("zh".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_ZH);
            } else if("fr".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_FR);
            }
        }
    }

    /**
     * The StrictMode VM policy covers the whole process. onCreate calls this in every process,
     * outside the main-process check.
     */
    protected void doStrictMode() {
        // 对DEBUG版本开启严格模式
        if(BsLogicUtils.Apk.isApkDebuggable()) {
            // Application范围的虚拟机限制
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            // 检测Activity泄露问题
            builder.detectActivityLeaks();
            // 检测资源未释放泄露问题
            builder.detectLeakedClosableObjects();
            // 检测内置SQLite内存泄露问题
            builder.detectLeakedSqlLiteObjects();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    /**
     * Application层module初始化
     */
    protected void initModules() { }

    /**
     * 是否为主进程
     */
    public boolean isMainProgress(){
        // An app's default process is named after its package, while extra manifest processes get
        // other names: package "a.b" running as "a.b:remote" gives false. A null process name also
        // gives false, which skips all main-process setup in onCreate.
        String currentProcessName = getPackageName();
        return currentProcessName != null
                && currentProcessName.equals(getRunningProcessName(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the language through the shared language manager after every configuration
        // change, so the app's chosen locale is set again on the new configuration.
        super.onConfigurationChanged(newConfig);
        // 重新配置语言
        ShareData.sLanguageManager.updateLanguage(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes of the app skip all of this shared setup and only get the strict-mode
        // step below.
        if(isMainProgress()){
            // 将Context保存在公共区域
            ShareData.setAppContext(this.getApplicationContext());
            // 初始化日志
            Logger.init(ShareData.sAppContext);
            // ShareData.init follows and runs before doCompatibleWork and setLanguages, which use
            // ShareData's user config helper and language manager.
            AlertToast.initToast(this);
            // 初始化框架公共数据
            ShareData.init();
            // 一些软件更新带来的兼容性工作
            doCompatibleWork();
            // 设置支持的语言
            setLanguages();
            // 加载C库
            ClibInitHelper.loadClib();
            // 初始化APP模块的完整性与Permission的权限关联起来
            if (WuPermission.hasPermission(this, Permission.STORAGE)) {
                // When storage permission is already granted, the modules start now; nothing else
                // in this method starts them.
                initAppModules();
            } else {
                // 注册如果有需要，则在用户同意后进行初始化，如果不满足条件，则不回调，不做初始化
                ShareData.sWuLoader = new WuLoadInitListener() {
                    @Override
                    public void onLoadInit(Context context) {
                        initAppModules();
                    }
                };
            }
        }
        doStrictMode();
    }

    /**
     * 设置支持的多语言
     */
    protected void setLanguages() {
        // 增加支持的语言
        ShareData.sLanguageManager.addLanguage(LanguageManager.LanguageId.LANG_ZH);
        ShareData.sLanguageManager.addLanguage(LanguageManager.LanguageId.LANG_EN);

        // The system language becomes the default, used when no user choice is saved.
        ShareData.sLanguageManager.setDefLanguage(ShareData.sLanguageManager.getSystemLanguage());

        LanguageManager.LanguageId language = ShareData.sUserConfigHelper.getLanguage();
        // LANG_MAX read from the user config is treated as "no saved choice" and switches to the
        // default language. Any other id, such as LANG_EN migrated from an old "en" setting, is
        // applied as saved.
        if(LanguageManager.LanguageId.LANG_MAX == language) {
            ShareData.sLanguageManager.switchLanguage(this, ShareData.sLanguageManager.getDefLangId());
        } else {
            ShareData.sLanguageManager.switchLanguage(this, language);
        }
    }
}
