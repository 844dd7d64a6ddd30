/*
 * Gateway info whose createDevInterface always routes through a static generator that, unless
 * replaced, wraps the info in a CbenGwDev. The generator field is shared by every instance and is
 * separate from the one in S0CbenGwInfo, so each class's setDevGenerator affects only its own
 * instances.
 */
package com.galmevo.mcbgw.cben.data;

import com.galmevo.mcbgw.cben.dev.CbenGwDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * Cben网关信息类
 */
public class CbenGwInfo extends S0CbenGwInfo {

    /** 设备接口生成器，默认构造Cben网关设备 */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            // The cast requires the passed info to be a CbenGwInfo; any other type throws
            // ClassCastException.
            return new CbenGwDev((CbenGwInfo) devInfoInterface);
        }
    };

    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest",
                "mConfigBackup", "mUnionCtrl", "mScmCb2Info" };
    }

    /**
     * 设置自定义设备接口生成器，如果要使用自定义的UI和控制接口实现，
     * 在调用此方法设置对应的接口生成器
     *
     * @param generator 自定义设备接口接口
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

}
