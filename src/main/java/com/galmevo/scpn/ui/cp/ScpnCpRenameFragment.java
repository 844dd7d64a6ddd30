/*
 * List page for renaming all keys of a control-panel slave at once. showThisPage starts it in a
 * SimpleActivity with the device handle in the extras, initDatas resolves the device, and
 * refreshPageUi rebuilds one SimpleKeyRenameData row per key with the key's icon and its current
 * valid name. Tapping a row's icon opens the icon picker for that key. The Complete button in the
 * control bar writes back each row whose output text differs from its input text and then closes
 * the page.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scpn.R;
import com.galmevo.scpn.data.CLibScpnKey;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpRenameFragment extends BaseListFragment {

    /**
     * Null until initDatas resolves the device. onClickComplete ignores taps and refreshPageUi
     * shows no rows while it stays null.
     */
    private ScpnCpSlave mSlave;
    /**
     * A single list is reused across refreshes: refreshPageUi clears it and refills it, so the
     * rows follow the device's current key count.
     */
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();
    private IItemClickListener<SimpleKeyRenameData> mIconClickListener = null;
    /**
     * Lazily creates one listener and returns that same instance on later calls, so all rows share
     * it.
     */
    private IItemClickListener<SimpleKeyRenameData> buildIconClickListener() {
        if (mIconClickListener == null) {
            mIconClickListener = new IItemClickListener<SimpleKeyRenameData>() {
                @Override
                public void onItemClick(View view, SimpleKeyRenameData data) {
                    onClickIcon(data);
                }
            };
        }
        return mIconClickListener;
    }

    private void onClickComplete() {
        // 未初始化完毕
        if (mSlave == null) {
            return;
        }

        // 未授权
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // Only rows whose text changed are written. A row loaded as "Light" and left untouched
        // makes no setKeyName call, and the page closes either way.
        for (SimpleKeyRenameData renameData : mHolderDataList) {
            if (SysUtils.Text.compareTo(renameData.mInputText, renameData.mOutputText) != 0) {
                mSlave.setKeyName(renameData.mId, renameData.mOutputText);
            }
        }
        finish();
    }

    private void onClickIcon(SimpleKeyRenameData data) {
        ScpnCpSelectKeyIconFragment.showThisPage(getContext(), mHandle, data.mId);
    }

    public static void showThisPage(Context context, int handle) {
        Bundle extras = new Bundle();
        // The handle is passed under the extras key "bf.k.handle".
        extras.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context,
                ScpnCpRenameFragment.class, extras);
    }

    @Override
    protected boolean initDatas() {
        boolean isInit = false;

        ScpnCpSlave dev = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mSlave = dev;
            isInit = true;
        }

        // Also true when an earlier call already cached a device, so a later failed lookup keeps
        // the previous device.
        return isInit || mSlave != null;
    }

    @Override
    protected void initField() {
        // Keeps the soft keyboard hidden when the page opens and resizes the layout when it
        // appears.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));

        setItemDecoration(new SimpleItemDecoration(getContext()));

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mHolderDataList.clear();
        // With no device the cleared list is not pushed to the adapter, so the rows from any
        // earlier refresh stay on screen.
        if (mSlave == null) {
            return;
        }

        int keyCount = mSlave.getKeyCount();
        // Key ids run from 1 to the key count. A missing or invalid key gets empty text, and its
        // row carries the "not named" hint.
        for (byte id = 1; id <= keyCount; id++) {
            final CLibScpnKey key = mSlave.getKey(id);

            final SimpleKeyRenameData holderData = new SimpleKeyRenameData(id, mSlave.getKeyIconResId(id),
                    key != null && key.mIsValid ? key.mName : "");
            holderData.mHintText = getStringSafely(R.string.scpn_cp_ctrl_not_name);
            holderData.mCenterClickListener = buildIconClickListener();
            mHolderDataList.add(holderData);
        }

        // Pushes the rebuilt rows to the list adapter.
        updateListDatas(mHolderDataList);
    }
}
