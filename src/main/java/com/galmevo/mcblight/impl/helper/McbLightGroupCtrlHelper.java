/*
 * Controls one lighting group defined on a Macbee gateway, identified by a gateway handle and a
 * group id. createData first resolves the gateway device and its group record, then lets the base
 * class build control interfaces from getLightList, and finally caches the light data of the first
 * online member. That cached data supplies the flag bits that the isOpen… getters read and that
 * the set… methods update after a successful native call. Commands go out as a single native group
 * call, and a power command first gets a delay value attached. The constructor stores only ids, so
 * createData must run before the other methods return real data.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcblight.dev.McbLightGroup;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.mcblight.ui.group.McbLightGroupSettingFragment;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Macbee 组控制辅助实现类
 *
 */
public class McbLightGroupCtrlHelper extends McbLightMultiCtrlHelper {

    /**
     * Prefix for getKeyName; the gateway serial and group id are appended to it.
     */
    private static final String SF_KEY_GROUP = "mcb_light_group_";

    /**
     * Persistent identity: the transient fields below are rebuilt from these two values on every
     * createData call.
     */
    private int mGwHandle;
    private byte mGroupId;

    // 需要实时获取的成员变量
    private transient McbGwDev mGwDev;
    /**
     * Null until createData finds the group; getName then returns "" and getLightList returns an
     * empty list.
     */
    private transient ClibMcbGwGroup mGwGroup;
    /**
     * Light data of the primary member; bits 0x10, 0x20 and 0x40 of its flag hold the three switch
     * states used below.
     */
    private transient BaseLight mBaseLight;


    public McbLightGroupCtrlHelper(int gwHandle, byte groupId) {
        mGwHandle = gwHandle;
        mGroupId = groupId;
    }

    /**
     * The order matters: the base createData calls getLightList, which reads mGwDev and mGwGroup,
     * so those must be resolved first; mBaseLight comes after because getPrimDev is only set by
     * the base call.
     */
    @Override
    public LightControlHelper createData() {
        mGwDev = (McbGwDev) UiShareData.sApiFactory.getDev(mGwHandle);
        if (mGwDev != null) {
            ClibMcbGw mcbGw = mGwDev.getMcbGwData();
            if (mcbGw != null) {
                mGwGroup = mcbGw.getGroup(mGroupId);
            }
        }
        super.createData();
        BaseDev dev = getPrimDev();
        if (dev instanceof McbLightSlave) {
            mBaseLight = ((McbLightSlave) dev).getMcbLight();
        }

        return this;
    }


    /**
     * Walks the gateway's slaves and, for each one, scans the group's serial list. Only online
     * McbLightSlave matches are kept, in gateway order. The break stops a duplicated serial from
     * adding a slave twice. Example: group serials [5, 9] with gateway slaves 9 (online light), 5
     * (offline) and 7 gives [slave 9].
     */
    @Override
    protected @NonNull List<McbLightSlave> getLightList() {
        List<McbLightSlave> lightList = new ArrayList<>();
        if (null == mGwDev) {
            return lightList;
        }

        if (null != mGwGroup && null != mGwGroup.getSlaveSn()) {
            long gSlave[] = mGwGroup.getSlaveSn();
            List<MacbeeSlave> macbeeSlaves = mGwDev.getAllMacbeeSlaves();
            // 只加入在该组中的, 并且设备在线(只有mcblight子设备)
            for (MacbeeSlave slave : macbeeSlaves) {
                long devSn = slave.getSn();
                for (long sn : gSlave) {
                    if (sn == devSn) {
                        if (slave instanceof McbLightSlave && slave.isOnline()) {
                            lightList.add((McbLightSlave) slave);
                        }
                        break;
                    }
                }
            }
        }
        return lightList;
    }

    @Override
    public @NonNull String getName() {
        // 获取组名称
        return mGwGroup != null ? mGwGroup.getName() : "";
    }

    /**
     * Uses serial 0 while the gateway is unresolved. Example: serial 1234 and group 3 give
     * "mcb_light_group_1234_3"; the group byte prints signed, so 0x80 appears as -128.
     */
    @Override
    public @NonNull String getKeyName() {
        long sn = mGwDev != null ? mGwDev.getSn() : 0;
        return SF_KEY_GROUP + sn + "_" + mGroupId;
    }

    @Override
    public Class<? extends BaseFragment> getSettingClass() {
        return McbLightGroupSettingFragment.class;
    }

    /**
     * Creates a new wrapper on each call with the current group record, which is null before
     * createData.
     */
    public McbLightGroup getGroupDev() {
        return new McbLightGroup(mGwHandle, mGwGroup);
    }

