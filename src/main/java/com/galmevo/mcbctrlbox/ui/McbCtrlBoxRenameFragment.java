/*
 * A rename page for the control box's lines. It lists one editable row per road name read from the
 * device found by mHandle. The Complete button in the top bar sends a new name only for rows whose
 * text changed, and then closes the page. showThisPage opens it inside SimpleActivity, passing the
 * handle and flags in a Bundle.
 */
package com.galmevo.mcbctrlbox.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 重命名页面
 */
public class McbCtrlBoxRenameFragment extends BaseListFragment {

    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();
    private McbCtrlBoxSlave mcbCtrlBoxSlave;

    /**
     * Without admin permission it returns silently, so nothing is sent and the page stays open.
     */
    private void onClickComplete() {
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // 管理员才能进行重命名操作
            return;
        }

        if(null == mcbCtrlBoxSlave) {
            return;
        }

        for(SimpleKeyRenameData data : mHolderDataList) {
            // Rows whose output text matches the input are skipped, so unchanged names cause no
            // device command.
            if (SysUtils.Text.compareTo(data.mInputText, data.mOutputText) != 0) {
                // 仅改变了才进行命令发送
                mcbCtrlBoxSlave.setName(data.mId, data.mOutputText);
            }
        }

        // 命令发送后，finish当前activity
        finish();
    }

    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, McbCtrlBoxRenameFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        // A failed lookup keeps the device bound earlier, so the page only reports failure if no
        // device has ever been found.
        McbCtrlBoxSlave dev = (McbCtrlBoxSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (null != dev) {
            mcbCtrlBoxSlave = dev;
        }
        return (mcbCtrlBoxSlave != null);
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
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is cleared before the null check, so with no device the page shows an empty
        // list rather than stale rows.
        mHolderDataList.clear();

        if(null == mcbCtrlBoxSlave) {
            return;
        }

        List<String> roadNames = mcbCtrlBoxSlave.getRoadNames();
        for (byte i = 0; i < roadNames.size(); i++) {
            // Each row keeps its zero-based index as the id passed to setName and shows a
            // one-based label. Road 0, for example, appears as "1".
            SimpleKeyRenameData renameData = new SimpleKeyRenameData(i,
                    String.valueOf(i + 1), roadNames.get(i));
            renameData.mHintText = getStringSafely(R.string.cbox_line_name_hint);
            // Each line name is limited to 24 characters of input.
            renameData.mMaxInputLength = 24;
            mHolderDataList.add(renameData);
        }

        updateListDatas(mHolderDataList);
    }
}
