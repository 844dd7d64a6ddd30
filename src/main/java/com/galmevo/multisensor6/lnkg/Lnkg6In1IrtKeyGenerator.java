/*
 * Adds the IR keys of the device behind the first handle to the caller's list and returns that
 * device's IR id, but only when its info is a McbMul6Info.
 */
package com.galmevo.multisensor6.lnkg;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.irrt.lnkg.LnkgIrtKeyGenerator;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Arrays;
import java.util.List;

public class Lnkg6In1IrtKeyGenerator extends LnkgIrtKeyGenerator {

    @Override
    protected short getCmacIrKeys(List<Long> handles, @NonNull List<ClibCmacIrKey> keys) {
        short irId = 0;
        // Only the first handle is looked up; later handles are ignored.
        if (!SysUtils.Arrays.isEmpty(handles)) {
            DevInfoInterface devInfo = ShareData.sDataManager
                    .cloneInfoInterface(handles.get(0));
            // Any other info type adds no keys and leaves the result at 0.
            if (devInfo instanceof McbMul6Info) {
                McbMul6Info mul6Info = (McbMul6Info) devInfo;
                if (!SysUtils.Arrays.isEmpty(mul6Info.mIrKeys)) {
                    keys.addAll(Arrays.asList(mul6Info.mIrKeys));
                }

                // Keys may already have been added even when mIrStat is null, and then 0 is still
                // returned.
                if (mul6Info.mIrStat != null) {
                    irId = mul6Info.mIrStat.mIrId;
                }
            }
        }
        return irId;
    }
}
