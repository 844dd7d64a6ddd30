/*
 * Group device that sends each air-conditioner command to every slave in its list and reports
 * success if any one slave accepts it. The five setters share one pattern: start at -1, send to
 * each slave without stopping on failure, and switch to 0 when a slave returns 0. The group also
 * supplies its icon, a three-number status description and a shortcut-power helper built over the
 * current slave list.
 */
package com.galmevo.mnwk.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.impl.McbWkShortcutTimerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class McbWukongBranch extends BranchDev<McbWukongSlave> implements AcCtrlInterface, ShortcutPowerInterface {


    @Override
    public int setPower(boolean isOn) {
        List<McbWukongSlave> devList = getDevList();
        // -1 survives only when the list is empty or no slave returns 0; e.g. three slaves
        // returning -1, 0, -1 give 0.
        int ret = -1;
        if (!SysUtils.Arrays.isEmpty(devList)) {
            for (McbWukongSlave slave : devList) {
                // No break follows a success, so the slaves after the first one to accept still
                // receive the command.
                if (slave.setPower(isOn) == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public int setTemp(byte temp) {
        List<McbWukongSlave> devList = getDevList();
        int ret = -1;
        if (!SysUtils.Arrays.isEmpty(devList)) {
            for (McbWukongSlave slave : devList) {
                if (slave.setTemp(temp) == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public int setWind(byte wind) {
        List<McbWukongSlave> devList = getDevList();
        int ret = -1;
        if (!SysUtils.Arrays.isEmpty(devList)) {
            for (McbWukongSlave slave : devList) {
                if (slave.setWind(wind) == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        List<McbWukongSlave> devList = getDevList();
        int ret = -1;
        if (!SysUtils.Arrays.isEmpty(devList)) {
            for (McbWukongSlave slave : devList) {
                if (slave.setWindDirect(windDirect) == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public int setMode(byte mode) {
        List<McbWukongSlave> devList = getDevList();
        int ret = -1;
        if (!SysUtils.Arrays.isEmpty(devList)) {
            for (McbWukongSlave slave : devList) {
                if (slave.setMode(mode) == 0) {
                    ret = 0;
                }
            }
        }
        return ret;
    }


    @Override
    public int getIconRid() {
        return R.drawable.mnwk_ic_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        // The three values fill the string's format slots in order: recorded count, online count,
        // then the size of mDevList.
        Object[] args = new Object[3];
        args[0] = getRecordDevNum();
        args[1] = getOnlineDevNum();
        args[2] = mDevList.size();
        return ThemeManager.getString(R.string.bsvw_group_switch_desc, args);
    }

    @Override
    @NonNull
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new helper is built on each call from the device list as it is at that moment.
        return new McbWkShortcutTimerImpl(getDevList());
    }
}
