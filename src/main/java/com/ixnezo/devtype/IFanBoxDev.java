/*
 * Describes the iFanBox device type for the device lists. It places the type in the iFanBox group
 * and supplies its name, icons, category colour and upgrade hint as resource ids. When the device
 * is chosen, it opens the iFanBox tab page with the caller's bundle.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ifanbox.IFanBoxTabActivity;

import java.util.ArrayList;

/**
 * 空调路由器(iFanBox): 管理空调的无线路由。
 */
public class IFanBoxDev extends WuDev {

    /**
     * Passes the type ids and headers to WuDev unchanged; the other constructor also passes the
     * extended types.
     */
    public IFanBoxDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public IFanBoxDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_IFAN_BOX;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.ifac_dev_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.ifac_dev_icon_group;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.ifac_dev_icon;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        // The same icon is returned for every handle; the handle is not read.
        return R.drawable.ifac_dev_icon;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getUpgradeTipRid() {
        return R.string.v3_dev_upgrate_desc;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        // The caller's bundle is handed to the tab page as it is.
        UIHelper.showPage(context, IFanBoxTabActivity.class, bundle);
    }
}
