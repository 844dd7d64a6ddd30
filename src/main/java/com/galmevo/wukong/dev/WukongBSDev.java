/*
 * A WukongDev built from a WukongInfo that always reports it cannot be controlled.
 */
package com.galmevo.wukong.dev;

import com.galmevo.wukong.data.WukongInfo;

public class WukongBSDev extends WukongDev{

    public WukongBSDev(WukongInfo dinfo) {
        super(dinfo);
    }

    @Override
    public boolean isSupportControl() {
        return false;
    }
}
