/*
 * Reuses the switch-panel info with no extra fields, and its serialization order is the same four
 * inherited members. It has its own replaceable static generator, so createDevInterface always
 * builds a SwpnYsSmartSocketSlave unless the generator is swapped. The inherited clone covers its
 * state, because no other fields are added.
 */
package com.galmevo.switchpanel.data.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsSmartSocketSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class SwpnYsSmartSocketInfo extends SwitchPanelInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new SwpnYsSmartSocketSlave((SwpnYsSmartSocketInfo) devInfo);
        }
    };

    /** 设置设备创建器 , 注意不可传 {@code null} */
    public static void setDevGenerator(DevGenerator generator) {
        // This hides the parent's generator field, so replacing this one does not change how plain
        // SwitchPanelInfo objects create devices.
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
        };
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
