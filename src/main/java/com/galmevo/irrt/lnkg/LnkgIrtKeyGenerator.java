/*
 * Builds linkage UI data from an infrared device's learned keys and turns a stored key id back
 * into that key's name. Both paths read the device only through the first handle, copying its key
 * array and, when its normal state marks the infrared code valid, its infrared id.
 */
package com.galmevo.irrt.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class LnkgIrtKeyGenerator implements LnkgUiDataGenerator {
    @Override
    public LnkgUiDataBase generatUiData(List<Long> handles, Object... datas) {
        LnkgKeyInfo keyInfo = new LnkgKeyInfo();
        List<ClibCmacIrKey> irKeys = new LinkedList<>();
        // The id stays 0 when there is no handle, the device is not an infrared device, or its
        // state is absent or invalid; the key list can still be filled in those cases.
        keyInfo.setIrId(getCmacIrKeys(handles, irKeys));
        if (!SysUtils.Arrays.isEmpty(irKeys)) {
            for (ClibCmacIrKey irKey : irKeys) {
                // Invalid keys are skipped, so the item list can be shorter than the device's key
                // array.
                if (irKey.isValid()) {
                    keyInfo.addKeyItems(new LnkgKeyItem(irKey.getId(), irKey.getKeyName()));
                }
            }
        }
        return keyInfo;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment fragment, Bundle args, int index) {
        // Every click returns false and nothing is done.
        return false;
    }

    protected short getCmacIrKeys(List<Long> handles, @NonNull List<ClibCmacIrKey> irKeys) {
        short irId = 0;
        if (!SysUtils.Arrays.isEmpty(handles)) {
            DevInfoInterface infoInterface = ShareData.sDataManager.cloneInfoInterface(
                    handles.get(0));
            if (infoInterface instanceof McbIrrtInfo) {
                McbIrrtInfo irrtInfo = (McbIrrtInfo) infoInterface;
                if (!SysUtils.Arrays.isEmpty(irrtInfo.mIrKeys)) {
                    irKeys.addAll(Arrays.asList(irrtInfo.mIrKeys));
                }
                if (irrtInfo.mNormalStat != null && irrtInfo.mNormalStat.mIrValid) {
                    irId = irrtInfo.mNormalStat.mIrId;
                }
            }
        }
        return irId;
    }

    @Override
    public String parseUiValue(List<Long> handles, Integer... value) {
        // Only the low 16 bits of the first value are used as the key id; for example 0x00010005
        // becomes 5.
        short irId = (short) (value[0] & 0x0000FFFF);
        List<ClibCmacIrKey> irKeys = new LinkedList<>();
        getCmacIrKeys(handles, irKeys);
        String keyName = null;
        if (!SysUtils.Arrays.isEmpty(irKeys)) {
            for (ClibCmacIrKey irKey : irKeys) {
                // The loop does not stop on a match, so if several valid keys share the id the
                // last one's name is kept; with no match a null name goes to stringNotNull.
                if (irKey.isValid() && irKey.getId() == irId) {
                    keyName = irKey.getKeyName();
                }
            }
        }
        return SysUtils.Text.stringNotNull(keyName);
    }
}
