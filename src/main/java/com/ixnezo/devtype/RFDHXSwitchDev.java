/*
 * Describes a gateway-attached RF switch panel whose per-channel state is an RFSwitchStat held in
 * the slave's rfdev.dev_priv_data. getSwitchStat is the shared accessor, and isDevOpen, the
 * description builders, toJsonObject and compareTo all read the state through it. Slaves are
 * looked up by handle with the configured phone-user flag. Navigation picks the tab page or the
 * control panel from support_time, and setDevOpen writes through CLib.ClRFDevComCtrl.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.SFSwitchTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

@Deprecated
public class RFDHXSwitchDev extends RFSlaveDev {

    /**
     * 单火线
     */

    public RFDHXSwitchDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFDHXSwitchDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getAppliType() {
        return 4;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_DHX;
    }

    @Override
    public int getPowerStat(DevInfo dev) {
        // 不支持总电源相关
        return 0;
    }

    @Override
    public boolean setPower(DevInfo dev,boolean on) {
        return false;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_sf_switch;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_dhx1;
    }


    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_dhx;
    }


    @Override
    public int getLnkgType() {
        return 2;
    }

    /**
     * rfss starts as a new RFSwitchStat and is replaced only when the slave holds one, so the
     * support_time check never sees null; when the lookup fails, the fresh object's support_time
     * decides the page.
     */
    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
        int handle = bundle.getInt("handle");
        RFSwitchStat rfss = new RFSwitchStat();
        Slave sd = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(ctx).getAirPlugIsPhoneUser());
        if (null != sd && null != sd.rfdev && sd.rfdev.dev_priv_data instanceof RFSwitchStat) {
            rfss = (RFSwitchStat) sd.rfdev.dev_priv_data;
        }

        UserAnalysisAgent.Dev.mcbSwitchPanel(ctx);
        // 支持定时的进入标签页，否则进入控制面板
        if (null != rfss && rfss.support_time) {
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(ctx, SFSwitchTabActivity.class);
            ctx.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // Only the control panel path adds ShowTitle, and because this is the caller's bundle,
            // the flag stays set on it afterwards.
            bundle.putBoolean("ShowTitle", true);
            intent.putExtras(bundle);
            intent.setClass(ctx, MlSwitchCtrlPanelActivity.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    /**
     * Always opens the control panel and returns true, without looking at the device or its timer
     * support.
     */
    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle bundle) {
        UserAnalysisAgent.Dev.mcbSwitchPanel(ctx);
        gotoSpecificPage(ctx, bundle, MlSwitchCtrlPanelActivity.class);
        return true;
    }

    @Override
    public int getGroupType() {
        return 4;
    }


    @Override
    public int getGroupNameRid() {
        return R.string.rf_dhx_page_title;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_dhx_page_title;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_dhx;
    }


    @Override
    public int getCategoryColor(Context ctx) {
        return ctx.getResources().getColor(R.color.purple);
    }


    @Override
    public int getDevIconRid() {
        return R.drawable.rf_sf_switch_ic;
    }

    /**
     * For an open device with state, builds the on prefix plus one |-prefixed segment for each
     * switched-on channel among indexes 0 to 2, then drops the first | so no separator leads; e.g.
     * channels 0 and 2 on give segments numbered 1 and 3.
     */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        StringBuilder sb_desc = new StringBuilder();
        if (isDevOpen(dev)) {
            RFSwitchStat rfss = getSwitchStat(MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser()));
            if (null != rfss) {
                sb_desc.append(ctx.getString(R.string.plug_on))
                        .append(ctx.getString(R.string.rf_dhx_switch_whitch_span));
                for (int i = 0; i <= 2; i++) {
                    if (rfss.getSwitchStat(i)) {
                        sb_desc.append("|")
                                .append(ctx.getString(R.string.rf_dhx_switch_whitch_span))
                                .append(i + 1 + ctx.getString(R.string.rf_dhx_switch_whitch_span));
                    }
                }
                return sb_desc.toString().replaceFirst("\\|", "");

            }
        } else {
            // Appending a null String to a StringBuilder adds the text null, which the check below
            // turns into the all-off string.
            sb_desc.append(super.getDevDescText(ctx, dev));
        }
        if (null == sb_desc || sb_desc.toString().equals("null")) {
            return ctx.getString(R.string.rf_dhx_switch_all_off);
        }
        return sb_desc.toString();
    }

    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev){
        return super.getDevDescTextAndColor(ctx,dev);
    }

    /**
     * Starts from the all-off string and replaces it, after clearing with setLength(0), only when
     * the device is online and has switch state; the channel text is then built as in
     * getDevDescText.
     */
    @Override
    public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev) {
        StringBuilder sb_desc = new StringBuilder(ctx.getString(R.string.rf_dhx_switch_all_off));
        if (null != dev && dev.isDevOnline()) {
            // This lookup passes the configured phone-user flag, as the other
            // methods do.
            RFSwitchStat rfss = getSwitchStat(MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser()));
            if (null != rfss) {
                sb_desc.setLength(0);
                sb_desc.append(ctx.getString(R.string.plug_on))
                        .append(ctx.getString(R.string.rf_dhx_switch_whitch_span));
                for (int i = 0; i <= 2; i++) {
                    if (rfss.getSwitchStat(i)) {
                        sb_desc.append("|")
                                .append(ctx.getString(R.string.rf_dhx_switch_whitch_span))
                                .append(i + 1 + ctx.getString(R.string.rf_dhx_switch_whitch_span));
                    }
                }
                return new SpannableString(sb_desc.toString().replaceFirst("\\|", ""));
            }
        }
        return new SpannableString(sb_desc);
    }

    @Override
    public int getDevAttribute() {
        return 1;
    }


    /**
     * Open means online with an on_off_stat above zero; a missing slave or missing state leaves it
     * false.
     */
    @Override
    public boolean isDevOpen(DevInfo dev) {
        boolean isOnOff = false;
        if (null != dev && dev.isDevOnline()) {
            RFSwitchStat rfss = getSwitchStat(MyUtils.getSlaveBySlaveHandle(dev.handle, Config.getInstance().getAirPlugIsPhoneUser()));
            if (null != rfss) {
                if (rfss.on_off_stat > 0) {
                    isOnOff = true;
                }
            }
        }
        return isOnOff;
    }

    /**
     * The snapshot carries the raw on_off_stat under onoff, with dev_info.sn and the slave's sn
     * under then_sn; slaves without switch state or dev_info go to the parent.
     */
    @Override
    public JSONObject toJsonObject(Slave object) {

        JSONObject json = null;

        RFSwitchStat switchStat = getSwitchStat(object);
        if ((null != switchStat) && (null != object.dev_info)) {
            json = new JSONObject();
            json.put("snapshot", Integer.valueOf(1));
            json.put("device", "single_line_fire");
            json.put("then_result", buildJsonArray(new JSONObject[]{buildConfig("onoff", switchStat.on_off_stat)}));
            json.put("then_sn", buildSlaveSnJson(
                    object.dev_info.sn, object.sn));
        } else {
            json = super.toJsonObject(object);
        }

        return json;
    }

    /**
     * Returns null for a null slave, a missing rfdev, or private data that is not an RFSwitchStat,
     * so callers get either a correctly typed state or null.
     */
    private RFSwitchStat getSwitchStat(Slave slave) {

        if ((null == slave) ||
                (null == slave.rfdev) ||
                (null == slave.rfdev.dev_priv_data) ||
                (!(slave.rfdev.dev_priv_data instanceof RFSwitchStat))) {
            return null;
        }

        return (RFSwitchStat) slave.rfdev.dev_priv_data;
    }
    /**
     * Equal only when a has switch state and RFSwitchStat.equals accepts b's, which may be null.
     */
    @Override
    public boolean compareTo(Object a, Object b) {

        if ((null != a) && (null != b)) {
            RFSwitchStat info1 = getSwitchStat((Slave)a);
            RFSwitchStat info2 = getSwitchStat((Slave)b);

            if (null != info1) {
                return info1.equals(info2);
            }
        }

        return false;
    }

    /**
     * Refuses offline devices; otherwise it sends 255 for on or 0 for off, with the other three
     * arguments zero, and treats a zero return as success.
     */
    @Override
    public boolean setDevOpen(DevInfo dev, boolean is_on) {

        if (null == dev || !dev.isDevOnline()) {
            return false;
        }

        byte status = is_on ? (byte)255 : (byte)0;
        if (CLib.ClRFDevComCtrl(dev.handle, (byte) 0, (byte) 0, (byte) 0, status) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
