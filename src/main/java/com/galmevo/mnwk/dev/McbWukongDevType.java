/*
 * Device type descriptor for the Mini W all-in-one line that holds its two type codes and creates
 * a McbWukongInfo as the info object for its devices.
 */
package com.galmevo.mnwk.dev;

import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbWukongDevType extends DevType {
    public static final int ETYPE_MCB_MINI_WK = 0x41; // 一体机 Mini W系列
    public static final int ETYPE_MCB_MINI_WK_GL = 0x61; // 一体机 Mini W系列GL版

    /**
     * Both type tables go to DevType unchanged.
     */
    public McbWukongDevType(int[] types, int[][] subTypes) {
        super(types, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWukongInfo();
    }

}
