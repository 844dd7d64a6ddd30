/*
 * Shows a grid of learned remote keys, one item per valid key, each labelled with its stored name.
 * setExtraBundle asks LnkgUiMediator for the key info behind the device serials and keeps the IR
 * id and keys. updateDataView rebuilds the grid and then restores the selection from mValue. When
 * the row is checked and nothing matches, it falls back to the first key and sends it as a
 * default. mValue packs the IR id into the high 16 bits and the key id into the low bits.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeWkBsKeysData extends CmtyUiTypeGridData {

    /**
     * A capacity hint for the key list.
     */
    private static final int DEF_KEY_SIZE = 10;


    /** 选中的值，高16位是红外ID，低位是键值 */
    public int mValue;
    /** 关联的红外ID，按钮所属的遥控ID */
    private int mIrId;
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);

    CmtyUiTypeWkBsKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    private void setValueSelected() {
        clearSelectedItem();
        if (!isChecked()) {
            return;
        }

        // Only the low byte is compared: 0x00050007 selects key 7.
        byte keyId = (byte) (mValue & 0xff);
        boolean isFindValue = false;
        for (GridItem item : mGridItems) {
            if (item.getKeyId() == keyId) {
                item.selected = true;
                isFindValue = true;
            }
        }
        // The fallback selects the first item and sends it, so a checked row always carries a
        // value whenever the grid has items.
        if (!isFindValue && !mGridItems.isEmpty()) {
            GridItem item = mGridItems.get(0);
            item.selected = true;
            mValue = mIrId << 16 | item.getKeyId();
            // 有时候UI上的值是无效，但是又勾上那项进行设置的情况，这里就需要默认一个值给引擎设进去才行
            invokeSetDefValue(mValue);
        }
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.EHWUKONG_LEANING_KEY.ordinal();
    }

    @Override
    public boolean setExtraBundle(Bundle extras) {
        // Keys are appended to the list, and the result is true only when at least one key has
        // been collected.
        super.setExtraBundle(extras);
        if (extras == null || extras.isEmpty()) {
            return false;
        }
        long[] devSns = extras.getLongArray("k.ui_type.dev_sn");
        if (devSns == null || devSns.length <= 0) {
            return false;
        }
        List<Long> snList = SysUtils.Arrays.asList(devSns);
        LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(snList, this);
        if (uiData != null && uiData instanceof LnkgKeyInfo) {
            LnkgKeyInfo keyInfo = (LnkgKeyInfo) uiData;
            mIrId = keyInfo.getIrId();
            mKeyItems.addAll(keyInfo.getKeyItems());
        }
        return !mKeyItems.isEmpty();
    }

    private GridItem buildItem(String name, short keyId) {
        // The name is passed through stringNotNull before it becomes the label; the key id is kept
        // for packing.
        GridItem item = new GridItem(SysUtils.Text.stringNotNull(name));
        item.setKeyId(keyId);
        return item;
    }

    @Override
    protected void onSeltPosition(GridItem item) {
        mValue = mIrId << 16 | item.getKeyId();
        invokeSetValue(mValue);
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();

        mGridItems.clear();
        for (LnkgKeyItem keyItem : mKeyItems) {
            // Invalid keys are skipped; unlike the TV grid, there is no default-set filter.
            if (!keyItem.valid) {
                continue;
            }
            GridItem item = buildItem(keyItem.name, keyItem.keyId);
            mGridItems.add(item);
        }
        // The selection is applied again on the freshly rebuilt items.
        setValueSelected();
    }
}
