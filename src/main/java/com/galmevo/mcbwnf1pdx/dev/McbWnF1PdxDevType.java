/*
 * Declares the type codes for this device and makes the type factory return a new, empty
 * McbWnF1PdxInfo each time a device info object is requested.
 */
package com.galmevo.mcbwnf1pdx.dev;

import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbWnF1PdxDevType extends DevType {
    public final static int EXTTYPE_MCB_WNF1_PDX = 0xB7;
    public final static int SUBTYPE_MCB_WNF1_PDX = 0x1E;
    public McbWnF1PdxDevType(int[] extTypes, int[][] subTypes) {
        super(extTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWnF1PdxInfo();
    }
}
