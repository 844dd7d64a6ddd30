/*
 * Extends the switch-panel info with a ClibShortcutPower record, which is serialized after the
 * four inherited members. Its own static generator always produces a SwpnYsFanLampSlave. clone
 * takes the parent's copy and then gives it separate clones of the panel, timer and shortcut-power
 * objects. A clone failure is logged, and in that case null is returned.
 */
package com.galmevo.switchpanel.data.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

public class SwpnYsFanLampInfo extends SwitchPanelInfo {
    public ClibShortcutPower mShortcutPower;

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new SwpnYsFanLampSlave((SwpnYsFanLampInfo) devInfo);
        }
    };

    /** 设置设备创建器 , 注意不可传 {@code null} */
    public static void setDevGenerator(DevGenerator generator) {
        // This affects only SwpnYsFanLampInfo instances, because the field hides the parent's
        // generator of the same name.
        sDevGenerator = generator;
    }

    /**
     * 成员变量序列化的顺序
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mSwitchPanel",
                "mTimerInfo",
                "mShortcutPower",
        };
    }

    @Override
    public SwpnYsFanLampInfo clone() {
        SwpnYsFanLampInfo lampInfo = null;
        try {
            lampInfo = (SwpnYsFanLampInfo) super.clone();
            lampInfo.mSwitchPanel = mSwitchPanel == null ? null : mSwitchPanel.clone();
            lampInfo.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            // The shortcut-power record is not handled by the parent clone, so it is cloned here
            // to keep it from being shared by reference.
            lampInfo.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone SwpnYsFanLampInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return  lampInfo;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
