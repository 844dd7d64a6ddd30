/*
 * Edit page that renames one key of a control-panel slave and binds pending linkage rules to that
 * key. initField reads the key id and rule ids from the extras, initDatas resolves the device from
 * mHandle and caches the key's current name, and initView pre-fills the edit box with that name or
 * the key's default name. Because initDatas reads the name for mKeyId, mKeyId has to be set before
 * that call, or key 0 is read. On confirm, the listener given to
 * LnkgRuleBindInfo.checkBindRuleDialog binds the rules, renames only if the text changed, then
 * closes the rule-choice page, the key-select page and this page.
 */
package com.galmevo.scpn.ui.cp;

import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.lnkg.ui.CmtyLnkgRuleChoseFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public class ScpnCpNameFragment extends BaseSingleEditFragment {

    /**
     * Stays null until initDatas finds the device, and onClickOk returns early while it is null.
     */
    private ScpnCpSlave mSlave;
    private byte mKeyId;
    /**
     * Name stored for the key when the page loaded. The confirmed text is compared with it to
     * decide whether a rename is needed.
     */
    private String mKeyOldName;

    // 待绑定的规则列表
    private ArrayList<Integer> mRuleIdList;

    @Override
    protected boolean initDatas() {
        boolean isInit = false;

        ScpnCpSlave dev = (ScpnCpSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            mSlave = dev;
            isInit = true;
            mKeyOldName = mSlave.getKeyName(mKeyId);
        }

        // Also true when an earlier call already cached a device, so a later failed lookup keeps
        // the previous device.
        return isInit || mSlave != null;
    }

    @Override
    protected void initField() {
        super.initField();
        // Defaults to key id 0 when the extras carry no key id.
        mKeyId = mExtra.getByte("k.ui_type.single", (byte) 0);

        // 获取待绑定的规则列表
        mRuleIdList = mExtra.getIntegerArrayList("k.rule.list");
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        mButton.setText(R.string.common_complete);
        mClearableLinedEditText.setShowLenLimit(true);
        // 强制显示删除叉叉
        mClearableLinedEditText.setAlwaysShowCrossDel(true);
        // 强制设置最长限制
        mClearableLinedEditText.setMaxLength(18, true);
        // A null or empty stored name falls back to the default name for this key id.
        if (!TextUtils.isEmpty(mKeyOldName)) {
            mClearableLinedEditText.setInputText(mKeyOldName);
        } else {
            mClearableLinedEditText.setInputText(ScpnCpSlave.getDefaultKeyName(mKeyId));
        }
    }

    @Override
    public void onClickOk(final String name) {
        // 未初始化完毕
        if (mSlave == null) {
            return;
        }

        // 未授权
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // 检测是否绑定规则动作
        McbGwDev master = mSlave.getMaster();
        // A slave without a master passes 0 as the master serial to the bind check and bind calls.
        final long masterSn = ((master != null) ? master.getSn() : 0l);
        final long slaveSn = mSlave.getSn();
        // The bind, rename and close steps run inside the listener handed to the dialog helper,
        // not directly in onClickOk.
        LnkgRuleBindInfo.checkBindRuleDialog(this,
                masterSn, slaveSn, mKeyId,
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 绑定规则
                int ret = LnkgRuleBindInfo.bindRule(masterSn, slaveSn, mKeyId, mRuleIdList);
                // A bind failure only shows a toast, and the rename and page closing still go
                // ahead.
                if (ret != 0) {
                    // 绑定失败的错误提示
                    AlertToast.showShortAlert(ScpnCpNameFragment.this,
                            BaseFragment.getStringSafely(R.string.lnkg_bind_rule_failed));
                }

                // 检测名称是否修改, 并重新命名
                if (SysUtils.Text.compareTo(mKeyOldName, name) != 0) {
                    // The comparison is against the name cached at load time, so changes made to
                    // the device name since then are not seen.
                    ret = mSlave.setKeyName(mKeyId, name);
                    // As with binding, a rename failure shows a toast but the pages still close.
                    if (ret != 0) {
                        // 重命名失败的错误提示
                        AlertToast.showShortAlert(ScpnCpNameFragment.this,
                                BaseFragment.getStringSafely(R.string.lnkg_rename_failed));
                    }
                }

                // 完成联动的所有事情, 需要关闭之前的所有页面
                ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgRuleChoseFragment.class.getName());
                // Both earlier pages in the flow are closed by fragment class name before this
                // page finishes itself.
                ActivityManager.getInstance().finishSingleFragmentActivity(ScpnCpSelectKeyFragment.class.getName());

                // 完成绑定和重命名后关闭这个界面
                ScpnCpNameFragment.this.finish();
            }
        });
    }
}
