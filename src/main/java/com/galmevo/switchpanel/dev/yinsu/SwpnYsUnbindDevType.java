/*
 * Device type for unbound panels. It registers the single extra code 0 and gives each device a
 * plain SwitchPanelInfo whatever extra value is passed.
 */
package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * 未绑定设备类型
 */
public class SwpnYsUnbindDevType extends DevExtraType {

    public SwpnYsUnbindDevType(int[] mainTypes, int[][] mainSubTypes) {
        super(mainTypes, mainSubTypes,
                new int[]{0} // 没有次类型(subsubtype)
        );
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return null;
    }

    @Override
    public DevInfoInterface createDevInfo(int extra) {
        return new SwitchPanelInfo();
    }
}
