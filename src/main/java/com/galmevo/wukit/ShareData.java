/*
 * Global static holders for the application context, config helpers, event dispatchers and other
 * managers shared across the kit. init fills eight of the fields from each manager's getInstance,
 * jniInit reads the native library info, and setAppContext stores the context; every other field
 * stays null until something assigns it. init must run before ModuleManager.initModules, which
 * reads sUserConfigHelper, and the context must be set before ServiceManager starts or stops
 * services.
 */
package com.galmevo.wukit;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.dev.DevAppliInterceptor;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.dev.DevLocalDBManager;
import com.galmevo.wukit.event.ClibEventDispatcher;
import com.galmevo.wukit.event.ClibEventPump;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.WuLoadInitListener;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.storage.helper.AppConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.upgrade.UpgradeManager;

/**
 * <p>动态库自带资源, 与外部全局共享数据存放地点</p>
 */
public class ShareData {
    public static Context                   sAppContext;            // 应用程序上下文
    public static AppConfigHelper           sAppConfigHelper;       // 应用配置
    public static UserConfigHelper          sUserConfigHelper;      // 用户数据

    public static DevAppliInterceptor       sDevAppliInterceptorImpl;       // 设备业务拦截回调
    public static DataManager               sDataManager;                   // 数据管理者
    public static NotifyChannelManager      sNotifyChannelManager;          // 通知模块频道管理者
    public static LanguageManager           sLanguageManager;               // 多语言管理器
    public static DevLocalDBManager         sLocalDBManager;
    public static UpgradeManager            sUpgradeManager;                // 升级管理器

    /**
     * Marked nullable because no method here assigns it, so readers must check for null before
     * using it.
     */
    @Nullable
    public static PermissionManager         sPmsManager;
    public static ClibEventDispatcher       sClibEventDispatcher;   // 动态库事件分发器
    public static ClibEventPump             sClibEventPump;         // 动态库消息泵
    public static KitEventDispatcher        sKitEventDispatcher;    // KIT消息分发器
    public static DevExtDataManager         sExtDataManager;

    @Nullable
    public static WuLoadInitListener        sWuLoader;              // 动态库初始化监听器

    // jni初始化
    public static ClibInfo sClibInfo;

    public static void init() {
        sLocalDBManager = DevLocalDBManager.getInstance();
        sClibEventDispatcher = ClibEventDispatcher.getInstance();
        sKitEventDispatcher = KitEventDispatcher.getInstance();
        sLanguageManager = LanguageManager.getInstance();
        sUserConfigHelper = UserConfigHelper.getInstance();
        sAppConfigHelper = AppConfigHelper.getInstance();
        sClibEventPump = ClibEventPump.getInstance();
        sUpgradeManager = UpgradeManager.getInstance();
    }

    public static void jniInit() {
        // Replaces sClibInfo with what the native library reports; the field is unset until this
        // runs.
        sClibInfo = Clib.jniGetClibInfo();
    }

    /**
     * Only stores the reference; nothing here checks it for null or converts it to the application
     * context.
     */
    public static void setAppContext(Context context) {
        sAppContext = context;
    }
}
