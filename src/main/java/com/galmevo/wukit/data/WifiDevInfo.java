/*
 * Base for Wi-Fi devices where one info object stands for exactly one device, so the list and
 * lookup methods return only this object or null. Handle and sn come from mDigest, while login,
 * online and display state come from mCommonInfo, each falling back to 0, false or a fixed value
 * when its part is null. jniUpdate refreshes the fields through the native layer, and clone
 * deep-copies both parts. Subclasses can override the defaults, such as mergeDevInfo returning
 * false.
 */
package com.galmevo.wukit.data;

import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示wifi设备的数据基类对象，主要用来表示该类设备都是非逻辑设备，即普通1个设备对应1个设备接口对象
 * <p>
 * <b> 范围 </b> : 实现了 {@link DevInfoInterface}除了该基类对象，衍生出的子类对象，也应该如此
 *
 */
public abstract class WifiDevInfo implements DevInfoInterface{
    /** 设备概要信息 */
    public ClibDevDigest mDigest;
    /** 设备通用信息 */
    public ClibWifiDevInfo mCommonInfo;

    @Override
    public int getHandle() {
        return mDigest != null ? mDigest.mHandle : 0;
    }

    @Override
    public ClibDevDigest getDigest() {
        return mDigest;
    }

    @Override
    public long getSn() {
        return mDigest != null ? mDigest.mSn : 0;
    }

    @Override
    public int jniUpdate(int infoFlag) {
        // The runtime class name of the concrete subclass, not WifiDevInfo, is converted and
        // passed to the native call together with this object. The SDK result then goes through
        // clibErrorMap, so 0 gives OK and an unmapped code gives FAIL.
        return KitRs.clibErrorMap(
                Clib.jniUpdateDevInfo(
                        infoFlag,
                        JniUtil.toJniClassName(getClass().getName()),
                        this)
        );
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface info) {
        // 默认不做任何合并操作
        return false;
    }

    /**
     * 是否已登录
     *
     * @return 登录返回 true 否则返回 false
     */
    public boolean isLogin(){
        return this.mCommonInfo != null ? this.mCommonInfo.isLogin() : false;
    }
    @Override
    public boolean isOnline() {
        return this.mCommonInfo != null ? this.mCommonInfo.isOnline() : false;
    }

    @Override
    public boolean isEmergencyWarning() {
        return false;
    }

    @Override
    public boolean setProbeDigest(ClibDevDigest digest) {
        // As in the probe version, a digest is set only while none exists, and otherwise false is
        // returned.
        if(mDigest == null){
            mDigest = digest;
            return true;
        }
        return false;
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        List<DevInfoInterface> infos = new ArrayList<>();
        infos.add(this);
        return infos;
    }

    @Override
    public DevInfoInterface getInfoInterface(int handle) {
        return getHandle() == handle ? this : null;
    }

    @Override
    public DevInfoInterface getInfoInterface(long sn) {
        return getSn() == sn ? this : null;
    }

    @Override
    public WifiDevInfo clone() {
        // If super.clone throws, the method logs the error and returns null. The digest and common
        // info are cloned separately so the copy does not share them with the source.
        WifiDevInfo dstInfo = null;
        try {
            dstInfo = (WifiDevInfo) super.clone();
            dstInfo.mDigest = mDigest == null ? null : mDigest.clone();
            dstInfo.mCommonInfo = mCommonInfo == null ? null : mCommonInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone WifiDevInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return dstInfo;
    }

    @Override
    public boolean isSupportLnkg() {
        return mDigest != null && mDigest.mIsLnkg == 1;
    }

    @Override
    public boolean isSupportLnkgValid() {
        return mDigest != null && mDigest.mIsLnkg != 0;
    }

    @Override
    public boolean hasEmergencyInfo() {
        return false;
    }

    @Override
    public boolean hasGroup() {
        return false;
    }

    /**
     * 获取设备显示状态
     *
     * @return 显示状态，用于上层通用显示显示信息用，{@link ClibStatusControl} 定义
     */
    public byte getDisplayState(){
        // Returns the fixed value 5 when mCommonInfo is null.
        return this.mCommonInfo != null ? this.mCommonInfo.getDisplayStat() : 5;
    }

    @Override
    public boolean hasSlave() {
        return false;
    }

    @Override
    public boolean isActive() {
        // Unlike a probe, a Wi-Fi device always reports itself as active.
        return true;
    }

    @Override
    public boolean isCareHandle(int handle) {
        return getHandle() == handle;
    }
}
