/*
 * Device type for the RF slave whose control page is RFIrtTabActivity: group, icons and colour for
 * lists and shortcuts, and online treated as open. It also adds a two-way mapping between one
 * slave dt type and one extension type, which the static WuDev conversions find by walking the
 * registered types. Group control is refused.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.irt.RFIrtTabActivity;

import java.util.ArrayList;

/**
 * RF红外转发器: 学习和发送空调等的红外码。
 */
public class RFJdIrtDev extends RFSlaveDev {

    public RFJdIrtDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFJdIrtDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_JD_RIT;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.irrt_dev_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.irrt_ic_dev_group;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.irrt_ic_dev_gw;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.irrt_ic_dev_gw;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.irrt_ic_dev;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.irrt_ic_dev;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        return R.drawable.irrt_ic_dev;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Online stands in for open: a null or offline device reads as closed, and getPowerStat is
        // not consulted.
        return dev != null && dev.isDevOnline();
    }

    /** The status text where there is one (offline, unbound...), else "Online". */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        String desc = super.getDevDescText(ctx, dev);
        return desc != null ? desc : ctx.getString(R.string.sys_dev_state_online);
    }

    @Override
    public int dttype2Exttype(int dtType) {
        // dt 63 maps to extension type 119 and any other value goes to the parent's mapping;
        // sDttype2Exttype(63) returns 119 from here unless a type visited earlier already answers
        // for 63.
        return dtType == 63 ? 119 : super.dttype2Exttype(dtType);
    }

    @Override
    public int exttype2DtType(int extType) {
        // The reverse of the mapping above: 119 gives 63, so a round trip through the static
        // helpers returns the starting value, with the same first-answer rule.
        return extType == 119 ? 63 : super.exttype2DtType(extType);
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle data) {
        Intent intent = new Intent(context, RFIrtTabActivity.class);
        // All keys of data are passed on, unlike the Jd3in1 page, which copies only the handle.
        intent.putExtras(data);
        context.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle data) {
        // There is no group page for this type; false tells the caller nothing was opened.
        return false;
    }
}
