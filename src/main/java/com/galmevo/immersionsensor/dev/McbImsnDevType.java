/*
 * Device type built from the subtype and ext-type tables it is given; each createDevInfo call
 * returns a new ImsnInfo.
 */
package com.galmevo.immersionsensor.dev;

import com.galmevo.immersionsensor.data.ImsnInfo;
import com.galmevo.wukit.dev.DevType;

public class McbImsnDevType extends DevType {

    /**
     * ImsnModule registers this type with exactly these two values.
     */
    public static final int SUBTYPE_IMSN = 30;
    public static final int EXTTYPE_IMSN = 51;

    public McbImsnDevType(int[] subtypes, int[][] extTypes) {
        super(subtypes, extTypes);
    }

    @Override
    public ImsnInfo createDevInfo() {
        return new ImsnInfo();
    }
}
