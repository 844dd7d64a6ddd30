/*
 * Remote-control type listed under a gateway that is always shown as online. A list tap is handled
 * here and opens LightRemoteControl with the device handle and remote id, instead of the usual
 * control page. The static getFirstSlave turns a key's bound slave handles into the first Slave
 * that UserManager still knows.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFRmtCtrlKeyInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.R;
import com.galmevo.rf.dianwei.LightRemoteControl;

import java.util.ArrayList;

/**
 * 网关下的灯遥控器(虚拟设备): 设备句柄为网关句柄, rmt_id为遥控器编号; 点击进入遥控器的灯控制页。
 */
public class RFLampRmtCtrlDev extends WuDev {

    public RFLampRmtCtrlDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFLampRmtCtrlDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /** 按键绑定的第一个找得到的子设备, 没有时为null */
    public static Slave getFirstSlave(RFRmtCtrlKeyInfo keyInfo) {
        if (keyInfo == null || keyInfo.slave_handle == null) {
            return null;
        }
        // Bounded by both real_count and the array length, so a count larger than the array cannot
        // overrun it; e.g. real_count 3 with two handles checks two, and a count of 0 or less
        // checks none.
        int count = Math.min(keyInfo.real_count, keyInfo.slave_handle.length);
        for (int i = 0; i < count; i++) {
            // Looked up with false as the phone-user flag; handles that resolve to nothing or to a
            // non-Slave object are skipped, and the search goes on.
            Obj obj = UserManager.getObjByHandle(keyInfo.slave_handle[i], false);
            if (obj instanceof Slave) {
                return (Slave) obj;
            }
        }
        return null;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_light_rmt_ctrl;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.cbgw_dev_icon_remoter;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.cbgw_dev_icon_remoter;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.cbgw_dev_icon_remoter;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    /** 遥控器总是在线(随网关) */
    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        return context.getString(R.string.sys_dev_state_online);
    }

    /** 进入该遥控器的灯控制页 */
    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev) {
        // Null device: nothing opens and false lets the caller fall back to its own handling.
        if (dev == null) {
            return false;
        }
        Intent intent = new Intent(activity, LightRemoteControl.class);
        // Both extras come straight from dev; the page gets no other keys.
        intent.putExtra("handle", dev.handle);
        intent.putExtra("remote_control_id", dev.rmt_id);
        activity.startActivity(intent);
        return true;
    }
}
