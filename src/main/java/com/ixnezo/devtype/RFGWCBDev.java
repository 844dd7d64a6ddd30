/*
 * Gateway type that keeps all of RFGWDev's behaviour and only replaces the drawable, using the
 * same one for the list icon and the large icon.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 灯带网关(彩带灯的网关): 同RF网关, 图标不同。
 */
public class RFGWCBDev extends RFGWDev {

    /**
     * Forwards to RFGWDev; this form leaves extTypes null, so any ext type of a listed main type
     * matches.
     */
    public RFGWCBDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFGWCBDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mbgw_dev_icon_cb;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.mbgw_dev_icon_cb;
    }
}
