/*
 * Represents one sound-and-light alarm slave on a Macbee gateway, reading its state from an
 * AcoustoopticAlarmInfo and sending control commands through native calls. Each ctrlAtp method
 * sends one command and maps the native return through KitRs.clibRsMap. Only on a 0 result does it
 * write the new values into mInfo, creating any missing parts first, so the getters, status text
 * and validity check follow the last accepted command. The UI hooks choose icons, status text, the
 * control page and the branch group. The history and speech hooks lazily build parsers or UI
 * helpers and send voice power commands into ctrlAtpLight.
 */
package com.galmevo.acoustoopticalarm.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmStat;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticDevSettingImpl;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticHisRecdParser;
import com.galmevo.acoustoopticalarm.ui.AcoustoopticTabFragment;
import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.api.impl.CommMacbeeV2HisRecdUIImpl;
import com.galmevo.history.api.impl.CommMcbHisRecdUIImpl;
import com.galmevo.history.api.impl.TimestampHisRecdUIImpl;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecdDataType;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.controller.WuSpeechController;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;
import com.galmevo.wukit.tools.JniUtil;

public class AcoustoopticAlarmSlave extends MacbeeSlave implements IAcoustoopticAlarmCtrl, HistoryRecordDev<ClibMcbHisRecdItem>, WuSpeechController {

    // 设置界面实现
    private AcoustoopticDevSettingImpl mDevSetting;

    // 声光报警器数据信息
    private AcoustoopticAlarmInfo mInfo;

    // 历史记录数据解析类实例
    private IHisRecdParser<ClibMcbHisRecdItem> mHisRecdParser;
    /**
     * Created on the first request in getHisRecdUiInterface and kept for later calls, so the kind
     * chosen depends on the feature flags at that moment.
     */
    private IHisRecdUI<ClibMcbHisRecdItem> mHisRecdUI;

    // 声控灯模式
    public static final byte LIGHT_CTRL_MODE_WC_DOUBLE = 0x0A; 	// 双色温模式
    public static final byte LIGHT_CTRL_MODE_RGB = 0x0B; 		// RGB模式
    /**
     * This is the flag that speechControl passes to ctrlAtpLight for a voice on/off command.
     */
    public static final byte LIGHT_CTRL_MODE_POWER_SWITCH = 0x0D; 	// 开关模式


