/*
 * Resolves a device handle to an McbIrrtSlave. It returns the device itself if it is one,
 * otherwise the first McbIrrtSlave among its UI sub-interfaces, or null when the handle is unknown
 * or nothing matches.
 */
package com.galmevo.irrt.utils;

import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.DevUiInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class IrrtUtils {
    /**
     * 获取控制红外从机的红外主机设备接口对象
     */
    @Nullable
    public static McbIrrtSlave findIrrtSlave(int devHandle){
        BaseDev baseDev = UiShareData.sApiFactory.getDev(devHandle);
        if(baseDev instanceof McbIrrtSlave){
            return (McbIrrtSlave) baseDev;
        }
        if(baseDev == null) return null;
        //如果当前设备不是红外主机设备则检查其子设备是否为红外主机设备
        List<DevUiInterface> subDevs = baseDev.getDevUIInterface();
        if(SysUtils.Arrays.isEmpty(subDevs)) return null;
        McbIrrtSlave irrtSlave = null;
        // Scans in list order and stops at the first match, so only one slave is returned even
        // when several sub-interfaces qualify.
        for(DevUiInterface dui : subDevs){
            if(dui instanceof McbIrrtSlave){
                irrtSlave = (McbIrrtSlave) dui;
                break;
            }
        }
        return irrtSlave;
    }
}
