/*
 * Device type for SOS sensors: it passes the extended and subtype tables to DevType and makes each
 * new device info a SosInfo.
 */
package com.galmevo.sos.dev;

import com.galmevo.sos.data.SosInfo;
import com.galmevo.wukit.dev.DevType;

public class SosDevType extends DevType {
    public final static int SUBTYPE_SOS_SENSOR = 0x1E;
    public final static int EXTTYPE_SOS_SENSOR = 0x39;

    public SosDevType(int[] extArray, int[][] subTypeArray) {
        super(extArray, subTypeArray);
    }

    @Override
    public SosInfo createDevInfo() {
        return new SosInfo();
    }
}
