/*
 * Holds the data of one switch-panel slave device on an MCB gateway, adds the panel and timer
 * records to the inherited digest and common info, and lists the order in which those members are
 * serialized. createDevInterface hands the info to a replaceable static DevGenerator, which picks
 * the device object from the digest's extended type. clone makes a copy whose panel and timer
 * references are replaced with their own clones. jniUpdate signals when a refresh first fills in
 * the extra type, and the appliance-state and dictionary methods expose the on/off state and a
 * serial-number key.
 */
package com.galmevo.switchpanel.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.switchpanel.dev.SwitchPanelDevType;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionDevType;
import com.galmevo.switchpanel.dev.union.SwitchPanelUnionSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

public class SwitchPanelInfo extends McbSlaveInfo implements DictInterface {
    public ClibSwitchPanel mSwitchPanel;
    public ClibSwitchTimerInfo mTimerInfo;

    /**
     * The default generator sends only MCB_SWITCH_PANEL_UNION to SwitchPanelUnionSlave. Every
     * other extended type gets a SwitchPanelSlave, including the listed ones, unknown ones, and 0,
     * which is used when the digest is null.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            SwitchPanelInfo info = (SwitchPanelInfo) devInfo;
            ClibDevDigest digest = info.getDigest();
            int exttype = digest != null ? digest.getExttype() : 0;
            switch (exttype) {
                case SwitchPanelDevType.MCB_SWITCH_PANEL:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_ZH:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_CP:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_ML:
                case SwitchPanelDevType.MCB_SWITCH_LHX:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_ZH_V2:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_CP_V2:
                case SwitchPanelDevType.MCB_SWITCH_PANEL_HYL:
                    return new SwitchPanelSlave(info);
                // 联合面板
                case SwitchPanelUnionDevType.MCB_SWITCH_PANEL_UNION:
                    return new SwitchPanelUnionSlave(info);
                default:
                    return new SwitchPanelSlave(info);
            }
        }
    };

    /** 设置设备创建器 , 注意不可传 {@code null} */
    public static void setDevGenerator(DevGenerator generator) {
        // This replaces the generator for every SwitchPanelInfo, because createDevInterface
        // dereferences it with no null check. Subclasses declare their own static generators and
        // override createDevInterface, so this call does not reach them.
        sDevGenerator = generator;
    }

    /**
     * 成员变量序列化的顺序
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mSwitchPanel",
                "mTimerInfo",
        };
    }

    @Override
    public SwitchPanelInfo clone() {
        SwitchPanelInfo newinfo = null;
        try {
            newinfo = (SwitchPanelInfo) super.clone();
            // super.clone copies field references, so the panel and timer are cloned again here to
            // keep the copy from sharing them with the original.
            newinfo.mSwitchPanel = mSwitchPanel == null ? null : mSwitchPanel.clone();
            newinfo.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone SwitchPanelInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return  newinfo;
    }

    /**
     * 更新到最新数据
     */
    @Override
    public int jniUpdate(int dev_type) {
        // Without a digest there is no earlier extra type to compare, so the parent update result
        // is returned unchanged.
        if (mDigest == null) {
            return super.jniUpdate(dev_type);
        }

        // 记录更新前的扩展类型; 原为 0 且更新后发生变化时返回 -12
        int exttype = getDigest().getExtratype();
        int err_code = super.jniUpdate(dev_type);
        // A non-zero starting value is never reported as a change. For example, 3 before and 7
        // after still returns err_code, while 0 before and 7 after returns -12.
        if (exttype != 0) {
            return err_code;
        }
        return getDigest().getExtratype() != exttype ? -12 : err_code;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData appliTypeData) {
        // 已解绑, 则直接退出
        if (isUnbindStat()) {
            return;
        }

        // The state stays closed when the device is offline or no panel data has arrived.
        // Otherwise any on/off state above 0, such as 1 or 3, counts as open.
        boolean isOpen = false;
        if (isOnline() && mSwitchPanel != null) {
            isOpen = mSwitchPanel.getOnOffStat() > 0;
        }
        appliTypeData.setData(isOpen);
    }

    @Override
    public String[] getDictKeys() {
        // There is exactly one dictionary key, the default key built from this device's serial
        // number.
        return new String[] { DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    /**
     * 是否 LHX 设备
     *
     * @return true：是 false: 不是
     *
     */
    public boolean isLhxDevice() {
        // Returns false rather than throwing when no digest has been received yet.
        return mDigest != null && mDigest.getExttype() == SwitchPanelDevType.MCB_SWITCH_LHX;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
