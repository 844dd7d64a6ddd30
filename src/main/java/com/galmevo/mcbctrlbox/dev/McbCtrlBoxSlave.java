/*
 * Control box slave device that wraps an McbCtrlBoxInfo and the ClibCtrlBoxStat taken from it.
 * Switch commands become native on/off calls that carry a values byte and a mask byte. The stat's
 * switch type decides the status text and which control page opens. The names of three circuits
 * are read and written as dictionary values under a key derived from the device serial number. The
 * timer helpers and the setting helper are handed out with the device's current handle set on each
 * call.
 */
package com.galmevo.mcbctrlbox.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxDevSettingImpl;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxTimerExtraImpl;
import com.galmevo.mcbctrlbox.impl.McbCtrlBoxTimerParser;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxModeUnknownFragment;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxTabFragment;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.view.span.StateRoundImageSpan;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制盒
 */
public class McbCtrlBoxSlave extends MacbeeSlave implements TimerDev {
    /**
     * Branch id returned by branchId while the slave is bound.
     */
    public static final String MCB_CTRL_BOX = "branch.CtrlBoxSlave";

    private McbCtrlBoxInfo mInfo;
    /**
     * Same object as mInfo.mStat, so writes to mSwitchStat here also change the info's stat. It
     * stays null when the constructor receives null info.
     */
    private ClibCtrlBoxStat mStat;
    /**
     * Shared by all control box instances. Its handle is reset on every getTimerExtraInterface
     * call, so it holds the handle of the most recent caller.
     */
    private static TimerExtraInterface sTimerExtraImpl;

    private DefaultDevSettingImpl mDevSettingImpl = null;

    /**
     * 获取回路名称
     */
    private String getLhxName(int index) {
        // Reads the dictionary entry at this index under the key built from this device's serial
        // number.
        long sn = getSn();
        return ShareData.sExtDataManager.getDictValue(DictUtils.getDefaultKey(sn), index);
    }

    @Nullable
    public static McbCtrlBoxSlave getMcbCtrlBoxSlave(int dev) {
        // Returns null when the handle maps to no device or to a device of another class.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(dev);
        if (baseDev instanceof McbCtrlBoxSlave) {
            return (McbCtrlBoxSlave) baseDev;
        }
        return null;
    }

    /**
     * 设置回路名称
     */
    private int setLhxName(int index, String name) {
        long sn = getSn();
        // String.valueOf turns a null name into the text "null" before it is stored.
        return ShareData.sExtDataManager.setDictValue(DictUtils.getDefaultKey(sn), index, String.valueOf(name), mInfo.getDictValidNum());
    }

    /**
     * 控制盒的构造函数
     *
     * @param info 控制盒的信息数据
     */
    public McbCtrlBoxSlave(McbCtrlBoxInfo info) {
        super(info);
        mInfo = info;
        if (mInfo != null) {
            mStat = mInfo.mStat;
        }
    }

