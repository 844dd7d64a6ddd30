/*
 * Device info for one remote infrared slave, extending the common slave info with the normal
 * state, the work state and the IR keys filled through JNI. Its device object comes from a
 * replaceable static DevGenerator that builds McbIrrtSlave by default. clone copies the nested
 * states and keys deeply. It reports itself as a temperature control appliance whose on flag is
 * true only when it is bound, online and powered on.
 */
package com.galmevo.irrt.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.dev.McbIrrtSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 远程红外设备信息类
 */
public class McbIrrtInfo extends McbSlaveInfo {
    /**
     * 注意，这里类的成员顺序不要随意改变，修改后JNI中的变量初始化也要一起修改
     */
    public static String[] memberSequence() {
        return new String[] {
            "mDigest",
            "mCommonInfo",
            "mNormalStat",
            "mWorkStat",
            "mIrKeys"
        };
    }
    
    public ClibIrrtNormalState mNormalStat;
    public ClibIrrtWorkState mWorkStat;
    public ClibCmacIrKey[] mIrKeys;

    public McbIrrtInfo() {}

    /**
     * Static and read on every createDevInterface call, so setDevGenerator changes the factory
     * used by all instances from then on.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbIrrtSlave((McbIrrtInfo) devInfo);
        }
    };
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public McbIrrtInfo clone() {
        try {
            // super.clone copies only references; the nested objects are replaced below so the
            // copy shares none of them with this object.
            McbIrrtInfo t = (McbIrrtInfo) super.clone();
            if (mNormalStat != null) {
                t.mNormalStat = mNormalStat.clone();
            }
            if (mWorkStat != null) {
                t.mWorkStat = mWorkStat.clone();
            }
            if (mIrKeys != null) {
                // 新建数组，避免改动原对象共享的数组
                t.mIrKeys = new ClibCmacIrKey[mIrKeys.length];
                for (int i = 0; i < mIrKeys.length; i++) {
                    t.mIrKeys[i] = mIrKeys[i].clone();
                }
            }
            return t;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when some superclass refuses cloning, after the stack trace has been
        // printed.
        return null;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves data untouched, so it keeps whatever value it already held.
        if (isUnbindStat()) {
            return;
        }
        // For example, an online device whose mWorkStat is null still reports off.
        boolean isOn = isOnline() && mWorkStat != null && mWorkStat.getOnoff();
        data.setData(isOn);
    }
}
