/*
 * Shows a grid of TV remote keys and stores the picked key, together with the matched infrared id,
 * as the config item's integer value. setViewExtValue reads device serial numbers from the bundle,
 * and getMatchKey builds the key list from the first device whose TV remote is matched. The grid
 * is then refreshed and setConfigValue restores the saved selection. setViewValue installs the
 * checkbox and grid-click handlers that toggle, select or clear the value, which packs ir_id from
 * bit 16 up and the key id into the low byte.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcFixedKeyInfo;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.GridKeyView;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择哪个TV键:
 */
public class CustomlnkTVKeysView extends GridKeyView {
    /**
     * keyItemList and keyIdArr are parallel: grid position i shows keyItemList[i], whose key id is
     * keyIdArr[i], and the click handlers index keyIdArr by grid position.
     */
    private List<KeyItem> keyItemList = new ArrayList<>();
    private List<Byte> keyIdArr = new ArrayList<>();
    private List<Byte> defaltKeyIdArr = new ArrayList<>();
    private int ir_id;
    private int setValue;
    private LnkgCustomRuleConfigItemExport export;

    public CustomlnkTVKeysView(LayoutInflater mInflater) {
        super(mInflater);
        initData();
    }

    private void initData() {
        // The order of these ids fixes the grid order, and each id's position here is the case
        // that getKeyItem uses to build its item.
        defaltKeyIdArr.add((byte) 0);
        defaltKeyIdArr.add((byte) 33);
        defaltKeyIdArr.add((byte) 34);
        defaltKeyIdArr.add((byte) 37);
        defaltKeyIdArr.add((byte) 31);
    }

    private void getMatchKey(ArrayList<Long> sn) {
        keyItemList.clear();
        keyIdArr.clear();
        for (Long sn_ : sn) {
            DevInfo device = LinkageManager.getInstance().findDevBySn(sn_);
            if (device != null) {
                // Devices that are not found or lack matched TV info are skipped. The first device
                // with a match ends the scan through the break below, even if it has no fixed
                // keys.
                if (device.airPlug != null && device.airPlug.priv_rc != null && device.airPlug.priv_rc.tv_info != null && device.airPlug.priv_rc.tv_info.is_matched) {
                    ir_id = device.airPlug.priv_rc.tv_info.matched_ir_id;
                } else {
                    continue;
                }
                RcFixedKeyInfo[] keyInfos = device.airPlug.priv_rc.tv_info.fk;   //定制按键
                if (keyInfos != null && keyInfos.length > 0) {
                    // Iterating the default ids in order makes the result follow that order rather
                    // than the device's key order. The keyIdArr check keeps an id from being added
                    // twice.
                    for (byte id1 : defaltKeyIdArr) {   //五个通用id
                        boolean contains = false;
                        for (byte id2 : keyIdArr) {
                            if (id1 == id2) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            for (RcFixedKeyInfo keyInfo : keyInfos) {
                                int index = defaltKeyIdArr.indexOf(keyInfo.key_id);
                                // A key is added only when the device has a code for it. For
                                // example, if the device lists id 34 and id 0, both with codes,
                                // keyIdArr becomes [0, 34] and the items come from getKeyItem(0)
                                // and getKeyItem(2).
                                if (keyInfo.has_code && id1 == keyInfo.key_id && index >= 0) {
                                    KeyItem keyItem = getKeyItem(index);
                                    if (keyItem != null) {
                                        keyItemList.add(keyItem);
                                        keyIdArr.add(keyInfo.key_id);
                                        break;
                                    }
                                }
                            }
                        }
                        if (keyIdArr.size() == defaltKeyIdArr.size()) {  //key都获取完毕
                            break;
                        }
                    }
                }
                break;
            }
        }


    }

