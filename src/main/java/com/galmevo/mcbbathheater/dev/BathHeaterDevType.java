/*
 * Describes the bath heater device type, subtype 30 with extended type 228. createDevInfo gives
 * the framework an empty McbBathHeaterInfo to fill for each device of this type.
 */
package com.galmevo.mcbbathheater.dev;

import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class BathHeaterDevType extends DevType {
    public static final int SUBTYPE_BATH_HEATER = 30;

    public static final int EXTTYPE_BATH_HEATER = 228;

    /**
     * Entry i of extTypeIds holds the extended types for subTypeIds[i], as the module builds them.
     */
    public BathHeaterDevType(int[] subTypeIds, int[][] extTypeIds) {
        super(subTypeIds, extTypeIds);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbBathHeaterInfo();
    }

}
