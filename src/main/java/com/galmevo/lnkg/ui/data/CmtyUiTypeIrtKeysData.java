/*
 * Turns the learned keys of one infrared repeater into grid items and keeps the chosen key in
 * mValue. setExtraBundle reads device serial numbers from the bundle and asks the mediator for key
 * data. updateDataView then builds one grid item per valid key and restores the selection from
 * mValue. When nothing matches, it falls back to the first key and reports that key as the
 * default.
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

public class CmtyUiTypeIrtKeysData extends CmtyUiTypeGridData {

    private static final int DEF_KEY_SIZE = 10;

    /**
     * Filled only by setExtraBundle, which appends. A second call with the same bundle would list
     * each key twice.
     */
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);
    private int mIrId;

    /**
     * Holds the full 16-bit key id of the chosen key, once a key has been chosen or the default
     * has been applied.
     */
    public int mValue;

    CmtyUiTypeIrtKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    private GridItem buildItem(String name, short keyIdL) {
        GridItem item = new GridItem(SysUtils.Text.stringNotNull(name));
        item.setKeyId(keyIdL);
        return item;
    }

    /**
     * Selects nothing unless the row is checked. Only the low 16 bits of mValue are compared, so
     * 0x10005 matches key id 0x0005. Every item with that id is selected. If none matches and the
     * grid has items, the first item is selected, its id is stored in mValue and it is reported
     * through invokeSetDefValue.
     */
    private void setValueSelected() {
        clearSelectedItem();
        if (!isChecked()) {
            return;
        }
        boolean needSetDef = true;
        short keyIdL = (short) (mValue & 0xFFFF);
        for (GridItem item : mGridItems) {
            if (item.getFullKeyId() == keyIdL) {
                item.selected = true;
                needSetDef = false;
            }
        }
        if (needSetDef && !mGridItems.isEmpty()) {
            GridItem firstItem = mGridItems.get(0);
            firstItem.selected = true;
            mValue = firstItem.getFullKeyId();
            invokeSetDefValue(mValue);
        }
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.IRREPEATER_LEARNING_KEY.ordinal();
    }

    @Override
    protected void onSeltPosition(GridItem item) {
        mValue = item.getFullKeyId();
        invokeSetValue(mValue);
    }

    /**
     * Returns true only when serial numbers were present and at least one key item has been
     * collected so far. An empty or null bundle returns false after the superclass has seen it.
     */
    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle == null || bundle.isEmpty()) {
            return false;
        }
        long[] irtSn = bundle.getLongArray("k.ui_type.dev_sn");
        if (irtSn != null && irtSn.length > 0) {
            LnkgUiDataBase keysObj = LnkgUiMediator.getInstance().uiDataRequest(SysUtils.Arrays.asList(irtSn), this);
            if (keysObj != null && keysObj instanceof LnkgKeyInfo) {
                LnkgKeyInfo keyInfo = (LnkgKeyInfo)keysObj;
                mIrId = keyInfo.getIrId();
                mKeyItems.addAll(keyInfo.getKeyItems());
            }
            return !mKeyItems.isEmpty();
        }
        return false;
    }

    /**
     * Rebuilds the grid from scratch on each bind and skips keys whose valid flag is false, so the
     * positions in mGridItems can differ from those in mKeyItems.
     */
    @Override
    protected void updateDataView() {
        super.updateDataView();
        mGridItems.clear();
        for (LnkgKeyItem item : mKeyItems) {
            if (item.valid) {
                mGridItems.add(buildItem(item.name, item.keyId));
            }
        }
        setValueSelected();
    }
}
