/*
 * Describes the power-distribution metering box type: its name, icon and colour resources,
 * appliance type 2, and opening its control page with the caller's bundle. Members not overridden
 * here, such as the group, keep WuDev's behaviour.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.common.UIHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.pdc.jcx.PdcJcxControlActivity;

import java.util.ArrayList;

/**
 * 配电箱(交流测量): 显示电流、电压曲线和电量。
 */
public class PDCJcxDev extends WuDev {

    public PDCJcxDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    /**
     * Passes the type ids, the extended types and the headers to WuDev unchanged.
     */
    public PDCJcxDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getGroupNameRid() {
        return R.string.pdc_jcx_dev_name;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_icon_pdc_jcx;
    }

    @Override
    public int getCategoryColor(Context context) {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getAppliType() {
        // Returns 2, where the formaldehyde slave type returns 1.
        return 2;
    }

    @Override
    public void gotoControlPage(BaseActivity context, Bundle bundle) {
        UIHelper.showPage(context, PdcJcxControlActivity.class, bundle);
    }
}
