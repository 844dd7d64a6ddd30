/*
 * Reads an app ID from the app's own manifest meta-data and, if it carries the expected prefix,
 * strips the prefix and initializes the iFlytek SpeechUtility with it.
 */
package com.galmevo.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.speech.utils.SpeechLog;
import com.iflytek.cloud.SpeechUtility;

/**
 * 语音合成SDK创建Utility
 */
public class WuSpeechUtility {

    private final static String SPEECH_APP_ID = "com.galmevo.speech.appid";
    /**
     * A value is used only if it begins with this prefix.
     */
    private final static String ID_PREFIX = "XFID_";

    /**
     * 创建Utility类
     *
     * @param context 上下文
     */
    public static void createUtility(Context context) {
        Context appContext = context.getApplicationContext();

        // 尝试读取讯飞APP ID
        try {
            String appId = null;
            ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null) {
                appId = data.getString(SPEECH_APP_ID);
            }
            // A missing, empty or unprefixed value skips initialization silently; for example,
            // "XFID_123" becomes "123" and is passed as "appid=123".
            if (!TextUtils.isEmpty(appId) && appId.startsWith(ID_PREFIX)) {
                appId = appId.replaceFirst(ID_PREFIX, "");
                SpeechLog.e("SPEECH_APP_ID: " + appId);
                SpeechUtility.createUtility(appContext, "appid=" + appId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed, leaving the SDK uninitialized.
            e.printStackTrace();
        }
    }
}
