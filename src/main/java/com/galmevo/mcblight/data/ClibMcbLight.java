/*
 * Base for every light slave record: it holds the paired remotes and three feature flags, and
 * leaves the light state to subclasses through getBaseLight. Cloning of the remote array, remote
 * lookup by id, the lighting category and its display values, and the extra type check after an
 * update are shared here. Each subclass adds its own payload field, its clone and its device
 * generator.
 */
package com.galmevo.mcblight.data;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * lib 中的灯数据
 */
public abstract class ClibMcbLight extends McbSlaveInfo {

    /**
     * Remote and key pairs bound to this light; may be null.
     */
    public ClibMcbLightRemote[] mRemotes;
    public boolean mSupportNewScene;
    public boolean mSupportNewFd;
    public boolean mSupportNewLightLock;

    @Override
    public ClibMcbLight clone() {
        ClibMcbLight cloned = (ClibMcbLight) super.clone();
        // 遥控器数组拷贝
        if (null != mRemotes) {
            // A null array is left as super.clone set it.
            cloned.mRemotes = SysUtils.Arrays.copy(mRemotes);
        }
        // 子类成员拷贝由子类实现
        return cloned;
    }

    public boolean isSupportNewScene() {
        return mSupportNewScene;
    }

    public boolean isSupportFdJy() {
        return mSupportNewFd;
    }

    public boolean isSupportNewLightLock() {
        return mSupportNewLightLock;
    }

    public ClibMcbLightRemote[] getRemotes() {
        return mRemotes;
    }

    /**
     * With no digest there is nothing to compare, so the super result is returned directly.
     * Example: extra type 0 before and 3 after the update gives -12 whatever super returned; 2
     * before and 5 after returns the super result, since only a start from 0 is checked.
     */
    @Override
    public int jniUpdate(int macData) {
        if(mDigest == null) {
            return super.jniUpdate(macData);
        }
        int ret;
        int orgExtraType = this.getDigest().getExtratype();
        ret = super.jniUpdate(macData);
        if(orgExtraType == 0) {
            if(this.getDigest().getExtratype() != orgExtraType) {  // 扩展类型发生变化时返回 -12
                return -12;
            }
        }
        return ret;
    }

    /**
     * Linear search that returns the first remote with this id, so a duplicate id after it is
     * never found; null when the array is null or nothing matches.
     */
    public ClibMcbLightRemote getMcbLightRemoteById(int rmtId) {
        ClibMcbLightRemote[] remotes = this.mRemotes;
        if (null != remotes) {
            for (ClibMcbLightRemote remote : remotes) {
                if (remote.getRemoteId() == rmtId) {
                    return remote;
                }
            }
        }
        return null;
    }

    /**
     * 获取灯的基础状态信息
     * @return 返回灯的基础信息
     */
    @NonNull
    public abstract BaseLight getBaseLight();

    // 应用主类
    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    // 外层显示相关同赋值
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound light leaves data untouched. Otherwise extra data is true only when online
        // and powered, so an offline light whose last state says power on shows false.
        if (isUnbindStat()) {
            return ;
        }
        data.setExtraData(isOnline() && getBaseLight().getPower());
        data.setData(isOnline());
    }

    public ClibDevDigest getDevDisgest() {
        return this.mDigest;
    }

    public ClibMcbCommInfo getMcbCommInfo() {
        return this.mCommonInfo;
    }

    // 打印该设备简要信息
    @Override
    public String toString() {
        // getBaseLight is not null-checked here; each subclass returns a default object when its
        // payload is null.
        return "sn=" + getSn()
                + ",handle=" + getHandle()
                + ",light=" + getBaseLight().toString();
    }
}
