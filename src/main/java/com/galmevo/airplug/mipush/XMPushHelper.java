/*
 * Static pass-throughs to MiPushClient for registration, alias, account, topic, accept time and
 * notification calls, plus calls into the native CLib that set and read the per-user ApnsConfig.
 * getRFWGhandle adds a lookup that turns a slave handle into the handle stored in its device info.
 * The helper keeps no state of its own; each method forwards its arguments, and wherever the SDK
 * method takes a trailing extra argument, null is passed for it.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 功能:
 *   封装小米推送方法
 */
public class XMPushHelper {

    public static List<String> getAllAlias(Context context) {
        return MiPushClient.getAllAlias(context);
    }

    public static List<String> getAllTopic(Context context) {
        return MiPushClient.getAllTopic(context);
    }


    /**
     * Hands the config to the native layer for the given user handle; a non-zero return code is
     * passed with the context to CLib.showRSErro, and a zero code does nothing more.
     */
    public static void sendConfigMsg(Context context, int handle, ApnsConfig config) {
        Log.Activity.d("sendConfigMsg is called. handle = " + handle + "\n" + config.toString());
        int retSe = CLib.ClUserApnsConfig(handle, config);
        if (retSe != 0) {
            CLib.showRSErro(context, retSe);
        }
    }

    public static ApnsConfig getConfigMsg(int handle) {
        return CLib.ClGetUserApnsConfig(handle);
    }

    /**
     * checkManifest runs first, so if it throws MiPushClient.a, registration is never started and
     * the exception reaches the caller.
     */
    public static void registerPush(Context context, String xmPushAppId, String xmPushAppKey) throws MiPushClient.a {
        MiPushClient.checkManifest(context);
        MiPushClient.registerPush(context, xmPushAppId, xmPushAppKey);
    }

    public static void clearLocalNotificationType(Context context) {
        MiPushClient.clearLocalNotificationType(context);
    }

    /**
     * 删除通知栏通知
     */
    public static void clearNotification(Context context) {
        MiPushClient.clearNotification(context);
    }

    public static void clearNotification(Context context, int notifyId) {
        MiPushClient.clearNotification(context, notifyId);
    }

    public static String getRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    /**
     * Pausing and resuming pass null as the SDK's second argument.
     */
    public static void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    public static void reportMessageClicked(Context context, String messageId) {
        MiPushClient.reportMessageClicked(context, messageId);
    }

    public static void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
    }

    /**
     * 设置接收推送的时间段
     *
     * @param startHour 开始小时，值在0-23之间
     * @param startMin  开始分钟，值在0-59之间
     * @param endHour   结束小时，值在0-23之间
     * @param endMin    结束分钟,值在0-59之间
     */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin) {
        MiPushClient.setAcceptTime(context, startHour, startMin, endHour, endMin, null);
    }

    /**
     * 给app设置alias，可根据alias来推送
     */
    public static void setAlias(Context context, String alias) {
        MiPushClient.setAlias(context, alias, null);
    }

    /**
     * 设置本地通知展示类型，可"铃声","震动","呼吸灯"
     *
     * @param notifyTyp 对应NotificationCompat.DEFAULT_SOUND/DEFAULT_VIBRATE/DEFAULT_LIGHTS等
     */
    public static void setLocalNotificationType(Context context, int notifyTyp) {
        MiPushClient.setLocalNotificationType(context, notifyTyp);
    }

    /**
     * 给app设置账号，可根据账号来推送
     */
    public static void setUserAccount(Context context, String account) {
        MiPushClient.setUserAccount(context, account, null);
    }

    public static void subscribe(Context context, String topic) {
        MiPushClient.subscribe(context, topic, null);
    }

    public static void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
    }

    public static void unsetAlias(Context context, String alias) {
        MiPushClient.unsetAlias(context, alias, null);
    }

    public static void unsetUserAccount(Context context, String account) {
        MiPushClient.unsetUserAccount(context, account, null);
    }

    public static void unsubscribe(Context context, String topic) {
        MiPushClient.unsubscribe(context, topic, null);
    }

    /**
     * Returns 0 when no object is found for phandle or it has no device info, so 0 doubles as the
     * not-found value. Otherwise the object is cast to Slave and the handle from its dev_info is
     * returned.
     */
    public static int getRFWGhandle(int phandle, boolean phone) {
        int RFWGhandle = 0;
        Obj obj = MyUtils.getSlaveBySlaveHandle(phandle, phone);
        if(obj!=null && obj.dev_info !=null){
            Slave slave = (Slave)obj;
            RFWGhandle = slave.dev_info.handle;
        }
        return RFWGhandle;
    }

}
