/*
 * Device object wrapping an `XyAirconInfo`. It builds the coloured status line, opens the control
 * page, reports the power attribute and swipe actions, and sends the power command through JNI.
 * State reads go through `checkDataValid` before touching `mInfo.mStat`, or check `mStat` for
 * `null` directly. `mInfo` is the same object passed to the superclass, so updates to it show up
 * on the next description or attribute query.
 */
package com.galmevo.xyaircon.dev;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.base.api.WifiDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.xyaircon.R;
import com.galmevo.xyaircon.data.ClibXyAirconStat;
import com.galmevo.xyaircon.data.XyAirconInfo;
import com.galmevo.xyaircon.impl.XyAirconDevSettingImpl;
import com.galmevo.xyaircon.ui.XyAirconTabFragment;

public class XyAirconDev extends WifiDev {
    /**
     * Created lazily in `getDevSettingInterface` and then reused.
     */
    private DefaultDevSettingImpl mDevSetting = null;
    public XyAirconInfo mInfo;
    /**
     * One bitset is reused and cleared on each `getSwipeActions` call, so callers always receive
     * the same object.
     */
    private EnhBitSet mSwipeActions = new EnhBitSet();

    public XyAirconDev(XyAirconInfo info) {
        super(info);
        mInfo = info;
    }

    @Override
    public String branchId() {
        return XyAirconBranchDev.sBranchId;
    }

    @Override
    public int getNameRid() {
        return R.string.xyac_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.xyac_dev_icon;
    }

    @Override
    public int getMajorColorRid() {
        // A non-zero communication status resource is returned directly. At 0, the colour depends
        // only on whether the status data is valid.
        int res = getCommDevStatusRes(true);
        if (res == 0) {
            return checkDataValid() ? R.color.comm_black_85 : R.color.comm_offline_color;
        }
        return res;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context mContext) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int res = getCommDevStatusRes(false);
        String info;
        if (res == 0) {
            if (checkDataValid()) {
                if (isPowerOn()) {
                    // The mode picks the label. An unknown mode appends nothing, which leaves only
                    // the separating spaces before the room temperature.
                    switch (mInfo.mStat.mMode) {
                        case ClibXyAirconStat.XY_MODE_CONSTTEMP:
                            builder.append(mContext.getString(R.string.xyac_const_temp));
                            break;
                        case ClibXyAirconStat.XY_MODE_SMART:
                            builder.append(mContext.getString(R.string.xyac_intell));
                            break;
                        case ClibXyAirconStat.XY_MODE_HOLIDAY:
                            builder.append(mContext.getString(R.string.xyac_holiday));
                            break;
                        default:
                            break;
                    }
                    builder.append(" ");
                    // The target temperature shown depends on the mode: constant uses `mConsTemp`,
                    // smart uses `mCurTemp`, and holiday uses `mHolidayTemp`.
                    switch (mInfo.mStat.mMode) {
                        case ClibXyAirconStat.XY_MODE_CONSTTEMP:
                            builder.append(UiUtils.TempHum.getCentTempDesc(mInfo.mStat.mConsTemp, 0));
                            break;
                        case ClibXyAirconStat.XY_MODE_SMART:
                            builder.append(UiUtils.TempHum.getCentTempDesc(mInfo.mStat.mCurTemp, 0));
                            break;
                        case ClibXyAirconStat.XY_MODE_HOLIDAY:
                            builder.append(UiUtils.TempHum.getCentTempDesc(mInfo.mStat.mHolidayTemp, 0));
                            break;
                        default:
                            break;
                    }
                    builder.append("   ");
                    builder.append(mContext.getString(R.string.xyac_room_temp));
                    builder.append(" ");
                    // Integer division truncates, so an `mRoomTemp` of 235 is passed as 23.
                    builder.append(UiUtils.TempHum.getCentTempDesc(mInfo.mStat.mRoomTemp / 10, 0));

                } else {
                    info = mContext.getString(R.string.xyac_power_off);
                    builder.append(info);
                }
            } else {
                // The communication status is fine but the data is not valid, so only the generic
                // online text is shown.
                info = mContext.getString(R.string.bsvw_comm_online);
                builder.append(info);
            }
        } else {
            // A non-zero communication status replaces the whole description with its own text.
            builder.append(parseCommDevStatusText(res));
        }

        // The colour is worked out separately through `getMajorColorRid`, which queries
        // `getCommDevStatusRes` with `true` rather than `false`.
        ForegroundColorSpan span = new ForegroundColorSpan(ThemeManager.getColor(getMajorColorRid()));
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean transition) {
        // The page opens only when `transition` is true. It gets the device handle so the fragment
        // can locate this device.
        if (transition) {
            Bundle args = new Bundle();
            args.putInt("bf.k.handle", getHandle());
            args.putBoolean("bf.k.st", true);
            SimpleActivity.startFragment(context, XyAirconTabFragment.class.getName(), args);
            return true;
        }
        return false;
    }

    @Override
    public int getDevAttr() {
        // Returns 1 when on and 2 otherwise, and invalid data counts as off.
        return isPowerOn() ? 1 : 2;
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fm, int action, int val) {
        // Returns -2 for every action and value.
        return -2;
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // The cached setting object is reused, but its handle is reset on each call so it follows
        // the current handle.
        if (null == mDevSetting) {
            mDevSetting = new XyAirconDevSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    protected ClibDevDigest getDigest() {
        // Tolerates a `null` info record by returning `null`.
        return null != mInfo ? mInfo.mDigest : null;
    }

    @Override
    protected ClibWifiDevInfo getCommWifiInfo() {
        return null != mInfo ? mInfo.mCommonInfo : null;
    }

    public boolean isPowerOn() {
        // Invalid data reports off rather than reading `mStat`.
        return checkDataValid() ? mInfo.mStat.mOnoff : false;
    }

    public int setPower(boolean isOn) {
        // 执行底层的控制命令
        int ret = jniXyAirconCtrlPower(getHandle(), isOn);
        return KitRs.clibRsMap(ret);
    }

    public boolean getIsLock() {
        // Invalid data reports unlocked.
        return checkDataValid() ? mInfo.mStat.mIslock : false;
    }

    //------------------------------------------------------------------------------------------
    // JNI接口层
    //------------------------------------------------------------------------------------------
    /** 空调电源开关 */
    public static native int jniXyAirconCtrlPower(int swHandle, boolean onoff);
    //------------------------------------------------------------------------------------------

    @Override
    public EnhBitSet getSwipeActions() {
        // Clearing first ensures that an action from an earlier call does not survive a power or
        // online change.
        mSwipeActions.clear();
        if (isOnline()) {
            // A `null` status counts as off, which gives action 12.
            ClibXyAirconStat stat = mInfo.mStat;
            // 开机时提供关机动作，否则提供开机动作
            mSwipeActions.set(stat != null && stat.mOnoff ? 13 : 12);
        }
        // Action 17 is offered whether or not the device is online.
        mSwipeActions.set(17);
        return mSwipeActions;
    }
}
