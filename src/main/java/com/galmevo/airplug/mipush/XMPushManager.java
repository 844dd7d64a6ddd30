/*
 * Tracks, per device serial number, how far that device's push registration has got, and moves it
 * forward in response to APNs events. filterApnsEvent is the entry point: it first makes sure the
 * MiPush client has a registration id, then queries, registers or unregisters the device's
 * ApnsConfig, or records the reply to an earlier request. mRegStatus and mRegId are shared by all
 * callers through the single instance, and XMPushMessageReceiver supplies mRegId through setRegId.
 * needLocalPush tells callers whether remote push is confirmed for a device.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixnezo.clib.ApnsConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

/**
 * 功能:
 *   小米推送封装类
 */
public class XMPushManager {

    public static final String SF_REMOTE_ACTION = "com.galmevo.ClibService.Notify.remote";

    // 小米推送检测状态

    // ApnsConfig 设置失败
    public static final int EVENT_APNS_CONFIG_FAIL = 33;
    // ApnsConfig 设置成功
    public static final int EVENT_APNS_CONFIG_SUCCESS = 23;
    // ApnsConfig 检测
    public static final int EVENT_APNS_CONFIG_CHECK = 4;
    // 用户主动删除设备,需要进行删除注册
    public static final int EVENT_APNS_USER_DEL_DEV = -64 * 1024;

    public static final String SF_XMPUSH_PACKAGE_NAME = "com.galmevo.airplug";
    public static final String SF_XMPUSH_ID = "YOUR_XMPUSH_APP_ID";
    public static final String SF_XMPUSH_KEY = "YOUR_XMPUSH_APP_KEY";
    public static final String SF_XMPUSH_SECRET = "YOUR_XMPUSH_APP_SECRET";

    private static XMPushManager instance;
    /**
     * Keyed by device sn, with STATUS_* values; entries are created on the first lookup and this
     * class never removes them.
     */
    private HashMap<Long, Integer> mRegStatus = new HashMap<>();
    private String mRegId;

    /**
     * Transitions in this class: NA to QUERY after a query is sent; a config reply sets REGISTED
     * or UNREGISTED; UNREGISTED to REGISTING after a register request; REGISTING or REGISTED to
     * UNREGISING after an unregister request. STATUS_MAX is only the exclusive upper bound checked
     * by setResStatus.
     */
    private final int STATUS_NA = 0;
    private final int STATUS_QUERY = 1;
    private final int STATUS_REGISTING = 2;
    private final int STATUS_UNREGISING = 3;
    private final int STATUS_REGISTED = 4;
    private final int STATUS_UNREGISTED = 5;
    private final int STATUS_MAX = 6;

    private XMPushManager() {
    }

    public static XMPushManager getInstance() {
        if (instance == null) {
            instance = new XMPushManager();
        }

        return instance;
    }

    /**
     * A lookup of an unknown serial number also stores STATUS_NA for it.
     */
    private int getResStatus(long sn) {
        Integer status = mRegStatus.get(sn);
        if (status == null) {
            status = STATUS_NA;
            mRegStatus.put(sn, status);
        }
        return status;
    }

    /**
     * Out-of-range values are ignored and the previous status stays.
     */
    private void setResStatus(long sn, int status) {
        if (status >= STATUS_NA && status < STATUS_MAX) {
            mRegStatus.put(sn, status);
        }
    }

    /**
     * A config that still needs registering marks the device UNREGISTED, otherwise REGISTED; a
     * null config resets it to NA.
     */
    private void setResStatus(@NonNull DevInfo devInfo, ApnsConfig config) {
        if (config != null) {
            setResStatus(devInfo.sn, config.isNeedRegist() ? STATUS_UNREGISTED : STATUS_REGISTED);
        } else {
            setResStatus(devInfo.sn, STATUS_NA);
        }
    }

    /**
     * 过滤Apns事件
     *
     * @param event 事件类型，参见 EVENT_XXX
     * @param phandle 事件关联的用户模块handle
     * @param devHandle 事件关联的设备handle
     * @throws MiPushClient.a
     */
    public void filterApnsEvent(int event, int phandle, int devHandle) throws MiPushClient.a {
        DevInfo devInfo = MyUtils.getDevByHandle(devHandle, Config.getInstance().getAirPlugIsPhoneUser());
        filterApnsEvent(event, phandle, devInfo);
    }

