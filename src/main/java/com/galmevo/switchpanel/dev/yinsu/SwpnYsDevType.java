/*
 * Maps the extra type reported by a panel of this family to the data class its devices need. The
 * multi-mode variant uses a plain SwitchPanelInfo, and the other three variants use their own info
 * classes. The constructor registers exactly these four extra codes with the parent.
 */
package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsFanLampInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSocketInfo;
import com.galmevo.switchpanel.data.yinsu.SwpnYsSmartSwitchInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * 开关面板的设备类型
 */
public class SwpnYsDevType extends DevExtraType {
    /** 主类型码 开关面板*/
    public static final int SUBTYPE_YS_SWITCH_PANEL = 30;
    public static final int EXT_TYPE_YSTDQ = 0x009C;
    public static final int EXT_TYPE_YSTDQ_NEW = 0x00B4;

    public static final byte EXTRA_TYPE_YS_MODE_DL = 1;    // 多模
    public static final byte EXTRA_TYPE_YS_MODE_ZT1 = 2;   // 智通1.0
    public static final byte EXTRA_TYPE_YS_MODE_ZT2 = 3;   // 智通2.0 FanLamp
    public static final byte EXTRA_TYPE_YS_SINGLE_SWITCH = 4;   // 情景开关

    public SwpnYsDevType(int[] mainTypes, int[][] mainSubTypes) {
        super(mainTypes, mainSubTypes, new int[]{
                EXTRA_TYPE_YS_MODE_DL,
                EXTRA_TYPE_YS_MODE_ZT1,
                EXTRA_TYPE_YS_MODE_ZT2,
                EXTRA_TYPE_YS_SINGLE_SWITCH
        });
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // No info is built without an extra code; createDevInfo(int) supplies one for each
        // registered variant.
        return null;
    }

    @Override
    public DevInfoInterface createDevInfo(int extra) {
        switch (extra) {
            case EXTRA_TYPE_YS_MODE_DL://  多模
                return new SwitchPanelInfo();
            case EXTRA_TYPE_YS_MODE_ZT1://  智通1.0
                return new SwpnYsSmartSwitchInfo();
            case EXTRA_TYPE_YS_MODE_ZT2://  智通2.0 FanLamp
                return new SwpnYsFanLampInfo();
            case EXTRA_TYPE_YS_SINGLE_SWITCH:// 情景开关 单联插座
                return new SwpnYsSmartSocketInfo();
        }
        // Any extra code outside the four registered ones, such as 0 or 5, yields null.
        return null;
    }
}
