/*
 * Device info for a plain wuneng switch slave, holding its state and an on/off timer list.
 * createDevInterface delegates to a replaceable static generator, which by default wraps this info
 * in a McbNormalWnSlave. getDevAppliTypeData reports whether the switch is on, and clone
 * deep-copies both nested objects.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbNormalWnInfo extends McbSlaveInfo {
    /**
     * Shared by all instances and read on every createDevInterface call, so setDevGenerator
     * changes the result for existing infos as well as new ones.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface infoInterface) {
            return new McbNormalWnSlave((McbNormalWnInfo) infoInterface);
        }
    };

    public ClibMcbwWnState mState;
    public ClibOnOffTimerInfo mMcbTimerInfo;

    /**
     * mDigest and mCommonInfo are not declared here and come from the parent class; the two fields
     * of this class follow them.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mState",
                "mMcbTimerInfo",
        };
    }

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public McbNormalWnInfo clone() {
        McbNormalWnInfo copy = null;
        try {
            // On CloneNotSupportedException the trace is printed and the method returns either
            // null or, if a nested clone threw, a copy whose later nested field is still shared.
            copy = (McbNormalWnInfo) super.clone();
            copy.mState = null == mState ? null : mState.clone();
            copy.mMcbTimerInfo = null == mMcbTimerInfo ? null : mMcbTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data untouched; otherwise an offline device or a missing state
        // reports off.
        if (isUnbindStat()) {
            // 解绑状态
            return;
        }
        boolean isOpen = false;
        if (isOnline() && null != mState) {
            isOpen = mState.isOnoff();
        }
        data.setData(isOpen);
    }
}