    /**
     * 设置各路的开合状态
     *
     * @param switchFlags 1位为1表示打开状态，位从0开始
     * @return 0 设置成功
     */
    public int controlOnOff(byte switchFlags) {
        // Returns -1 without any native call when the info or the stat is missing.
        if (mInfo != null && mStat != null) {
            // The cached switch state is updated before the command is sent, so local reads show
            // the target state straight away.
            mStat.mSwitchStat = switchFlags;
            byte values = switchFlags;
            // A zero mask keeps no bits, so every circuit takes its bit from values. For example,
            // 0b101 opens circuits 0 and 2 and closes circuit 1.
            byte mask = 0;
            // The native result is mapped through KitRs.clibRsMap into the app's result code.
            return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlOnOff(getHandle(), mStat.mSwitchInit, values, mask));
        }
        return -1;
    }

    public int controlOnOffSingle(byte index, boolean isOpen) {
        // values 中该路的位表示目标状态，mask 中除该路外的位都保持不变
        byte values = (byte) (isOpen ? 1 << index : 0);
        // For index 1 and isOpen true, values is 0x02 and mask is (byte)0xFD, so only bit 1 is
        // driven.
        byte mask = (byte) ~(1 << index);
        return KitRs.clibRsMap(McbCtrlBoxInfo.jniCtrlOnOff(getHandle(), mStat.mSwitchInit, values, mask));
    }

    /**
     * 设置某一路的得电或失电状态
     *
     * @param index 回路索引
     * @param isOpen 是否得电，否则失电
     */
    public int controlOnOff(byte index, boolean isOpen) {
        int rs = -1;
        if (mInfo != null && mStat != null) {
            // Updates the cached bit first, then sends the single-circuit command.
            setIndexEnable(index, isOpen);
            rs = controlOnOffSingle(index, isOpen);
        }
        return rs;
    }

    /**
     * Changes only the cached mSwitchStat bit and sends nothing to the device.
     */
    public void setIndexEnable(int index, boolean set) {
        if (mInfo != null && mStat != null) {
            byte enabledStat = mStat.mSwitchStat;
            if (set) {
                enabledStat |= (1 << index);
            } else {
                int temp = 0;
                temp |= (1 << index);
                // For example, with a stat of 0b111 and index 1, temp becomes ~0b010, and the AND
                // below leaves 0b101.
                temp = ~temp;
                // 取反之后与运算，1都取反变0了，达到关闭该位的目的。
                enabledStat = (byte) ((enabledStat) & temp);
            }
            mStat.mSwitchStat = enabledStat;
        }
    }


    @Override
    public String branchId() {
        // An unbound slave reports the unbound-slave branch id instead of the control box branch.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        } else {
            return MCB_CTRL_BOX;
        }
    }

    public ClibMcbCommRemote[] getCurtainRemotes() {
        if (mInfo != null) {
            return mInfo.mMcbRemotes;
        }
        return null;
    }

    public int getCurtainMaxSupportRmt() {
        if (mInfo != null) {
            return mInfo.mMaxRemoteNum;
        }
        // Returns 0 when there is no info.
        return 0;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }



    /**
     * 获取主色调描述的ID
     *
     * @return 颜色ID
     */
    @Override
    public int getMajorColorRid() {
        // A non-zero common status colour takes priority. Otherwise the main colour is used.
        int rid = getCommDevStatusRes(true);
        if (rid == 0) {
            rid = R.color.comm_main;
        }
        return rid;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder s = new SpannableStringBuilder();
        String str = "";
        // Common status text comes first. Failing that, motor types show open, shutdown or online
        // text, the relay type shows round state images, any other type shows the unknown-type
        // text, and a missing stat shows online.
        int rs = getCommDevStatusRes(false);
        if (rs != 0) {
            str = ThemeManager.getString(rs);
            s.append(str);
        } else {
            if (mStat != null) {
                if (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_STRONG
                        || mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_WEAK) {
                    int sourceId = 0;
                    // Status 1 means open and 2 means shut down. Any other value falls back to the
                    // online text.
                    if (mStat.getSwitchStatus() == 1) {
                        sourceId = R.string.bsvw_comm_open;
                    } else if (mStat.getSwitchStatus() == 2) {
                        sourceId = R.string.bsvw_comm_shutdown;
                    } else {
                        sourceId = R.string.bsvw_comm_online;
                    }
                    str = ThemeManager.getString(sourceId);
                    s.append(str);
                } else if (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_RELAY) {
                    // 构造文本
                    s = StateRoundImageSpan.buildStateRound(context, R.dimen.bsvw_font_big, 3,
                            mStat.getSwitchStatus());

                } else {
                    str = ThemeManager.getString(R.string.cbox_type_unknow);
                    s.append(str);
                }
            } else {
                str = ThemeManager.getString(R.string.bsvw_comm_online);
                s.append(str);
            }
        }
        // Colours the whole text, relay images included, with the same colour that
        // getMajorColorRid picks.
        s.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.galmevo.base.api.BaseDev#getIconRid()
     */
    @Override
    public int getIconRid() {
        return R.drawable.cbox_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.cbox_dev_icon_in_gw;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.galmevo.base.api.BaseDev#getNameRid()
     */
    @Override
    public int getNameRid() {
        return R.string.cbox_device_name;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attr, int value) {
        // Attribute control is not handled for this device and always returns -1.
        return -1;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.galmevo.base.api.BaseDev#getDevAttr()
     */
    @Override
    public int getDevAttr() {
        return 2;
    }

    /**
     * (non-Javadoc)
     *
     * @see com.galmevo.base.api.BaseDev#doSwipeAction(BaseFragment, int)
     */
    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        return super.doSwipeAction(fragment, actionId);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        final EnhBitSet actions = new EnhBitSet();
        isOnline();
        // Edit is the only action offered.
        actions.set(EnhBitSet.ACTION_EDIT);
        return actions;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public int getMasterHandle() {
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.getMasterHandle();
        }
        return 0;
    }

    @Override
    public TimerInterface getTimerInterface() {
        if (mInfo != null && mInfo.mTimerInfo != null) {
            // Binds the timer info to this device's handle before it is returned.
            mInfo.mTimerInfo.setDevHandle(getHandle());
            return mInfo.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // A new parser is created on each call.
        return new McbCtrlBoxTimerParser();
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (null == sTimerExtraImpl) {
            // Created once under the class lock and then shared by all instances.
            synchronized (McbCtrlBoxSlave.class) {
                if (null == sTimerExtraImpl) {
                    sTimerExtraImpl = new McbCtrlBoxTimerExtraImpl();
                }
            }
        }
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    public ClibCtrlBoxStat getClibCtrlBoxStat() {
        return mStat;
    }

    public McbCtrlBoxInfo getMcbCtrlBoxInfo() {
        return mInfo;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Created lazily once per instance. Its handle is refreshed on every call.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new McbCtrlBoxDevSettingImpl();
        }
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    public @NonNull List<String> getRoadNames() {
        List<String> names = new ArrayList<>();
        // Always exactly three circuits, indices 0 to 2. Each entry is whatever the dictionary
        // returns for that index.
        for(int index = 0; index < 3; index++) {
            names.add(getLhxName(index));
        }
        return names;
    }

    public int setName(int index, String name) {
        // Returns the result code from the dictionary store.
        return setLhxName(index, name);
    }

    public @Nullable
    String getRoadName(int index) {
        return getLhxName(index);
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_CTRL_BOX;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean withAnimation) {
        // Without animation nothing is started and false is returned.
        if (withAnimation) {
            Bundle bundle = new Bundle();
            bundle.putInt("bf.k.handle", getHandle());
            bundle.putBoolean("bf.k.st", true);
            Class clsStartFragment;
            // The two motor types and the relay type open the tab page. A null stat or any other
            // type opens the unknown-mode page.
            if (mStat != null && (mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_STRONG
                    || mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_MOTOR_WEAK
                    || mStat.mSwitchInit == ClibCtrlBoxStat.TYPE_RELAY)) {
                clsStartFragment = McbCtrlBoxTabFragment.class;
            } else {
                clsStartFragment = McbCtrlBoxModeUnknownFragment.class;
            }
            SimpleActivity.startFragment(context, clsStartFragment.getName(), bundle);
            return true;
        } else {
            return false;
        }
    }
}
