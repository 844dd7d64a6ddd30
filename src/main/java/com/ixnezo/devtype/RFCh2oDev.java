/*
 * Describes the RF formaldehyde sensor, a gateway slave, for the device lists and pages. getState
 * finds the slave by handle in the current user's object list and reads its private data as
 * RFCh2oStat. hasAlarm, isPowerFull and getDevDescText all build on getState. getAvgHistory goes
 * straight to the native library. Opening the device starts the tab page with only the handle, and
 * group control is declined.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oHistoryItem;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.ch2o.Ch2oTabActivity;

import java.util.ArrayList;

/**
 * RF甲醛检测仪: 状态为子设备私有数据中的RFCh2oStat。
 */
public class RFCh2oDev extends RFSlaveDev {

    public RFCh2oDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFCh2oDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    /** 子设备的甲醛状态, 没有时为null */
    public static RFCh2oStat getState(int handle) {
        // Which object list is searched depends on whether the stored account is a phone user; the
        // handle is looked up in that list.
        boolean isPhoneUser = Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser();
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        // A handle that maps to no object, or to an object that is not a Slave, gives null.
        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            // Private data of any other type also gives null, so every caller must handle null.
            if (slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFCh2oStat) {
                return (RFCh2oStat) slave.rfdev.dev_priv_data;
            }
        }
        return null;
    }

    /** 子设备记录的每小时平均浓度, 没有时为null */
    public static RFCh2oHistoryItem[] getAvgHistory(int handle) {
        // Nothing is cached; each call asks the native library again.
        return CLib.ClRFCh2oGetHistory(handle);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CH2O;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.ch2o_dev_name;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.ch2o_group_icon;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.ch2o_dev_icon_in_gw;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.ch2o_dev_icon;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.ch2o_dev_icon;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.ch2o_dev_icon_in_gw;
    }

    @Override
    public int getLauncherDrawableRes(int handle) {
        return R.drawable.ch2o_dev_icon;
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
    public int getLnkgType() {
        return 1;
    }

    @Override
    public boolean isSupportGroup() {
        return true;
    }

    @Override
    public boolean hasPushAlarm() {
        return true;
    }

    @Override
    public boolean isDevOpen(DevInfo dev) {
        // Open simply means online; a null device counts as closed.
        return dev != null && dev.isDevOnline();
    }

    /** 0 无, 1 电量低, 3 甲醛超标 */
    @Override
    public int hasAlarm(DevInfo dev) {
        // Only status 2 (online, as Obj reads it) leads to a lookup. An offline or null device
        // reports no alarm.
        RFCh2oStat stat = dev != null && dev.obj_status == 2 ? getState(dev.handle) : null;
        // Without valid data there is nothing to judge, so 0 is returned.
        if (stat == null || !stat.isDataValid()) {
            return 0;
        }
        // Exceeded density wins over low battery: with both true the result is 3, not 1.
        if (stat.isAlarm()) {
            return 3;
        }
        // For example, a valid reading below the limit with battery equal to BATTERY_LOW gives 1.
        return stat.battery == RFCh2oStat.BATTERY_LOW ? 1 : 0;
    }

    @Override
    public boolean isPowerFull(DevInfo dev) {
        // Unlike hasAlarm, this does not require status 2. An unknown state counts as full, so no
        // low-battery mark shows.
        RFCh2oStat stat = dev != null ? getState(dev.handle) : null;
        return stat == null || stat.battery != RFCh2oStat.BATTERY_LOW;
    }

    /** 异常状态优先; 正常时为当前浓度 */
    @Override
    public String getDevDescText(Context ctx, DevInfo dev) {
        // A non-null parent text is returned as it is, and so is the parent result for a null
        // device.
        String desc = super.getDevDescText(ctx, dev);
        if (desc != null || dev == null) {
            return desc;
        }
        RFCh2oStat stat = getState(dev.handle);
        if (stat == null || !stat.isDataValid()) {
            // Until valid data exists, the text says the reading is still being gathered.
            return ctx.getString(R.string.ch2o_density_gathering);
        }
        // The text is the exceeded or within-limit label, a space, then cur_ch2o as RFCh2oStat
        // formats it in mg per cubic metre.
        return ctx.getString(stat.isAlarm() ? R.string.ch2o_density_exceeded : R.string.ch2o_density_not_exceed)
                + " " + RFCh2oStat.getDensityMgPerStere(stat.cur_ch2o);
    }

    @Override
    public Class<?> getHistoryActivity() {
        return Ch2oTabActivity.class;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle data) {
        // Only the handle is copied from the bundle, so other extras are dropped; is_show_history
        // is set to false.
        Intent intent = new Intent(context, Ch2oTabActivity.class);
        intent.putExtra("handle", data.getInt("handle"));
        intent.putExtra("is_show_history", false);
        context.startActivity(intent);
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle data) {
        // Returns false: no group page is opened for this type.
        return false;
    }
}
