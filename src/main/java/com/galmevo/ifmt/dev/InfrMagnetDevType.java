/*
 * Device type that declares one subtype with one extension-type list and produces an empty
 * InfrMagnetInfo from createDevInfo; the two-argument constructor passes other tables to DevType.
 */
package com.galmevo.ifmt.dev;

import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class InfrMagnetDevType extends DevType {
    public final static int SUBTYPE_S6_INFRMAGNET = 30;
    public final static int EXTTYPE_S6_INFRMAGNET = 155;

    public InfrMagnetDevType() {
        this(new int[]{SUBTYPE_S6_INFRMAGNET},
                new int[][] {
                        {EXTTYPE_S6_INFRMAGNET},
                });
    }

    public InfrMagnetDevType(int[] subTypes, int[][] extypes) {
        super(subTypes, extypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new InfrMagnetInfo();
    }
}
