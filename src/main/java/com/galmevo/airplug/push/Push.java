/*
 * Keeps one registration state per device serial number and moves it through query, register and
 * unregister steps in response to device events fed to filterApnsEvent, while subclasses do the
 * push-server registration itself in register. Until setToken has supplied a non-empty token,
 * every matching event just calls register; after that, the token goes into each ApnsConfig
 * request. regPush and unregPush send an ApnsConfig request only when the stored state allows it,
 * and advance the state only when that request returns 0, leaving later events to confirm the
 * outcome. unregAllStatus and checkAllDev walk the stored serial numbers to withdraw
 * registrations.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 说明: 推送的实现主要分下面几个部分，
 * 一：客户端向服务器注册
 * 二：向当前用户拥有的所有设备注册
 * 三：注册完成后监听相关信息
 *
 * 这里维护注册-取消的逻辑和各设备的注册状态,
 * 将具体的注册推送服务器的代码放在子类实现
 */
public abstract class Push {
    /**
     * Push server token; null or empty means the server is not registered yet. The Xiaomi receiver
     * sets it on a successful register result.
     */
    private String token;
    public static final String PUSH_TYPE = "com.galmevo.airplug.push.Push.type";
    public static final String PUSH_SN = "com.galmevo.airplug.push.Push.sn";
    public static final String PUSH_BUNDLE = "com.galmevo.airplug.push.Push.bundle";
    public static final String PUSH_EXTRA = "com.galmevo.airplug.push.Push.extra";
    public static final String PUSH_CLICK_ACTION_LOC = "com.galmevo.airplug.push.Push.local";
    public static final String PUSH_CLICK_ACTION_REMOTE = "com.galmevo.airplug.push.Push.remote";
    public static final String PUSH_DELETED_ACTION = "com.galmevo.airplug.push.Push.delete";

    /**
     * Values of the type passed to onPushClicked; the Xiaomi receiver falls back to 2 when the
     * click content carries none.
     */
    public static final int PUSH_MSG_TYPE_DEVINFO = 1;
    public static final int PUSH_MSG_TYPE_AD = 2;

    /**
     * Per-device states take the values 0 to 5, and STATUS_MAX (6) is only the exclusive bound
     * that setResStatus checks. The usual path runs NA to QUERY to UNREGISTED to REGISTING, then
     * to REGISTED once event 23 reports a config that no longer needs registration.
     */
    private static final int STATUS_NA      = 0;
    private static final int STATUS_QUERY   = STATUS_NA + 1;
    private static final int STATUS_REGISTING  = STATUS_QUERY + 1;
    private static final int STATUS_UNREGISING = STATUS_REGISTING + 1;
    private static final int STATUS_REGISTED = STATUS_UNREGISING + 1;
    private static final int STATUS_UNREGISTED   = STATUS_REGISTED + 1;
    private static final int STATUS_MAX = STATUS_UNREGISTED + 1;
    /**
     * 缓存各设备序列号的注册状态，取消推送时使用
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<>();

    /**
     * 处理设备事件,根据事件维护推送注册状态:
     * 1. 推送服务器未注册时先注册推送服务器
     * 2. 设备登录后查询APNS注册状态并注册,登录失败时取消注册
     *
     * @param events    事件类型
     * @param handle    设备句柄
     * @param devInfo   设备信息
     */
    public void filterApnsEvent(int events, int handle, @NonNull DevInfo devInfo) throws MiPushClient.a {
        if (devInfo.handle != handle) {
            return;//句柄不匹配，忽略
        }
        if (!isServerRegisted()) {
            //推送服务器没有注册上，注册推送服务器，详细见各自实现
            register(CLibApplication.getAppContext());
            // Returns without touching device state, and the event is not replayed, so devices are
            // handled only by events that arrive after the token is set.
            return;
        }
        switch (events) {
            case 23:
                // Event 23 overwrites the stored state from the device's current ApnsConfig: a
                // config that needs registration gives UNREGISTED, any other config gives
                // REGISTED, and a null config resets the state to NA.
                setResStatus(devInfo, ApnsConfig.getApnsConfig(devInfo.handle));
                break;
            case 33:
                // Event 33 only continues a pending query: from QUERY it marks the device
                // UNREGISTED and calls regPush, which then sends the enable request and moves to
                // REGISTING if that returns 0. In any other state the device is reset to NA, so
                // the next regPush starts over with a query.
                if (getRegStatus(devInfo.sn) == STATUS_QUERY) {
                    //查询完成，开始注册APNS
                    setResStatus(devInfo.sn, STATUS_UNREGISTED);
                    regPush(CLibApplication.getAppContext(), devInfo.handle, devInfo.sn);
                } else {
                    setResStatus(devInfo.sn, STATUS_NA);
                }
                break;
            case 4:
                // Event 4 registers only devices that are both logged in and online and whose
                // device type reports push alarms; other devices are unregistered only when
                // last_err is one of the codes in isErrorPushStatus.
                if (devInfo.is_login && devInfo.is_online) {
                    //设备已登录，注册推送
                    WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if(dev!=null && dev.hasPushAlarm()) {
                        regPush(CLibApplication.getAppContext(), devInfo.handle, devInfo.sn);
                    }
                } else {
                    if (isErrorPushStatus(devInfo.last_err)) {
                        //取消APNS注册
                        unregPush(CLibApplication.getAppContext(), devInfo.handle, devInfo.sn);
                    }
                }
                break;
        }
    }