    /**
     * 过滤Apns事件
     *
     * @param event 事件类型，参见 EVENT_XXX
     * @param phandle 事件关联的用户模块handle
     * @param devInfo 事件关联的devInfo
     * @throws MiPushClient.a
     */
    public void filterApnsEvent(int event, int phandle, @NonNull DevInfo devInfo) throws MiPushClient.a {
        // Events are handled only when the device's own handle equals phandle; any other event
        // returns with no effect.
        if (devInfo.handle != phandle) {
            return;
        }

        // Re-reads the reg id from the SDK first, so an id the receiver never passed on is still
        // picked up. If the id is still empty, it starts client registration and drops this event,
        // so the next event goes through this check again.
        if (!isXMServerRegisted()) {
            mRegId = XMPushHelper.getRegId(CLibApplication.getAppContext());
            if (!isXMServerRegisted()) {
                registXMPushClient(CLibApplication.getAppContext());
                return;
            }
        }

        switch (event) {
            case EVENT_APNS_CONFIG_CHECK:
                // A logged-in, online device is registered only if its type has push alarms. A
                // device that is not logged in or not online is unregistered only when last_err is
                // 3, 14 or 1.
                if (devInfo.is_login && devInfo.is_online) {
                    WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                    if (wuDev != null && wuDev.hasPushAlarm()) {
                        registerPush(CLibApplication.getAppContext(), phandle, devInfo.sn);
                    }
                } else if (isErrorPushStatus(devInfo.last_err)) {
                    unregisterPush(CLibApplication.getAppContext(), phandle, devInfo.sn);
                }
                break;
            case EVENT_APNS_CONFIG_SUCCESS:
                ApnsConfig config = ApnsConfig.getApnsConfig(phandle);
                setResStatus(devInfo, config);
                break;
            // If the failure answers a query, the device is treated as unregistered and
            // registration starts at once: QUERY becomes UNREGISTED, then registerPush sends a
            // config and, on a 0 return, sets REGISTING. Any other failure resets the device to
            // NA, so the next check queries again.
            case EVENT_APNS_CONFIG_FAIL:
                if (getResStatus(devInfo.sn) == STATUS_QUERY) {
                    setResStatus(devInfo.sn, STATUS_UNREGISTED);
                    registerPush(CLibApplication.getAppContext(), phandle, devInfo.sn);
                } else {
                    setResStatus(devInfo.sn, STATUS_NA);
                }
                break;
            case EVENT_APNS_USER_DEL_DEV:
                unregisterPush(CLibApplication.getAppContext(), phandle, devInfo.sn);
                break;
        }
    }

    // 设备错误码是否表示网络不可达
    public boolean isErrorPushStatus(int errCode) {
        return errCode == 3 ||
                errCode == 14 || errCode == 1;
    }

    public boolean isXMServerRegisted() {
        return mRegId != null && mRegId.length() != 0;
    }

    /**
     * True for a null device or for any state but REGISTED, so a device still in REGISTING counts
     * as needing local push.
     */
    public boolean needLocalPush(DevInfo devInfo) {
        return devInfo == null || getResStatus(devInfo.sn) != STATUS_REGISTED;
    }

    /**
     * The status moves to QUERY only when the native query returns 0; a failed send leaves NA, and
     * the next check retries.
     */
    public void queryReister(Context context, int phandle, long sn) {
        ApnsConfig config = new ApnsConfig(context, false, mRegId);
        if (config.queryApnsConfig(phandle) == 0) {
            setResStatus(sn, STATUS_QUERY);
        }
    }

    public void registXMPushClient(Context context) throws MiPushClient.a {
        XMPushHelper.registerPush(context, SF_XMPUSH_ID, SF_XMPUSH_KEY);
    }

    /**
     * Only NA and UNREGISTED lead to a call: NA starts a query, and UNREGISTED sends a config with
     * registration on. QUERY, REGISTING and other states wait for a pending reply.
     */
    public void registerPush(Context context, int phandle, long sn) {
        int status = getResStatus(sn);

        if (status == STATUS_NA) {
            queryReister(context, phandle, sn);
        } else if (status == STATUS_UNREGISTED) {
            ApnsConfig config = new ApnsConfig(context, true, mRegId);
            if (config.setApnsConfig(phandle) == 0) {
                setResStatus(sn, STATUS_REGISTING);
            }
        }
    }

    public void setRegId(String regId) {
        mRegId = regId;
    }

    /**
     * Sends a registration-off config only while the device is registering or registered; on a 0
     * return it is marked UNREGISING until a config reply sets the status again.
     */
    public void unregisterPush(Context context, int phandle, long sn) {
        int status = getResStatus(sn);

        if (status == STATUS_REGISTING || status == STATUS_REGISTED) {
            ApnsConfig config = new ApnsConfig(context, false, mRegId);
            if (config.setApnsConfig(phandle) == 0) {
                setResStatus(sn, STATUS_UNREGISING);
            }
        }
    }
}
