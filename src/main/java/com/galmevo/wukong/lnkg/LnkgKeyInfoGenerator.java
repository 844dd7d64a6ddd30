/*
 * Supplies linkage UI data for remote-control keys: the list of keys a linked device offers, and a
 * label for a stored key value. The UI type given to the constructor picks the source. Type 14
 * uses learned IR keys; types 15 and 17 use the set-top-box pairing item, read as fixed keys and
 * user keys respectively; type 16 uses the TV pairing item. When building the list, only the first
 * handle's device info is read. When labelling, 14 and 17 search the device data again, while 15
 * and 16 use fixed code tables. Unknown types, or device info of another class, give an empty
 * result.
 */
package com.galmevo.wukong.lnkg;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiDataGenerator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibPairRcFixedKey;
import com.galmevo.wukong.data.ClibPairRcItem;
import com.galmevo.wukong.data.ClibPairRcUserKey;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.data.ClibWukongIrKey;
import com.galmevo.wukong.data.ClibWukongPairRc;
import com.galmevo.wukong.data.WukongEnhInfo;
import com.galmevo.wukong.data.WukongInfo;

import java.util.List;

public class LnkgKeyInfoGenerator implements LnkgUiDataGenerator {
    /**
     * Maps a TV key code to its label; any code outside the five listed gives an empty string.
     */
    private String parseTvKeyDesc(byte keyCode) {
        String desc = "";
        switch (keyCode) {
            case 0:
                desc = ThemeManager.getString(R.string.wukg_tv_onoff);
                break;
            case 31:
                desc = ThemeManager.getString(R.string.wukg_tv_avtv);
                break;
            case 37:
                desc = ThemeManager.getString(R.string.wukg_tv_mute);
                break;
            case 33:
                desc = ThemeManager.getString(R.string.wukg_tv_volup);
                break;
            case 34:
                desc = ThemeManager.getString(R.string.wukg_tv_voldown);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * The set-top-box table reuses the same label strings with different codes, so mute is 37 in
     * the TV table but 33 here.
     */
    private String parseStbKeyDesc(byte keyCode) {
        String desc = "";
        switch (keyCode) {
            case 12:
                desc = ThemeManager.getString(R.string.wukg_tv_onoff);
                break;
            case 33:
                desc = ThemeManager.getString(R.string.wukg_tv_mute);
                break;
            case 15:
                desc = ThemeManager.getString(R.string.wukg_tv_volup);
                break;
            case 16:
                desc = ThemeManager.getString(R.string.wukg_tv_voldown);
                break;
            case 13:
                desc = ThemeManager.getString(R.string.wukg_tv_chanup);
                break;
            case 14:
                desc = ThemeManager.getString(R.string.wukg_tv_chandown);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * Selects the branch in both generatUiData and parseUiValue; it is set only by the
     * constructor.
     */
    private int mUiType = 0;

    public LnkgKeyInfoGenerator(int uiType) {
        mUiType = uiType;
    }

    @Override
    public LnkgUiDataBase generatUiData(List<Long> lnkgHandles, Object... extras) {
        LnkgKeyInfo keyInfo = new LnkgKeyInfo();
        // An empty handle list returns a key info with no items and no IR id.
        if(SysUtils.Arrays.isEmpty(lnkgHandles)) {
            return keyInfo;
        }

        // Only the first handle is looked up; any further handles are ignored.
        DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(lnkgHandles.get(0));
        switch (mUiType) {
            case 14: // 自定义机顶盒
                if (devInfo instanceof WukongInfo) {
                    ClibWukongIr ir = ((WukongInfo) devInfo).getIr();
                    if (ir != null && !SysUtils.Arrays.isEmpty(ir.getLearnKeys())) {
                        for (ClibWukongIrKey key : ir.getLearnKeys()) {
                            // Only keys that have been learned are offered. Each id is narrowed to
                            // a short and carries the key's own name.
                            if (key.isLearntKey()) {
                                keyInfo.addKeyItems(new LnkgKeyItem((short)key.getId(), key.getName()));
                            }
                        }
                    }
                }
                break;
            case 17: // 用户前面板
                // Uses the set-top-box pairing item, like type 15, but offers its user keys, which
                // carry names. The IR id is set only when the item is matched, and keys without a
                // code are skipped.
                if (devInfo instanceof WukongEnhInfo) {
                    ClibWukongPairRc pairRc = ((WukongEnhInfo) devInfo).getPairRc();
                    if (pairRc != null && pairRc.getStbItem() != null) {
                        ClibPairRcItem pairRcItem = pairRc.getStbItem();
                        if (pairRcItem.isMatched()) {
                            keyInfo.setIrId(pairRcItem.getMatchedIrId());
                            if (!SysUtils.Arrays.isEmpty(pairRcItem.getUserKeys())) {
                                for (ClibPairRcUserKey key : pairRcItem.getUserKeys()) {
                                    if (key.isHasCode()) {
                                        keyInfo.addKeyItems(new LnkgKeyItem((short)key.getKeyId(),
                                                key.getKeyName()));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 16: // 电视
                // Reads the TV pairing item. Fixed keys carry only an id; their label comes later
                // from parseTvKeyDesc.
                if (devInfo instanceof WukongEnhInfo) {
                    ClibWukongPairRc pairRc = ((WukongEnhInfo) devInfo).getPairRc();
                    if (pairRc != null && pairRc.getTvItem() != null) {
                        ClibPairRcItem pairRcItem = pairRc.getTvItem();
                        if (pairRcItem.isMatched()) {
                            keyInfo.setIrId(pairRcItem.getMatchedIrId());
                            if (!SysUtils.Arrays.isEmpty(pairRcItem.getFixedKeys())) {
                                for (ClibPairRcFixedKey key : pairRcItem.getFixedKeys()) {
                                    if (key.isHasCode()) {
                                        keyInfo.addKeyItems(new LnkgKeyItem((short)key.getKeyId()));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 15: // 机顶盒
                // Same steps as the TV case, but reads the set-top-box pairing item, whose labels
                // come from parseStbKeyDesc.
                if (devInfo instanceof WukongEnhInfo) {
                    ClibWukongPairRc pairRc = ((WukongEnhInfo) devInfo).getPairRc();
                    if (pairRc != null && pairRc.getStbItem() != null) {
                        ClibPairRcItem pairRcItem = pairRc.getStbItem();
                        if (pairRcItem.isMatched()) {
                            keyInfo.setIrId(pairRcItem.getMatchedIrId());
                            if (!SysUtils.Arrays.isEmpty(pairRcItem.getFixedKeys())) {
                                for (ClibPairRcFixedKey key : pairRcItem.getFixedKeys()) {
                                    if (key.isHasCode()) {
                                        keyInfo.addKeyItems(new LnkgKeyItem((short)key.getKeyId()));
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return keyInfo;
    }

    @Override
    public boolean onClickUiItem(@NonNull BaseFragment host, Bundle linkageValue, int viewType) {
        // No item click is handled here; the method always returns false.
        return false;
    }

    @Override
    public String parseUiValue(List<Long> lnkgHandles, Integer... valueNums) {
        // Only the first value is used, so at least one must be passed. It is masked to its low 8
        // bits and cast to a signed byte: 0x1C8 becomes 0xC8, which is -56.
        byte val = (byte) (valueNums[0] & 0xFF);
        String desc = "";
        // 查询Link目标对象
        switch (mUiType) {
            case 14: // 自定义机顶盒
                // Learned keys are searched again on the current device info; the first learned
                // key whose id equals the value supplies the name.
                if (!SysUtils.Arrays.isEmpty(lnkgHandles)) {
                    DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(lnkgHandles.get(0));
                    if (devInfo instanceof WukongInfo) {
                        ClibWukongIr ir = ((WukongInfo) devInfo).getIr();
                        if (ir != null && !SysUtils.Arrays.isEmpty(ir.getLearnKeys())) {
                            for (ClibWukongIrKey key : ir.getLearnKeys()) {
                                if (key.isLearntKey() && key.getId() == val) {
                                    desc = key.getName();
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case 15: // 机顶盒
                // Types 15 and 16 need no device info and decode the value from the fixed code
                // tables.
                desc = parseStbKeyDesc(val);
                break;
            case 17: // 用户前面板
                if (!SysUtils.Arrays.isEmpty(lnkgHandles)) {
                    DevInfoInterface devInfo = ShareData.sDataManager.cloneInfoInterface(lnkgHandles.get(0));
                    if (devInfo instanceof WukongEnhInfo) {
                        ClibWukongPairRc pairRc = ((WukongEnhInfo) devInfo).getPairRc();
                        if (pairRc != null && pairRc.getStbItem() != null) {
                            ClibPairRcItem pairRcItem = pairRc.getStbItem();
                            // A name is found only when the pairing item is matched; the first
                            // user key that has a code and the same id wins.
                            if (pairRcItem.isMatched() && !SysUtils.Arrays.isEmpty(pairRcItem.getUserKeys())) {
                                for (ClibPairRcUserKey key : pairRcItem.getUserKeys()) {
                                    if (key.isHasCode() && key.getKeyId() == val) {
                                        desc = key.getKeyName();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case 16: // 电视
                desc = parseTvKeyDesc(val);
                break;
            default:
                break;
        }

        // Returns an empty string when no source matches the value or the type is unknown.
        return desc;
    }
}