    //-------------------------------------Util Method---------------------------------------

    private boolean isErrorPushStatus(int status) {
        // Only these last_err codes make event 4 withdraw a registration; any other code leaves
        // the state as it is.
        return status == 3    ||
                status == 14 ||
                status == 1;
    }

    public boolean isServerRegisted() {
        return token != null && token.length() != 0;
    }

    /**
     * 取消所有已记录设备的push
     * @param context the Context
     */
    public void unregAllStatus(Context context) {
        // unregPush only rewrites values under keys already in the map, and HashMap.put on an
        // existing key is not a structural change, so this iterator stays valid; a call that added
        // a new serial number inside this loop would make it throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<Long, Integer>> it = mRegStatus.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, Integer> item = it.next();
            unregPush(context, item.getKey());
        }
    }

    private int getRegStatus(long sn) {
        // Reading an unknown serial number stores NA for it, so even lookups such as isReged add
        // entries; this class never removes an entry.
        Integer status = mRegStatus.get(sn);
        if (status == null) {
            status = STATUS_NA;
            mRegStatus.put(sn, status);
        }
        return status;
    }

    private void setResStatus(long sn, int status) {
        // Out-of-range values are dropped without error, keeping the previous state.
        if (status >= STATUS_NA && status < STATUS_MAX) {
            mRegStatus.put(sn, status);
        }
    }


    private void setResStatus(@NonNull DevInfo devInfo, ApnsConfig config) {
        if (config != null) {
            setResStatus(devInfo.sn, config.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        } else {
            setResStatus(devInfo.sn, STATUS_NA);
        }
    }


    private void queryReg(Context context, int handle, long sn) {
        // Query request built with the flag false and the current token; on a return of 0 the
        // device waits in QUERY until event 33 arrives.
        ApnsConfig config = new ApnsConfig(context, false, token);
        int ret = config.queryApnsConfig(handle);
        if (ret == 0) {
            setResStatus(sn, STATUS_QUERY);
        }
    }

    private void regPush(Context context, int handle, long sn) {
        // For a new serial number the state is NA, so a query is sent; after event 33 the state is
        // UNREGISTED, and this method sends the enable request and reaches REGISTING. From QUERY,
        // REGISTING, UNREGISING or REGISTED, nothing is sent.
        int status = getRegStatus(sn);
        if (status == STATUS_NA) {
            queryReg(context, handle, sn);
        } else if (status == STATUS_UNREGISTED) {
            ApnsConfig config = new ApnsConfig(context, true, token);
            int ret = config.setApnsConfig(handle);
            if (ret == 0) {
                setResStatus(sn, STATUS_REGISTING);
            }
        }
    }

    public void unregPush(Context context, int handle, long sn) {
        int status = getRegStatus(sn);
        // Only devices that are registered or being registered get a request; it reuses
        // setApnsConfig with the flag false and moves to UNREGISING on a return of 0.
        if (status == STATUS_REGISTING || status == STATUS_REGISTED) {
            ApnsConfig config = new ApnsConfig(context, false, token);
            int ret = config.setApnsConfig(handle);
            if (ret == 0) {
                setResStatus(sn, STATUS_UNREGISING);
            }
        }
    }

    public void unregPush(Context context, long sn) {
        // Phone users resolve the serial number through CLib.DevLookup, other users through
        // UserManager; a device that can't be found is skipped and its state stays unchanged.
        boolean isPhoneUser = Config.getInstance().getAirPlugIsPhoneUser();
        DevInfo devInfo = isPhoneUser ? CLib.DevLookup(sn) : UserManager.sharedUserManager().findDevBySn(sn);
        if (devInfo != null) {
            unregPush(context, devInfo.handle, sn);
        }
    }


    public void checkAllDev(Context context) {
        DevInfo[] userDevs = UserManager.sharedUserManager().getAllMasterDevInfo();
        // Every stored serial number missing from the user's master devices is unregistered, and
        // null array entries are skipped; as in unregAllStatus, the map is only rewritten under
        // existing keys while it is being iterated.
        for (Map.Entry<Long, Integer> item : mRegStatus.entrySet()) {
            long sn = item.getKey();
            boolean exist = false;
            for (DevInfo dev : userDevs) {
                if (dev != null && sn == dev.sn) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                unregPush(context, sn);
            }
        }
    }

    /**
     * Empty default; subclasses may override this and the other no-op hooks below.
     */
    public void clearNotification(Context context) {

    }

    public void clearNotification(Context context, int id) {

    }

    //-----------------------abstract method
    public abstract void register(Context context) throws MiPushClient.a;

    public abstract void unregister(Context context);


    public void releaseAll(Context context) {

    }


    //---- receiver

    public void onPushClicked(Context context, int type, String extra) {

    }


    /**
     * The Xiaomi receiver calls this with an empty string for each pass-through message; the
     * default does nothing.
     */
    public void onPushMessage(String message) {

    }


    //--get set-------------------------------------------------------
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isReged(long sn) {
        // Only REGISTED counts, so REGISTING, which regPush sets after a successful request, still
        // returns false.
        return getRegStatus(sn) == STATUS_REGISTED;
    }

}
