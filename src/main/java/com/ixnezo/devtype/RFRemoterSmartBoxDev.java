/*
 * Defines the smart-box remote variant of the upgradeable DW remote type. It supplies its own
 * group, launcher, device and group icons. It adds one device-type/extended-type pair to the
 * inherited two-way code mapping, and every other code is left to the parent.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFRemoterSmartBoxDev extends RFDWRmtUpgradeDev {
    public RFRemoterSmartBoxDev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFRemoterSmartBoxDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    // device type 68 maps to extended type 113
    @Override
    public int dttype2Exttype(int dt) {
        switch(dt){
            case 68:
                return 113;
        }
        // Only type 68 is handled here; every other type keeps the parent's mapping.
        return super.dttype2Exttype(dt);
    };
    @Override
    public int exttype2DtType(int ext){
        switch(ext){
            case 113:
                return 68;
        }
        return super.exttype2DtType(ext);
    }

    @Override
    public int getLauncherDrawableRes(int position) {
        return R.drawable.ic_launcher_remotor_t10_drawable;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.dev_smartbox_dw_remoter;
    }
    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_smartbox_remoter;
    }
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_smartbox_remoter1;
    }
    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_smartbox;
    }
    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_SMARTBOX;
    }
}
