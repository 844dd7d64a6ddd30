/*
 * Turns platform connectivity broadcasts into a single NetState value and records it through
 * SysUtils.Net. Only when the new value differs from the stored state does it post the value to an
 * optional Handler and pass a numeric network type to the native Clib layer. Only the hotspot and
 * connectivity actions change state; the two Wi-Fi state actions are subscribed to but return
 * early. onReceive classifies the broadcast, changeNetState drops repeats and fans out, and
 * doNotifyClib maps the state to the native code.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 当网络变化接收广播处理
 */
public class NetWorkReceiver extends BaseBroadcastReceiver {
    //设备网络变更消息
    public final static String KEY_NETWORK_STATE = "net_state";
    /**
     * The Message.what value for state-change messages; the state name travels in the Bundle under
     * KEY_NETWORK_STATE.
     */
    public final static int NETWORK_STATE_HANDLE_MSG = 0x00010001;

    /** ACTION_WIFI_AP_STATE_CHANGED */
    private static final String ACTION_AP_STATE = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    /** CONNECTIVITY_ACTION */
    private static final String ACTION_CONN_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    /** WIFI_STATE_CHANGED_ACTION */
    private static final String ACTION_WIFI_STATE = "android.net.wifi.WIFI_STATE_CHANGED";
    /** NETWORK_STATE_CHANGED_ACTION */
    private static final String ACTION_STATE_CHANGE = "android.net.wifi.STATE_CHANGE";

    /** RADIO_TECHNOLOGY_GSM */
    private static final int NETWORK_TYPE_GSM = 16;
    /** RADIO_TECHNOLOGY_TD_SCDMA */
    private static final int NETWORK_TYPE_TD_SCDMA = 17;
    /** RADIO_TECHNOLOGY_IWLAN */
    private static final int NETWORK_TYPE_IWLAN = 18;

    /**
     * Optional; when it is null, state changes still reach SysUtils.Net and Clib, but no message
     * is sent.
     */
    private Handler mMsgHandler = null;

    /**
     * 网络状态发生变化，发送状态改变通知
     */
    private void changeNetState(NetUtil.NetState newState) {
        // Repeated broadcasts with the same state are dropped here, so listeners see only
        // transitions. The stored state is updated before the handler message is sent and before
        // the native call.
        if (SysUtils.Net.getNetState() != newState) {
            Log.Clib.d("net work status changed, state:%s", newState.name());
            SysUtils.Net.changeNetState(newState);
            if (mMsgHandler != null) {
                // A fresh Bundle carries the state as its enum name, so a receiver can rebuild the
                // state with NetState.valueOf.
                Message msg = mMsgHandler.obtainMessage();
                msg.what = NetWorkReceiver.NETWORK_STATE_HANDLE_MSG;
                Bundle data = new Bundle();
                data.putString(KEY_NETWORK_STATE, newState.name());
                msg.setData(data);
                mMsgHandler.sendMessage(msg);
            }
            // 通知到C
            doNotifyClib(newState);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NetUtil.NetState newState = NetUtil.NetState.DISABLE;
        if (ACTION_AP_STATE.equals(action)) {
            // A hotspot-off broadcast is ignored, so the stored state stays AP until another
            // action changes it.
            if (!SysUtils.Net.isWifiApOpen()) {
                return;
            } else {
                newState = NetUtil.NetState.AP;
            }
        } else if (ACTION_CONN_CHANGE.equals(action)) {
            // The type comes from the currently active network as reported by SysUtils.Net, not
            // from the intent extras.
            int networkType = SysUtils.Net.getCurNetType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                newState = NetUtil.NetState.WIFI;
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // 移动网络类型
                int subType = SysUtils.Net.getCurNetSubType();
                // Mobile subtypes are grouped by generation. The local constants add GSM (16),
                // TD-SCDMA (17) and IWLAN (18), and NETWORK_TYPE_UNKNOWN counts as 2G.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case NETWORK_TYPE_GSM: {
                        newState = NetUtil.NetState.M_2G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case NETWORK_TYPE_TD_SCDMA: {
                        newState = NetUtil.NetState.M_3G;
                        break;
                    }
                    case TelephonyManager.NETWORK_TYPE_LTE:
                    case NETWORK_TYPE_IWLAN: {
                        newState = NetUtil.NetState.M_4G;
                        break;
                    }
                    // Unlisted subtypes fall back to the subtype name: TD-SCDMA, WCDMA or
                    // CDMA2000, in any letter case, give 3G, and anything else gives 2G.
                    default: {
                        String networkTypeName = SysUtils.Net.getCurNetSubTypeName();
                        // 第三代移动通信技术
                        if ("TD-SCDMA".equalsIgnoreCase(networkTypeName)
                                || "WCDMA".equalsIgnoreCase(networkTypeName)
                                || "CDMA2000".equalsIgnoreCase(networkTypeName)) {
                            newState = NetUtil.NetState.M_3G;
                        } else {
                            newState = NetUtil.NetState.M_2G;
                        }
                        break;
                    }
                }
            } else {
                newState = NetUtil.NetState.DISABLE;
            }
        } else if (ACTION_STATE_CHANGE.equals(action)) {
            // Wi-Fi state and network-state actions are received but cause no change; connectivity
            // broadcasts report Wi-Fi through TYPE_WIFI.
            return;
        } else if (ACTION_WIFI_STATE.equals(action)) {
            return;
        } else {
            return;
        }

        // 通知发生了变化
        changeNetState(newState);
    }

    /**
     * Can be set or replaced at any time, because it is read on each state change.
     */
    public void setNetHandler(Handler handler) {
        mMsgHandler = handler;
    }

    /**
     * Native codes are WIFI 1; 2G, 3G and UNKNOWN 2; 4G 3; AP 4; and anything else, such as
     * DISABLE, 0. For example, a switch to LTE sends 3 with the name M_4G.
     */
    private void doNotifyClib(NetUtil.NetState newState) {
        int clibNetType = 0;
        switch (newState) {
            case M_2G: {
                clibNetType = 2;
                break;
            }
            case M_3G: {
                clibNetType = 2;
                break;
            }
            case UNKNOWN: {
                clibNetType = 2;
                break;
            }
            case M_4G: {
                clibNetType = 3;
                break;
            }
            case WIFI: {
                clibNetType = 1;
                break;
            }
            case AP: {
                clibNetType = 4;
                break;
            }
            default: {
                clibNetType = 0;
                break;
            }
        }

        Clib.jniSetNetType(clibNetType, newState.name());
    }

    @NonNull
    @Override
    protected String[] takeActions() {
        return new String[]{
                ACTION_AP_STATE, ACTION_CONN_CHANGE, ACTION_WIFI_STATE, ACTION_STATE_CHANGE
        };
    }
}
