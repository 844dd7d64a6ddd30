/*
 * Holds the full state of one control-box slave device: switch state, the remote devices linked
 * for flashing, and the timer table. It adds native calls for switching, and for setting or
 * removing a linked remote. As DevInfo, it creates its McbCtrlBoxSlave through a static generator.
 * It reports itself as an appliance whose on/off flag comes from the switch bits. clone
 * deep-copies the nested state, and the dictionary methods key the device by its serial number.
 */
package com.galmevo.mcbctrlbox.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

/**
 * 控制盒的信息
 *
 */
public class McbCtrlBoxInfo extends McbSlaveInfo implements DictInterface {
    public ClibCtrlBoxStat mStat;
    /**
     * This caps how many remotes may be linked; mMcbRemotes holds those currently linked.
     */
    public byte mMaxRemoteNum;              // 设备支持的闪烁联动从设备的最大数量
    public ClibMcbCommRemote mMcbRemotes[]; // 当前设置的闪烁联动设备
    public ClibCtrlBoxTimerInfo mTimerInfo;

    // ============================ jni ============================
    public static native int jniCtrlOnOff(int handle, byte type, byte ctrl, byte pos);

    public static native int jniSetBoxRemote(int handle, int sn, byte index);

    public static native int jniDelBoxRemote(int handle, int sn, byte index);


    /**
     * Each call wraps the given info in a new McbCtrlBoxSlave, casting it to McbCtrlBoxInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {

            return new McbCtrlBoxSlave((McbCtrlBoxInfo) devInfo);
        }
    };

    /**
     * The order covers the inherited digest and common info first, then the fields declared here.
     */
    public static String[] memberSequence() {
        String[] sequence = {
                "mDigest", "mCommonInfo", "mStat",
                "mMaxRemoteNum", "mMcbRemotes", "mTimerInfo",
        };

        return sequence;
    }

    @Override
    public McbCtrlBoxInfo clone() {
        // Stat, each remote and the timer info are cloned in turn. If one clone throws, the
        // exception is printed and the copy is returned with only the fields already replaced.
        McbCtrlBoxInfo copy = (McbCtrlBoxInfo)super.clone();

        try {
            copy.mStat = mStat == null ? null : mStat.clone();
            if (mMcbRemotes != null) {
                copy.mMcbRemotes = mMcbRemotes.clone();
                for (int i = 0; i < mMcbRemotes.length; i++) {
                    copy.mMcbRemotes[i] = mMcbRemotes[i].clone();
                }
            }
            copy.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data unset.
        if (isUnbindStat()) {
            return;
        }
        boolean isOpen = false;
        // The device counts as open only when it is online and has a stat with switch bits above
        // zero; for example, 3 gives open and 0 gives closed.
        if (isOnline() && mStat != null) {
            isOpen = (mStat.mSwitchStat > 0);
        }
        data.setData(isOpen);
    }

    @Override
    public String[] getDictKeys() {
        // There is one dictionary key, built from the device serial number.
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // The valid number is the reset count looked up for this device handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
