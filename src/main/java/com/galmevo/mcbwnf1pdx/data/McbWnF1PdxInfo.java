/*
 * Describes one slave device of this type and holds its state, communication alarm and timer data.
 * It builds its device object through a static generator that setDevGenerator can replace. It
 * reports the device as an appliance that counts as on only when it is online and its relay is on.
 * It also supplies a single dictionary key built from its serial number.
 */
package com.galmevo.mcbwnf1pdx.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbWnF1PdxInfo extends McbSlaveInfo implements DictInterface {

    /* 公有部分 */
    /** 当前状态 */
    public ClibWnF1PdxState mState;
    /** 通讯异常告警 */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    /** 开关定时 */
    public ClibWnF1PdxTimerInfo mTimerInfo;

    public static String[] memberSequence() {
        String[] sequence = new String[] {
                "mDigest", "mCommonInfo", "mState", "mCommAlarmInfo", "mTimerInfo"
        };
        return sequence;
    }

    /**
     * The default generator wraps the info in a McbWnF1PdxSlave, and since it is static, a
     * replacement affects every instance.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dii) {
            return new McbWnF1PdxSlave((McbWnF1PdxInfo) dii);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbWnF1PdxInfo clone() {
        McbWnF1PdxInfo M2Info = (McbWnF1PdxInfo)super.clone();
        // Deep-copies each member. If one clone throws, the stack trace is printed, and that field
        // and the ones after it keep the references shared from super.clone.
        try {
            M2Info.mState = this.mState == null ? null : mState.clone();
            M2Info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
            M2Info.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return M2Info;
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
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // Unbound devices leave devAppliTypeData unchanged.
        if (isUnbindStat()) {
            return;
        }
        // For example, an online device with mRelayState 2 (POWER_OFF) gives false, and only the
        // value POWER_ON gives true.
        boolean isDevOn = isOnline() && mState != null && mState.isPowerOn();
        devAppliTypeData.setData(isDevOn);
    }

    @Override
    public String[] getDictKeys() {
        return new String[] {DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

}
