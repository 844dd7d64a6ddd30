/*
 * Base class for this module's light records. It classes the device as lighting and reports its
 * online and power state. jniUpdate returns -12 when the extra type changes from 0 to another
 * value. Subclasses supply the light block through getBaseLight, which getDevAppliTypeData and
 * toString depend on.
 */
package com.galmevo.yslt.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;

/**
 * 营视灯控 基类
 */
public abstract class ClibYsLight extends WifiDevInfo {

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // 更新基本参数
        data.setData(isOnline());
        // 更新扩展参数
        data.setExtraData(isOnline() && getBaseLight().getPower());
    }

    // 获取设备摘要
    public ClibDevDigest getDevDisgest() {
        return this.mDigest;
    }

    public ClibWifiDevInfo getWifiDevInfo() {
        return this.mCommonInfo;
    }

    /**
     * 扩展类型由0变为其他值时返回-12
     */
    @Override
    public int jniUpdate(int ctrlValMarks) {
        // 首次
        if (null == this.mDigest) {
            // On the first update there is no digest to compare, so the base result is returned
            // unchanged.
            return super.jniUpdate(ctrlValMarks);
        }
        // 扩展类型之前不为0时直接返回
        int oldExtraType = getDigest().getExtratype();
        int result = super.jniUpdate(ctrlValMarks);
        // Example: extra type 0 before and 3 after gives -12. A change from 0 to 0, or from 2 to
        // 5, passes the base result through.
        if (oldExtraType == 0 && getDigest().getExtratype() != oldExtraType) {
            return -12;
        }
        return result;
    }

    public abstract @NonNull
    BaseLight getBaseLight();

    @Override
    public String toString() {
        return "sn=" + getSn() + ",handle=" + getHandle() + ",light="
                + getBaseLight().toString();
    }
}
