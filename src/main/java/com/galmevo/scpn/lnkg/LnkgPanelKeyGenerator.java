/*
 * Builds and decodes the panel-key data that the linkage UI shows for a control-panel slave
 * device. generatUiData turns the first device id into a numbered key list with display names, and
 * parseUiValue maps a stored key id back to that key's display name. Both resolve the device
 * through UiShareData.sApiFactory on every call and read only the first entry of uuids.
 * onClickUiItem returns false.
 */
package com.galmevo.scpn.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.decouple.lnkg.data.LnkgPanelKey;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class LnkgPanelKeyGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> uuids, Object... in) {
        if (!SysUtils.Arrays.isEmpty(uuids)) {
            // Only the first id is used; any further ids in the list are ignored.
            long uuid = uuids.get(0);
            BaseDev dev = UiShareData.sApiFactory.getDev(uuid);

            // An offline device or one that is not a control-panel slave makes this return null,
            // not an empty key list.
            if (dev instanceof ScpnCpSlave && dev.isOnline()) {
                ScpnCpSlave panel = (ScpnCpSlave)dev;

                LnkgPanelInfo panelInfo = new LnkgPanelInfo();
                panelInfo.mMaxKeys = panel.getKeyCount();
                panelInfo.mKeys = new LinkedList<LnkgPanelKey>();

                // Key ids are 1-based: a key count of 4 adds keys 1, 2, 3 and 4, and a count of
                // zero or less leaves the list empty. Every key is marked valid.
                for (int i = 1; i <= panelInfo.mMaxKeys; i++) {
                    LnkgPanelKey key = new LnkgPanelKey();
                    key.mKeyId = i;
                    key.mName = panel.getKeyShowName((byte) i);
                    key.mValid = true;

                    panelInfo.mKeys.add(key);
                }
                return panelInfo;
            }
        }

        return null;
    }

    @Override
    public String parseUiValue(List<Long> uuids, Integer... values) {
        if (!SysUtils.Arrays.isEmpty(uuids) && !SysUtils.Arrays.isEmpty(values)) {
            // byteValue keeps only the low 8 bits of the stored value, so 260 would become key 4.
            byte keyId = values[0].byteValue();
            long uuid = uuids.get(0);
            BaseDev dev = UiShareData.sApiFactory.getDev(uuid);
            // Unlike generatUiData, this does not require the device to be online.
            if (dev instanceof ScpnCpSlave) {
                ScpnCpSlave panel = (ScpnCpSlave)dev;
                return panel.getKeyShowName(keyId);
            }
        }
        // Returned when either list is empty or the device is not a control-panel slave.
        return "";
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle extra, int requestCode) {
        return false;
    }

}
