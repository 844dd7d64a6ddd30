/*
 * Handles one RF slave device type whose state is an RfWukongStat, which holds power, mode, set
 * and room temperature, humidity, wind and battery. The stat lives inside an RfWukongInfo stored
 * as the Slave's rfdev private data. The static getRfWukongStat helpers find it by handle or by
 * Slave, and all display, alarm, timer and control methods go through them. buildDeviceData
 * installs a default RfWukongInfo when none is present, so later lookups find a stat before real
 * data arrives. Commands go out through CLib.ClRfAirIrCtrl or stat.ctrlPower, and toJsonObject
 * turns the current stat into a linkage snapshot.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtRfwk;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFIrtState;
import com.ixnezo.clib.RfWukongInfo;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.rf.freedompaster.FDPTimerEditActivity;
import com.galmevo.rf.freedompaster.RFWuKongPanelActivity;
import com.galmevo.rf.freedompaster.RFWuKongTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 物控通用类
 */
public class RFWuKongDev extends RFSlaveDev
{
    /**
     * Battery values from 1 up to this threshold minus one, or exactly 103, count as low in both
     * hasAlarm and isPowerFull.
     */
    private static final int INTERVAL_POWER_LOW = 36;

    public RFWuKongDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    public RFWuKongDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo dev_info, @Nullable Slave slave) {
        super.buildDeviceData(dev_info, slave);
        // 利用现有数据结构传递自定义数据
        if (slave != null) {
            // Assumes slave.rfdev is non-null and casts directly. Private data of another type
            // throws ClassCastException here, whereas getRfWuKongInfo uses an instanceof check.
            RfWukongInfo info = (RfWukongInfo) slave.rfdev.dev_priv_data;
            if (info == null) {
                info = new RfWukongInfo();
                info.stat = new RfWukongStat();
                info.irt_state = new RFIrtState();
                // The defaults are battery 100, set temperature 26 and ir_id 1. They give a usable
                // stat until the device reports its own values.
                info.stat.battary = 100;
                info.stat.temp = 26;
                info.stat.ir_id = 1;
                slave.rfdev.dev_priv_data = info;
            }
        }
    }

    @Override
    public boolean compareTo(Object obj1, Object obj2){
        // Both objects must be Slaves. The result is true only when the first stat exists and
        // equals the second under RfWukongStat.equals; a missing first stat gives false.
        if (obj1==null || obj2==null) return false;
        RfWukongStat src = getRfWukongStat((Slave) obj1);
        RfWukongStat last = getRfWukongStat((Slave) obj2);

        if (src != null)
        {
            return src.equals(last);
        }
        return false;
    }

    @Override
    public int getAppliType()
    {
        return 2;
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_mini_wukong1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_mini_wukong;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_mini_wukong;
    }

    @Override
    public int getGroupNameRid() {
       return R.string.rf_wukong_name;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_wukong_name;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getDevAttribute()
    {
        return 1;
    }

    @Override
    public int getDevIconRid()
    {
        return R.drawable.rf_wukong_list_ic;
    }

    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.rf_wukong_gw_ic;
    }

    @Override
    public int getPowerStat(DevInfo dev)
    {
        // Returns 2 when there is no stat or the IR id is invalid, 0 when the stat is powered on
        // and 1 when it is off.
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if(stat == null || stat.isIrIdInvalid())
            return 2;
        else {
            return (stat != null && stat.isPowerOn()) ? 0 : 1;
        }
    }

    @Override
    public BitSet getSlideActions(DevInfo dev){
        BitSet set = super.getSlideActions(dev);
        // Action bit 5 is added only for an online device with obj_status 2, a stat with a valid
        // IR id and a device version that is not low.
        if (dev.is_online && dev.obj_status == 2)
        {
            RfWukongStat stat = getRfWukongStat(dev.handle);

            if (stat != null && !stat.isIrIdInvalid() && !dev.isDevVersionLow())
            {
                set.set(5);
            }
        }
        return set;
    }

    @Override
    public int getDevDescColor(Context ctx, DevInfo dev){
        if (dev.is_online && dev.obj_status == 2)
        {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            // The gray color is used only when the room temperature is valid and the power is off;
            // all other cases defer to the parent.
            if (stat != null && !stat.isRoomtempInvalid() && !stat.isPowerOn())
                return ctx.getResources().getColor(R.color.read_gray);
        }
        return super.getDevDescColor(ctx, dev);
    }

    @Override
    public String getDevDescText(Context ctx, DevInfo dev){
        // The parent's text wins. Otherwise a valid room temperature produces the power, mode and
        // temperature summary, and anything else falls back to the plain online string.
        String text = super.getDevDescText(ctx,dev);
        if (text == null) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null && !stat.isRoomtempInvalid())
                text = WukongDev.buildListStatusDesc(ctx, stat.isPowerOn(),
                        stat.mode, stat.temp, stat.room_temp, false);
            else
                text = ctx.getString(R.string.sys_dev_state_online);
        }

        return text;
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo dev) {
        Context ctx = CLibApplication.getAppContext();
        SpannableString spannableString = new SpannableString("");
        if (dev != null && dev.is_online && dev.obj_status == 2) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null) {
                int colorgray = ctx.getResources().getColor(R.color.black_20);

                StringBuilder develDes = new StringBuilder();
                // Builds "room<temp><unit>  hum<h>%". The words "room" and "hum" are then covered
                // by 14dp icons tinted with the gray color, so they act only as placeholders.
                develDes.append("room")
                        .append(MyUtils.getDisplayTemp(ctx, stat.room_temp))
                        .append(MyUtils.getTempUintString(ctx))
                        .append("  hum")
                        .append((int) stat.room_humi)
                        .append("%");
                spannableString = new SpannableString(develDes.toString());
                String str_roomTopti = "room";
                String str_humi = "hum" + (int) stat.room_humi + "%";

                Drawable drawable_roomTopti = DrawableCompat.wrap(ctx.getResources().getDrawable(R.drawable.list_roomteper_icon).mutate());
                DrawableCompat.setTintList(drawable_roomTopti, ColorStateList.valueOf(colorgray));
                drawable_roomTopti.setBounds(0, 0, MyUtils.dip2px(ctx, 14), MyUtils.dip2px(ctx, 14));
                ImageSpan imgSpan = new ImageSpan(drawable_roomTopti);
                // The room icon covers characters 0 to 4, which is exactly the word "room".
                spannableString.setSpan(imgSpan, 0, str_roomTopti.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                Drawable drawable_humi = DrawableCompat.wrap(ctx.getResources().getDrawable(R.drawable.list_hum_icon).mutate());
                DrawableCompat.setTintList(drawable_humi, ColorStateList.valueOf(colorgray));
                drawable_humi.setBounds(0, 0, MyUtils.dip2px(ctx, 14), MyUtils.dip2px(ctx, 14));
                imgSpan = new ImageSpan(drawable_humi);
                // The humidity span is counted back from the end. With humidity 55, str_humi is
                // "hum55%" (6 characters) and "55%" is 3 characters, so the span runs from length
                // minus 6 to length minus 3, which covers "hum".
                spannableString.setSpan(imgSpan, develDes.length() - str_humi.length(),
                        develDes.length() - ((int) stat.room_humi + "%").length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    @Override
    public int getLauncherDrawableRes(int appType)
    {
        return R.drawable.ic_launcher_miniwukong_drawable;
    }

    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {
        String devDes = ctx.getString(R.string.v3_board_power_down);
        // Reads from dev.airPlug rather than the stat and requires current_pan_type 0; any other
        // case shows the power-down text.
        if (dev != null && dev.isDevOnline() && dev.airPlug != null && dev.airPlug.current_pan_type == 0) {
            devDes = WukongDev.buildListStatusDesc(CLibApplication.getAppContext(), dev.airPlug.onoff,
                    dev.airPlug.mode, dev.airPlug.temp, dev.airPlug.room_temp, false);
        }
        return new SpannableString(devDes);
    }

    @Override
    public SpannableString getLabelDevDesc(Context ctx, DevInfo dev) {
        if (dev != null && dev.isDevOnline()) {
            RfWukongStat stat = getRfWukongStat(dev.handle);
            if (stat != null) {
                // Passes true as the last flag, unlike the list text, and appends humidity after
                // four spaces.
                String temStr = WukongDev.buildListStatusDesc(ctx, stat.isPowerOn(), stat.mode, stat.temp, stat.room_temp, true);
                SpannableStringBuilder devDes = new SpannableStringBuilder(temStr);
                // 在线设备显示湿度参数（120 为无效湿度）
                if (stat.room_humi != 120) {
                    devDes.append("    ").append(MyUtils.getDisplayHum(ctx, stat.room_humi));
                }
                return new SpannableString(devDes.toString());
            }
        }
        return super.getLabelDevDesc(ctx, dev);
    }

    @Override
    public int hasAlarm(DevInfo dev) {
        RfWukongStat stat = getRfWukongStat(dev.handle);
        // A battery of 0 raises no alarm. For example, 35 or 103 returns 1, while 36 or 0 falls
        // through to the parent's result.
        if (stat != null && dev.isDevOnline() &&
                ((stat.battary > 0 && stat.battary < INTERVAL_POWER_LOW)||stat.battary==103))
        {
            return 1;
        }
        return super.hasAlarm(dev);
    }

    public static RfWukongInfo getRfWuKongInfo(Slave dev)
    {
        // Returns null, rather than throwing, for a missing Slave, a missing rfdev or private data
        // of another type.
        if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null &&
                dev.rfdev.dev_priv_data instanceof RfWukongInfo){
            return (RfWukongInfo) dev.rfdev.dev_priv_data;
        }

        return null;
    }
    public static RfWukongStat getRfWukongStat(int handle)
    {
        // Resolves the handle through UserManager using the phone-user flag from Config; an
        // unknown handle yields null through getRfWuKongInfo.
        Slave dev = (Slave) UserManager.getObjByHandle(handle,
                Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());

        return getRfWukongStat(dev);
    }
    public static RfWukongStat getRfWukongStat(Slave dev)
    {
        RfWukongInfo info = getRfWuKongInfo(dev);

        return info == null ? null : info.stat;
    }


    @Override
    public Class<?> getHistoryActivity() {
        return RFWuKongTabActivity.class;
    }

    @Override
    public boolean isSupportSetPower() {
        return true;
    }


    public boolean isSupportBattery()
    {
        return true;
    }
    public boolean isSupportAutoMode(){
        return true;
    }
    public boolean isSupportLedSmartMode(){
        return true;
    }
    public boolean isSupportLedOpenMode(){
        return false;
    }
    public boolean isSupportOrientation(){
        return true;
    }
    public boolean isSupportAddrSet(){
        return false;
    }
    public boolean isSupportOnoffCheck(){
        return true;
    }

    public void resetModeValue(@NonNull RfWukongStat stat)
    {

    }
    @Override
    public boolean isPowerFull(DevInfo dev)
    {
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if (stat != null && dev.isDevOnline())
        {
            // Full means at least 36 and not 103; an offline device or a missing stat reports
            // full. For example, 35 gives false and 36 gives true.
            return (stat.battary >= INTERVAL_POWER_LOW && stat.battary != 103);
        }

        return true;
    }

    @Override
    public int getLnkgType()
    {
        return 2;
    }

    @Override
    public CommTimer getCommTimer(Object obj, int id)
    {
        // obj must be a Slave. The new timer is seeded with the current mode and set temperature;
        // without a stat it keeps whatever CommTimerExtRfwk(id) sets.
        int handle = ((Slave) obj).handle;
        RfWukongStat stat = getRfWukongStat(handle);
        CommTimerExtRfwk timer = new CommTimerExtRfwk(id);
        if (stat != null)
        {
            timer.mode = stat.mode;
            timer.tmp = stat.temp;
        }
        return timer;
    }

    @Override
    public Class<?> getTimerEditPageClass()
    {
        return FDPTimerEditActivity.class;
    }

    @Override
    public boolean setDevOpen(DevInfo dev, boolean bOpen)
    {

        if (dev != null && dev.isDevOnline()) {
            // Sends 1 to open and 0 to close through CLib, with 0 as the second argument. Success
            // means a return of 0; an offline or null device returns false without sending.
            int result = CLib.ClRfAirIrCtrl(dev.handle, (byte) 0,
                    bOpen ? (byte) 1 : 0);
            return result == 0;
        }
        return false;
    }

    @Override
    public boolean setPower(DevInfo dev, boolean on)
    {
        RfWukongStat stat = getRfWukongStat(dev.handle);
        if (stat != null){
            // The cached stat is updated before ctrlPower sends it. Only a return of 0 counts as
            // success.
            stat.setPower(on);
            int ret = stat.ctrlPower(dev.handle);
            return ret==0;
        }
        return false;
    }

    @Override
    public void setPowerEffect(SoundUtls soundUtil,boolean bClose){
        // Sound 3 plays when closing and sound 2 when opening, both through CommSoundHelper.
        if (bClose)
        {
            CommSoundHelper.getInstance().playSound(3);
        }
        else
        {
            CommSoundHelper.getInstance().playSound(2);
        }
    }

    @Override
    public Class<?> getControlPageClass(@NonNull Bundle data) {
        return RFWuKongTabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity act, Bundle bun) {
        UserAnalysisAgent.Dev.mcbMiniWukong(act);
        Intent intent = new Intent(act, RFWuKongTabActivity.class);
        // All extras from the incoming bundle are passed on to the tab activity.
        intent.putExtras(bun);
        act.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity act,DevInfo dev, Bundle bun ){
        UserAnalysisAgent.Dev.mcbMiniWukong(act);
        // Opens the panel page and always reports the request as handled.
        gotoSpecificPage(act, bun, RFWuKongPanelActivity.class);
        return true;
    }

    /**
     * 构建联动设备状态数据:
     *   开：温度、模式、风速、风向
     *   关：关
     *
     * 为 then_result 成员
     */
    @Override
    public JSONObject toJsonObject(@NonNull Slave slave) {
        JSONObject json;

        RfWukongStat stat = getRfWukongStat(slave);
        // A missing stat defers entirely to the parent's JSON.
        if (stat != null) {

            json = new JSONObject();
            json.put("snapshot", 1);
            json.put("device", "i8");

            JSONObject[] configs;
            // Power on yields five configs: onoff 1, temp, mode, fan and direction. Power off
            // yields only onoff 0, so the other settings are not captured.
            if (stat.isPowerOn()) {
                configs = new JSONObject[5];
                configs[0] = buildConfig("onoff", 1);
                configs[1] = LinkageDeviceStatusRevertHelper.buildTempConfig("temp", stat.temp);
                configs[2] = buildConfig("mode", stat.mode);
                configs[3] = LinkageDeviceStatusRevertHelper.buildWindConfig("fan", stat.wind);
                configs[4] = buildConfig("direction", stat.wind_direct);
            } else {
                configs = new JSONObject[]{buildConfig("onoff", 0)};
            }
            json.put("then_result", buildJsonArray(configs));
            // Reads slave.dev_info.sn, so dev_info must be non-null whenever a stat exists.
            json.put("then_sn", buildSlaveSnJson(slave.dev_info.sn, slave.sn));
        }
        else {
            json = super.toJsonObject(slave);
        }

        return json;
    }}
