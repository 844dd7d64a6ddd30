/*
 * Base device model for this aircon family, shared by per-type subclasses that supply
 * getDevUiType() and may narrow getMode(). It reads live state from the YmtAirconInfo kept in
 * mInfo and sends control actions through the native jniCtrlYmtAircon call, keyed by getHandle().
 * Status is turned into list text: getMajorDesc shows power, mode and setpoint, while getMinorDesc
 * and getLabelDesc show room temperature or, on fresh-air devices, indoor PM2.5. Setting, timer
 * and timer-extra helpers are handed out with the current handle stamped on each request.
 * getModeNext, getModeDescs and the launcher icon derive from getMode() or getDevUiType(), so
 * subclasses only override those.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.timer.TimerExtraInterface;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.impl.YmtAirconDevSettingImpl;
import com.galmevo.ymtaircon.impl.YmtAirconTimerExtraImpl;
import com.galmevo.ymtaircon.impl.YmtAirconTimerParser;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class YmtAirconDev extends KxmAirconDev {

    /**
     * UI type codes returned by getDevUiType(); getLauncherIcon and the fresh-air PM2.5 branches
     * switch on them.
     */
    public static final int DEV_TYPE_CENTER_AIR = 1;
    public static final int DEV_TYPE_FLOOR = 2;
    public static final int DEV_TYPE_FRESH_AIR = 3;
    public static final int DEV_TYPE_MULTI = 4;

    /** 设备的界面类型, DEV_TYPE_* */
    public abstract int getDevUiType();

    /**
     * The same object handed to the superclass constructor, kept here as YmtAirconInfo so its
     * mYmtStat and mYmtTimerInfo can be read.
     */
    protected YmtAirconInfo mInfo;
    /**
     * Created on the first getTimerExtraInterface() call and reused after that.
     */
    private YmtAirconTimerExtraImpl mTimerExtraImpl = null;

    public YmtAirconDev(YmtAirconInfo airconInfo) {
        super(airconInfo);
        mInfo = airconInfo;
    }

    @Override
    public float getRoomTemp() {
        // Falls back to 0f when the info or stat is missing, so callers always get a number.
        if (mInfo != null && mInfo.mYmtStat != null) {
            return mInfo.mYmtStat.mRoomTemp;
        }
        return 0f;
    }

    @Override
    @Nullable
    public ClibYmtAirconStat getAirconStat() {
        // The return type narrows the parent's stat type, which is why getMajorDesc can cast the
        // result to ClibYmtAirconStat.
        return mInfo != null ? mInfo.mYmtStat : null;
    }

    @Override
    public int ctrlChildLock(byte lock) {
        // The child lock is sent as action ACTION_CHIDLOCK with the lock byte as the value,
        // through the same native control path as every other action.
        return ctrlKxmAircon(IYmtAirconCtrl.ACTION_CHIDLOCK, lock);
    }

    /**
     * Updates only the cached stat and sends nothing to the device; use ctrlChildLock when the
     * device itself must change.
     */
    public void setChildLock(boolean enable) {
        if (mInfo != null && mInfo.mYmtStat != null) {
            mInfo.mYmtStat.setChildLock(enable);
        }
    }

    @Override
    public int ctrlKxmAircon(byte action, byte val) {
        // The native result is mapped by KitRs.clibRsMap; branch devices treat a mapped 0 as
        // success.
        return KitRs.clibRsMap(jniCtrlYmtAircon(getHandle(), action, val));
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // mDevSettingImpl is the inherited field; it is created once and then reused.
        if (mDevSettingImpl == null) {
            mDevSettingImpl = new YmtAirconDevSettingImpl();
        }

        // The handle is reassigned on every call, so the cached instance always carries the
        // current getHandle() value.
        mDevSettingImpl.setHandle(getHandle());
        return mDevSettingImpl;
    }

    @Override
    @NonNull
    public ShortcutPowerImpl getShortcutPowerImpl() {
        return super.getShortcutPowerImpl();
    }

    @Override
    public TimerInterface getTimerInterface() {
        // Returns null when there is no timer info. Otherwise it returns the same timer object
        // after stamping it with the current handle and, when a digest exists, its ext type.
        if (mInfo != null && mInfo.mYmtTimerInfo != null) {
            mInfo.mYmtTimerInfo.setDevHandle(getHandle());
            ClibDevDigest digest = mInfo.getDigest();
            if (digest != null) {
                mInfo.mYmtTimerInfo.setExtType(digest.getExttype());
            }
            return mInfo.mYmtTimerInfo;
        }
        return null;
    }

    @Override
    public TimerExtraInterface getTimerExtraInterface() {
        if (mTimerExtraImpl == null) {
            mTimerExtraImpl = new YmtAirconTimerExtraImpl();
        }
        // As with the setting helper, the handle is refreshed on each call before the cached
        // instance is returned.
        mTimerExtraImpl.setHandle(getHandle());
        return mTimerExtraImpl;
    }

    @Override
    public TimerUiParser getTimerParser() {
        // 新风设备是否支持PM2.5
        boolean isXfOutPm25 = true;
        // Non-fresh-air types keep PM2.5 support at true; only a fresh-air device with a stat asks
        // YmtAirconUtil, based on the measured room PM2.5.
        if (getDevUiType() == DEV_TYPE_FRESH_AIR && mInfo != null && mInfo.mYmtStat != null) {
            isXfOutPm25 = YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25());
        }

        return new YmtAirconTimerParser(isXfOutPm25);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isSingle) {
        // Only the single-device case is handled: it logs the analytics event and opens the tab
        // page for this handle. The returned flag tells the caller whether the page was shown.
        if (isSingle) {
            UserAnalysisAgent.Dev.ymtThermost(context);
            YmtAirconTabFragment.showThisPage(context, getHandle());
        }
        return isSingle;
    }

    @Override
    public boolean isSupportScene() {
        // Scene support is off, which matches getSceneData returning null.
        return false;
    }

    @Override
    public SceneDevJson getSceneData() {
        return null;
    }

    /**
     * 根据当前的模式获取下一个模式
     * @param mode 当前的模式
     * @return 返回下一个模式
     */
    public byte getModeNext(byte mode) {
        // Cycles through getMode() in list order and wraps to the first entry. With the base list
        // [1,3,2,4,5], mode 3 gives 2 and mode 5 gives 1; an unknown mode also gives 1. A null or
        // empty list gives 0.
        List<Byte> modeList = getMode();
        if (modeList == null || modeList.size() == 0) {
            return 0;
        }

        byte nextMode = modeList.get(0);
        for (int i = 0; i < modeList.size(); i++) {
            // The Byte unboxes here, so values are compared, not object references.
            if (modeList.get(i) == mode) {
                // When the match is the last entry, nextMode keeps its initial first-entry value,
                // which is the wrap-around.
                if (modeList.size() > i + 1) {
                    nextMode = modeList.get(i + 1);
                }
                break;
            }
        }
        return nextMode;
    }

    /**
     * Full mode list in cycle order. Subclasses override it to narrow the set, and getModeNext and
     * getModeDescs follow the override.
     */
    public List<Byte> getMode() {
        List<Byte> modes = new ArrayList<>();
        modes.add((byte) 1);
        modes.add((byte) 3);
        modes.add((byte) 2);
        modes.add((byte) 4);
        modes.add((byte) 5);
        return modes;
    }

    @Override
    @NonNull
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean isShortDesc) {
        // Uses the same codes in the same order as getMode(), each paired with its label;
        // isShortDesc is not used.
        List<ICommonAirconCtrl.ACSmartMode> descList = new ArrayList<ICommonAirconCtrl.ACSmartMode>();
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan), (byte) 4));
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.ymac_mode_fresh), (byte) 5));
        return descList;
    }


    @NonNull
    public List<String> getModeDescs() {
        // Labels come from YmtAirconUtil.parseModeDesc for each getMode() entry, so the list stays
        // index-aligned with getMode().
        List<String> descs = new ArrayList<String>();
        List<Byte> modes = getMode();
        for (int i=0; i<modes.size(); i++) {
            descs.add(YmtAirconUtil.parseModeDesc(modes.get(i)));
        }
        return descs;
    }

    @DrawableRes
    private int getLauncherIcon() {
        // Stays 0 for a UI type outside the four DEV_TYPE_* values.
        int icon = 0;
        switch (getDevUiType()) {
            case DEV_TYPE_CENTER_AIR:
                icon = R.drawable.ymac_ic_launcher_center_air_drawable;
                break;
            case DEV_TYPE_FLOOR:
                icon = R.drawable.ymac_ic_launcher_floor_drawable;
                break;
            case DEV_TYPE_FRESH_AIR:
                icon = R.drawable.ymac_ic_launcher_fresh_air_drawable;
                break;
            case DEV_TYPE_MULTI:
                icon = R.drawable.ymac_ic_launcher_multi_drawable;
                break;
        }
        return icon;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // 离线、在线、不在线
        int statusRes = getCommDevStatusRes(false);
        String statusDesc = null;
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The labelled block lets each case set statusDesc and jump with break checkValue to the
        // shared append-and-color tail.
        checkValue:{
            if (statusRes == 0) {
                ClibKxmAirconStat airconStat = getAirconStat();
                // While there is no stat yet, the device is shown as online.
                if (airconStat == null) {
                    statusDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.bsvw_comm_online);
                    break checkValue;
                }
                // 关闭状态
                if (!airconStat.isOnoff()) {
                    statusDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_power_off);
                    break checkValue;
                }
                // 打开状态：温度
                int modeDescRid = 0;
                String temp = null;
                // Modes 1 to 4 fall through to the append after the switch: mode label, a space,
                // then the set temperature. For example, mode 1 with setpoint 26 shows the cold
                // label followed by getCentTempDesc(26).
                switch (airconStat.getWorkMode()) {
                    case 1:
                        modeDescRid = com.galmevo.kxmaircon.R.string.kmac_mode_cold;
                        temp = UiUtils.TempHum.getCentTempDesc(airconStat.getSetTemp());
                        break;
                    case 3:
                        modeDescRid = com.galmevo.kxmaircon.R.string.kmac_mode_hot_water;
                        temp = UiUtils.TempHum.getCentTempDesc(airconStat.getSetTemp());
                        break;
                    case 2:
                        modeDescRid = com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan;
                        temp = UiUtils.TempHum.getCentTempDesc(airconStat.getSetTemp());
                        break;
                    case 4:
                        modeDescRid = com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan;
                        temp = UiUtils.TempHum.getCentTempDesc(airconStat.getSetTemp());
                        break;
                    case 5:
                        // Fresh mode shows its label plus the PM2.5 setpoint and unit when
                        // supported, otherwise the online text. Non-fresh-air types always count
                        // as supported.
                        boolean isXfOutPm25 = true;
                        if (getDevUiType() == DEV_TYPE_FRESH_AIR
                                && mInfo != null && mInfo.mYmtStat != null) {
                            isXfOutPm25 = YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25());
                        }
                        if (isXfOutPm25) {
                            ssb.append(ThemeManager.getString(R.string.ymac_mode_fresh))
                                    .append(" ");
                            // The cast holds because getAirconStat returns ClibYmtAirconStat.
                            statusDesc = String.valueOf(((ClibYmtAirconStat) airconStat).getSettingPm25())
                                    + ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit);
                            break checkValue;
                        }
                        statusDesc = ThemeManager.getString(R.string.bsvw_comm_online);
                        break checkValue;
                    default:
                        // Unknown work modes are shown with the power-off text.
                        statusDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_power_off);
                        break checkValue;
                }
                ssb.append(ThemeManager.getString(modeDescRid)).append(" ");
                statusDesc = temp;
                break checkValue;
            }
            statusDesc = parseCommDevStatusText(statusRes);
        }
        ssb.append(statusDesc);
        // One foreground span in the major color covers the whole text, including any mode prefix.
        ssb.setSpan(new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid())), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Returns null when the data is invalid, or for a fresh-air device whose PM2.5 is not
        // supported.
        if (checkDataValid()) {
            if (getDevUiType() != DEV_TYPE_FRESH_AIR) {
                return CommAirconModule.generateRoomTemp(getRoomTemp(), 0);
            } else {
                if (YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25())) {
                    SpannableStringBuilder temp = new SpannableStringBuilder();
                    // The first 4 characters, "room", are later covered by the icon and the space
                    // stays as a gap. For example "room 23" is shown as the icon followed by "
                    // 23" plus the short unit.
                    temp.append("room ").append(String.valueOf(mInfo.mYmtStat.getRoomPm25()) + ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit_short));
                    // mutate() gives this drawable its own state so the tint does not leak to
                    // other users of the same resource. The icon is then sized as a square of the
                    // dimen_14 value.
                    Drawable iconDrawable = ThemeManager.getDrawable(com.galmevo.commonaircon.R.drawable.bsvw_ic_disp_roomtemp).mutate();
                    Drawable wrap = DrawableCompat.wrap(iconDrawable);
                    ColorStateList tint = ColorStateList.valueOf(ThemeManager.getColor(com.galmevo.commonaircon.R.color.comm_black_20));
                    DrawableCompat.setTintList(wrap, tint);
                    wrap.setBounds(0, 0, ThemeManager.getDimens(com.galmevo.commonaircon.R.dimen.fmwk_dimen_14), ThemeManager.getDimens(com.galmevo.commonaircon.R.dimen.fmwk_dimen_14));
                    ImageSpan imageSpan = new ImageSpan(wrap);
                    // The span covers indices 0 to 4, exactly the letters of "room", and leaves
                    // the following space visible.
                    temp.setSpan(imageSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    return temp;
                }
            }
        }
        return null;
    }

    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        // Extends the parent label with four spaces, then the room temperature, or indoor PM2.5
        // for a fresh-air device that supports it.
        SpannableStringBuilder labelDesc = super.getLabelDesc(context);
        if (checkDataValid()) {
            if (getDevUiType() != DEV_TYPE_FRESH_AIR) {
                labelDesc.append("    ").append(ThemeManager.getString(com.galmevo.kxmaircon.R.string.cmac_room_temp));
                labelDesc.append(UiUtils.TempHum.getCentTempDesc(getRoomTemp()));
            } else {
                if (YmtAirconUtil.getXfSupportPm25(mInfo.mYmtStat.getRoomPm25())) {
                    labelDesc.append("    ").append(ThemeManager.getString(R.string.ymac_fresh_air_indoor));
                    labelDesc.append(String.valueOf(mInfo.mYmtStat.getRoomPm25()));
                }
            }
        }
        return labelDesc;
    }

    @Override
    public void createLauncher(@NonNull String customName) {
        // The shortcut uses the custom name, the type-specific icon from getLauncherIcon and the
        // device serial number.
        LauncherHelper.showCreateToast(new LauncherHelper(customName, getLauncherIcon(),
                new LauncherHelper.Builder().
                        setDeviceSn(getSn())).create());
    }

    /**
     * 控制空调
     *
     * @param handle    设备handle
     * @param action    设置类型
     * @param val       设置值
     * @return 成功返回0
     */
    private static native int jniCtrlYmtAircon(int handle, byte action, byte val);
}
