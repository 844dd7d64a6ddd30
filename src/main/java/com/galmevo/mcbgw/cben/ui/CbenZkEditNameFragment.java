/*
 * Provides one text-edit page that either adds a remote controller or renames an existing one,
 * with the mode chosen by the action byte. showThisPage packs the serial number, remote id, action
 * and handle into a Bundle, initField reads them back, and initView sets the title and prefilled
 * text for the mode. On confirm, rename mode stores the name at once through setDictValue and
 * closes on 0. Add mode only asks the native layer to create a device and then waits, while
 * resumed, for the create-success event. That event carries the new id in ecode, so the typed name
 * can be saved under it before the page closes.
 */
package com.galmevo.mcbgw.cben.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;

public class CbenZkEditNameFragment extends BaseSingleEditFragment implements KitEventHandler {
    /**
     * Passed to the edit text together with its length display, so the user sees the limit while
     * typing.
     */
    public static final int GROUP_NAME_LEN_MAX = 30; // 名称长度最大值

    private Bundle mExtras;
    private byte mZkId; // 需要编辑的遥控器ID
    private long mSn;
    private byte mAction = 0;// 0-增加,1-编辑

    /**
     * isEdit is the action byte, with 0 meaning add; callers pass 0 for zkId in add mode, where it
     * is not used.
     */
    public static void showThisPage(Context context, byte isEdit, int handle, long sn, byte zkId) {
        Bundle bundle = new Bundle();
        // These keys have to match the ones initField reads back.
        bundle.putLong("cbgw.k.dev_sn", sn);
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte("cbgw.k.zk_id", zkId);
        bundle.putByte("cbgw.k.edit_action", isEdit);
        bundle.putInt("bf.k.handle", handle);
        // 软键盘模式
        bundle.putInt("bf.k.soft.input", 18);
        SimpleActivity.startFragment(context, CbenZkEditNameFragment.class, bundle);
    }

    @Override
    protected void initField() {
        super.initField();
        mExtras = getArguments();
        mZkId = mExtras.getByte("cbgw.k.zk_id");
        mHandle = mExtras.getInt("bf.k.handle");
        mSn = mExtras.getLong("cbgw.k.dev_sn");
        // When the key is missing the action falls back to 0, so the page opens in add mode.
        mAction = mExtras.getByte("cbgw.k.edit_action", (byte) 0);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);
        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        mClearableLinedEditText.setMaxLength(GROUP_NAME_LEN_MAX, true);
        setTitleVisibility(true);
        // The title chosen for the mode replaces the rename title set above.
        String title = getString(mAction == 0 ? R.string.cbgw_zk_add_title : R.string.cbgw_zk_edit_title);
        setTitle(title);
        // Rename mode prefills the stored name only when one exists; add mode always starts from
        // the default remote name string.
        if (mAction == CbenHelper.ACTION_EDIT) {
            String zkName = CbenHelper.getZkName(mSn, mZkId);
            if(!TextUtils.isEmpty(zkName)) {
                mClearableLinedEditText.setInputText(zkName);
            }
        } else {
            mClearableLinedEditText.setInputText(getStringSafely(R.string.cbgw_dev_zk_name));
        }
    }

    @Override
    public void onClickOk(String s) {
        // Empty input only shows the alert, because the next check fails for "". Whitespace-only
        // input is not equal to "" and goes through.
        if("".equals(s)) {
            AlertToast.showAlert(getString(R.string.cbgw_zk_edit_no_info));
        }
        if(!"".equals(s)) {
            if (mAction == 0) {
                // A 0 result does not close the page; naming and closing wait for the
                // create-success event. Any other result shows the failure toast.
                int ret = S0CbenGwInfo.jniCreateCbenDev(mHandle);
                if (ret != 0) {
                    AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                }
            } else if (mAction == CbenHelper.ACTION_EDIT){
                // The name is saved under this serial number and remote id; on a nonzero result
                // the page stays open so the user can retry.
                int ret = ShareData.sExtDataManager.setDictValue(mSn, mZkId, s);
                if (ret == 0) {
                    finish();
                }
            }
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 停止监听事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 开始监听事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int ecode) {
        UiUtils.Dev.logKitEvent(this, event, handle, ecode);
        switch (event) {
            case CommUeEventMapper.COM_UE_CBEN_CREATE_DEV_SUCC:
                // 创建遥控器成功，修改遥控器名称
                int ret = CbenHelper.setZkName(mSn, ecode, mClearableLinedEditText.getInputText());
                if (ret == 0) {
                    finish();
                }
                break;
            case CommUeEventMapper.COM_UE_CBEN_CREATE_DEV_FAIL://创建失败
                AlertToast.showAlert(getStringSafely(R.string.bsvw_comm_fail));
                break;
        }
    }
}
