/*
 * A gateway device type that inherits all behaviour from RFGWS3Dev and only supplies its own list,
 * small and big icons, plus a launcher drawable that ignores the dropDown argument.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFGWMacbeeDev extends RFGWS3Dev{

    public RFGWMacbeeDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_gwmacbee;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_gw_macbee;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_macbee;
    }

    @Override
    public int getLauncherDrawableRes(int dropDown){
        return R.drawable.ic_launcher_gateway_macbee_drawable;
    }
}
