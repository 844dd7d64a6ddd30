/*
 * Rename screen for one key of a ScpnT10Slave, opened with the key id and the chosen rule ids in
 * its extras. initDatas caches the slave and the key's stored name. initView uses that name to
 * prefill the input, or the default name when none is stored. On confirm, after the bind-check
 * dialog calls back, it saves the rule binding and, if it changed, the name. It then closes the
 * rule and scene choosers, the key edit page and itself.
 */
package com.galmevo.scpn.ui.t10;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.lnkg.ui.scene.CmtySceneChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.t10.ScpnT10Slave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScpnT10NameFragment extends BaseSingleEditFragment {
    private ScpnT10Slave mSlave;
    private byte mKeyId;
    /**
     * Rule ids picked on the previous screen; they are bound to the key when the user confirms.
     */
    private ArrayList<Integer> mRuleIdList;
    /**
     * Name stored on the device when data was loaded; it is compared with the new name so that an
     * unchanged name is not written again.
     */
    private String mKeyOldName;

    @Override
    protected void initField() {
        super.initField();
        mKeyId = mExtra.getByte("k.ui_type.single", (byte) 0);
        mRuleIdList = mExtra.getIntegerArrayList("k.rule.list");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);

        mClearableLinedEditText.setShowLenLimit(true);
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // Allows up to 18 characters, shown with a length counter.
        mClearableLinedEditText.setMaxLength(18, true);

        // Relies on initDatas having set mSlave and mKeyOldName before the view is built.
        if (!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        } else {
            mClearableLinedEditText.setInputText(mSlave.getLocalDefaultKeyName(mKeyId));
        }
    }

    @Override
    protected boolean initDatas() {
        ScpnT10Slave slave = (ScpnT10Slave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
            mKeyOldName = mSlave.getKeyName(mKeyId);
            return true;
        } else {
            return mSlave != null;
        }
    }

    @Override
    public void onClickOk(final String name) {
        if (mSlave == null) {
            return;
        }

        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        final long masterSn;
        McbGwDev mcbGwDev = mSlave.getMaster();
        masterSn = mcbGwDev != null ? mcbGwDev.getSn() : 0L;
        final long slaveSn = mSlave.getSn();
        // The binding and the rename run only once the bind-check dialog calls back. Each failure
        // shows its own toast, and the pages are closed in either case.
        LnkgRuleBindInfo.checkBindRuleDialog(this, masterSn, slaveSn, mKeyId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LnkgRuleBindInfo.bindRule(masterSn, slaveSn, mKeyId, mRuleIdList) != 0) {
                    AlertToast.showShortAlert(ScpnT10NameFragment.this, getStringSafely(R.string.lnkg_bind_rule_failed));
                }

                if (SysUtils.Text.compareTo(mKeyOldName, name) != 0) {
                    int ret = mSlave.setKeyName(mKeyId, name);
                    if (ret != 0) {
                        AlertToast.showShortAlert(ScpnT10NameFragment.this, getStringSafely(R.string.lnkg_rename_failed));
                    }
                }

                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtySceneChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(ScpnT10EditKeyFragment.class.getName());
                finish();
            }
        });
    }
}
