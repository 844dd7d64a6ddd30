/*
 * Wraps an HK switch panel. It reads the key binding and the key list from its SwitchPanelHkInfo,
 * and sends key config and key query requests through native calls. Both native results are mapped
 * by KitRs.clibRsMap before they reach the caller.
 */
package com.galmevo.switchpanel.dev.hk;

import android.support.annotation.Nullable;

import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

/**
 * @description 开关面板按键配置操作
 */
public class SwitchPanelHkSlave extends SwitchPanelSlave {

    private SwitchPanelHkInfo mInfo;

    public SwitchPanelHkSlave(SwitchPanelHkInfo info){
        super(info);
        mInfo = info;
    }

    public byte getHkKeyBind(){
        // Returns 0 when no info was supplied, so callers cannot tell that case apart from a real
        // binding of 0.
        return mInfo != null ? mInfo.mHkKeyBind : 0;
    }

    @Nullable
    public ClibSwitchHkKey[] getHkKeys() {
        return mInfo != null ? mInfo.mHkKeys : null;
    }

    //region jni
    private static native int jniConfigDhxHukong(int handle, String type, ClibSwitchHkKey key);
    public int configDhxHukong(ClibSwitchHkKey key){
        int ret = jniConfigDhxHukong(getHandle(), JniUtil.toJniClassName(ClibSwitchHkKey.class), key);
        return KitRs.clibRsMap(ret);
    }

    private static native int jniQueryDhxHukong(int handle, byte key);
    public int queryDhxHukong(byte key){
        int ret = jniQueryDhxHukong(getHandle(), key);
        return  KitRs.clibRsMap(ret);
    }
    //endregion
}
