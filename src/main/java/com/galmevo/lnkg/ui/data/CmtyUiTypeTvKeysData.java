/*
 * Shows a grid of TV remote keys for a linkage action. setExtraBundle reads device serials, asks
 * LnkgUiMediator for key info and keeps the IR id and its key list. updateDataView rebuilds the
 * grid from the valid keys that belong to a fixed default set of five keys. It then marks the key
 * stored in mValue, or falls back to the first key and sends it as a default value. mValue packs
 * the IR id into the high 16 bits and the key id into the low bits.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.lnkg.LnkgUiDataBase;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.decouple.lnkg.data.LnkgKeyInfo;
import com.galmevo.decouple.lnkg.data.LnkgKeyItem;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyUiTypeTvKeysData extends CmtyUiTypeGridData {

    /** 电源 */
    private static final byte KEY_TV_ONOFF = 0x00;
    /** 电视/AV */
    private static final byte KEY_TV_TVAV = 0x1F;
    /** 声量+ */
    private static final byte KEY_TV_VOLUP = 0x21;
    /** 声量- */
    private static final byte KEY_TV_VOLDOWN = 0x22;
    /** 静音 */
    private static final byte KEY_TV_MUTE = 0x25;
    /**
     * A capacity hint only; five ids are put in the default list.
     */
    private static final int DEF_KEY_SIZE = 6;
    /**
     * Static, so every instance shares the list; it is filled once, whichever of the constructor
     * or checkDataValid runs first while it is empty.
     */
    private static List<Byte> sDefaultKeyIds = new ArrayList<>(DEF_KEY_SIZE);

    /** 选中的值，高16位是红外ID，低位是键值 */
    public int mValue;
    /** 关联的红外ID，按钮所属的遥控ID */
    private int mIrId;
    private List<LnkgKeyItem> mKeyItems = new ArrayList<>(DEF_KEY_SIZE);

    CmtyUiTypeTvKeysData(@NonNull BaseFragment fragment) {
        super(fragment);
        initDefaultKey();
    }

    private void initDefaultKey() {
        if (sDefaultKeyIds.isEmpty()) {
            sDefaultKeyIds.add(KEY_TV_ONOFF);
            sDefaultKeyIds.add(KEY_TV_VOLUP);
            sDefaultKeyIds.add(KEY_TV_VOLDOWN);
            sDefaultKeyIds.add(KEY_TV_MUTE);
            sDefaultKeyIds.add(KEY_TV_TVAV);
        }
    }

    private void setValueSelected() {
        clearSelectedItem();
        if (!isChecked()) {
            return;
        }

        // Only the lowest byte is compared: mValue 0x00030021 gives key id 0x21, the volume-up
        // key.
        byte keyId = (byte) (mValue & 0xff);
        boolean isFindValue = false;
        // There is no break, so every item with a matching id is marked.
        for (GridItem item : mGridItems) {
            if (item.getKeyId() == keyId) {
                item.selected = true;
                isFindValue = true;
            }
        }
        // If the row is checked but nothing matches, the first key is selected and sent: IR id 3
        // with the power key 0 gives 0x00030000.
        if (!isFindValue && !mGridItems.isEmpty()) {
            GridItem item = mGridItems.get(0);
            item.selected = true;
            // << binds tighter than |, so this is (mIrId << 16) | keyId.
            mValue = mIrId << 16 | item.getKeyId();
            // 有时候UI上的值是无效，但是又勾上那项进行设置的情况，这里就需要默认一个值给引擎设进去才行
            invokeSetDefValue(mValue);
        }
    }

    @Override
    protected boolean checkDataValid() {
        initDefaultKey();
        return super.checkDataValid();
    }

    @Override
    public int getUiType() {
        return LnkgManifestCfgItemV2.UiType.TV_KEY.ordinal();
    }

    @Override
    public boolean setExtraBundle(Bundle extras) {
        // The parent handles the bundle first. Keys are appended, not replaced, so the result is
        // true only once some key list has been collected.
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

    @Nullable
    private GridItem buildItem(short keyId) {
        GridItem item = null;
        switch (keyId) {
            case KEY_TV_ONOFF:
                item = GridItem.buildKeyPower();
                break;
            case KEY_TV_TVAV:
                item = GridItem.buildKeyTvAv();
                break;
            case KEY_TV_VOLUP:
                item = GridItem.buildKeyVolUp();
                break;
            case KEY_TV_VOLDOWN:
                item = GridItem.buildKeyVolDown();
                break;
            case KEY_TV_MUTE:
                item = GridItem.buildKeyMute();
                break;
        }
        if (item != null) {
            item.setKeyId(keyId);
        }
        return item;
    }

    @Override
    protected void onSeltPosition(GridItem item) {
        // The tapped key is packed with the IR id in the same way as the fallback before it is
        // sent.
        mValue = mIrId << 16 | item.getKeyId();
        invokeSetValue(mValue);
    }

    @Override
    protected void updateDataView() {
        super.updateDataView();

        mGridItems.clear();
        for (LnkgKeyItem keyItem : mKeyItems) {
            // Only valid keys whose id is in the default set reach buildItem.
            boolean filterOut = !keyItem.valid || !sDefaultKeyIds.contains(keyItem.getKeyId());
            if (filterOut) {
                continue;
            }
            GridItem item = buildItem(keyItem.keyId);
            mGridItems.add(item);
        }
        // The selection is applied again because the grid was just rebuilt from the key list.
        setValueSelected();
    }
}
