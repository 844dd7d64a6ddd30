/*
 * Models a fresh-air device on top of YmtAirconDev. It offers one mode, code 5, builds status text
 * from the current stat and a PM2.5 reading, and builds a filter-cleaning notification from pushed
 * errors. getLabelDesc extends the text from getMajorDesc with the indoor reading. getMinorDesc
 * builds a separate line with an icon prefix. Both, like the major text, show PM2.5 only when
 * YmtAirconUtil.getXfSupportPm25 accepts the room value. Each call reads the stat again through
 * getAirconStat, so the text reflects the latest state.
 */
package com.galmevo.ymtaircon.dev;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 换气设备实现类
 *
 */
public class YmtAirconFreshAirDev extends YmtAirconDev implements CommAlarmNotifyInterface {

    public YmtAirconFreshAirDev(YmtAirconInfo info) {
        super(info);
    }

    /**
     * Falls back to 0 when there is no stat. 0 is not PM25_DISABLE, so getXfSupportPm25 accepts
     * it, and the callers below also require checkDataValid().
     */
    private short getRoomPm25() {
        ClibYmtAirconStat stat = getAirconStat();
        return null != stat ? stat.getRoomPm25() : (short) 0;
    }

    @Override
    public String branchId() {
        return "branch.YmtAirconFreshAirDev";
    }


    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_fresh_air;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_fresh_air;
    }


    @Override
    public int getDevUiType() {
        return DEV_TYPE_FRESH_AIR;
    }

    @NonNull
    @Override
    public List<String> getModeDescs() {
        // Holds one entry, which matches the single code 5 in getModeDesc and getMode, so list
        // positions stay aligned across the three methods.
        List<String> modeDesc = new ArrayList<String>();
        modeDesc.add(ThemeManager.getString(R.string.ymac_mode_fresh));
        return modeDesc;
    }

    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean includeAuto) {
        List<ICommonAirconCtrl.ACSmartMode> modeDesc = new ArrayList<>();
        // includeAuto is ignored. Code 5 is the value that YmtAirconUtil.parseModeDesc and
        // getModeByDesc pair with the fresh-air string.
        modeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(R.string.ymac_mode_fresh),
                (byte) 5));
        return modeDesc;
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> mode = new ArrayList<Byte>();
        mode.add((byte) 5);
        return mode;
    }

    /**
     * Adds the indoor PM2.5 reading after the major text, only when the data is valid and the
     * room value is not PM25_DISABLE.
     */
    @Override
    public SpannableStringBuilder getLabelDesc(Context context) {
        // getMajorDesc returns a new builder on each call, so appending here changes no shared
        // text.
        SpannableStringBuilder majorDesc = getMajorDesc(context);
        // For a room value of 35, the result is the major text, then four spaces, the indoor
        // label, "35" and the unit string.
        if (checkDataValid() && YmtAirconUtil.getXfSupportPm25(getRoomPm25())) {
            majorDesc.append("    ").append(ThemeManager.getString(R.string.ymac_fresh_air_indoor));
            majorDesc.append(String.valueOf(getRoomPm25())).append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit));
        }
        return majorDesc;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // A nonzero common status resource wins outright: the stat branch is skipped and only that
        // string is appended below.
        int rid = getCommDevStatusRes(false);
        SpannableStringBuilder major = new SpannableStringBuilder();
        if (rid == 0) {
            ClibYmtAirconStat stat = getAirconStat();
            if (null != stat) {
                if (stat.isOnoff()) {
                    // The room reading decides the branch, but the number shown is the setting.
                    // For a setting of 50, the text is the label, two spaces, "50", then the unit
                    // that the final append adds.
                    if (YmtAirconUtil.getXfSupportPm25(stat.getRoomPm25())) {
                        major.append(ThemeManager.getString(R.string.ymac_fresh_air_pm25));
                        major.append("  ").append(String.valueOf(stat.getSettingPm25()));
                        rid = R.string.ymac_fresh_air_pm25_unit;
                    } else {
                        rid = R.string.bsvw_comm_online;
                    }
                } else {
                    rid = R.string.cmac_power_off;
                }
            } else {
                // With no stat yet, the text falls back to the online string rather than the
                // powered-off one.
                rid = R.string.bsvw_comm_online;
            }
        }
        // Every path has set rid to a resource by this point, so exactly one resource string ends
        // the text.
        major.append(ThemeManager.getString(rid));
        return major;
    }

    @Override
    public SpannableStringBuilder getMinorDesc(Context context) {
        // Returns null, not an empty builder, when there is no usable reading, so callers must
        // handle null.
        if (!checkDataValid() || !YmtAirconUtil.getXfSupportPm25(getRoomPm25())){
            return null;
        }
        SpannableStringBuilder minor = new SpannableStringBuilder();
        // The span below covers characters 0 to 4, exactly the word "room", so changing this
        // prefix means changing that range. For 35 the text is "room 35" plus the short unit, with
        // "room" drawn as the icon.
        minor.append("room ").append(String.valueOf(getRoomPm25())).append(ThemeManager.getString(R.string.ymac_fresh_air_pm25_unit_short));
        // mutate() keeps the tint from changing the shared drawable state seen by other users of
        // this resource.
        Drawable iconRoomTemp = ThemeManager.getDrawable(R.drawable.bsvw_ic_disp_roomtemp).mutate();
        // 设置着色，可任意更改颜色
        iconRoomTemp = DrawableCompat.wrap(iconRoomTemp);
        DrawableCompat.setTintList(iconRoomTemp, ColorStateList.valueOf(ThemeManager.getColor(R.color.comm_black_20)));
        // ImageSpan draws the drawable at its bounds, so without a size the icon would not
        // display; here it is a square of fmwk_dimen_14.
        iconRoomTemp.setBounds(0, 0, ThemeManager.getDimens(R.dimen.fmwk_dimen_14),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_14));

        // 用图标替换前缀 "room"
        minor.setSpan(new ImageSpan(iconRoomTemp), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return minor;
    }

    @Override
    public int hasAlarm() {
        // Reports no alarm here; the filter alert reaches the user only through
        // getCommAlarmNotifyMessage.
        return 0;
    }

    @Override
    public @Nullable
    NotificationMessage getCommAlarmNotifyMessage() {
        ClibDevErrItem errItem = null;
        ClibDevErrInfo errInfo = mInfo.mErrInfo;
        // Only the first pushed error item is examined, and any later items are ignored.
        if (null != errInfo && null != errInfo.mPushErrItems && errInfo.mPushErrItems.length > 0) {
            errItem = errInfo.mPushErrItems[0];
        }

        // Only error id 1 produces the filter-cleaning message, which opens the control-panel tab
        // of YmtAirconTabFragment. Any other id, or no item, is logged and yields null.
        if (null != errItem && errItem.getErrId() == 1) {
            NotificationMessage.Builder builder = new NotificationMessage.Builder(this);
            builder.setHandle(getHandle())
                    .setGotoPage(YmtAirconTabFragment.class)
                    .setGotoTabItemName(ThemeManager.getString(R.string.bsvw_tab_control_panel))
                    .setMsg(ThemeManager.getString(R.string.ymac_filter_need_clean));
            return builder.create();
        } else {
            Log.Fragment.e("ymt aircon fresh air dev sn[%d] push err item is %s.", getSn(), errItem);
            return null;
        }
    }
}
