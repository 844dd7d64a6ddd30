/*
 * Builds the selectable grid of custom keys for the WUKONG_LEARNING_KEY UI type and tracks which
 * key is chosen. setExtraBundle reads device serials from the bundle, asks LnkgUiMediator for
 * their key info and keeps the returned key items. updateDataView then rebuilds the grid from the
 * valid items and marks the selection. mValue holds the chosen key id and is shared by the
 * selection, default and user-pick paths.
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
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空自定义键值存储在各自的 {@link LnkgKeyInfo} 中, 最后需要将所有键值组合成一个表格.
 */
public class CmtyUiTypeWkKeysData extends CmtyUiTypeGridData{
    private final static int DEF_KEY_SIZE = 10;
    /**
     * Appended to by each setExtraBundle call that gets key info, never cleared here, so a second
     * call keeps the earlier items.
     */
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);
    /**
     * Only its low 8 bits are compared with grid key ids when restoring the selection.
     */
    public int mValue;

    CmtyUiTypeWkKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.WUKONG_LEARNING_KEY.ordinal();
    }

    /**
     * 构建一个表格的子项图标资源和内容名称.
     * @param name 内容名称
     * @param keyId 该项的键值
     */
    private GridItem buildItem(String name, short keyId) {
        GridItem item = new GridItem(SysUtils.Text.stringNotNull(name));
        item.setKeyId(keyId);
        return item;
    }

    /**
     * 将已经设置的键值对应的选项, 设置为被选中状态.<br/>
     * 没有, 默认选中第一项并设置键值.
     */
    private void setValueSelected() {
        // Clears any earlier selection first, so afterwards only items matching mValue are
        // selected; when not checked, nothing stays selected.
        clearSelectedItem();
        if(isChecked()) {
            // Masking keeps the low byte; for example mValue 0x0105 gives keyByte 5 and matches an
            // item with key id 5.
            byte keyByte = (byte) (mValue & 0xFF);
            boolean isFind = false;
            // The loop does not stop at the first match, so every item sharing the key id is
            // selected.
            for (GridItem item : mGridItems) {
                if (item.getKeyId() == keyByte) {
                    item.selected = true;
                    isFind = true;
                }
            }
            // With no match, the first item becomes the default; its id replaces mValue and is
            // reported through invokeSetDefValue.
            if (!isFind && !mGridItems.isEmpty()) {
                GridItem item = mGridItems.get(0);
                item.selected = true;
                mValue = item.getKeyId();
                invokeSetDefValue(mValue);
            }
        }
    }

    @Override
    protected void onSeltPosition(GridItem item) {
        mValue = item.getKeyId();
        invokeSetValue(mValue);
    }

    @Override
    public boolean setExtraBundle(Bundle bundle) {
        super.setExtraBundle(bundle);
        if (bundle != null && !bundle.isEmpty()) {
            long[] uids = bundle.getLongArray(CommLnkgData.KEY_UI_TYPE_SNS);
            if (uids != null && uids.length > 0) {
                LnkgUiDataBase uiData = LnkgUiMediator.getInstance().uiDataRequest(
                        SysUtils.Arrays.asList(uids), this);
                // The instanceof test also rejects a null result.
                if (uiData != null && uiData instanceof LnkgKeyInfo) {
                    LnkgKeyInfo keyInfo = (LnkgKeyInfo) uiData;
                    mKeyItems.addAll(keyInfo.getKeyItems());
                }
                // Returns true only when at least one key item is held, including items from
                // earlier calls.
                return !mKeyItems.isEmpty();
            }
        }
        return false;
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();
        // The grid is rebuilt from scratch on each refresh, and items whose valid flag is false
        // are left out.
        mGridItems.clear();
        for (LnkgKeyItem item : mKeyItems) {
            if (item.valid) {
                mGridItems.add(buildItem(item.name, item.keyId));
            }
        }
        // Must run after the grid is rebuilt, because it searches mGridItems for the stored key.
        setValueSelected();
    }
}
