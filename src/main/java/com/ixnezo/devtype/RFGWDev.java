/*
 * Describes the RF gateway device type for lists, pages and shortcuts: its group, icons, colour
 * and upgrade text. Arming or disarming is a single native call that acts on the whole gateway. A
 * list tap and the step after network setup both end on the gateway control page opened through
 * UIHelper. Subclasses in this package override its icon getters.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFGwOneKeyCtrlInfo;
import com.ixnezo.clib.RFGwOneKeySetDefence;
import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * RF网关: 子设备的宿主, 一键布防撤防其下的安防子设备。
 */
public class RFGWDev extends WuDev {
    /** 一键控制: 布防撤防 */
    private static final int ONE_KEY_SET_DEFENCE = 37;

    public RFGWDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFGWDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_GATEWAY;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_gateway;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.mbgw_dev_icon_group;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mbgw_dev_icon_s1;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_gws31;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        // The handle is ignored, so every gateway shortcut gets the list icon, and a subclass that
        // overrides getDevIconNewRid changes its shortcut icon too.
        return getDevIconNewRid();
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    /** 全部布防撤防 */
    @Override
    public int getDevAttribute() {
        // Because this is 3 and not 2, the inherited isDevDefence always returns false for
        // gateways, and setDevDefence is overridden below instead of using the open/close mapping.
        return 3;
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    /** 一键布防或撤防网关下的所有安防子设备 */
    @Override
    public boolean setDevDefence(DevInfo dev, boolean defence) {
        // A null device sends nothing and reports failure.
        if (dev == null) {
            return false;
        }
        // The control info carries a command type plus a payload for that type; only set_defense
        // is filled because the type is the arm/disarm command.
        RFGwOneKeyCtrlInfo info = new RFGwOneKeyCtrlInfo();
        info.type = ONE_KEY_SET_DEFENCE;
        info.set_defense = new RFGwOneKeySetDefence();
        info.set_defense.defense = defence;
        // Success only when the native call returns 0; any other code becomes false.
        return CLib.ClRFGwOneKeyCtrl(dev.handle, info) == 0;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        UIHelper.showRFGWDControlPage(context, bundle);
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity context, Bundle bundle) {
        // Dispatches through gotoControlPage, so a subclass that overrides the control page
        // changes this step as well.
        gotoControlPage(context, bundle);
    }
}
