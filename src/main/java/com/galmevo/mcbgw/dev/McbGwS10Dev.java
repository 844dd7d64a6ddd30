/*
 * Subclass of the S3 gateway whose only change is returning its own icon drawable.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

public class McbGwS10Dev extends McbGwS3Dev {
    public McbGwS10Dev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s10;
    }
}
