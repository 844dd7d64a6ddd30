/*
 * Variant of RFCoSensorDev with its own icons, group and launcher drawable. It inherits every
 * state, alarm, text and control method, and only adds one type mapping of its own.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFCoSensorWuAnDev extends RFCoSensorDev {

    public RFCoSensorWuAnDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_co_sensor_wuan;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_co_wuan;
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_co1_wuan;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_cosensor_wuan;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_co_wuan;
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_CO_WUAN;
    }

    @Override
    public int dttype2Exttype(int nType) {
        // 64 and 120 map into each other here and in exttype2DtType; other values fall back to the
        // parent's mapping.
        if (nType == 64) {
            return 120;
        }
        return super.dttype2Exttype(nType);
    }

    @Override
    public int exttype2DtType(int nType) {
        if (nType == 120) {
            return 64;
        }
        return super.exttype2DtType(nType);
    }

    @Override
    public int getLauncherDrawableRes(int nType) {
        return R.drawable.ic_launcher_co_drawable;
    }

}
