/*
 * Describes a virtual remote-control panel device type for the UI. It returns fixed group, name,
 * icon and color resources and places itself in the airplug panel group. It counts as open
 * whenever its device record is online, and it opens the set-top-box panel screen when its control
 * page is requested. Both constructors only pass their arguments to the parent type.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * 空调伴侣的电视/机顶盒遥控面板(虚拟设备): 与所属的空调伴侣同在线。
 */
public class WuKongRcPanelDev extends WuDev {

    public WuKongRcPanelDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public WuKongRcPanelDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_AIRPLUG_PANEL;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.remote_control;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_icon_remote;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_remote1;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // A null record counts as closed; there is no separate on/off state, so open simply means
        // online.
        return dev != null && dev.isDevOnline();
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        UIHelper.showSTBPanel(context, bundle);
    }
}
