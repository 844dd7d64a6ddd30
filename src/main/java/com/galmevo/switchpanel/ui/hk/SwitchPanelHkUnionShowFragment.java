/*
 * Lists, one row per gateway panel, the device keys linked to key mId of the panel opened by
 * handle, and lets a row remove that device's links. initField reads mId from the arguments and
 * sets the title. initDatas needs mId to pick the panel's valid key record, and refreshPageUi
 * turns that record's parallel sn and key-id arrays into rows by walking the gateway's slaves.
 * Unlinking sends a rebuilt record to the panel without touching the cached record, so the list
 * changes only after a device event triggers a reload.
 */
package com.galmevo.switchpanel.ui.hk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.List;

/**
 * Shows the keys of the gateway's panels that are linked to key mId of this panel, as the panel
 * reported them to the union query. Edit opens SwitchPanelHkUnionSetFragment; a row's delete
 * unlinks that device's keys.
 */
public class SwitchPanelHkUnionShowFragment extends BaseListFragment implements KitEventHandler {
    private List<BaseHolderData> mHolderDataList = new ArrayList<>();
    private SwitchPanelHkSlave mPanelSlave;
    private ClibSwitchHkKey mSwitchHkKey;
    private byte mId;

    /**
     * The key id is stored under the set fragment's KEY_LINE_ID key, the same key initField reads
     * back.
     */
    public static void showThisPage(Context context, int handle, byte id) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(SwitchPanelHkUnionSetFragment.KEY_LINE_ID, id);
        SimpleActivity.startFragment(context, SwitchPanelHkUnionShowFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof SwitchPanelHkSlave)) {
            return false;
        }
        mPanelSlave = (SwitchPanelHkSlave) dev;
        mSwitchHkKey = null;
        // The loop does not stop at the first hit, so if several valid records share mKeyId the
        // last one is used; with none, mSwitchHkKey stays null and the list comes out empty.
        ClibSwitchHkKey[] hkKeys = mPanelSlave.getHkKeys();
        if (hkKeys != null) {
            for (ClibSwitchHkKey key : hkKeys) {
                if (key.mKeyId == mId && key.mValid) {
                    mSwitchHkKey = key;
                }
            }
        }
        return true;
    }

    @Override
    protected void initField() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments mId keeps its default of 0.
            mId = bundle.getByte(SwitchPanelHkUnionSetFragment.KEY_LINE_ID);
        }
        setTitle(new Formatter().format(ThemeManager.getString(R.string.swpn_hk_key), mId).toString());
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchPanelHkUnionSetFragment.showThisPage(getContext(), mHandle, mId);
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mHolderDataList.clear();
        McbGwDev master = mPanelSlave == null ? null : mPanelSlave.getMaster();
        // Rows exist only when the panel has a gateway and a valid record for mId; otherwise the
        // list is cleared to empty.
        if (master != null && mSwitchHkKey != null && mSwitchHkKey.mDevSn != null) {
            for (MacbeeSlave item : master.getAllMacbeeSlaves()) {
                if (!(item instanceof SwitchPanelHkSlave)) {
                    continue;
                }
                SwitchPanelHkSlave device = (SwitchPanelHkSlave) item;
                SwitchPanelHkUnionHolderData holderData = new SwitchPanelHkUnionHolderData();
                // mDevSn and mDevKeyId are parallel arrays indexed together. Example: sns {A, B,
                // A} with key ids {1, 2, 3} give a row for A with keys [1, 3] and a row for B with
                // [2]; a linked sn that is not among the gateway's slaves gets no row.
                for (int m = 0; m < mSwitchHkKey.mDevSn.length; m++) {
                    if (mSwitchHkKey.mDevSn[m] == device.getSn()) {
                        holderData.keyId.add(mSwitchHkKey.mDevKeyId[m]);
                    }
                }
                if (holderData.keyId.isEmpty()) {
                    continue;
                }
                // The panel itself can appear among its own linked devices and then gets the self
                // title.
                boolean isSelf = device.getSn() == mPanelSlave.getSn();
                holderData.title = isSelf ? ThemeManager.getString(R.string.swpn_hk_self)
                        : ThemeManager.getString(device.getNameRid());
                // 本面板不显示正在查看的按键
                holderData.mId = isSelf ? mId : 0;
                holderData.iconId = device.getIconRid();
                holderData.sn = device.getSn();
                holderData.name = UiUtils.Dev.getDevShowName(device);
                holderData.num = device.getLineNum();
                holderData.isOnline = device.isOnline();
                holderData.mItemListener = new IItemClickListener<SwitchPanelHkUnionHolderData>() {
                    @Override
                    public void onItemClick(View v, SwitchPanelHkUnionHolderData data) {
                        // data.sn is the row's device sn, so every entry for that device is
                        // removed in one call.
                        unlinkDev(data.sn);
                    }
                };
                mHolderDataList.add(holderData);
            }
        }
        updateListDatas(mHolderDataList);
    }

    /**
     * 删除与某设备的联动：该设备的按键从当前按键的联动中去掉
     */
    private void unlinkDev(long sn) {
        // Builds a fresh record for mId rather than editing mSwitchHkKey, copying every pair whose
        // sn differs. Example: sns {A, B, A} with ids {1, 2, 3}, unlinking A leaves {B} and {2}.
        ClibSwitchHkKey key = new ClibSwitchHkKey();
        key.mKeyId = mId;
        key.mDevSn = new long[0];
        key.mDevKeyId = new byte[0];
        for (int m = 0; m < mSwitchHkKey.mDevSn.length; m++) {
            if (mSwitchHkKey.mDevSn[m] != sn) {
                int size = key.mDevSn.length;
                // Each kept pair grows both arrays by one, so they stay the same length.
                key.mDevSn = Arrays.copyOf(key.mDevSn, size + 1);
                key.mDevKeyId = Arrays.copyOf(key.mDevKeyId, size + 1);
                key.mDevSn[size] = mSwitchHkKey.mDevSn[m];
                key.mDevKeyId[size] = mSwitchHkKey.mDevKeyId[m];
            }
        }
        // Removing the last linked device marks the record invalid; for example, unlinking B from
        // {B} sends an empty, invalid record.
        key.mValid = key.mDevSn.length > 0;
        // Only a nonzero return is reported; on success nothing is shown here, and the rows change
        // when the event handler reloads.
        if (mPanelSlave.configDhxHukong(key) != 0) {
            AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registered on resume and removed on pause, so reloads only happen while the page is
        // visible.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventType, int err, int param) {
        // 设备信息变化：重新读取联动
        if (eventType == 4) {
            onRefreshDataAndUiEvent();
        }
    }
}
