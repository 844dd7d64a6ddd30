/*
 * Describes a device that reports on/off state, mode, set temperature, fan, direction and room
 * temperature through its `airPlug` data. It supplies the device's icons, colours, group, status
 * texts, JSON snapshot, alarm messages and navigation targets. Most description methods build
 * their own text only when the device is online, has `airPlug` data and `current_pan_type` is 0;
 * otherwise they fall back to the parent class. The static `buildListStatusDesc` produces the
 * shared status text for the list, shortcut, label and main descriptions. Power commands go
 * through `CLib.ClSaAirCtrlPower`, and a return code of 0 counts as success.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirPlugAlarmInfo;
import com.ixnezo.clib.AirPlugHistoryItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketEditInfoActivity;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 悟空设备
 */
public class WukongDev extends WuDev {

    public WukongDev(final int[] types, final ArrayList<String> headers) {
        super(types, headers);
    }

    public WukongDev(final int[] types, final int[][] extTypes, final ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.air_plug_list_icon;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_wukong;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_wukong1;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_wukong;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.slave_808;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.slave_808;
    }

    @Override
    public int getAppliType() {
        return 2;
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.tab_color_wukong;
    }

    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.dev_category_wukong);
    }

    @Override
    public boolean checkData(final DevInfo dev) {
        // Device data counts as usable only when the `airPlug` block is present; other fields of
        // `dev` are not checked.
        return dev.airPlug != null;
    }

    @Override
    public int getRealDeviceType() {
        return 0;
    }

    @Override
    public int getLnkgType() {
        return 2;
    }

    /**
     * Runs the base setup first. A device that already has AirPlug data is left unchanged.
     * Otherwise it gets an AirPlug with default temperatures; its online and login state stay as
     * the library reports them.
     */
    @Override
    public void buildDeviceData(final DevInfo dev, final Slave subDev) {
        // The parent setup runs before the null check, so it also receives a null `dev`; the
        // default-filling below then happens only for a non-null device without `airPlug` data.
        super.buildDeviceData(dev, subDev);

        if (dev == null) {
            return;
        }

        if (dev.airPlug != null) {
            return;
        }

        // Missing data: fill in default temperatures
        AirPlug oldAirPlug = dev.airPlug;
        AirPlug newAirPlug = oldAirPlug == null ? new AirPlug() : oldAirPlug;
        // Defaults: room temperature 23 and set temperature 18, in the same raw units the list
        // text later converts with `MyUtils.getDisplayTemp`.
        newAirPlug.room_temp = 23;
        newAirPlug.temp = 18;
        dev.airPlug = newAirPlug;
    }

    private boolean isWindowAirplug(DevInfo dev) {
        // False for a null device or missing data; only a `current_pan_type` of exactly 1 gives
        // true.
        return dev != null && dev.airPlug != null && dev.airPlug.current_pan_type == 1;
    }

    @Override
    public Object getSubDevInfo(DevInfo devInfo) {
        boolean isValid = isSubDevInfoValid(devInfo);
        // Yields the `airPlug` object itself when present, or null, so callers must handle a null
        // result.
        return isValid ? devInfo.airPlug : null;
    }

    @Override
    public boolean isSubDevInfoValid(DevInfo dev) {
        return dev.airPlug != null;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on) {
        // Success means the library returned 0; any other return code is reported as false.
        return CLib.ClSaAirCtrlPower(dev.handle, on) == 0;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public JSONObject toJsonObject(@NonNull DevInfo dev) {
        // Without `airPlug` data the parent's JSON is returned unchanged.
        AirPlug airPlug = dev.airPlug;
        if (airPlug == null) {
            return super.toJsonObject(dev);
        }

        JSONObject result = new JSONObject();
        result.put("snapshot", Integer.valueOf(1));
        result.put("device", "wukong");

        Object then = null;
        // When the device is on, the snapshot records on/off, temperature, mode, fan and direction
        // so that all of them can be restored. When it is off, only the off state is stored. For
        // example, an off device gives a `then_result` array with the single entry `onoff`=1.
        if (airPlug.onoff) {
            then = buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapOnoffToJson(true)),
                    LinkageDeviceStatusRevertHelper.buildTempConfig(
                            "temp", airPlug.temp),
                    buildConfig("mode", airPlug.mode),
                    LinkageDeviceStatusRevertHelper.buildWindConfig(
                            "fan", airPlug.wind),
                    buildConfig("direction", airPlug.wind_direct)
            });
        } else {
            then = buildJsonArray(new JSONObject[]{
                    buildConfig("onoff", mapOnoffToJson(false))
            });
        }
        result.put("then_result", then);
        // The snapshot targets only this device, identified by its serial number.
        result.put("then_sn", buildJsonArray(new long[]{dev.sn}));
        return result;
    }

    private int mapOnoffToJson(boolean isOn) {
        // On/off is encoded inversely: on maps to 0 and off maps to 1, the same coding
        // `getPowerStat` uses.
        return isOn ? 0 : 1;
    }

    @Override
    public Class<?> getHistoryClass() {
        return AirPlugHistoryItem.class;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return WukongTabActivity.class;
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public boolean compareTo(Object a, Object b) {
        // Returns false when either argument is null or when the first device has no `airPlug`
        // data; otherwise the result depends on `AirPlug.equals` against the second device's data,
        // which may be null.
        if (null == a || null == b) {
            return false;
        }

        DevInfo dev_a = (DevInfo) a;
        DevInfo dev_b = (DevInfo) b;

        AirPlug plug_a = dev_a.airPlug;
        AirPlug plug_b = dev_b.airPlug;

        if (null != plug_a) {
            return plug_a.equals(plug_b);
        } else {
            return false;
        }
    }

    @Override
    public ElecApi getElecApi(final DevInfo dev) {
        // The `airPlug` object serves as both the electricity API and the timer API, so both are
        // null when the device has no data.
        return dev.airPlug;
    }

    @Override
    public TimerApi getTimerApi(final DevInfo dev) {
        return dev.airPlug;
    }

    @Override
    public void setPowerEffect(final SoundUtls soundUtls, final boolean isOpen) {
        // Sound 3 plays when opening and sound 2 when closing; `soundUtls` is not used.
        if(isOpen) {
            CommSoundHelper.getInstance().playSound(3);
        } else {
            CommSoundHelper.getInstance().playSound(2);
        }
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev) {
        // `rid` stays 0 unless the device is both logged in and online. In that case it becomes
        // green when on and gray when off or without data. A 0 falls through to the common status
        // colour.
        int rid = 0;
        if(dev.is_login && dev.is_online) {
            if(dev.airPlug != null && dev.airPlug.onoff) {
                rid = R.color.green;
            } else {
                rid = R.color.read_gray;
            }
        }
        if(rid == 0) {
            rid = getDevCommStatusColor(dev);
        }
        return ctx.getResources().getColor(rid);
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
        // A non-null parent result wins. Otherwise the whole description text is coloured with
        // `getDevDescColor`.
        SpannableStringBuilder desc = super.getDevDescTextAndColor(ctx, dev);
        if (desc == null) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getDevDescText(ctx, dev));
            int length = buffer.length();
            desc = new SpannableStringBuilder(buffer);
            desc.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return desc;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity obj, DevInfo mainDev,
                                        Bundle args) {
        // The analytics event is recorded before the page opens.
        UserAnalysisAgent.Dev.wukong(obj);
        gotoSpecificPage(obj, args, WuKongActivity.class);
        return true;
    }

    @Override
    public String getDevCommAlarmMsg(Context ctx, DevErrItem err) {
        // The alarm payload is decoded into on/off, mode and temperature. The message is that
        // status, a space, then a cause text chosen by `err_type`; for example type 12 appends the
        // remote text. Types outside 11–21 leave only the status and the trailing space.
        AirPlugAlarmInfo alarm = new AirPlugAlarmInfo(err.err_data);
        String devDesc = buildAlarmStatusDesc(ctx, alarm.onoff != 0, alarm.mode, alarm.temp) + " ";

        switch (err.err_type) {
            case 20:
            case 21:
                devDesc += ctx.getString(R.string.airplug_alarm_other);
                break;
            case 12:
                devDesc += ctx.getString(R.string.airplug_alarm_remote);
                break;
            case 11:
                devDesc += ctx.getString(R.string.airplug_alarm_timer);
                break;
            case 16:
                devDesc += ctx.getString(R.string.airplug_alarm_smart_on);
                break;
            case 15:
                devDesc += ctx.getString(R.string.airplug_alarm_smart_off);
                break;
            case 13:
                devDesc += ctx.getString(R.string.airplug_alarm_smart_temp);
                break;
            case 14:
                devDesc += ctx.getString(R.string.airplug_alarm_smart_curve);
                break;
            case 17:
                devDesc += ctx.getString(R.string.airplug_alarm_recover_state);
                break;
            case 18:
                devDesc += ctx.getString(R.string.airplug_alarm_client_phone);
                break;
            case 19:
                devDesc += ctx.getString(R.string.airplug_alarm_linkage);
                break;
        }
        return devDesc;
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String descText = "";
        // Only an online device with data and pan type 0 gets its own status text, with indoor
        // temperature appended.
        if (dev.is_online && dev.airPlug != null
                && dev.airPlug.current_pan_type == 0) {
            AirPlug airPlug = dev.airPlug;
            descText = buildListStatusDesc(ctx, airPlug.onoff, airPlug.mode, airPlug.temp, airPlug.room_temp, true);
        } else {
            if (dev.is_online && dev.airPlug != null
                    && dev.airPlug.current_pan_type != 0) {
                String.format(ctx.getString(R.string.v3_list_indoor_temp)
                                + MyUtils.getTempUintString(ctx),
                        Integer.valueOf(MyUtils.getDisplayTemp(ctx, dev.airPlug.room_temp)));
            }
            // Every other case, including offline devices and devices without data, uses the
            // parent's text.
            descText = super.getDevDescText(ctx, dev);
        }

        return descText;
    }

    /**
     * Builds the status text. When on, modes 1 and 4 show their label, a space and the converted
     * set temperature with its unit; modes 0, 2 and 3 show only a label; any other mode gives
     * "Error". When off, the text is the power-down string. For example, on, mode 1, preTemp 26
     * gives the cold label, " ", 26 converted to the display unit, then the unit. `isShowIndoor`
     * appends the indoor temperature text in every case.
     */
    public static String buildListStatusDesc(Context ctx, boolean isOnoff, int mode, int preTemp, int roomTemp, boolean isShowIndoor) {
        String descText = "";
        if (isOnoff) {
            switch (mode) {
                case 0:
                    descText = ctx.getResources().getString(
                            R.string.eq_air_btn_auto);
                    break;
                case 1:
                    descText = new StringBuffer(ctx.getResources().getString(
                            R.string.eq_air_btn_cold)).append(" ").append(MyUtils.getDisplayTemp(ctx, preTemp)).append(MyUtils.getTempUintString(ctx)).toString();
                    break;
                case 2:
                    descText = ctx.getResources()
                            .getString(R.string.eq_air_btn_hum);
                    break;
                case 3:
                    descText = ctx.getResources()
                            .getString(R.string.eq_air_btn_wind);
                    break;
                case 4:
                    descText = new StringBuffer(ctx.getResources().getString(
                            R.string.eq_air_btn_hot)).append(" ").append(MyUtils.getDisplayTemp(ctx, preTemp)).append(MyUtils.getTempUintString(ctx)).toString();
                    break;
                default:
                    descText = "Error";
            }
        } else {
            descText = ctx.getString(R.string.v3_board_power_down);
        }

        if (isShowIndoor) {
            descText += MyUtils.getDisplayIndoorTemp(ctx, roomTemp);
        }
        return descText;
    }

    public String buildAlarmStatusDesc(Context ctx, boolean isOnoff, byte mode, byte preTemp) {
        // When on, the text is the power-on label, the separator, the mode label, the separator,
        // then the converted temperature with its unit. An unknown mode adds no label, leaving the
        // two separators adjacent. When off, only the power-down text is used.
        String devDesc ;
        if (isOnoff) {
            StringBuffer buffer = new StringBuffer(ctx.getResources().getString(R.string.v3_board_power_on));
            buffer.append(ctx.getResources().getString(R.string.dev_alarm_sign));
            switch (mode) {
                case 0:
                    buffer.append(ctx.getResources().getString(R.string.airplug_alarm_auto));
                    break;
                case 1:
                    buffer.append(ctx.getResources().getString(R.string.airplug_alarm_cold));
                    break;
                case 2:
                    buffer.append(ctx.getResources().getString(R.string.airplug_alarm_hum));
                    break;
                case 3:
                    buffer.append(ctx.getResources().getString(R.string.airplug_alarm_wind));
                    break;
                case 4:
                    buffer.append(ctx.getResources().getString(R.string.airplug_alarm_hot));
                    break;
                default:
                    break;
            }
            buffer.append(ctx.getResources().getString(R.string.dev_alarm_sign));
            buffer.append(MyUtils.getDisplayTemp(ctx, preTemp)).append(MyUtils.getTempUintString(ctx));
            devDesc = buffer.toString();
        } else {
            devDesc = ctx.getString(R.string.v3_board_power_down);
        }
        return devDesc;
    }

    public static DevInfo getAirDev(boolean isLocal, int handle) {
        DevInfo dev = null;
        // Local lookup goes through the library by handle. Remote lookup uses the user found for
        // that handle and returns its master device, or null if no user matches.
        if (isLocal) {
            CLib.UserLookup(handle);
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo train = UserManager.sharedUserManager().findUserByHandle(
                    handle);
            if (train != null) {
                dev = train.getMasterDeviceInfo();
            }
        }
        return dev;
    }

    public static AirPlug getAirPlug(final DevInfo dev) {
        // `dev` must not be null; the result is null when the device has no data.
        return dev.airPlug;
    }

    @Override
    public SpannableString getShortcutDevDesc(final Context ctx, final DevInfo dev) {
        String msg = null;
        // Any case other than online with pan type 0 shows the power-down text. The status text
        // omits the indoor temperature and is built with the application context rather than
        // `ctx`.
        if (dev == null || !dev.isDevOnline() || dev.airPlug == null
                || dev.airPlug.current_pan_type != 0) {
            msg = ctx.getString(R.string.v3_board_power_down);
        } else {
            msg = buildListStatusDesc(CLibApplication.getAppContext(), dev.airPlug.onoff,
                    dev.airPlug.mode, dev.airPlug.temp, dev.airPlug.room_temp, false);
        }
        return new SpannableString(msg);
    }

    @Override
    public SpannableString getLabelDevDesc(final Context ctx, final DevInfo dev) {
        SpannableString msg = null;
        // Same condition as the shortcut text, but the fallback is the parent's label and the
        // status text includes the indoor temperature.
        if (dev == null || !dev.isDevOnline() || dev.airPlug == null
                || dev.airPlug.current_pan_type != 0) {
            msg = super.getLabelDevDesc(ctx, dev);
        } else {
            msg = new SpannableString(
                    buildListStatusDesc(CLibApplication.getAppContext(), dev.airPlug.onoff,
                            dev.airPlug.mode, dev.airPlug.temp,
                            dev.airPlug.room_temp, true));
        }
        return msg;
    }

    @Override
    public Class<?> getControlPageClass(@NonNull final Bundle args) {
        return WukongTabActivity.class;
    }

    @Override
    public void gotoControlPage(final BaseActivity obj, final Bundle args) {
        UserAnalysisAgent.Dev.wukong(obj);
        // The control page is opened through `UIHelper`, while `getControlPageClass` separately
        // reports `WukongTabActivity`.
        UIHelper.showAirPlugControlPage(obj, args);
    }

    @Override
    public void gotoSmartconfigNextPage(final BaseActivity obj, final Bundle bundle) {
        Intent intent = new Intent();
        // The whole incoming bundle is forwarded unchanged to the edit-info page.
        intent.putExtras(bundle);
        intent.setClass(obj, SmartSocketEditInfoActivity.class);
        obj.startActivity(intent);
    }

    @Override
    public SpannableString getDevMainDesc(final DevInfo dev) {
        SpannableString desc = null;
        // `dev` must not be null here. An offline device, missing data or a pan type other than 0
        // uses the parent's text.
        if (!dev.is_online || dev.airPlug == null
                || dev.airPlug.current_pan_type != 0) {
            desc = super.getDevMainDesc(dev);
        } else {
            desc = new SpannableString(buildListStatusDesc(CLibApplication
                    .getAppContext(), dev.airPlug.onoff, dev.airPlug.mode,
                    dev.airPlug.temp, dev.airPlug.room_temp, false));
        }
        return desc;
    }

    @Override
    public SpannableString getDevMoreDesc(final DevInfo dev) {
        Context ctx = CLibApplication.getAppContext();
        SpannableString desc = null;
        if (dev == null || !dev.is_online || dev.airPlug == null) {
            desc = new SpannableString("");
        } else {
            int colorId = ctx.getResources().getColor(R.color.black_20);
            int temp = dev.airPlug.room_temp;
            // Readings below -100 or above 100 are shown as 20; for example 127 becomes 20 before
            // conversion.
            if(temp < -100 || temp > 100) {
                temp = 20;
            }
            String roomTemp = "room "+MyUtils.getDisplayTemp(ctx, temp)
                    + MyUtils.getTempUintString(ctx);
            desc = new SpannableString(roomTemp);
            Drawable room = ctx.getResources().getDrawable(
                    R.drawable.list_roomteper_icon);
            room = DrawableCompat.wrap(room);
            DrawableCompat.setTintList(room, ColorStateList.valueOf(colorId));
            room.setBounds(0, 0, MyUtils.dip2px(ctx, 14f),
                    MyUtils.dip2px(ctx, 14f));

            // The icon replaces the four characters of "room", so the text displays as icon,
            // space, temperature and unit.
            desc.setSpan(new ImageSpan(room), 0, "room".length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return desc;
    }

    @Override
    public BitSet getSlideActions(final DevInfo dev) {
        // A null device gets an empty action set without consulting the parent.
        BitSet actions = new BitSet();
        if (dev == null) {
            return actions;
        }

        actions = super.getSlideActions(dev);
        // Action bit 5 is added only for an online device with data whose version is not low. The
        // device must either not support pan switching, or support it and currently be on pan type
        // 0. For example, a device that supports switching and is on pan type 1 gets no bit 5 from
        // this code.
        if (dev != null && dev.isDevOnline() && dev.airPlug != null && !dev.isDevVersionLow()) {
            if (dev.airPlug.is_support_switch_pan && dev.airPlug.current_pan_type == 0) {
                actions.set(5);
            } else if (!dev.airPlug.is_support_switch_pan) {
                actions.set(5);
            }
        }
        return actions;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        if (dev.airPlug != null) {
            // Returns 0 for on, 1 for off and 2 when there is no data.
            return dev.airPlug.onoff ? 0 : 1;
        }
        return 2;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean ret = false;
        // False for null, offline or data-less devices; otherwise the reported on/off state.
        if(dev != null && dev.isDevOnline() && dev.airPlug != null) {
            ret = dev.airPlug.onoff;
        }
        return ret;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean isOpen) {
        boolean ret = false;
        // Null or offline devices return false without calling the library.
        if(dev != null && dev.isDevOnline()) {
            ret = CLib.ClSaAirCtrlPower(dev.handle, isOpen) == 0;
        }
        return ret;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    @DrawableRes
    public int getLauncherDrawableRes(int index) {
        // The same launcher drawable is returned for every `index`.
        return R.drawable.ic_launcher_wukong_drawable;
    }
}
