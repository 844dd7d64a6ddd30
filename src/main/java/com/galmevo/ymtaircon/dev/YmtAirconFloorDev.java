/*
 * Floor variant of the base device. It reports the floor UI type, icon and name and supports only
 * mode 3. As a result, the inherited getModeNext returns 3 for any input, because the single entry
 * is both the match and the wrap-around target. branchId() links these devices to the floor
 * branch, which sends control to the whole group.
 */
package com.galmevo.ymtaircon.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

import java.util.ArrayList;
import java.util.List;

public class YmtAirconFloorDev extends YmtAirconDev {

    public YmtAirconFloorDev(YmtAirconInfo airconInfo) {
        super(airconInfo);
    }

    @Override
    public int getDevUiType() {
        return DEV_TYPE_FLOOR;
    }


    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_floor;
    }

    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_floor;
    }

    @Override
    @NonNull
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean isShortDesc) {
        List<ICommonAirconCtrl.ACSmartMode> descList = new ArrayList<ICommonAirconCtrl.ACSmartMode>();
        // This single entry must stay in step with getMode(), which also lists only mode 3.
        descList.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        return descList;
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> modes = new ArrayList<>();
        modes.add((byte) 3);
        return modes;
    }

    @Override
    @NonNull
    public List<String> getModeDescs() {
        List<String> descs = new ArrayList<String>();
        // Written out directly instead of through parseModeDesc; keep it aligned with getMode().
        descs.add(ThemeManager.getString(R.string.kmac_mode_hot_water));
        return descs;
    }

    @Override
    public String branchId() {
        return YmtAirconFloorBranchDev.sBranchId;
    }
}
