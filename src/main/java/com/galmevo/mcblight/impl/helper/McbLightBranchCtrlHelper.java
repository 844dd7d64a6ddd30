/*
 * Controls a group of McbLightSlave devices, given by handle, for the central light control page.
 * getLightList resolves the handles again on each call and keeps only online McbLightSlave
 * devices. sendLightCtrlCmd does not use that filter and sends to every handle in the list. For
 * delay commands, the delay value comes from the primary device's saved setting.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbLightBranchCtrlHelper extends McbLightMultiCtrlHelper {
    private ArrayList<Integer> mHandleList;

    public McbLightBranchCtrlHelper(@NonNull ArrayList<Integer> handleList) {
        mHandleList = handleList;
    }

    @NonNull
    @Override
    public String getKeyName() {
        return "";
    }

    @NonNull
    @Override
    protected List<McbLightSlave> getLightList() {
        List<McbLightSlave> lightSlaveList = new ArrayList<>();
        // A null list gives an empty result. Offline devices and handles that don't resolve to an
        // McbLightSlave are skipped, so the result is never null but may be empty, and that case
        // is logged.
        if (mHandleList != null) {
            for (Integer handle : mHandleList) {
                BaseDev dev = UiShareData.sApiFactory.getDev(handle);
                if (dev instanceof McbLightSlave && dev.isOnline()) {
                    lightSlaveList.add((McbLightSlave) dev);
                }
            }
        }
        if (lightSlaveList.size() == 0) {
            Log.Fragment.e("McbLightBranchCtrlHelper handleList is empty");
        }
        return lightSlaveList;
    }

    @NonNull
    @Override
    public String getName() {
        return ThemeManager.getString(R.string.mlgt_light_name);
    }

    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        // An empty handle list returns false without opening the page; otherwise the page is shown
        // with this helper as its data source.
        if (mHandleList.size() == 0) {
            return false;
        }
        LightCentralCtrlFragment.showThisPage(fragment.getContext(), this);
        return true;
    }

    @Override
    public int sendLightCtrlCmd(byte cmd, String key, BaseLight data) {
        // 延时开关命令需带上延时值
        if (cmd == 13) {
            // Command 13 carries a delay. Its value comes from the setting saved for getPrimDev's
            // serial and is left unset when there is no primary device.
            BaseDev dev = getPrimDev();
            if (dev != null) {
                McbLightDelayPowerHelper helper = McbLightDelayPowerHelper.getInstance();
                byte delayValue = (byte) helper.getDelayValue(dev.getSn());
                data.setPowerDelay(delayValue);
            }
        }

        // 分支: 0 if at least one light accepted the command, -1 otherwise, including when there
        // are no handles.
        int ret = -1;
        for (Integer handle : mHandleList) {
            // Raw native results are compared to 0 here, without KitRs.clibRsMap. The loop
            // continues after a failure, so every handle gets the command.
            if (CommLightModule.jniMcbLightCtrl(handle, cmd, key, data) == 0) {
                ret = 0;
            }
        }
        return ret;
    }
}
