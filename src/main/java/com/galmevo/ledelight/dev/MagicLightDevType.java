/*
 * Device type variant that creates MagicLightInfo holders instead of LedeLightInfo and adds two
 * extended-type constants.
 */
package com.galmevo.ledelight.dev;

import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.wukit.data.DevInfoInterface;

public class MagicLightDevType extends LedeLightDevType {
    public static final int EXTTYPE_LEDE_L5 = 0X02;
    public static final int EXTTYPE_LEDE_JD = 0X04;
    public MagicLightDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new MagicLightInfo();
    }
}
