/*
 * Holds the smart-on and smart-sleep switches plus the cloud smart mode info. clone copies that
 * info object. The child lock queries read from it and answer false or 0 when it is missing.
 */
package com.galmevo.wukong.data;

import com.galmevo.commonaircon.data.ClibCmacInfo;

/**
 * 悟空智能控制器
 *
 */
public class ClibWukongSmart implements Cloneable {
    
    /**智能开设置*/
    public boolean mSmartOnEnable;
    /**智能休眠设置*/
    public boolean mSmartSleepEnable;
    /**云智能模式信息*/
    public ClibCmacInfo mCmacInfo;
    
    public static String[] memberSequence() {
        return new String[] {"mSmartOnEnable", "mSmartSleepEnable", "mCmacInfo"};
    }
    
    @Override
    public ClibWukongSmart clone() throws CloneNotSupportedException {
        ClibWukongSmart result = (ClibWukongSmart) super.clone();
        result.mCmacInfo = (mCmacInfo == null) ? null : mCmacInfo.clone();
        return result;
    }

    public boolean isSmartOnEnable() {
        return mSmartOnEnable;
    }
    public boolean isSmartSleepEnable() {
        return mSmartSleepEnable;
    }

    public boolean isSupportChildLock() {
        // The check stops at null, so a missing info object means no child lock support.
        return mCmacInfo != null && mCmacInfo.mSupportChildLock;
    }

    public byte getChildLockMode() {
        if (mCmacInfo != null) {
            // Delegates to the info object; 0 is returned when it is missing.
            return mCmacInfo.getChildLockMode();
        }
        return 0;
    }
}
