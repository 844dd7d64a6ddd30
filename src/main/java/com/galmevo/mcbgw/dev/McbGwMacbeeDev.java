/*
 * Variant of the S3 gateway device that changes nothing except the drawable returned as its icon.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

/**
 * Macbee网关设备
 */
public class McbGwMacbeeDev extends McbGwS3Dev {
    public McbGwMacbeeDev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_macbee;
    }
}
