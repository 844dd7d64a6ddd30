/*
 * Device type for the Jd3in1 RF slave: it supplies the group, icons and colour used by lists and
 * shortcuts, treats an online device as open, and reports that it pushes alarms. Jd3in1TabActivity
 * serves both the control visit and the history page. Group control is refused, so callers get
 * false and open nothing.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.jiade.jd3in1.Jd3in1TabActivity;

import java.util.ArrayList;

/**
 * RF三合一节点(烟雾、一氧化碳、可燃气体检测)。
 */
public class RFJd3in1Dev extends RFSlaveDev {

    public RFJd3in1Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFJd3in1Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_JIADE_3IN1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.mul3_device_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.mul3_group_dev_icon;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.mul3_dev_icon_in_gw;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.mul3_dev_icon_in_gw;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.mul3_dev_icon;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.mul3_dev_icon;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        return R.drawable.mul3_dev_icon;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getAppliType() {
        // Appliance type 1, the same value the other RF slave types in this package return.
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
        return Jd3in1TabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle data) {
        Intent intent = new Intent(context, Jd3in1TabActivity.class);
        // Only the handle is copied; any other keys in data are dropped, and a missing handle
        // becomes 0 because Bundle.getInt defaults to 0.
        intent.putExtra("handle", data.getInt("handle"));
        // getHistoryActivity names this same activity class; for a control visit this extra is set
        // to false.
        intent.putExtra("is_show_history", false);
        context.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle data) {
        // There is no group page for this type; false tells the caller nothing was opened.
        return false;
    }
}
