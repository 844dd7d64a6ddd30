/*
 * S5 gateway device that keeps all the S3 getters and only swaps in the S5 icon.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

/**
 * S5种类设备类.
 */
public class McbGwS5Dev extends McbGwS3Dev {

    public McbGwS5Dev(McbGwS3Info devInfo) {
        super(devInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s5;
    }
}