    /**
     * 根据设备句柄获取对象,只能用于声光报警器
     * @param handle 设备句柄
     * @return 对象或null
     */
    @Nullable
    public static AcoustoopticAlarmSlave getSlaveByHandle(int handle) {
        // A handle that is unknown or belongs to another device class yields null instead of a
        // cast failure.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev instanceof AcoustoopticAlarmSlave) {
            return (AcoustoopticAlarmSlave) dev;
        }
        return null;
    }

    public AcoustoopticAlarmSlave(AcoustoopticAlarmInfo devInfo) {
        super(devInfo);
        // Kept as the concrete type so the alarm and light fields can be read without casting; the
        // ctrl methods create a new info object here if it is null.
        mInfo = devInfo;
    }

    /**
     * One set is reused across calls, so every caller receives the same object.
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    @Override
    public EnhBitSet getSwipeActions() {
        // Cleared first so that only the edit action remains set, whatever an earlier caller
        // changed.
        mSwipeBitSet.clear();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public int getIconRid() {
        return R.drawable.atal_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.atal_dev_icon_in_gw;
    }

    @Override
    public int getNameRid() {
        return R.string.atal_dev_name;
    }

    @Override
    public int getMajorColorRid() {
        // A nonzero resource from the common device status takes precedence, and the main colour
        // applies only when it returns 0.
        int retval = getCommDevStatusRes(true);
        if (retval != 0) {
            return retval;
        }
        // 获取主描述文本颜色信息
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // 获取主描述文本信息
        int commDevStatus = getCommDevStatusRes(false);
        int descRid;
        SpannableStringBuilder majorDescBuilder = new SpannableStringBuilder();
        // A nonzero status resource replaces the mode text entirely.
        if (commDevStatus != 0) {
            majorDescBuilder.append(ThemeManager.getString(commDevStatus));
        } else {
            // Mode 0 shows the light text and mode 1 shows alarm or sound text depending on
            // isAlarm, while any other value leaves the builder empty. getMode returns 0 when no
            // alarm state is cached, so missing data reads as light mode.
            switch (getMode()) {
                // 控制灯模式
                case 0 :
                    descRid = R.string.atal_dev_light;
                    majorDescBuilder.append(ThemeManager.getString(descRid));
                    break;
                // 报警模式
                case 1 :
                    if (isAlarm()) {
                        descRid = R.string.atal_dev_sound_alarm;
                    } else {
                        descRid = R.string.atal_dev_sound;
                    }
                    majorDescBuilder.append(ThemeManager.getString(descRid));
                    break;
                default :
                    break;
            }
        }
        // The colour span covers the whole text; with an empty builder it runs from 0 to 0.
        majorDescBuilder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, majorDescBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return majorDescBuilder;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        if (mDevSetting == null) {
            mDevSetting = new AcoustoopticDevSettingImpl();
        }

        // Reassigned on every call, not only at creation, so the reused settings object always
        // carries this device's handle.
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    protected ClibDevDigest getDigest() {
        if (mInfo != null) {
            return mInfo.mDigest;
        }
        return null;
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        if (mInfo != null) {
            return mInfo.mCommonInfo;
        }
        return null;
    }

    @Override
    public int getMasterHandle() {
        // Returns 0 when either the info or its common part is missing.
        if (mInfo != null && mInfo.mCommonInfo != null) {
            return mInfo.mCommonInfo.mMasterHandle;
        }
        return 0;
    }

    @Override
    @NonNull
    public McbSlaveType getSlaveType() {
        return McbSlaveType.ACOUSTOOPTIC_ALARM;
    }

    @Override
    public int getDevAttr() {
        return 0;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attr, int val) {
        return -1;
    }

    @Override
    public boolean gotoControlPage(Context ctx, boolean isForce) {
        // Opens the page only when forced and the alarm state is present; otherwise it returns
        // false without recording the analytics event.
        if (!isForce || !checkDataValid()) {
            return false;
        }
        UserAnalysisAgent.Dev.mcbSoundLight(ctx);
        AcoustoopticTabFragment.showThisPage(ctx, getHandle(), false);
        return true;
    }

    @Override
    public String branchId() {
        // Unbound slaves report a separate branch ID instead of the alarm group's ID.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return AcoustoopticAlarmBranchSlave.sBranchId;
    }

    @Override
    public boolean checkDataValid() {
        // Adds the requirement that alarm state has been received; light state is not checked
        // here.
        if (!super.checkDataValid() || mInfo == null || mInfo.mAlarmStat == null) {
            return false;
        }
        return true;
    }

    // 历史记录相关实现
    @Override
    public boolean isSupportHisRecd() {
        return true;
    }

    @Override
    public Class<ClibMcbHisRecdItem> getHisItemClass() {
        return ClibMcbHisRecdItem.class;
    }

    @Override
    public boolean gotoHisRecdPage(Context context, ClibMcbHisRecdItem clibMcbHisRecdItem) {
        // The item argument is not used. The same tab page as gotoControlPage opens, but with the
        // boolean argument true.
        AcoustoopticTabFragment.showThisPage(context, getHandle(), true);
        return true;
    }

    @Override
    public IHisRecdParser<ClibMcbHisRecdItem> getHisRecdItemParser() {
        if (mHisRecdParser == null) {
            // A parser the agent already holds for this handle is reused; otherwise a new one is
            // created and saved with the agent under the handle.
            mHisRecdParser = HistoryRecordAgent.getInstance().getHisRecdParser(getHandle());
            if (mHisRecdParser == null) {
                mHisRecdParser = new AcoustoopticHisRecdParser();
                HistoryRecordAgent.getInstance().saveHisRecdParser(getHandle(), mHisRecdParser);
            }
        }
        return mHisRecdParser;
    }
    
    @Override
    public IHisRecdUI<ClibMcbHisRecdItem> getHisRecdUiInterface() {

        if (mHisRecdUI == null) {
            mHisRecdUI = HistoryRecordAgent.getInstance().getHisRecdUI(getHandle());
            if (mHisRecdUI == null) {
                // The checks run in order, so Macbee V2 support wins over index support. A null
                // mInfo falls through to the timestamp UI with the MCB_DETECT data type.
                if (mInfo != null && mInfo.isSupportMacbeeV2()) {
                    // 支持宏蜂v2的历史记录
                    mHisRecdUI = new CommMacbeeV2HisRecdUIImpl(getHandle());
                } else if (mInfo != null && mInfo.isSupportHisIndex()) {
                    // 支持索引的历史记录
                    mHisRecdUI = new CommMcbHisRecdUIImpl(getHandle());
                } else {
                    mHisRecdUI = new TimestampHisRecdUIImpl(getHandle(), HisRecdDataType.MCB_DETECT);
                }
                HistoryRecordAgent.getInstance().saveHisRecdUI(getHandle(), mHisRecdUI);
            }
        }
        return mHisRecdUI;
    }

    // 获取警报配置
    public ClibAtpAlarmCfg getAlarmConfig() {
        // These getters return a neutral default (null, false or 0) when the info or alarm state
        // has not arrived, so callers must treat a null config or light state as missing data.
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mAlarmCfg;
        }
        return null;
    }

    // 获取警报状态
    public boolean isAlarm() {
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mIsAlarm;
        }
        return false;
    }

    // 获取报警模式
    public int getMode() {
        if (mInfo != null && mInfo.mAlarmStat != null) {
            return mInfo.mAlarmStat.mMode;
        }
        return 0;
    }

    // 获取灯状态信息
    public CLibAtpLightStat getLightStat() {
        if (mInfo != null) {
            return mInfo.mLightStat;
        }
        return null;
    }

    private static native int jniCtrlAtpAlarm(int hDev, String cmdBody, ClibAtpAlarmCfg clibAtpAlarmCfg);

    @Override
    public int ctrlAtpAlarm(ClibAtpAlarmCfg clibAtpAlarmCfg) {
        // The JNI class name of the config type is passed alongside the object. The raw native
        // result is mapped to a kit result code before it is tested against 0.
        int retval = KitRs.clibRsMap(jniCtrlAtpAlarm(getHandle(), JniUtil.toJniClassName(ClibAtpAlarmCfg.class), clibAtpAlarmCfg));
        if (retval == 0) {
            // On success the cache is built up level by level, so a slave with no received state
            // still records the new config.
            if (mInfo == null) {
                mInfo = new AcoustoopticAlarmInfo();
            }
            if (mInfo.mAlarmStat == null) {
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            if (mInfo.mAlarmStat.mAlarmCfg == null) {
                mInfo.mAlarmStat.mAlarmCfg = new ClibAtpAlarmCfg();
            }
            // The stored value is the result of clone() on the argument, not the argument itself.
            mInfo.mAlarmStat.mAlarmCfg = clibAtpAlarmCfg.clone();
        }
        return retval;
    }

    private static native int jniCtrlAtpLight(int hDev, byte flag, String cmdBody, CLibAtpLightStat clibAtpLightStat);

    @Override
    public int ctrlAtpLight(byte flag, CLibAtpLightStat clibAtpLightStat) {
        int retval = KitRs.clibRsMap(jniCtrlAtpLight(getHandle(), flag, JniUtil.toJniClassName(CLibAtpLightStat.class), clibAtpLightStat));
        // This is the same success-only update as ctrlAtpAlarm: mLightStat receives the clone()
        // result of the light state argument.
        if (retval == 0) {
            if (mInfo == null) {
                mInfo = new AcoustoopticAlarmInfo();
            }
            if (mInfo.mLightStat == null) {
                mInfo.mLightStat = new CLibAtpLightStat();
            }
            mInfo.mLightStat = clibAtpLightStat.clone();
        }
        return retval;
    }

    private static native int jniCtrlAlarmSlave(int hDev, byte action, int value);

    @Override
    public int ctrlAtpMode(byte mode) {
        // Mode and sound share one native entry point, told apart by the action code from
        // IAcoustoopticAlarmCtrl. The byte mode is widened to int, so mode 1 is sent as value 1.
        int retval = KitRs.clibRsMap(jniCtrlAlarmSlave(getHandle(), ACTION_MODE, mode));
        if (retval == 0) {
            if (mInfo == null) {
                mInfo = new AcoustoopticAlarmInfo();
            }
            if (mInfo.mAlarmStat == null) {
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            // Only the mode field changes; the other cached alarm fields keep their values.
            mInfo.mAlarmStat.mMode = mode;
        }
        return retval;
    }

    @Override
    public int ctrlAtpSound(boolean alarm) {
        // true is sent as 1 and false as 0, so ctrlAtpSound(true) sends ACTION_SOUND with value 1.
        int value = alarm ? 1 : 0;
        int retval = KitRs.clibRsMap(jniCtrlAlarmSlave(getHandle(), ACTION_SOUND, value));
        if (retval == 0) {
            if (mInfo == null) {
                mInfo = new AcoustoopticAlarmInfo();
            }
            if (mInfo.mAlarmStat == null) {
                mInfo.mAlarmStat = new ClibAtpAlarmStat();
            }
            mInfo.mAlarmStat.mIsAlarm = alarm;
        }
        return retval;
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_SOUND_LIGHT;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // 打开关闭灯
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            int retval = -1;
            // Without cached light state there is nothing to send, so the result stays -1.
            if (mInfo != null && mInfo.mLightStat != null) {
                // The on/off value is written into the cached light state object itself, which is
                // then sent whole with the power-switch flag. On success ctrlAtpLight replaces
                // mLightStat with its clone() result.
                mInfo.mLightStat.mOnoff = speechData.getPower();
                retval = ctrlAtpLight(LIGHT_CTRL_MODE_POWER_SWITCH, mInfo.mLightStat);
            }
            // The reported value is whatever ctrlAtpLight returned, or -1 when no light state was
            // cached.
            speechData.addResult(this, ActionType.ACTION_POWER, retval);
        }
    }

}
