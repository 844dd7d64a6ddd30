/*
 * Center-air variant of the base device. It reports the center-air UI type, icon and name, and
 * narrows the modes to 1 and 2, so the inherited getModeNext toggles between them: 1 gives 2, and
 * 2 wraps to 1. branchId() ties these devices to the center-air branch class, which fans control
 * out to the whole group.
 */
package com.galmevo.ymtaircon.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconCenterAirDev extends YmtAirconDev {


    public YmtAirconCenterAirDev(YmtAirconInfo airconInfo) {
        super(airconInfo);
    }

    @Override
    public int getDevUiType() {
        return DEV_TYPE_CENTER_AIR;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_center_air;
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_center_air;
    }

    @Override
    @NonNull
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean isShortDesc) {
        // isShortDesc is ignored; the codes and order must match getMode() so labels stay aligned
        // with the mode cycle.
        List<ICommonAirconCtrl.ACSmartMode> descList = new ArrayList<ICommonAirconCtrl.ACSmartMode>();
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        return descList;
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> modes = new ArrayList<>();
        modes.add((byte) 1);
        modes.add((byte) 2);
        return modes;
    }

    @Override
    @NonNull
    public List<String> getModeDescs() {
        // Labels are written out directly instead of through parseModeDesc, so keep them in the
        // same order as getMode().
        List<String> descs = new ArrayList<String>();
        descs.add(ThemeManager.getString(R.string.kmac_mode_cold));
        descs.add(ThemeManager.getString(R.string.kmac_mode_hot_fan));
        return descs;
    }

    @Override
    public String branchId() {
        return YmtAirconCenterAirBranchDev.sBranchId;
    }
}
