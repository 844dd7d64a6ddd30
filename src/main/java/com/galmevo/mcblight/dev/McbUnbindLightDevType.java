/*
 * Device type whose info objects are always ClibMcbLightRgbWcInfo, whatever app device type is
 * passed; the constructor forwards the given type tables with a fixed third array holding one
 * zero.
 */
package com.galmevo.mcblight.dev;

import com.galmevo.mcblight.data.ClibMcbLightRgbWcInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;

/**
 * 不绑定小循环的灯设备类型
 */
public class McbUnbindLightDevType extends DevExtraType
{

    public McbUnbindLightDevType(int[] dtypes, int[][] gtypes)
    {
        super(dtypes, gtypes, new int[] { 0 });
    }

    @Override
    public DevInfoInterface createDevInfo()
    {
        return new ClibMcbLightRgbWcInfo();
    }

    @Override
    public DevInfoInterface createDevInfo(int appDtype) {
        return new ClibMcbLightRgbWcInfo();
    }
}