    /**
     * An injected delay implementation takes precedence. Otherwise the delay is looked up by the
     * primary member's master serial, the GROUP type and this group id, and narrowed to a byte. It
     * stays 0 when there is no primary member.
     */
    public byte getDelayValue(@NonNull LightControlHelper helper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(helper);
        }
        // 默认实现
        byte delay = 0;
        BaseDev dev = getPrimDev();
        if (dev instanceof MacbeeSlave) {
            long sn = ((MacbeeSlave) dev).getMaster().getSn();
            delay = (byte) McbLightDelayPowerHelper.getInstance().getDelayValue(sn, McbLightDelayPowerHelper.TYPE.GROUP, mGroupId);
        }
        return delay;
    }

    /**
     * Same page priority as the base class, but the single-page cases open through
     * LightTabFragment.showSinglePage instead of each fragment's own showThisPage.
     */
    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        createData();
        if (mLightWcCtrlImpl != null || mLightLayerCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            } else {
                LightTabFragment.showSinglePage(fragment.getContext(),
                        LightCentralCtrlFragment.class, this);
            }
            return true;
        } else if (mLightCCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightSingleCFragment.class, this);
            } else {
                LightTabFragment.showSinglePage(fragment.getContext(), LightSingleCFragment.class, this);
            }
            return true;
        } else if (mLightBeltCtrlImpl != null) {
            LightBeltControlFragment.showThisPage(fragment.getContext(), this);
            return true;
        } else if (mLightRgbCtrlImpl != null) {
            LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            return true;
        } else if (mLightPowerImpl != null) {
            SmartSwitchFragment.showThisPage(fragment.getContext(), 0, this);
            return true;
        }
        return false;
    }


    /**
     * The info object is modified before sending, so it must be non-null for command 13. The whole
     * group is addressed by one native call using the gateway handle and group id, and the result
     * is mapped through KitRs.clibRsMap.
     */
    @Override
    public int sendLightCtrlCmd(byte cmd, String param, BaseLight info) {
        // 开关命令需附带延时关闭值
        if (cmd == 13) {
            info.setPowerDelay(getDelayValue(this));
        }
        return KitRs.clibRsMap(CommLightModule.jniMcbLightGroupCtrl(mGwHandle, mGroupId, cmd, param, info));
    }

    /**
     * False when no primary light data is cached, whatever the device state.
     */
    public boolean isOpenFenduan() {
        return mBaseLight != null && ((mBaseLight.getFlag() & 0x10) == 0x10);
    }

    public boolean isOpenJiyi() {
        return mBaseLight != null && ((mBaseLight.getFlag() & 0x20) == 0x20);
    }

    public boolean isOpenLightLock() {
        return mBaseLight != null && ((mBaseLight.getFlag() & 0x40) == 0x40);
    }

    /**
     * Rebuilds the member list on each call; true if any online member supports the feature, and
     * false for an empty group.
     */
    public boolean isSupportFdJy() {
        List<McbLightSlave> lightList = getLightList();
        for (McbLightSlave light : lightList) {
            if (light.isSupportFdJy()) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportLightLock() {
        List<McbLightSlave> lightList = getLightList();
        for (McbLightSlave light : lightList) {
            if (light.isSupportLightLock()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The native call always sets all three states, so the other two are read from the cached
     * flag. Only when it returns 0 is bit 0x10 updated locally. Example: flag 0x30 with
     * setFenduan(false) becomes 0x20.
     */
    public int setFenduan(boolean isOpenFenduan) {
        boolean isOpenJiyi = isOpenJiyi();
        boolean isOpenLightLock = isOpenLightLock();
        int ret = KitRs.clibRsMap(McbLightSlave.jniMcbGroupSetFenduan(mGwHandle, mGroupId, isOpenFenduan, isOpenJiyi, isOpenLightLock));
        if (ret == 0 && mBaseLight != null) {
            int flag = isOpenFenduan ? mBaseLight.getFlag() | 0x10 : mBaseLight.getFlag() & ~0x10;
            mBaseLight.setFlag((byte)flag);
            Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d", isOpenFenduan, isOpenJiyi, isOpenLightLock, ret, mBaseLight.getFlag());
        }
        return ret;
    }

    /**
     * Same pattern as setFenduan, but toggles bit 0x20 while resending the current 0x10 and 0x40
     * states.
     */
    public int setOffJiyi(boolean isOpenJiyi) {
        boolean isOpenFenduan = isOpenFenduan();
        boolean isOpenLightLock = isOpenLightLock();
        int ret = KitRs.clibRsMap(McbLightSlave.jniMcbGroupSetFenduan(mGwHandle, mGroupId, isOpenFenduan, isOpenJiyi, isOpenLightLock));
        if (ret == 0 && mBaseLight != null) {
            int flag = isOpenJiyi ? mBaseLight.getFlag() | 0x20 : mBaseLight.getFlag() &  ~0x20;
            mBaseLight.setFlag((byte) flag);
            Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d", isOpenFenduan, isOpenJiyi, isOpenLightLock, ret, mBaseLight.getFlag());
        }
        return ret;
    }

    /**
     * Same pattern as setFenduan, but toggles bit 0x40 while resending the current 0x10 and 0x20
     * states.
     */
    public int setLightLock(boolean isOpenLightLock) {
        boolean isOpenFenduan = isOpenFenduan();
        boolean isOpenJiyi = isOpenJiyi();
        int ret = KitRs.clibRsMap(McbLightSlave.jniMcbGroupSetFenduan(mGwHandle, mGroupId, isOpenFenduan, isOpenJiyi, isOpenLightLock));
        if (ret == 0 && mBaseLight != null) {
            int flag = isOpenLightLock ? mBaseLight.getFlag() | 0x40 : mBaseLight.getFlag() &  ~0x40;
            mBaseLight.setFlag((byte) flag);
            Log.Fragment.d("ctrl param:%b %b %b, ret=%d, flag=%d", isOpenFenduan, isOpenJiyi, isOpenLightLock, ret, mBaseLight.getFlag());
        }
        return ret;
    }
}
