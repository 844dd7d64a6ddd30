/*
 * Device type for the Jd4in1 RF slave: it supplies the group, icons and colour used by lists and
 * shortcuts, treats an online device as open, and reports that it pushes alarms. Control goes
 * through UIHelper.showJd4in1Page with a copy of the caller's bundle, while getHistoryActivity
 * names Jd4in1TabActivity. Group control is refused.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.common.UIHelper;
import com.galmevo.rf.jiade.jd4in1.Jd4in1TabActivity;

import java.util.ArrayList;

/**
 * RF四合一节点(温度、湿度、二氧化碳、噪音检测)。
 */
public class RFJd4in1Dev extends RFSlaveDev {

    public RFJd4in1Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFJd4in1Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_JIADE_4IN1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.mul4_dev_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.mul4_ic_group;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.mul4_ic_dev;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        // The handle is ignored; every shortcut of this type gets the same drawable.
        return R.drawable.mul4_ic_dev;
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
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return Jd4in1TabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle data) {
        // The copy carries over every key of data, so putBoolean below leaves the caller's bundle
        // unchanged.
        Bundle bundle = new Bundle(data);
        // Marks this as a control visit rather than a history visit.
        bundle.putBoolean("is_show_history", false);
        UIHelper.showJd4in1Page(context, bundle);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle data) {
        // There is no group page for this type; false tells the caller nothing was opened.
        return false;
    }
}
