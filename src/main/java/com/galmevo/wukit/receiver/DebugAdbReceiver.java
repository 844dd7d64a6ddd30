/*
 * Lets a shell broadcast switch the app's logger at runtime: one action toggles console logging,
 * and the other points every Log category at a directory and enables file output. It keeps its own
 * registration flag instead of the base class flag. It skips registration entirely for debuggable
 * builds while still reporting success. It registers with the DUMP permission, so it only hears
 * senders that hold that permission, such as the adb shell.
 */
package com.galmevo.wukit.receiver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 可以通过ADB控制Loger的启动和关闭，apk为debuggable时不注册 (不需要的自己可以屏蔽此类)
 * <br/>
 * <br/>ADB指令参考
 * <br/>只输出到控制台输出：adb shell am broadcast -a com.galmevo.wkzndemo.LOG_SHOW --ez k true
 * <br/>输出到控制台输出写入指定文件：adb shell am broadcast -a com.galmevo.wkzndemo.LOG_FILE --es t dir --ez k true
 * <br/>关闭写入文件：adb shell am broadcast -a com.galmevo.wkzndemo.LOG_FILE --ez k false
 */

public class DebugAdbReceiver extends BaseBroadcastReceiver {
    /** 设置控制台LOG输入开关 */
    private static final String ACTION_LOG_SHOW = BsLogicUtils.Apk.getAppPackageName() + ".LOG_SHOW";

    /** 设置文件写入开关 */
    private static final String ACTION_LOG_WRITE_FILE = BsLogicUtils.Apk.getAppPackageName() + ".LOG_FILE";

    /**
     * Boolean extra that enables or disables the selected output; a missing extra counts as false.
     */
    private static final String KEY_PARAMS_K = "k";

    /**
     * String extra that names the log directory for file output.
     */
    private static final String key_PARAMS_T = "t";

    /**
     * Kept separate from the base class flag, which these overrides never touch.
     */
    private boolean mIsRegistered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.Tools.f("Adb debugger receive intent : " + intent);
        String action = intent.getAction();
        // Action matching ignores case, and the action is built from the app's package name, so
        // the adb command must use that same prefix.
        if (ACTION_LOG_SHOW.equalsIgnoreCase(action)) {
            boolean enable = intent.getBooleanExtra(KEY_PARAMS_K, false);
            if (enable){
                Log.DEBUG_ADB = true;
                Log.Tools.f("Logger is opened by ADB.");
            } else{
                Log.Tools.f("Logger is closed by ADB.");
                Log.DEBUG_ADB = false;
            }
        } else if (ACTION_LOG_WRITE_FILE.equalsIgnoreCase(action)) {
            boolean enable = intent.getBooleanExtra(KEY_PARAMS_K, false);
            String dir = intent.getStringExtra(key_PARAMS_T);
            if(enable){
                // An empty or missing directory leaves both flags unchanged and only logs the
                // failure.
                if(!TextUtils.isEmpty(dir)){
                    Log.DEBUG_ADB = true;
                    // Console logging is switched on too, so enabling file output also enables adb
                    // logging.
                    Log.DEBUG_WRITE_TO_FILE = true;

                    Log.Activity.configFileDebug(dir);
                    Log.Fragment.configFileDebug(dir);
                    Log.Clib.configFileDebug(dir);
                    Log.Storager.configFileDebug(dir);
                    Log.History.configFileDebug(dir);
                    Log.Tools.configFileDebug(dir);
                    Log.Bitmap.configFileDebug(dir);
                    Log.Http.configFileDebug(dir);
                    Log.Upgrade.configFileDebug(dir);
                    Log.SmartConfig.configFileDebug(dir);
                    Log.CodeMatch.configFileDebug(dir);
                    Log.KeyLearn.configFileDebug(dir);
                    Log.Dict.configFileDebug(dir);
                    Log.Camera.configFileDebug(dir);
                    Log.Community.configFileDebug(dir);
                    Log.Lnkg.configFileDebug(dir);
                    Log.Dev.configFileDebug(dir);
                    Log.Speech.configFileDebug(dir);

                    Log.Tools.f("Logger Write to file is opened by ADB.");
                }else{
                    Log.Tools.f("Logger Write to file failed, param invalid.");
                }
            }else{
                Log.Tools.f("Logger Write to file is closed by ADB.");
                // Only file writing is turned off; console logging keeps whatever state it had.
                Log.DEBUG_WRITE_TO_FILE = false;
            }
        }
    }

    @Override
    public boolean register(Context context) {
        //apk是debuggable的情况下不注册此broadcast
        boolean isDebuggable = BsLogicUtils.Apk.isApkDebuggable(context);
        // Reports success without registering, which matches the early return unRegister makes for
        // the same condition.
        if (isDebuggable) {
            return true;
        }

        // A second call returns false, as in the base class.
        if (mIsRegistered) {
            return false;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(takePriority());
        for (String action : takeActions()) {
            intentFilter.addAction(action);
        }
        String[] categories = takeCategories();
        if (categories != null && categories.length > 0) {
            for (String category : categories) {
                intentFilter.addCategory(category);
            }
        }

        // The DUMP permission limits which broadcasters can deliver to this receiver.
        context.registerReceiver(this, intentFilter, Manifest.permission.DUMP, null);
        mIsRegistered = true;
        return true;
    }

    @NonNull
    @Override
    protected String[] takeActions() {
        return new String[]{ACTION_LOG_SHOW, ACTION_LOG_WRITE_FILE};
    }

    @Override
    public boolean unRegister(Context context) {
        //apk是debuggable的情况下未注册此broadcast，无需取消
        boolean isDebuggable = BsLogicUtils.Apk.isApkDebuggable(context);
        if (isDebuggable) {
            return true;
        }

        if (!mIsRegistered) {
            return false;
        }

        context.unregisterReceiver(this);
        mIsRegistered = false;
        return true;
    }
}
