/*
 * Specialises the lamp type for L5 lamps. It keeps the parent's status text, power control and
 * JSON building, and swaps the icons, group, analytics event and panels. buildDeviceData replaces
 * the parent's plain LedeLampInfo with a LedeLampL5Info, so every inherited reader works on the L5
 * object. Group control always opens MagicLightPanelActivity, and the JSON differs only in its
 * device name.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampL5Info;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTabActivityV2;
import com.galmevo.ledelight.MagicLightPanelActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class LedeWunengL5LightDev extends LedeLightDev {

    public LedeWunengL5LightDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public LedeWunengL5LightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public void buildDeviceData(@Nullable DevInfo dev, @Nullable Slave jobj) {
        super.buildDeviceData(dev, jobj);
        // The parent has just installed a plain LedeLampInfo, so this check replaces it, or any
        // other non-L5 object, with a fresh L5 info whose support is 3 and marked valid. An
        // existing L5 info is kept with its state.
        if (dev != null && !(dev.com_udp_info.device_info instanceof LedeLampL5Info)) {
            LedeLampL5Info info = new LedeLampL5Info();
            info.support = 3;
            info.support_valid = true;
            dev.com_udp_info.device_info = info;
        }
    }

    @Override
    public int getLauncherDrawableRes(int channel) {
        return R.drawable.ic_launcher_ball_light_drawable;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_L5_LIGHT;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.lede_panel_title;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_l5_light1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_l5_light;
    }

    @Deprecated
    @Override
    public int getDevIconRid() {
        return R.drawable.img_lede_list_icon;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_l5_light;
    }

    @Override
    public void gotoControlPage(BaseActivity ctx, Bundle extra) {
        UserAnalysisAgent.Dev.ledeLightL5(ctx);
        Intent intent = new Intent(ctx, LedeTabActivityV2.class);
        intent.putExtras(extra);
        ctx.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle extra) {
        UserAnalysisAgent.Dev.ledeLightL5(ctx);
        gotoSpecificPage(ctx, extra, MagicLightPanelActivity.class);
        return true;
    }

    @Override
    public JSONObject toJsonObject(DevInfo deviceItem_p) {
        // The device name is replaced only if the parent wrote a "device" key, so an object
        // without one is returned unchanged and a null stays null.
        JSONObject jsonObject = super.toJsonObject(deviceItem_p);
        if (jsonObject != null) {
            if (jsonObject.containsKey("device")) {
                jsonObject.put("device", "L5lamp");
            }
        }
        return jsonObject;
    }



}
