/*
 * Gateway type identical to RFGWDev except for the drawable used for both the list icon and the
 * large icon.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * RF网关S9: 同RF网关, 图标不同。
 */
public class RFGWS9Dev extends RFGWDev {

    /**
     * Constructors forward unchanged to RFGWDev.
     */
    public RFGWS9Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFGWS9Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mbgw_dev_icon_s9;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.mbgw_dev_icon_s9;
    }
}
