/*
 * Lets an admin rename all four remote keys in one list. refreshPageUi builds one row per key from
 * mKeyIconArray, each filled with the key's stored name, and onClickComplete writes back only rows
 * whose output text differs from their input text. showThisPage opens it in a SimpleActivity with
 * the device handle in the bundle.
 */
package com.galmevo.scrm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrmRenameFragment extends BaseListFragment {

    /**
     * Icons in key order 1 to 4 (top, right, bottom, left), matching the control page; its length
     * also sets how many rows are built.
     */
    private int[] mKeyIconArray;

    private ScrmSlave mSlave;
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();

    @Override
    protected boolean initDatas() {
        // If the lookup fails, a slave cached by an earlier call still lets the page load.
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if(slave != null) {
            mSlave = slave;
        }
        if(mSlave == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void initField() {
        // Keeps the keyboard hidden on open and resizes the window when it appears so rows stay
        // reachable.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mKeyIconArray = new int[] {
                R.drawable.scrm_ic_ctrl_btn_top,
                R.drawable.scrm_ic_ctrl_btn_right,
                R.drawable.scrm_ic_ctrl_btn_bottom,
                R.drawable.scrm_ic_ctrl_btn_left
        };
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

        // Rebuilt from scratch on each refresh so rows never accumulate.
        mHolderDataList.clear();

        if(mSlave == null) {
            return;
        }

        for(byte keyId = 1; keyId <= mKeyIconArray.length; ++keyId) {
            CLibScrmKey key = mSlave.getKey(keyId);
            // A missing or invalid key gets an empty name, so the hint text shows instead.
            SimpleKeyRenameData data = new SimpleKeyRenameData(keyId, mKeyIconArray[keyId - 1],
                    (key != null && key.mIsValid) ? key.mName : "");
            data.mHintText = getStringSafely(R.string.scrm_ctrl_not_name);
            mHolderDataList.add(data);
        }

        updateListDatas(mHolderDataList);
    }

    private void onClickComplete() {
        if (mSlave == null) {
            return;
        }

        // 校验管理员权限
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // Without admin rights the page stays open and no name is written.
            return;
        }

        // 执行重命名
        for(SimpleKeyRenameData renData : mHolderDataList) {
            // Only rows whose text changed are written, so untouched keys cause no device call.
            if(SysUtils.Text.compareTo(renData.mInputText, renData.mOutputText) != 0) {
                mSlave.setKeyName(renData.mId, renData.mOutputText);
            }
        }
        finish();
    }

    public static void showThisPage(Context context, int handle) {
        Bundle result = new Bundle();
        result.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScrmRenameFragment.class, result);
    }
}