    /**
     * Any index other than 0 to 4 returns null, and getMatchKey then skips that key.
     */
    private KeyItem getKeyItem(int index) {
        KeyItem keyItem = null;
        switch (index) {
            case 0:
                keyItem = getKeyOnoff();
                break;
            case 1:
                keyItem = getKeyVolumeUp();
                break;
            case 2:
                keyItem = getKeyVolumeDown();
                break;
            case 3:
                keyItem = getKeyMute();
                break;
            case 4:
                keyItem = getKeyTV();
                break;
            default:
                break;
        }
        return keyItem;
    }

    public KeyItem getKeyTV() {
        KeyItem item = new KeyItem(R.drawable.ic_tv_tvav);
        return item;
    }


    @Override
    public void setViewExtValue(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // A null or empty serial list leaves the current grid and selection untouched.
        ArrayList<Long> sn = (ArrayList<Long>) bundle.getSerializable("key.arr");
        if (!LnkgCustomUtils.isEmpty(sn)) {
            getMatchKey(sn);
            updataData(keyItemList);
            clearSelect();
            refresh();
            // Selection is restored only after the lists and grid are rebuilt, because
            // setConfigValue looks keys up in keyIdArr. It also needs the export set by
            // setViewValue.
            setConfigValue();
        }

    }

    private void setConfigValue() {   //设置默认选中
        if (export != null && export.checked && export.getIntSetValue() != null) {
            setValue = export.getIntSetValue();
            // The low byte of the stored value is the key id: with ir_id 5 and key 34 the value is
            // (5 << 16) | 34 = 327714, whose low byte is 34.
            byte key = (byte) (setValue & 0xff);
            boolean isFind = false;
            for (int i = 0; i < keyIdArr.size(); i++) {
                if (key == keyIdArr.get(i)) {
                    setSelect(i, true);
                    isFind = true;
                    break;
                }
            }
            // The fallback also writes the first key's packed value back into the item, so the
            // stored value matches the grid.
            if (!isFind && keyIdArr.size() > 0) {  //没有找到 就用默认的第一个
                setSelect(0, true);
                setValue = (ir_id << 16) | keyIdArr.get(0);
                export.setConfigValue(setValue);
            }
        }
    }

    @Override
    public void setViewValue(Object o, Context context, final CallBackInterface cb) {
        super.setViewValue(o, context, cb);
        export = (LnkgCustomRuleConfigItemExport) o;
        if (export != null && export.config_name != null) {
            setOnCheckBoxClickListener(export.isPrimeConfig, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (export != null) {
                        // This branches on the state after the toggle. Unchecking clears
                        // the grid selection.
                        export.checked = !export.checked;
                        if (!export.checked) {
                            clearSelect();
                        } else {
                            setConfigValue();
                        }
                        export.modifyConfigItemOrder();
                        if (cb != null) {
                            cb.doRefreshUI();
                        }
                    }
                }
            });
            setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Grid clicks do nothing until the item is checked. A mutex_state of 1 rejects
                    // the click with a toast, and a mutex_state of 2 reorders the item before the
                    // value changes.
                    if (export == null || export.config_name == null || !export.checked) {
                        return;
                    }
                    if (export.config_name.mutex_state == 1) {
                        AlertToast.showAlert(mContext,
                                mContext.getString(R.string.linkage_tip_mutex_config).replace("@", export.config_name.mutex_config_name));
                        return;
                    }
                    if (export.config_name.mutex_state == 2) {
                        export.modifyConfigItemOrder();
                    }
                    if (export.getIntSetValue() != null) {
                        // Clicking the selected key deselects it and stores -1. Clicking another
                        // key clears the grid first, so at most one key stays selected.
                        if (getSelect(position)) {
                            setSelect(position, false);
                            export.setConfigValue(-1);
                        } else {
                            clearSelect();
                            setSelect(position, true);
                            setValue = (ir_id << 16) | keyIdArr.get(position);
                            export.setConfigValue(setValue);
                        }
                        if (cb != null) {
                            cb.doRefreshUI();
                        }
                    }

                }
            });
        }
    }


}
