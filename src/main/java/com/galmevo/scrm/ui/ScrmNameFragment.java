/*
 * Final step of binding rules to a remote key: the user edits the key's name, then on confirm the
 * rule ids from the extras are bound, the key is renamed if the text changed, and the rule
 * chooser, key selector and this page close. initField reads the key id and rule list; initDatas
 * loads the stored name used to prefill the field.
 */
package com.galmevo.scrm.ui;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScrmNameFragment extends BaseSingleEditFragment {
    private ScrmSlave mSlave;
    private String mKeyOldName;
    private byte mKeyId;
    private ArrayList<Integer> mRuleIdList;

    @Override
    protected boolean initDatas() {
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if(slave != null) {
            mSlave = slave;
            // The lookup uses mKeyId as set from the extras in initField; mKeyOldName is later
            // compared with the entered text to decide whether to rename.
            mKeyOldName = mSlave.getKeyName(mKeyId);
            return true;
        }

        return mSlave != null;
    }

    @Override
    protected void initField() {
        super.initField();
        // Defaults to key 0 when the extra is missing.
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
        // Caps the name at 18 characters.
        mClearableLinedEditText.setMaxLength(18, true);
        if(!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        } else {
            // With no stored name the field starts with the slave's default name for this key.
            mClearableLinedEditText.setInputText(ScrmSlave.getDefaultKeyName(mKeyId));
        }
    }

    @Override
    public void onClickOk(final String name) {
        if (mSlave == null) {
            return;
        }

        // 校验管理员权限
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            // Without admin rights nothing is bound or renamed and the page stays open.
            return;
        }

        // 执行绑定+重命名
        long masterSn = 0;
        McbGwDev mcbGwDev = mSlave.getMaster();
        if(mcbGwDev != null) {
            masterSn = mcbGwDev.getSn();
        }
        final long slaveSn = mSlave.getSn();
        final long finalMasterSn = masterSn;
        // Binding and renaming run only in this listener, after the user confirms the dialog that
        // checkBindRuleDialog shows.
        LnkgRuleBindInfo.checkBindRuleDialog(this, masterSn, slaveSn, mKeyId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 绑定联动规则
                int result = LnkgRuleBindInfo.bindRule(finalMasterSn, slaveSn, mKeyId, mRuleIdList);
                // A bind failure only shows a toast; the rename and page closing still go ahead.
                if(result != 0) {
                    AlertToast.showShortAlert(ScrmNameFragment.this,
                            getStringSafely(R.string.lnkg_bind_rule_failed));
                }

                // 执行重命名
                if(SysUtils.Text.compareTo(mKeyOldName, name) != 0) {
                    result = mSlave.setKeyName(mKeyId, name);
                    if (result != 0) {
                        AlertToast.showShortAlert(ScrmNameFragment.this,
                                getStringSafely(R.string.lnkg_rename_failed));
                    }
                }

                // Closes the earlier pages of this flow so the user lands back past them.
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                ActivityManager.getInstance().finishSingleFragmentActivity(ScrmSelectKeyFragment.class.getName());
                ScrmNameFragment.this.finish();
            }
        });
    }
}
