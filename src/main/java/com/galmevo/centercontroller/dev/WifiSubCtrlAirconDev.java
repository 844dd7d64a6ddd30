/*
 * Represents one air-conditioner sub-device under a Wifi central controller and serves its status
 * to lists, swipe menus, timers and the control page. Status is read from the ClibAcCtrlDev object
 * carried by the device info. The getters clamp mode, temperature and wind to ranges that depend
 * on the brand and mode codes. The changeNext and changeLocal methods only rewrite that cached
 * status, while the set methods send commands through CenterCtrlInfo using the controller handle
 * and the sub-device id. Nicknames are kept locally through SubCtrlDevDataHelper, keyed by serial
 * number and sub-device id.
 */
package com.galmevo.centercontroller.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.WifiSubCtrlAirconInfo;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerExtraImpl;
import com.galmevo.centercontroller.impl.SubCtrlDevTimerParser;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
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
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Wifi 中控器属下的空调控制子设备
 */
public class WifiSubCtrlAirconDev extends WifiDev implements AbsSubCtrlDev,
        AcCtrlInterface,TimerDev, ShortcutPowerInterface{

    /**
     * 扩展的定时器接口，一个空调子设备的实例，共用一个扩展的定时器接口实例
     */
    private static TimerExtraInterface sTimerExtraImpl;

    /**
     * Cached status of this sub-device, taken from mInfo.mDev at construction; it may be null,
     * which is why most getters fall back to defaults.
     */
    private ClibAcCtrlDev mStat;
    private WifiSubCtrlAirconInfo mInfo;
    /**
     * Reused on every getSwipeActions call, so bits set in an earlier call stay set unless that
     * method clears them.
     */
    protected EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * The info must be a WifiSubCtrlAirconInfo or the cast throws; mStat shares the same object as
     * mInfo.mDev.
     */
    public WifiSubCtrlAirconDev(DevInfoInterface info) {
        super(info);
        mInfo = (WifiSubCtrlAirconInfo) info;
        mStat = mInfo.mDev;
    }

    @Override
    public String branchId() {
        return "branch.AbsSubCtrlDev";
    }

    /**
     * The changeLocal methods only update the cached status so the UI reflects a change at once;
     * they send nothing and do nothing when mStat is null.
     */
    @Override
    public void changeLocalMode(byte mode) {
        if (mStat != null) {
            mStat.setMode(mode);
        }
    }

    @Override
    public void changeLocalPower(boolean isPowerOn) {
        if (mStat != null) {
            mStat.setOnOff(isPowerOn);
        }
    }

    @Override
    public void changeLocalTemp(byte temp) {
        if (mStat != null) {
            mStat.setTemp(temp);
        }
    }

    @Override
    public void changeLocalWind(byte wind) {
        if (mStat != null) {
            mStat.setWind(wind);
        }
    }

    /**
     * Steps from the clamped current mode and wraps to 1 when it leaves the brand's range, e.g.
     * Daikin at 4 gives 5, which is invalid, so it becomes 1; brands other than Daikin and Gree
     * accept any value.
     */
    @Override
    public void changeNextMode() {
        byte mode = (byte) (getMode() + 1);
        boolean isValid;
        if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            // 大金
            isValid = mode >= 1 && mode <= 4;
        } else {
            // 格力
            isValid = mInfo.mBrandCode != ClibAcCtrlStat.TYPE_BRAND_GELI || (mode >= 1 && mode <= 5);
        }
        changeLocalMode(isValid ? mode : (byte) 1);
    }

    @Override
    public void changeNextPower() {
        changeLocalPower(!getPower());
    }

    /**
     * Steps from the clamped wind. For old Daikin units getWind yields only 1 or 5, so wind is 2
     * (becomes 5) or 6 (becomes 1). New Daikin and Gree fall back to 0 when wind leaves 0 to 5,
     * e.g. 5 gives 6 and then 0. Other brands and other Daikin mode codes take wind as is.
     */
    @Override
    public void changeNextWind() {
        int wind = getWind() + 1;
        int nextWind = 0;
        if (mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            if (mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                // 大金老空调：在1和5之间切换
                if (wind > 5) {
                    nextWind = 1;
                } else if (wind > 1) {
                    nextWind = 5;
                } else {
                    nextWind = wind;
                }
            } else if (mInfo.mModeCode != ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW || (wind >= 0 && wind <= 5)) {
                nextWind = wind;
            }
        } else if (mInfo.mBrandCode != ClibAcCtrlStat.TYPE_BRAND_GELI || (wind >= 0 && wind <= 5)) {
            nextWind = wind;
        }
        changeLocalWind((byte) nextWind);
    }

    /**
     * Attribute 1 turns power on and 2 turns it off, and any other value returns -1 without
     * sending. The cached power is updated whatever result the command returns.
     */
    @Override
    public int ctrlDevAttr(@NonNull BaseFragment baseFragment, int attr, int params) {
        boolean turnOn;
        switch (attr) {
            case 1:
                turnOn = true;
                break;
            case 2:
                turnOn = false;
                break;
            default:
                return -1;
        }
        int rs = setPower(turnOn);
        changeLocalPower(turnOn);
        return rs;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment baseFragment, int swipeId) {
        switch (swipeId) {
            case EnhBitSet.ACTION_OPEN:
                return setPower(true);
            case EnhBitSet.ACTION_CLOSE:
                return setPower(false);
            case EnhBitSet.ACTION_ENERGY:
                return setEnergy((byte) 1);
            case EnhBitSet.ACTION_EDIT:
                SwipeItemHelper.getInstance().showCustomSwipeEditDialog(baseFragment, getHandle(),
                        new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int devHandle) {
                        List<SwipeEditItem> items = new ArrayList<>();
                        // The rename item is offered only while the device is online, so an
                        // offline device gets an empty edit list.
                        if (WifiSubCtrlAirconDev.this.isOnline()) {
                            items.add(buildModifyName(devHandle).setOnClickListener(
                                    new SwipeEditItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(@NonNull final BaseFragment fragment, @NonNull BaseDev dev) {
                                    DialogFactory.showModifyNameDialog(fragment, "",
                                            ThemeManager.getString(R.string.bsvw_name_desc),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String name = (String) view.getTag();
                                            // An empty name is rejected with a toast and nothing
                                            // is stored.
                                            if (SysUtils.Text.isEmpty(name)) {
                                                AlertToast.showAlert(fragment,
                                                        ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                return;
                                            }
                                            // 昵称保存在本地
                                            SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper()
                                                    .queryItem(WifiSubCtrlAirconDev.this.getSn(),
                                                            WifiSubCtrlAirconDev.this.mStat.mId);
                                            // A first rename creates the record keyed by serial
                                            // and sub-device id; later renames update the existing
                                            // record.
                                            if (item == null) {
                                                item = new SubCtrlDevDataHelper.SubCtrlDevDataItem();
                                                item.sn = WifiSubCtrlAirconDev.this.getSn();
                                                item.subId = WifiSubCtrlAirconDev.this.mStat.mId;
                                            }
                                            item.nikeName = name;
                                            SubCtrlDevDataHelper.getHelper().saveOrUpdate(item);
                                        }
                                    });
                                }
                            }));
                        }
                        return items;
                    }
                });
                return 0;
            default:
                return super.doSwipeAction(baseFragment, swipeId);
        }
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null;
    }

    /**
     * Reports 2 when powered on and 1 when off, based on isPowerOn.
     */
    @Override
    public int getDevAttr() {
        return isPowerOn() ? 2 : 1;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        return null;
    }

    @Override
    protected ClibDevDigest getDigest() {
        return mInfo != null ? mInfo.mDigest : null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.acctrl_sub_dev_icon;
    }

    @Override
    public byte getId() {
        return mStat != null ? mStat.getId() : 0;
    }

    @Override
    public boolean getIsShowMain() {
        return mStat != null ? mStat.mIsShowMain : false;
    }

    /**
     * A nonzero common status color from getCommDevStatusRes takes precedence over the default
     * main color.
     */
    @Override
    public int getMajorColorRid() {
        int colorId = getCommDevStatusRes(true);
        return colorId != 0 ? colorId : R.color.comm_main;
    }

    /**
     * A nonzero common status resource replaces the air-conditioner description with that status
     * text. Otherwise the description is built from power, clamped mode, clamped temperature and
     * room temperature. The whole text is colored with getMajorColorRid.
     */
    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String desc;
        int statusRid = getCommDevStatusRes(false);
        if (statusRid == 0) {
            if (mInfo != null && mStat != null) {
                boolean isPowerOn = mStat.isOnOff();
                byte acMode = getMode();
                byte acTemp = getTemp();
                int cacheTemp = mStat != null ? mStat.mRoomTemp : 0;
                desc = ClibAcCtrlDev.buildItemStatDesc(isPowerOn, acMode, acTemp, cacheTemp, false);
            } else {
                desc = ThemeManager.getString(R.string.bsvw_comm_online);
            }
        } else {
            desc = ThemeManager.getString(statusRid);
        }

        builder.append(desc);
        builder.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())),
                0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Returns null while offline or when info or status is missing, so callers must handle a null
     * builder.
     */
    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        SpannableStringBuilder builder = null;
        // 设备在线才获取环境温湿度信息
        if (isOnline() && mInfo != null && mStat != null) {
            // Humidity is always passed as 0, so only room temperature carries real data.
            final int humi = 0;
            builder = CommAirconModule.generateRoomTempHum(mStat.mRoomTemp, humi);
        }

        return builder;
    }

    /**
     * Defaults to 1 without status. Daikin is clamped to 1 to 4 and Gree to 1 to 5, e.g. a Gree
     * mode of 7 reads as 5. Other brands are returned unchanged.
     */
    @Override
    public byte getMode() {
        byte mode = mStat != null ? mStat.getMode() : (byte) 1;
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            // 大金
            if (mode < 1) {
                mode = 1;
            } else if (mode > 4) {
                mode = 4;
            }
        } else if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            // 格力
            if (mode < 1) {
                mode = 1;
            } else if (mode > 5) {
                mode = 5;
            }
        }
        return mode;
    }

    @Override
    public int getNameRid() {
        return R.string.acctrl_sub_dev_name;
    }

    /**
     * A stored non-empty nickname wins. Otherwise the name is a string resource plus the id padded
     * to three digits, e.g. id 7 gives "007". Returns null without status.
     */
    @Override
    public String getNickName() {
        if (mStat != null) {
            SubCtrlDevDataHelper.SubCtrlDevDataItem item = SubCtrlDevDataHelper.getHelper().queryItem(
                    getSn(), mStat.mId);
            if (item != null) {
                // 用户设置了昵称，直接显示
                if (SysUtils.Text.isNotEmpty(item.nikeName)) {
                    return item.nikeName;
                }
            }
            DecimalFormat format = new DecimalFormat("000");
            return ThemeManager.getString(R.string.acctrl_sub_dev_nike)
                    + format.format(mStat.getId());
        } else {
            return null;
        }
    }

    @Override
    public boolean getPower() {
        return mStat != null && mStat.isOnOff();
    }

    @Override
    public byte getRoomTemp() {
        return mStat != null ? mStat.getRoomTemp() : (byte)0;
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

    /**
     * When online and on, bit 12 is cleared and close and energy are set. When online and off, bit
     * 13 is cleared and open is set. Offline clears 12, 13 and 16. Energy and edit are set in
     * every case.
     */
    @Override
    public EnhBitSet getSwipeActions() {
        if (isOnline()) {
            if (getPower()) {
                mSwipeBitSet.clear(12);
                mSwipeBitSet.set(EnhBitSet.ACTION_CLOSE);
                mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
            } else {
                mSwipeBitSet.clear(13);
                mSwipeBitSet.set(EnhBitSet.ACTION_OPEN);
            }
        } else {
            mSwipeBitSet.clear(12);
            mSwipeBitSet.clear(13);
            mSwipeBitSet.clear(16);
        }
        mSwipeBitSet.set(EnhBitSet.ACTION_ENERGY);
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);

        return mSwipeBitSet;
    }

    /**
     * Defaults to 16 without status. Daikin is clamped to 16 to 32 and Gree to 16 to 30, e.g. a
     * Gree value of 31 reads as 30. Other brands are not clamped.
     */
    @Override
    public byte getTemp() {
        byte temp = mStat != null ? mStat.getTemp() : (byte) 16;
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
            // 大金
            if (temp < 16) {
                temp = 16;
            } else if (temp > 32) {
                temp = 32;
            }
        } else if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
            // 格力
            if (temp < 16) {
                temp = 16;
            } else if (temp > 30) {
                temp = 30;
            }
        }
        return temp;
    }

    /**
     * One instance is shared by all sub-devices and created lazily under a class lock. Each call
     * points it at this device's handle, so the result should be used before another device calls
     * this method.
     */
    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (sTimerExtraImpl == null) {
            synchronized (WifiSubCtrlAirconDev.class) {
                if (sTimerExtraImpl == null) {
                    sTimerExtraImpl = new SubCtrlDevTimerExtraImpl();
                }
            }
        }
        sTimerExtraImpl.setHandle(getHandle());
        return sTimerExtraImpl;
    }

    /**
     * Stamps this device's handle and id onto the status's timer info on every call so timer
     * operations address this sub-device; returns null when either is absent.
     */
    @Override
    public TimerInterface getTimerInterface() {
        if (mStat != null && mStat.mTimerInfo != null) {
            mStat.mTimerInfo.setDevHandle(getHandle());
            mStat.mTimerInfo.setDevId(getId());
            return mStat.mTimerInfo;
        } else {
            return null;
        }
    }

    @Override
    public TimerUiParser getTimerParser() {
        return new SubCtrlDevTimerParser();
    }

    /**
     * Old Daikin units have only two levels, so any value other than 5 reads as 1. All other cases
     * are clamped to 0 to 5. Defaults to 0 without status.
     */
    @Override
    public byte getWind() {
        byte wind = mStat != null ? mStat.getWind() : (byte) 0;
        if (mInfo != null && mInfo.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN
                && mInfo.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
            // 大金老空调：只有1和5两档
            if (wind != 5) {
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

    /**
     * Only a forced call opens SubCtrlTabFragment, passing the handle and a true flag; otherwise
     * it returns false and opens nothing.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean isForceControl) {
        if (isForceControl) {
            Bundle bdl = new Bundle();
            bdl.putInt("bf.k.handle", getHandle());
            bdl.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, SubCtrlTabFragment.class.getName(), bdl);
            return true;
        }
        return false;
    }

    public boolean isPowerOn() {
        // Reads power from mInfo.mDev, the status that getPower reads as mStat.
        return mInfo != null && mInfo.mDev != null && mInfo.mDev.isOnOff();
    }

    /**
     * Shortcut power is reported as supported whenever a status object exists.
     */
    @Override
    public boolean isSupportShortcutPower() {
        return mStat != null;
    }

    @Override
    public String parseModeDesc() {
        return ClibAcCtrlDev.parseModeDesc(getMode());
    }

    /**
     * Sends a policy control with value 1 for this sub-device and maps the library result; mStat
     * must be non-null here.
     */
    @Override
    public int setEnergy(byte energyType) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlPolicy(
                getHandle(), mStat.mId, (byte) 1));
    }

    @Override
    public void setIsShowMain(boolean isShowMain) {
        if (mStat != null) {
            mStat.mIsShowMain = isShowMain;
        }
    }

    /**
     * Like the other set methods, sends the command addressed by controller handle and sub-device
     * id, then maps the library code with KitRs.clibRsMap. The cached status is not changed, and
     * mStat must be non-null.
     */
    @Override
    public int setMode(byte mode) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlMode(getHandle(), mStat.mId, mode));
    }

    @Override
    public int setPower(boolean isOn) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlOnOff(getHandle(), mStat.mId, isOn));
    }

    @Override
    public int setTemp(byte temp) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlTemp(getHandle(), mStat.mId, temp));
    }

    @Override
    public int setWind(byte wind) {
        return KitRs.clibRsMap(CenterCtrlInfo.jniCtrlWind(getHandle(), mStat.mId, wind));
    }

    /**
     * Sends nothing and always reports 0.
     */
    @Override
    public int setWindDirect(byte windDirect) {
        return 0;
    }

}
