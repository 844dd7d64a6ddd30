/*
 * Lists each road name of a switch panel as an editable row and writes back only the rows that
 * changed. refreshPageUi rebuilds mHolderDataList from getRoadNames and uses each row's index as
 * its id. The Complete button in the control bar calls onClickComplete, which passes each changed
 * row's id and new text to setName and then closes the page. showThisPage opens the page and
 * supplies the device handle that initDatas resolves.
 */
package com.galmevo.switchpanel.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelRenameFragment extends BaseListFragment {
    private SwitchPanelSlave mSwitchSlave;
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();

    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        // initDatas looks up this handle; the other extras are passed to the base page as given.
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, SwitchPanelRenameFragment.class, bundle);
    }

    private void onClickComplete() {
        // Without admin permission, the page stays open and nothing is saved.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        if (mSwitchSlave == null) {
            return;
        }
        for (SimpleKeyRenameData holderData : mHolderDataList) {
            // A row is sent only if its mInputText and mOutputText differ, so untouched names
            // cause no device call.
            if (SysUtils.Text.compareTo(holderData.mInputText, holderData.mOutputText) != 0) {
                mSwitchSlave.setName(holderData.mId, holderData.mOutputText);
            }
        }
        finish();
    }

    @Override
    protected boolean initDatas() {
        // 通过句柄获取开关面板设备
        SwitchPanelSlave slave = (SwitchPanelSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSwitchSlave = slave;
        }
        return mSwitchSlave != null;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        setItemDecoration(new SimpleItemDecoration(getContext()));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Clearing first stops repeated refreshes from stacking duplicate rows; with no device the
        // list stays empty and updateListDatas is not called.
        mHolderDataList.clear();
        if (mSwitchSlave == null) {
            return;
        }
        List<String> roadNames = mSwitchSlave.getRoadNames();
        for (byte item = 0; item < roadNames.size(); item++) {
            // The id is the 0-based index later passed to setName; the second argument is the
            // 1-based number as text, so index 0 gives "1".
            SimpleKeyRenameData holderData = new SimpleKeyRenameData(item, String.valueOf(item + 1), roadNames.get(item));
            holderData.mHintText = getStringSafely(R.string.swpn_line_name_hint);
            // Input is limited to 24 characters per name.
            holderData.mMaxInputLength = 24;
            mHolderDataList.add(holderData);
        }
        updateListDatas(mHolderDataList);
    }
}
