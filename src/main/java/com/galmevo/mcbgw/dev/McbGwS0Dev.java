/*
 * Gateway variant built from plain gateway info that overrides only the icon shown for it.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwInfo;

public class McbGwS0Dev extends McbGwDev {
    public McbGwS0Dev(McbGwInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s0;
    }
}
