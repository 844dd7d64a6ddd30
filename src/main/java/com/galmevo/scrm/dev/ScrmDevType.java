/*
 * Device type for scene remotes: it passes the base and sub type tables to DevType, and each
 * device info it creates is a new, empty ScrmInfo.
 */
package com.galmevo.scrm.dev;

import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 类描述：场景遥控器设备类型描述类。<br/>
 */
public class ScrmDevType extends DevType {
    public static final int SUBTYPE_SCENE_REMOTER = 0x1E;
    public static final int EXTTYPE_SCENE_REMOTER = 0x40;

    public ScrmDevType(int[] baseTypes, int[][] subTypes) {
        super(baseTypes, subTypes);
    }

    @Override
    public ScrmInfo createDevInfo() {
        return new ScrmInfo();
    }
}
