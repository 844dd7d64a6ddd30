/*
 * S9 gateway device that narrows getMcbGwInfo to McbGwS9Info and uses the S9 icon.
 */
package com.galmevo.mcbgw.dev;

import android.support.annotation.Nullable;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS9Info;

/**
 * S9专用的设备对象.
 */
public class McbGwS9Dev extends McbGwS3Dev {

    public McbGwS9Dev(McbGwS9Info devInfo) {
        super(devInfo);
    }

    /**
     * 获取拥有者s9信息对象
     */
    @Override
    @Nullable
    public McbGwS9Info getMcbGwInfo() {
        // When the held info is not S9 info, this returns null instead of failing a cast.
        if (mInfo instanceof McbGwS9Info) {
            return (McbGwS9Info) mInfo;
        }
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s9;
    }
}
