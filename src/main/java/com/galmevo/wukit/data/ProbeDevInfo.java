/*
 * Represents a device that has only been discovered, holding its digest and probe details but
 * answering most interface queries with fixed defaults such as offline, inactive and no groups.
 * Handle, sn and link support are read from mDigest, while probe time, home id and SSID support
 * come from mProbeInfo, each giving 0 or false when its source is null. Creating a device
 * interface goes through a static generator. By default it promotes the probe into a formal device
 * info built from the digest and asks that object for the interface.
 */
package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 该对象为处于探测阶段的设备主信息对象，实现{@link DevInfoInterface},
 * 但是大部分功能接口没有实现，只用于标识缓存该对象，如果需要使用，需要提拔为正式
 * 设备信息对象， 否则不能使用该对象相关的操作
 *
 */
public class ProbeDevInfo implements DevInfoInterface {
    /**
     * Shared by every instance. The cast holds because createDevInterface passes this.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            ClibDevDigest digest = ((ProbeDevInfo)info).getDigest();
            if(digest == null){
                return null;
            }
            // 按需转为正式对象
            DevInfoInterface devinfo = ShareData.sDataManager.createDevinfo(digest);
            if(devinfo == null){
                return  null;
            }
            try {
                // A cloned digest is handed over so the formal info and this probe do not share
                // one digest object. If cloning fails, the error is printed and the interface is
                // still created, with no digest set on the formal info.
                devinfo.setProbeDigest(digest.clone());
            } catch (CloneNotSupportedException e){
                e.printStackTrace();
            }
            return devinfo.createDevInterface();
        }
    };

    /**
     * 为需要处理的设备对象，需要在使用前调用一次改接口，用于返回不同品牌的设备接口对象
     *
     * @param generator 需要提供的设备产生器对象，用于生成对应的设备接口对象
     */
    public static void setDevGenerator(DevGenerator generator){
        // Because the field is static, this replaces the generator for all instances at once,
        // including probes created earlier.
        sDevGenerator = generator;
    }

    /** 设备概要信息 */
    public ClibDevDigest mDigest;
    /** 设备探测时的探测信息 */
    public ClibProbeInfo mProbeInfo;


    /** 该数据类成员列表，用于生成JNI代码使用 */
    public static String[] memberSequence(){
        return new String[]{"mDigest", "mProbeInfo"};
    }

    @Override
    public int getHandle() {
        // With no digest the handle is 0, so getInfoInterface(0) and isCareHandle(0) match a probe
        // whose digest is still unset.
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
        return KitRs.NOT_NEED;
    }

    @Override
    public boolean mergeDevInfo(DevInfoInterface info) {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isEmergencyWarning() {
        return false;
    }

    @Override
    public boolean setProbeDigest(ClibDevDigest digest) {
        // Only the first digest is kept. Later calls return false and leave it unchanged.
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
    public DevInfoInterface clone() {
        // 不支持拷贝
        return null;
    }

    @Override
    public boolean isSupportLnkg() {
        // Both link checks read mIsLnkg: a value of 1 passes both, 2 passes only
        // isSupportLnkgValid, and 0 passes neither.
        return mDigest != null && mDigest.mIsLnkg == 1;
    }

    @Override
    public boolean isSupportLnkgValid() {
        return mDigest != null && mDigest.mIsLnkg != 0;
    }

    @Override
    public DevInterface createDevInterface() {
        // 调用接口来生产设备接口对象
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return false;
    }

    @Override
    public boolean hasGroup() {
        return false;
    }

    @Override
    public boolean hasSlave() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isCareHandle(int handle) {
        return getHandle() == handle;
    }


    /**
     * 获得小区ID
     *
     * @return  小区ID
     */
    public int getHomeId() {
        return mProbeInfo != null ? mProbeInfo.mHomeId : 0;
    }
    /**
     * 是否支持该设备类型
     */
    public boolean isSupport(){
        // Without a digest the type cannot be checked, so the answer is false.
        return mDigest != null
                ? ShareData.sDataManager.isSupportType(mDigest.getSubtype(), mDigest.getExttype(), mDigest.getExtratype())
                : false;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.NONE;
    }

    /**
     * The caller's object is left unchanged, in line with the NONE type returned above.
     */
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {

    }

    /**
     * 获取设备配置时间
     * @return 设备配置时间
     */
    public int getProbeTime(){
        return mProbeInfo != null ? mProbeInfo.mConfigedTime : 0;
    }

    /**
     * WiFi设备是否支持SSID的设置
     */
    public boolean isSupportSsidSet() {
        return mProbeInfo != null ? mProbeInfo.mSupportWifiSsidSet : false;
    }
}
