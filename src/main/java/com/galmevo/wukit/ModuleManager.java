/*
 * Loads module classes by name, initializes them, gathers the JNI classes each one exposes,
 * registers them with the native library in one call, then does version-upgrade compatibility work
 * before running the modules. All module state lives in two lists that initModules fills and that
 * getModuleNames and releaseAllModules later read. ShareData.init must already have set
 * sUserConfigHelper, because the compatibility step reads and writes the stored app version.
 */
package com.galmevo.wukit;

import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ModuleManager {

    private static ModuleManager sInstance;
    /**
     * Combined JNI classes from every module, passed to Clib.jniRegesterClass as one list.
     */
    private ArrayList<ClassCopyInfo> mJniClass;
    private ArrayList<ModuleInterface> mModules;

    public ModuleManager() {
        mJniClass = new ArrayList<>();
        mModules = new ArrayList<>();
    }

    /**
     * 辅助做版本升级的兼容功能
     */
    private void doCompatibleWork() {
        final String lastVersion = ShareData.sUserConfigHelper.getAppVersion();
        final String curVersion = BsLogicUtils.Apk.getAppVersionName();
        // Each module gets the previously stored version only when it differs from the running
        // one; when they match, nothing is called or written.
        if (!lastVersion.equals(curVersion)) {
            for (ModuleInterface mi : mModules)
                mi.procCompatible(lastVersion);
            // 兼容处理完成后，需要记录当前版本号用于下次比较
            ShareData.sUserConfigHelper.setAppVersion(curVersion);
        }
    }

    public static ModuleManager getInstance() {
        if (sInstance == null) {
            synchronized (ModuleManager.class) {
                if (sInstance == null)
                    sInstance = new ModuleManager();
            }
        }
        return sInstance;
    }

    private void readModules(String[] modules) {
        if (modules == null)
            return;
        for (String s : modules)
            try {
                // The class needs a public no-arg constructor. Any failure, including a class that
                // does not implement ModuleInterface, is logged and that name is skipped, so later
                // names still load.
                ModuleInterface mi = (ModuleInterface) Class.forName(s).newInstance();
                mModules.add(mi);

            } catch (Exception e) {
                Log.Clib.e("cannot find module interface " + s);
            }
    }

    public List<String> getModuleNames() {
        List<String> result = new LinkedList<>();
        for (ModuleInterface mi : mModules)
            result.add(mi.moduleName());
        return result;
    }

    public void initModules(String[] moduleInterfaces) {
        readModules(moduleInterfaces);
        for (ModuleInterface mi : mModules) {
            mi.init();
            ArrayList<ClassCopyInfo> classes = mi.getJniClass();
            if (classes != null)
                mJniClass.addAll(classes);
        }

        // jni注册
        Clib.jniRegesterClass(mJniClass);
        doCompatibleWork();

        // 模块执行，放在jni注册之后
        for (ModuleInterface mi : mModules)
            mi.run();
    }

    public void releaseAllModules() {
        for (ModuleInterface mi : mModules)
            mi.release();
    }
}
