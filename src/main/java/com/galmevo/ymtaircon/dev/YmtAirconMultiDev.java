/*
 * Models a multi-split air conditioner with four modes, codes 1 to 4: cold, hot fan, hot water,
 * and hot water with fan. getModeDescs, getModeDesc and getMode list these in the same order, so
 * index i means the same mode in each. The codes match those that YmtAirconUtil.parseModeDesc and
 * getModeByDesc convert to and from text. The branch id string equals
 * YmtAirconMultiBranchDev.sBranchId.
 */
package com.galmevo.ymtaircon.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.ymtaircon.R;
import com.galmevo.ymtaircon.data.YmtAirconInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多联式空调设备实现类
 *
 */
public class YmtAirconMultiDev extends YmtAirconDev {

    public YmtAirconMultiDev(YmtAirconInfo info) {
        super(info);
    }


    @Override
    public String branchId() {
        return "branch.YmtAirconMultiDev";
    }



    @Override
    public int getNameRid() {
        return R.string.ymac_dev_name_multi;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ymac_dev_icon_multi;
    }

    @Override
    public int getDevUiType() {
        return DEV_TYPE_MULTI;
    }


    @NonNull
    @Override
    public List<String> getModeDescs() {
        List<String> modeDesc = new ArrayList<String>();
        modeDesc.add(ThemeManager.getString(R.string.kmac_mode_cold));
        modeDesc.add(ThemeManager.getString(R.string.kmac_mode_hot_fan));
        modeDesc.add(ThemeManager.getString(R.string.kmac_mode_hot_water));
        modeDesc.add(ThemeManager.getString(R.string.kmac_mode_hot_water_fan));
        return modeDesc;
    }

    @NonNull
    @Override
    public List<ICommonAirconCtrl.ACSmartMode> getModeDesc(boolean includeAuto) {
        List<ICommonAirconCtrl.ACSmartMode> modeDesc = new ArrayList<>();
        // includeAuto is ignored, so no auto entry is ever added; the four codes follow the same
        // order as getMode.
        modeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold), (byte) 1));
        modeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan), (byte) 2));
        modeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water), (byte) 3));
        modeDesc.add(new ICommonAirconCtrl.ACSmartMode(ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan), (byte) 4));
        return modeDesc;
    }

    @Override
    public List<Byte> getMode() {
        List<Byte> mode = new ArrayList<Byte>();
        // Index i here pairs with index i in getModeDescs. For example, the hot-water string at
        // index 2 maps back to 3 through getModeByDesc.
        mode.add((byte) 1);
        mode.add((byte) 2);
        mode.add((byte) 3);
        mode.add((byte) 4);
        return mode;
    }

}
