/*
 * Wraps one air-conditioner sub-device of a center controller, reached as a macbee slave, so the
 * app can show and control it. Reads come from mStat, a status object taken from the device info
 * at construction, and are clamped to the ranges allowed by the brand codes. Set* methods send
 * commands through CenterCtrlInfo using the gateway handle and the sub-device id, while
 * changeLocal* methods only edit mStat. The remaining members supply names, icons, descriptions,
 * swipe-menu actions, timers, shortcut power and the control page.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.McbSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerExtraImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerParser;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.mcbgw.McbSlaveType;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 子设备空调
 * 中控子设备，同时也是一个macbee slave
 *
 */

public class McbSubCtrlAirconSlave extends MacbeeSlave implements AbsSubCtrlDev, AcCtrlInterface, TimerDev, ShortcutPowerInterface {
    // 定时器接口
    private static TimerExtraInterface sTimerExtraImpl = null;

    // 滑动菜单位集
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();
    private McbSubCtrlAirconInfo mInfo;
    private ClibAcCtrlDev mStat;

    /**
     * Casts the info to McbSubCtrlAirconInfo and keeps its mDev as mStat. Most getters check both
     * for null and fall back to defaults.
     */
    public McbSubCtrlAirconSlave(DevInfoInterface info) {
        super(info);
        mInfo = (McbSubCtrlAirconInfo) info;
        if (mInfo != null) {
            mStat = mInfo.mDev;
        }
    }

    // 空调的分支id为AbsSubCtrlDev
    @Override
    public String branchId() {
        // Bound devices return the same id as SubCtrlAirconBranchDev.sBranchId, which groups them
        // under that branch device.
        if (isUnBound()) {
            return "branch.MacbeeUnbindSlave";
        }
        return "branch.AbsSubCtrlDev";
    }

    @Override
    public byte getId() {
        // Falls back to id 0 when there is no status.
        return mStat != null ? mStat.getId() : 0;
    }

    @Override
    public int getMasterHandle() {
        return mInfo != null && mInfo.mCommonInfo != null ? mInfo.mCommonInfo.getMasterHandle() : 0;
    }

    @Override
    public boolean getIsShowMain() {
        return mStat != null && mStat.mIsShowMain;
    }

    @Override
    public void setIsShowMain(boolean isShow) {
        if (mStat != null) {
            mStat.mIsShowMain = isShow;
        }
    }

