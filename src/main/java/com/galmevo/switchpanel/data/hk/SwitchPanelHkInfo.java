/*
 * Extends the switch-panel info with bound remote-key records, which are a bind flag plus an array
 * of ClibSwitchHkKey. These are appended after the four inherited members in the serialization
 * order. Its own static generator always builds a SwitchPanelHkSlave. clone first takes the
 * parent's copy, then replaces the key array and each of its elements with clones so that the two
 * infos share no key objects.
 */
package com.galmevo.switchpanel.data.hk;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SwitchPanelHkInfo extends SwitchPanelInfo {
    public byte mHkKeyBind;         // 是否有绑定的遥控钥匙。
    public ClibSwitchHkKey[] mHkKeys; // 绑定的遥控钥匙。

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new SwitchPanelHkSlave((SwitchPanelHkInfo) devInfoInterface);
        }
    };

    /** 设置设备创建器 , 注意不可传 {@code null} */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * 成员变量序列化的顺序
     */
    public static String[] memberSequence(){
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mSwitchPanel",
                "mTimerInfo",
                "mHkKeyBind",
                "mHkKeys",
        };
    }

    @Override
    public SwitchPanelHkInfo clone() {
        SwitchPanelHkInfo newinfo = (SwitchPanelHkInfo) super.clone();
        try {
            if (mHkKeys != null) {
                // Cloning the array alone would still share the key objects, so each element is
                // cloned into the new array as well.
                newinfo.mHkKeys = mHkKeys.clone();
                for (int i = 0; i < mHkKeys.length; i++) {
                    newinfo.mHkKeys[i] = mHkKeys[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return newinfo;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
