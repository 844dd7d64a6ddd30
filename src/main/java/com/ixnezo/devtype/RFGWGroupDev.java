/*
 * Describes an RF gateway group as a device-list entry. It finds the device's group record by
 * group_id and matches the record's dev_sn serials against the device's Slave objects. From the
 * group type and those members it derives the icon, description, colour, power state and click
 * behaviour. The static helpers getGroup, getGroupAllSlave, getGroupFirstSlave and
 * getGroupLightType form the shared path, and most overrides call getGroup first. Power reads and
 * writes go through one chosen member's RFLightState, only for type 1 groups, and writes are sent
 * as a group command through CLib.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.light.RFLightDelayPowerHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class RFGWGroupDev extends WuDev {

    public RFGWGroupDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFGWGroupDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /**
     * Scans the gateway's group list for the first entry whose group_id equals the device's own
     * group_id. Returns null when the list is null or empty or has no match, and callers treat
     * null as no group.
     */
    public static RFDevGroupInfo getGroup(DevInfo devInfo){
        RFDevGroupInfo group = null;
        RFDevGroupInfo groupInfos[] = RFDevGwInfo.getRFGroupInfos(devInfo);
        if(groupInfos != null && groupInfos.length > 0) {
            for (RFDevGroupInfo info : groupInfos) {
                if(devInfo.group_id == info.group_id){
                    group = info;
                    break;
                }
            }
        }
        return group;
    }

    /**
     * Collects the device's Slave objects whose serial appears in dev_sn, in the order of the
     * device's object array rather than of dev_sn. Zero serials are skipped, and a serial listed
     * twice adds the same slave twice. Any null or empty input gives an empty list, not null.
     */
    public static List<Slave> getGroupAllSlave(DevInfo devInfo,RFDevGroupInfo groupInfo){
        List<Slave> sonDevs = new ArrayList<Slave>();
        if(groupInfo != null && groupInfo.dev_sn != null && groupInfo.dev_sn.length > 0
                && devInfo != null && devInfo.getObjs() != null && devInfo.getObjs().length > 0) {
            for(Obj obj : devInfo.getObjs()) {
                if(obj instanceof Slave){
                    for(int i = 0; i < groupInfo.dev_sn.length; i++) {
                        if(groupInfo.dev_sn[i] > 0 && groupInfo.dev_sn[i] == obj.sn) {
                            sonDevs.add((Slave) obj);
                        }
                    }
                }
            }
        }
        return sonDevs;
    }

    /**
     * Prefers the first member with status 2 and a non-null rfdev. Otherwise it falls back to the
     * first member whatever its state, and it returns null only when no slave matches.
     * getPowerStat, setPower and itemClickAction all act on this choice.
     */
    public static Slave getGroupFirstSlave(DevInfo devInfo,RFDevGroupInfo groupInfo){
        List<Slave> sonDevs = getGroupAllSlave(devInfo, groupInfo);
        for (Slave slv : sonDevs) {
            if(slv.status == 2 && slv.rfdev != null) {
                return slv;
            }
        }
        return sonDevs.size() > 0 ? sonDevs.get(0) : null;
    }

    /**
     * Returns the first member whose light state exists and is not a belt. Otherwise it returns
     * the first member, or null when there is none.
     */
    public static Slave getGroupFirstNormalLightSlave(DevInfo devInfo,RFDevGroupInfo groupInfo){
        List<Slave> sonDevs = getGroupAllSlave(devInfo, groupInfo);
        for (Slave slv : sonDevs) {
            RFLightState lightState = RFLightDev.getLightState(slv);
            if(lightState != null && !lightState.isLightBelt()){
                return slv;
            }
        }
        return sonDevs.isEmpty() ? null : sonDevs.get(0);
    }

    /**
     * Gives 0 when rfdev or its private data is missing, or when that data is not an RFLightState.
     */
    public static int getLigthTypeBySlave(@NonNull Slave slave) {
        int lightType = 0;
        if(slave.rfdev != null && slave.rfdev.dev_priv_data != null
                && slave.rfdev.dev_priv_data instanceof RFLightState) {
            RFLightState lightState = (RFLightState) slave.rfdev.dev_priv_data;
            lightType = lightState.lamp_type;
        }

        return lightType;
    }

    /**
     * ORs the page-type bits of every object whose serial is in dev_sn, so the result is a mask of
     * the kinds of light in the group. A result of 0 means no member or no recognised type.
     */
    public static int getGroupLightType(DevInfo devInfo, RFDevGroupInfo groupInfo, boolean ignoreBelt){
        int lightType = 0;

        if(groupInfo != null && devInfo != null && devInfo.getObjs() != null && devInfo.getObjs().length > 0
                && groupInfo.dev_sn != null && groupInfo.dev_sn.length > 0) {
            for (int i = 0; i < groupInfo.dev_sn.length; i++) {
                long sn = groupInfo.dev_sn[i];
                for(Obj obj : devInfo.getObjs()){
                    if(obj.sn == sn && obj instanceof Slave){
                        int ligthType = getLigthTypeBySlave((Slave) obj);
                        int pageType = RFLightState.getPageType(ligthType);
                        // Example: if a member of lamp type 1 or 3 maps to page type 3, bit 2 is
                        // cleared and it adds only 1 to the mask.
                        if(ignoreBelt){
                            if(ligthType == 1 //灯带不参与统计
                                    || ligthType == 3){
                                pageType &= (~2);
                            }
                        }
                        lightType |= pageType;
                    }
                }
            }
        }

        return lightType;
    }

    /**
     * Returns null unless the slave, its rfdev and its private data are all present and the data
     * is an RFLightState.
     */
    private RFLightState getRFligthState(DevInfo dev, Slave slv) {
        RFLightState rfState = null;
        if(slv != null && slv.rfdev != null && slv.rfdev.dev_priv_data != null && slv.rfdev.dev_priv_data instanceof RFLightState){
            rfState = (RFLightState) slv.rfdev.dev_priv_data;
        }
        return rfState;
    }

    @Override
    public int getDevIconRid() {
        return 0;
    }

    @Override
    public int getDevIconRid(DevInfo devInfo) {
        // A missing group or an unlisted group_type keeps this default.
        int icon_rid = R.drawable.device_unknown; //设备默认图标
        RFDevGroupInfo groupInfo = getGroup(devInfo);
        if(groupInfo != null){
            if(groupInfo.group_type == 1){
                // Belts are left out of the mask so they do not change the icon. Example: mask 1
                // picks the RGB group icon, mask 3 picks the RGB plus other icon, and mask 2 or 0
                // picks the generic light group icon.
                int lightType = getGroupLightType(devInfo, groupInfo, true);
                if((lightType & 1) == 1){
                    if(lightType == 1){
                        icon_rid = R.drawable.img_rf_light_group_rgb;
                    }else {
                        icon_rid = R.drawable.img_rf_light_group_rgb_wc;
                    }
                }else {
                    icon_rid = R.drawable.img_rf_light_group;
                }
            }else if(groupInfo.group_type == 2){
                icon_rid = R.drawable.img_door_group;
            }else if(groupInfo.group_type == 3){
                icon_rid = R.drawable.img_magnet_group;
            }else if(groupInfo.group_type == 4){
                icon_rid = R.drawable.img_sf_switch_group;
            }
        }
        return icon_rid;

    }

    @Override
    public int getDevIconNewRid() {
        return 0;
    }

    @Override
    public int getDevBigIconNewRid() {return 0;}

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public WuGroup getDevGroup() {
        return null;
    }

    @Override
    public String getDevDescText(Context context, DevInfo dev) {
        String text;
        // A netState of -1 replaces the whole member summary with the network error text.
        if(SystemInfo.getInstance().netState == -1){
            text = context.getString(R.string.sys_net_err);
        }else {
            RFDevGroupInfo group = getGroup(dev);
            if(group != null){
                // The count and serials shown come from the copy made by buildDisplayGroupInfo,
                // not from the raw group record.
                group = group.buildDisplayGroupInfo(dev);
            }
            short count = group != null ? group.dev_cnt : 0;
            StringBuffer buffer = new StringBuffer();
            if(count == 0){
                buffer.append(context.getString(R.string.rf_group_empty));
            }else if(group.dev_sn != null && group.dev_sn[0] != 0){
                buffer.append(context.getString(R.string.group_list_device_type));
                buffer.append(count);
                if(count > 1){
                    buffer.append(context.getString(R.string.group_list_device_unit_plu));
                }else {
                    buffer.append(context.getString(R.string.group_list_device_unit));
                }
                buffer.append(context.getString(R.string.group_list_belong_gw));
                buffer.append(dev.getGroupDevShowShortName());
            }else {
                buffer.append(context.getString(R.string.sys_dev_state_logining));
            }
            text = buffer.toString();
        }
        return text;
    }

    @Override
    public int getDevDescColor(Context context, DevInfo devInfo){
        int baseColor = context.getResources().getColor(R.color.read_gray);
        int warnColor = context.getResources().getColor(R.color.air_plug_list_statu_warn);
        // Uses the warning colour under the same netState test that picks the error text in
        // getDevDescText.
        return SystemInfo.getInstance().netState != -1 ? baseColor : warnColor;
    }

    /**
     * Returns 0 when the chosen member's power flag is on and 1 when it is off. It returns 2 when
     * the group is not type 1 or the member has no RFLightState. A null group yields no slave, so
     * that case also returns 2.
     */
    @Override
    public int getPowerStat(DevInfo devInfo) {
        RFDevGroupInfo group = getGroup(devInfo);
        Slave slave = getGroupFirstSlave(devInfo, group);
        RFLightState lightState = null;
        if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                && slave.rfdev.dev_priv_data instanceof RFLightState
                && group.group_type == 1){
            lightState = (RFLightState) slave.rfdev.dev_priv_data;
            return lightState.power ? 0 : 1;
        }else {
            return 2;
        }
    }

    @Override
    public boolean isDevOpen(DevInfo devInfo) {
        return false;
    }

    @Override
    public boolean setDevOpen(DevInfo devInfo, boolean open) {
        return false;
    }

    /**
     * Writes the new flag into the chosen member's cached RFLightState and sends that whole state
     * as the group command, so the member's other fields are sent along with it. Returns false and
     * sends nothing under the same conditions for which getPowerStat returns 2.
     */
    @Override
    public boolean setPower(DevInfo devInfo, boolean pwrOn) {
        RFDevGroupInfo group = getGroup(devInfo);
        Slave slave = getGroupFirstSlave(devInfo, group);
        RFLightState lightState = null;
        if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
                && slave.rfdev.dev_priv_data instanceof RFLightState
                && group.group_type == 1){
            lightState = (RFLightState) slave.rfdev.dev_priv_data;
            lightState.power = pwrOn;
            // The delay value is attached only when the helper accepts the group's serials.
            if(RFLightDelayPowerHelper.isSupportDelay(group.dev_sn)) {
                lightState.setPowerDelayValue(RFLightDelayPowerHelper.TYPE.GROUP, devInfo.handle, group.group_id);
            }

            CLib.ClRFGroupCtrl(new RFGroupCtrlParam(devInfo.handle, group.group_id, lightState));
            return true;
        }else {
            return false;
        }
    }

    @Override
    public BitSet getSlideActions(DevInfo devInfo) {
        BitSet actions = new BitSet();

        // Bit 10 is set for every group, while bit 16 needs an existing group with a nonzero
        // dev_cnt.
        actions.set(10);

        RFDevGroupInfo group = getGroup(devInfo);
        if(group != null && group.dev_cnt != 0) { //群组不为空
            actions.set(16);
        }
        return actions;
    }

    @Override
    public TimerApi getTimerApi(DevInfo devInfo){
        return super.getTimerApi(devInfo);
    }


    @Override
    public int getGroupIconRid() {
        return 0;
    }

    @Override
    public int getGroupNameRid() {
        return 0;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.group_type_led;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public boolean isSupportGroup(){return false;}

    @Override
    public int getLnkgType(){return 0;}

    @Override
    public boolean checkData(DevInfo devInfo) {
        // Only a null device fails this check, and the group is not looked up here.
        return devInfo != null;
    }

    @Override
    public boolean isSupportSetPower() {
        return false;
    }

    @Override
    public int getDevListTabColorRid() { // 整体
        return R.color.main_color; //主色调
    }

    @Override
    public int getCategoryColor(Context context, DevInfo devInfo) {
        int color; // 小圆点
        RFDevGroupInfo groupInfo = getGroup(devInfo);
        if(groupInfo != null){
            // Types 2 and 3 share the main colour; any other type falls back to light grey, as
            // does a missing group.
            switch (groupInfo.group_type){
                case 1:
                    color = context.getResources().getColor(R.color.orange_warm);
                    break;
                case 2:
                case 3:
                    color = context.getResources().getColor(R.color.main_color);
                    break;
                case 4:
                    color = context.getResources().getColor(R.color.purple);
                    break;
                default:
                    color = context.getResources().getColor(R.color.light_grey);
            }
        }else {
            color = context.getResources().getColor(R.color.light_grey);
        }
        return color;
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev) {
        // Keeps the base class's styled text when it returns one. Otherwise it colours the whole
        // getDevDescText result with getDevDescColor.
        SpannableStringBuilder cBuilder = super.getDevDescTextAndColor(context, dev);
        if(cBuilder == null){
            StringBuffer buffer = new StringBuffer();
            buffer.append(getDevDescText(context, dev));
            int len = buffer.length();
            cBuilder = new SpannableStringBuilder(buffer);
            int color = getDevDescColor(context, dev);
            cBuilder.setSpan(new ForegroundColorSpan(color), 0, len , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //普通颜色

        }
        return cBuilder;
    }

    /**
     * The checks run in order, and each failure shows a message and returns true, so every click
     * is reported as handled. They test for an empty group, serials not yet loaded (which also
     * queries the group again), no member with status 2, and member state not loaded. Only type 1
     * and type 2 groups open a page.
     */
    @Override
    public boolean itemClickAction(Activity activity, DevInfo devInfo){
        RFDevGroupInfo group = getGroup(devInfo);
        if(group == null || group.dev_cnt == 0 || group.dev_sn == null) {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_empty));
            return true;
        }
        // A zero first serial matches the not-yet-known case used in getDevDescText.
        if(group.dev_sn[0] == 0){
            CLib.ClRFGroupQuery(devInfo.handle, group.group_id);
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
            return true;
        }
        Slave slave = getGroupFirstSlave(devInfo, group);
        if(slave == null || slave.rfdev == null || slave.status != 2){
            AlertToast.showAlert(activity, activity.getString(R.string.sys_dev_state_offline));
            return true;
        }
        if(slave.rfdev.dev_priv_data == null) {
            AlertToast.showAlert(activity, activity.getString(R.string.rf_group_login_status));
            return true;
        }
        int handle = slave.handle;
        if (group.group_type == 1) {
            int lightType = getGroupLightType(devInfo, group, false);
            // Belts count here, unlike for the icon, and a mask of 0 opens no page.
            if(lightType != 0) {
                UIHelper.showRFLightGroupPage(activity, slave.dev_info.handle, group.group_id, lightType,
                        RFLightDelayPowerHelper.isSupportDelay(group.dev_sn));
            }
        } else if (group.group_type == 2) {
            Bundle extras = new Bundle();
            // The lock page gets the chosen member's own handle, while the light page above gets
            // its gateway handle through dev_info.
            extras.putInt("handle", handle);
            UIHelper.showGatelockControlPage(activity, extras);
        }

        return true;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle extras){

    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devInfo, Bundle extras) {
        return false;
    }

    @Override
    public int getAppliType() {
        return 0;
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity activity,Bundle extras) {

    }
}
