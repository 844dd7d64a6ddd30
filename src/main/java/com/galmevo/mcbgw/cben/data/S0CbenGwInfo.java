/*
 * Gateway info that adds a Cben sub-device block (mScmCb2Info), native entry points to create,
 * delete and control those sub-devices, and dictionary hooks. createDevInterface delegates to a
 * replaceable static generator, which by default returns McbGwS0CbenDev only when the sub-device
 * block is present and valid, and McbGwS0Dev otherwise. getInfoInterfaces gathers this info, its
 * known slave infos and whatever each registered module generator adds into one flat list.
 */
package com.galmevo.mcbgw.cben.data;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.McbGwModule;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.McbGwS0Dev;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class S0CbenGwInfo extends McbGwInfo implements DictInterface {

    /**
     * Native methods implemented outside Java; each takes the gateway handle, and delete and
     * control address one sub-device through channel.
     */
    public static native int jniCtrlSimpleCbenDev(int handle, byte channel, byte index, byte act, byte param1, byte param2, byte param3);

    public static native int jniDeleteCbenDev(int handle, byte channel);

    public static native int jniCreateCbenDev(int handle);

    public ClibScmCb2Info mScmCb2Info;

    /**
     * Lists field names in a fixed order, ending with mScmCb2Info declared here; a fresh array is
     * returned on each call.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mGwInfo",
                "mSlaveDigest", "mConfigBackup", "mUnionCtrl", "mScmCb2Info" };
    }

    /** 设备接口生成器，根据子设备数据是否有效构造对应设备 */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            S0CbenGwInfo info = (S0CbenGwInfo) devInfoInterface;
            if (info.mScmCb2Info != null && info.mScmCb2Info.isVaild()) {
                // 有有效的子设备数据，返回Cben网关的接口类
                return new McbGwS0CbenDev(info);
            }
            // 没有有效的子设备数据，返回默认接口
            return new McbGwS0Dev(info);
        }
    };

    /**
     * 设置自定义设备接口生成器，如果要使用自定义的UI和控制接口实现，
     * 在调用此方法设置对应的接口生成器
     *
     * @param generator 自定义设备接口接口
     */
    public static void setDevGenerator(DevGenerator generator) {
        // Replaces the generator for all later createDevInterface calls made through this class
        // (CbenGwInfo uses its own field); interfaces already created keep theirs.
        sDevGenerator = generator;
    }

    @Override
    public S0CbenGwInfo clone() {
        S0CbenGwInfo info = (S0CbenGwInfo) super.clone();
        try {
            // Deep-copies the sub-device block; if cloning fails the trace is printed and the copy
            // keeps whatever reference super.clone() left in place.
            info.mScmCb2Info = mScmCb2Info == null ? null : mScmCb2Info.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public String[] getDictKeys() {
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @Override
    public List<DevInfoInterface> getInfoInterfaces() {
        // Example: two slave digests with one missing from mSlavesInfo and one generator returning
        // three infos give 1 + 1 + 3 = 5 entries, with this info always first.
        List<DevInfoInterface> result = new ArrayList<>();
        result.add(this);
        if (mSlaveDigest != null) {
            for (ClibDevDigest digest : mSlaveDigest) {
                DevInfoInterface slaveInfo = mSlavesInfo.get(digest.mHandle);
                if (slaveInfo != null) {
                    result.add(slaveInfo);
                }
            }
        }
        for (McbIInfoGenerator generator : McbGwModule.sIDevInfoGeneratorList) {
            List<DevInfoInterface> infoInterfaces = generator.getDevInfoInterfaces(this);
            if (!SysUtils.Arrays.isEmpty(infoInterfaces)) {
                result.addAll(infoInterfaces);
            }
        }
        Log.Clib.i("LTDEBUG:" + getSn() + " get slave, slave size = " + result.size());
        return result;
    }
}
