/*
 * Supplies linkage-screen data for a ScrmSlave remote. generatUiData describes a four-key panel,
 * parseUiValue turns a key id into its name, and clicks are left unhandled. Both lookups use only
 * the first handle in the list.
 */
package com.galmevo.scrm.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgPanelInfo;
import com.galmevo.decouple.lnkg.data.LnkgPanelKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;
import java.util.List;

public class LnkgRemoterKeyGenerator implements LnkgUiDataGenerator {

    @Override
    public LnkgUiDataBase generatUiData(List<Long> handle, Object... args) {
        // 解析设备
        if (!SysUtils.Arrays.isEmpty(handle)) {
            // The panel is built only when the first handle resolves to an online ScrmSlave; in
            // every other case null is returned.
            BaseDev dev = UiShareData.sApiFactory.getDev(handle.get(0).longValue());
            // 在线的遥控器设备
            if (dev instanceof ScrmSlave && dev.isOnline()) {
                ScrmSlave rmDev = (ScrmSlave) dev;
                LnkgPanelInfo panelInfo = new LnkgPanelInfo();
                panelInfo.mMaxKeys = 4;
                panelInfo.mKeys = new LinkedList<>();
                // Key ids run from 1 to mMaxKeys inclusive, giving keys 1, 2, 3 and 4, each marked
                // valid and named through getRealOrDefaultKeyName.
                for (int i = 1; i <= panelInfo.mMaxKeys; i++) {
                    LnkgPanelKey key = new LnkgPanelKey();
                    key.mKeyId = i;
                    key.mName = ScrmSlave.getRealOrDefaultKeyName(rmDev, (byte) (i));
                    key.mValid = true;
                    panelInfo.mKeys.add(key);
                }
                return panelInfo;
            }
        }
        return null;
    }

    /**
     * Returns false and takes no action on the click.
     */
    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle item, int index) {
        // do nothing.
        return false;
    }

    @Override
    public String parseUiValue(List<Long> handle, Integer... attrId) {
        // 解析设备
        if (!SysUtils.Arrays.isEmpty(handle) && !SysUtils.Arrays.isEmpty(attrId)) {
            // Only the first attribute is read as the key id, and it is narrowed to a byte when
            // naming, so 257 would name key 1.
            int keyId = attrId[0];
            BaseDev dev = UiShareData.sApiFactory.getDev(handle.get(0).longValue());
            // Unlike generatUiData, this makes no online check; an empty list or a device that is
            // not a ScrmSlave yields an empty string.
            if (dev instanceof ScrmSlave) {
                ScrmSlave rmDev = (ScrmSlave) dev;
                return ScrmSlave.getRealOrDefaultKeyName(rmDev, (byte) keyId);
            }
        }
        return "";
    }

}
