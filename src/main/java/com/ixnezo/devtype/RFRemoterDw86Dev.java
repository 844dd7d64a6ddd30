/*
 * Defines the 86 remote variant of the upgradeable DW remote type. It supplies its own group,
 * strings and icons, and adds one device-type/extended-type pair to the two-way code mapping it
 * inherits. Every other code still goes through the parent's mapping.
 */
package com.ixnezo.devtype;

import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFRemoterDw86Dev extends RFDWRmtUpgradeDev {
    public RFRemoterDw86Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFRemoterDw86Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }

    @Override
    public WuGroup getDevGroup() {
        return WuGroup.GROUP_REMOTE_86;
    }

    @Override
    public int getGroupIconRid() {
        return R.drawable.group_icon_remote_dw86;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.group_remoter_86;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.remoter_86;
    }
    @Override
    public int getDevIconRid() {
        return R.drawable.dev_86_dw_remoter;
    }
    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_dw86_remoter;
    }
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_dw86_remoter1;
    }
    // device type 66 maps to extended type 123
    @Override
    public int dttype2Exttype(int dt) {
        switch(dt){
            case 66:
                return 123;
        }
        // Any type other than 66 is left to the parent, so this class adds exactly one entry.
        return super.dttype2Exttype(dt);
    };
    /**
     * Inverse of dttype2Exttype: the two switches must be changed together so that a code converts
     * back to the value it came from.
     */
    @Override
    public int exttype2DtType(int ext){
        switch(ext){
            case 123:
                return 66;
        }
        return super.exttype2DtType(ext);
    }
}
