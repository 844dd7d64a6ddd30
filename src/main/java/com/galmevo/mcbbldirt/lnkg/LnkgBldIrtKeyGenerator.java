/*
 * Supplies linkage-screen behaviour for remote-control keys of a McbBldIrtInfo device. A tap opens
 * the remote list page for that device. A stored pair of remote id and key id is turned into a
 * "remote name-key name" label. parseUiValue clones the device info for the first serial in the
 * list and looks up the key through getCmacIrKeys. For custom keys (category -1) it first searches
 * the device's own key list for the name and falls back to the helper's name.
 */
package com.galmevo.mcbbldirt.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.data.RemoterKey;
import com.galmevo.mcbbldirt.ui.fragment.BldIrtRemoterListFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class LnkgBldIrtKeyGenerator implements LnkgUiDataGenerator {
    /**
     * Finds the first valid remote whose device id equals remoterId, asks BldHelper for the key by
     * that remote's category and keyId, then stamps the remote's name and id onto the result;
     * returns null for any other info type or when no valid remote matches.
     */
    @Nullable
    private RemoterKey getCmacIrKeys(DevInfoInterface info, byte remoterId, byte keyId) {
        if (!(info instanceof McbBldIrtInfo)) {
            return null;
        }
        final McbBldIrtInfo bip = (McbBldIrtInfo) info;
        for (ClibBldIrtDev dev : bip.mDevs) {
            if (dev.mValid && dev.mDevId == remoterId) {
                RemoterKey key = BldHelper.getRemoterKey(ShareData.sAppContext,
                        dev.mCategoryId, keyId);
                key.remoter_name = dev.getName();
                key.remoter_id = remoterId;
                return key;
            }
        }
        return null;
    }

    @Override
    public LnkgUiDataBase generatUiData(List<Long> list, Object... objs) {
        return null;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment topFragment, Bundle bundle, int position) {
        long sn = bundle.getLong("dev_sn");
        DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(sn);
        int handle = info != null ? info.getHandle() : 0;
        BldIrtRemoterListFragment.showThisPage(topFragment, bundle.getString("config_name"), handle, true);
        return true;
    }

    @Override
    public String parseUiValue(List<Long> list, Integer... objs) {
        String value = "";
        if (objs != null && objs.length >= 2 && !SysUtils.Arrays.isEmpty(list)) {
            // Only the low byte survives the cast to byte, e.g. 0x0105 gives remote id 5; the key
            // id is reduced the same way.
            byte remoterId = (byte) (objs[0] & 0xFFFF);
            byte keyId = (byte) (objs[1] & 0xFFFF);
            DevInfoInterface info = ShareData.sDataManager.cloneInfoInterface(list.get(0));
            RemoterKey keys = getCmacIrKeys(info, remoterId, keyId);
            if (keys != null) {
                if(keys.category_id == -1) {
                    if (info instanceof McbBldIrtInfo) {//有时候获取不到用户自定义按键的名字，从设备信息中解析一下，如果获取不到再用原来的方法
                        McbBldIrtInfo irtInfo = (McbBldIrtInfo) info;
                        if (!SysUtils.Arrays.isEmpty(irtInfo.mDevs)) {
                            for (ClibBldIrtDev irrtDev : irtInfo.mDevs) {
                                if (irrtDev != null && irrtDev.mValid && irrtDev.mDevId == remoterId
                                        && irrtDev.mCategoryId == -1) {
                                    for (ClibCmacIrKey key : irrtDev.mKeys) {
                                        if (key.mValid && key.mId == keyId) {
                                            value = keys.remoter_name + "-" + key.mKeyName;
                                            break;
                                        }
                                    }
                                    // Stops at the first custom remote with a matching id whether
                                    // or not the key was found in it, so value may still be empty
                                    // here.
                                    break;
                                }
                            }
                        }
                    }
                }

                // Empty value means no device-stored key name was found, e.g. remote "Hall" and
                // helper name "Up" give "Hall-Up".
                if(SysUtils.Text.isEmpty(value)) {
                    value = keys.remoter_name + "-" + keys.name;
                }
            }
        }
        return value;
    }
}
