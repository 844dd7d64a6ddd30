/*
 * Declares the device type for these AC devices, with its subtype and extension IDs; createDevInfo
 * returns a new IFunsAcInfo on each call.
 */
package com.galmevo.ifunsac.dev;

import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * IFunsAc的设备类型
 *
 * @see DevType
 *
 */
public class IFunsAcDevType extends DevType {
    /** 子类型ID */
    public static final int SUBTYPE_IFUNS_AC = 150;
    /** 扩展类型ID */
    public static final int EXTTYPE_IFUNS_AC = 1;

    /**
     * Both arrays are passed unchanged to DevType.
     */
    public IFunsAcDevType(int[] extTypes,
                               int[][] boxDevTypes) {
        super(extTypes, boxDevTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new IFunsAcInfo();
    }

}
