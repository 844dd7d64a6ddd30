/*
 * Registers the single sub-type list {0}. createDevInfo(int) returns a generic ClibYsLightInfo
 * whatever code it is given, and the no-argument form returns null.
 */
package com.galmevo.yslt.dev;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevExtraType;
import com.galmevo.yslt.data.ClibYsLightInfo;

public class YsLightProbDevType extends DevExtraType {

    public YsLightProbDevType(int[] etype_support, int[][] esubtype_support) {
        super(etype_support, esubtype_support, new int[]{0});
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return null;
    }

    @Override
    public DevInfoInterface createDevInfo(int esubtype) {
        return new ClibYsLightInfo();
    }
}
