/*
 * A variant of the Wukong device type that overrides only its group name and group title, which
 * share one string resource, and reports 2 as both its appliance type and its real device type;
 * everything else comes from the parent.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 悟空基站: 悟空的一种, 作为插座类电器; 语音助手不对它操作。
 */
public class WukongBSDev extends WukongDev {

    public WukongBSDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public WukongBSDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_wukong_bs;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_wukong_bs;
    }

    @Override
    public int getAppliType() {
        return 2;
    }

    @Override
    public int getRealDeviceType() {
        return 2;
    }
}