    @Override
    public int setPower(boolean isOn) {
        // Each command goes to the native layer keyed by the handle and mStat.mId, and
        // KitRs.clibRsMap maps the result code. mStat is not updated here, so callers that want
        // the UI to change at once also call the matching changeLocal* method, as ctrlDevAttr
        // does.
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), mStat.mId, isOn));
    }

    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlMode(getHandle(), mStat.mId, mode));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlTemp(getHandle(), mStat.mId, temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlWind(getHandle(), mStat.mId, wind));
    }

    @Override
    public int setWindDirect(byte windDirect) {
        // Un-supported
        return 0;
    }

    @Override
    public int setEnergy(byte policy) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(getHandle(), mStat.mId, policy));
    }

    // 电源状态
    @Override
    public boolean getPower() {
        return mStat != null && mStat.isOnOff();
    }

    @Override
    public byte getTemp() {
        // With no status the value starts at 16. It is clamped to 16..32 for TYPE_BRAND_DAJIN and
        // to 16..30 for TYPE_BRAND_GELI; for example, 31 becomes 30 for GELI. Other brands pass
        // through unchanged.
        byte temp = mStat != null ? mStat.getTemp() : 16;
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            if (temp < 16) {
                temp = 16;
            } else if (temp > 32) {
                temp = 32;
            }
        } else if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            if (temp < 16) {
                temp = 16;
            } else if (temp > 30) {
                temp = 30;
            }
        }
        return temp;
    }

    @Override
    public byte getMode() {
        // Defaults to 1. It is clamped to 1..4 for TYPE_BRAND_DAJIN and to 1..5 for
        // TYPE_BRAND_GELI.
        byte mode = mStat != null ? mStat.getMode() : 1;
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            if (mode < 1) {
                mode = 1;
            } else if (mode > 4) {
                mode = 4;
            }
        } else if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            if (mode < 1) {
                mode = 1;
            } else if (mode > 5) {
                mode = 5;
            }
        }
        return mode;
    }

    @Override
    public byte getWind() {
        byte wind = mStat != null ? mStat.getWind() : 0;
        // In TYPE_MODE_DAJIN_OLD only 1 or 5 can come out: any value below 5, including 0, becomes
        // 1, and anything above becomes 5. Every other case is clamped to 0..5.
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                && mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
            // 大金老模式只取1档或5档
            if (wind > 5) {
                wind = 5;
            } else if (wind < 5) {
                wind = 1;
            }
        } else {
            if (wind < 0) {
                wind = 0;
            } else if (wind > 5) {
                wind = 5;
            }
        }
        return wind;
    }

    @Override
    public byte getRoomTemp() {
        return mStat != null ? mStat.getRoomTemp() : 0;
    }

    @Override
    public void changeLocalPower(boolean isOn){
        if(mStat != null) mStat.setOnOff(isOn);
    }

    @Override
    public void changeLocalTemp(byte temp){
        if(mStat != null) mStat.setTemp(temp);
    }
    @Override
    public void changeLocalWind(byte wind){
        if(mStat != null) mStat.setWind(wind);
    }
    @Override
    public void changeLocalMode(byte mode){
        if(mStat != null) mStat.setMode(mode);
    }

    @Override
    public void changeNextPower() {
        // Toggles only the local copy and sends no command.
        changeLocalPower(!getPower());
    }

    @Override
    public void changeNextMode() {
        // Wraps back to 1 past the brand's top mode; for example, TYPE_BRAND_DAJIN mode 4 gives 5,
        // which becomes 1. Other brands just increment.
        byte wantedMode = (byte) (getMode() + 1);
        byte checkedMode = wantedMode;
        if(mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN){
            checkedMode = wantedMode >= 1 && wantedMode <= 4 ? wantedMode : 1;
        }else if(mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI){
            checkedMode = wantedMode >= 1 && wantedMode <= 5 ? wantedMode : 1;
        }
        changeLocalMode(checkedMode);
    }

    @Override
    public void changeNextWind() {
        // The wanted step starts from the clamped getWind value, not from the raw stored one.
        byte wantedWind = (byte) (getWind() + 1);
        byte checkedWind = 0;
        if(mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN){
            if(mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD){
                // getWind only returns 1 or 5 here, so 1 steps to 2 and becomes 5, while 5 steps
                // to 6 and becomes 1, making it a two-step cycle.
                if(wantedWind > 5){
                    checkedWind = 1;
                }else if(wantedWind > 1){
                    checkedWind = 5;
                }else{
                    checkedWind = wantedWind;
                }
            }else if(mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW){
                // Wraps 5 to 0.
                checkedWind = wantedWind >= 0 && wantedWind <= 5 ? wantedWind : 0;
            }else{
                checkedWind = wantedWind;
            }
        }else if(mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI){
            checkedWind = wantedWind >= 0 && wantedWind <= 5 ? wantedWind : 0;
        }else{
            // Stores the plain increment; getWind clamps it to 5 again when read.
            checkedWind = wantedWind;
        }
        changeLocalWind(checkedWind);
    }

    @Override
    public ClibMcbCommInfo getCommMcbInfo() {
        return mInfo != null ? mInfo.mCommonInfo : null;
    }

    @NonNull
    @Override
    public McbSlaveType getSlaveType() {
        return McbSlaveType.MCB_AC_CTRL;
    }

    @Override
    public int getNameRid() {
        return R.string.acctrl_sub_dev_name;
    }

    @Override
    public String getNickName() {
        if (mStat != null) {
            // A nickname saved for this gateway serial and sub id wins over the generated one.
            SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(getSn(), mStat.mId);
            if (item != null && SysUtils.Text.isNotEmpty(item.nikeName)) {
                return item.nikeName;
            }

            // 默认名称为名称前缀加三位子设备ID
            DecimalFormat df = new DecimalFormat("000");
            // The generated name is the prefix plus the id padded to three digits; for example, id
            // 7 gives prefix + "007".
            return ThemeManager.getString(R.string.acctrl_sub_dev_nike) + df.format(mStat.getId());
        }

        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.acctrl_sub_dev_icon;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.acctrl_dev_icon_in_gw;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero status resource from getCommDevStatusRes takes over the color; otherwise the
        // default main color is used.
        int resId = getCommDevStatusRes(true);
        if (resId == 0) {
            resId = R.color.comm_main;
        }
        return resId;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Status text, such as for an offline device, comes first. With no info or status it shows
        // "online"; otherwise it builds a summary from power, the clamped mode and temperature,
        // and the room temperature.
        int resId = getCommDevStatusRes(false);
        String desc = null;
        if (resId != 0) {
            desc = ThemeManager.getString(resId);
        } else {
            if (mInfo == null || mStat == null) {
                resId = R.string.bsvw_comm_online;
                desc = ThemeManager.getString(resId);
            } else {
                desc = ClibAcCtrlDev.buildItemStatDesc(mStat.isOnOff(), getMode(),
                        getTemp(), mStat == null ? 0 : mStat.mRoomTemp, false);
            }
        }
        ssb.append(desc);

        // The whole text is tinted with the same color that getMajorColorRid picks.
        ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        ssb.setSpan(span, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // The room temperature line is shown only while online, with 0 passed as the humidity
        // value.
        if (isOnline() && mInfo != null && mStat != null) {
            return CommAirconModule.generateRoomTempHum(mStat.mRoomTemp, 0);
        } else {
            return null;
        }
    }

    /**
     * 解析模式描述
     *
     * @return 当前模式的描述
     */
    @Override
    public String parseModeDesc() {
        return ClibAcCtrlDev.parseModeDesc(getMode());
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new SubCtrlDevTimerParser();
    }

    @Override
    public TimerInterface getTimerInterface() {
        // The timer info is stamped with the current handle and id on every call before it is
        // returned.
        if (mStat != null && mStat.mTimerInfo != null) {
            mStat.mTimerInfo.setDevHandle(getHandle());
            mStat.mTimerInfo.setDevId(getId());
            return mStat.mTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        // A single instance is created lazily with double-checked locking and shared by every
        // instance of this class. That is why the handle is overwritten on each call, and the
        // returned object should be used before another device calls this.
        if (sTimerExtraImpl == null) {
            synchronized (McbSubCtrlAirconSlave.class) {
                if (sTimerExtraImpl == null) {
                    sTimerExtraImpl = new SubCtrlDevTimerExtraImpl();
                }
            }
        }
        // 每次都需要设置句柄
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    /**
     * 按在线与电源状态设置滑动菜单项
     *
     * @return 滑动菜单位集
     */
    @Override
    public EnhBitSet getSwipeActions() {
        // Bits persist across calls in mSwipeBitSet, so the bits of the other power state are
        // cleared each time. Going offline clears 12, 13 and 16, while
        // 17 is always set. In doSwipeAction, 12 turns power on, 13 turns it off, 16 sets energy
        // policy 1, and 17 opens the edit dialog.
        if (isOnline()) {
            if (getPower()) {
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE);
                mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
            } else {
                mSwipeBitSet.clear(13);
                mSwipeBitSet.clear(16);
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN);
            }
        } else {
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
            mSwipeBitSet.clear(16);
        }
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        return mSwipeBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment theFragment, int action) {
        // ACTION_OPEN and ACTION_CLOSE send a power command, ACTION_ENERGY sets energy policy 1,
        // and ACTION_EDIT opens the edit dialog. Any other action falls through to the superclass.
        switch (action) {
            case EnhBitSet.ACTION_OPEN:
                return setPower(true);
            case EnhBitSet.ACTION_CLOSE:
                return setPower(false);
            case EnhBitSet.ACTION_EDIT:
                SwipeItemHelper.getInstance().showCustomSwipeEditDialog(theFragment, getHandle(), new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int action) {
                        // The rename entry is offered only while the device is online; offline,
                        // the list is empty.
                        List<SwipeEditItem> items = new ArrayList<>();
                        if (McbSubCtrlAirconSlave.this.isOnline()) {
                            items.add(buildModifyName(action).setOnClickListener((fragment1, dev) -> {
                                        DialogFactory.showModifyNameDialog(fragment1,
                                                "",
                                                ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        String name = (String) v.getTag();
                                                        // An empty name is rejected with a toast and nothing
                                                        // is saved.
                                                        if (SysUtils.Text.isEmpty(name)) {
                                                            AlertToast.showAlert(fragment1, ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                        } else {
                                                            // Nicknames are stored by gateway serial and sub id.
                                                            // A new record is created the first time, and the
                                                            // same key is read back by getNickName.
                                                            SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(getSn(), mStat.mId);
                                                            if (item == null) {
                                                                item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
                                                                item.sn = getSn();
                                                                item.subId = mStat.mId;
                                                            }

                                                            item.nikeName = name;
                                                            SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
                                                        }
                                                    }
                                                });
                                    }
                            ));
                        }
                        return items;
                    }
                });
                // Returns 0 as soon as the dialog is shown; the rename itself happens later in the
                // click handler.
                return 0;
            case EnhBitSet.ACTION_ENERGY:
                return setEnergy((byte) 1);
        }
        return super.doSwipeAction(theFragment, action);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isShowBranch) {
        // The tab page opens only in branch view, with the handle, sub id and a true flag;
        // otherwise nothing opens and false is returned.
        if (isShowBranch) {
            Bundle arguments = new Bundle();
            arguments.putInt("bf.k.handle", this.getHandle());
            arguments.putByte("ac.k.subctrl.id", mStat != null
                    ? mStat.getId() : 0);
            arguments.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, SubCtrlTabFragment.class.getName(), arguments);
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportShortcutPower() {
        // Shortcut power is offered whenever status data exists.
        return mStat != null;
    }

    @Nullable
    @Override
    public ClibShortcutPower getShortcutPower() {
        return mStat != null ? mStat.getShortCutPower() : null;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        return new SubCtrlDevShortcutPowerImpl(this);
    }

    public boolean isPowerOn(){
        return mInfo != null && mInfo.mDev != null && mInfo.mDev.isOnOff();
    }

    @Override
    public int getDevAttr() {
        // Reports 2 when on and 1 when off, the same codes that ctrlDevAttr accepts as actions.
        return isPowerOn() ? 2 : 1;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment theFragment, int attrAction, int state) {
        boolean isOn = false;
        // Action 1 means on and 2 means off; any other action returns -1 without sending anything.
        switch (attrAction) {
            case 1:
                isOn = true;
                break;
            case 2:
                break;
            default:
                return -1;
        }
        int ret = setPower(isOn);
        // The local state is updated whatever the command returned, so the UI shows the requested
        // state at once.
        changeLocalPower(isOn);
        return ret;
    }
}
