/*
 * A gateway variant built from S3 info that differs from the base gateway only in its list icon.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

public class McbGwCBDev extends McbGwDev {
    public McbGwCBDev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_cb;
    }
}
