/*
 * Single text-field page that either names a new union-control rule or renames an existing one on
 * the gateway. initField reads the rule id and picks create mode for id 0 and modify mode
 * otherwise. initDatas then resolves the gateway and, only in modify mode, the matching rule,
 * which initView uses to prefill the field. onClickOk validates the text, writes it into the rule
 * and sends it with ctrlModifyUnionRule, restoring the old name when that call returns non-zero.
 * Kit events are listened to between onCompatResume and onCompatPause.
 */
package com.galmevo.mcbgw.ui;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseSingleEditFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.CommSaeEventMapper;
import com.galmevo.wukit.event.CommUeEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

public class McbGwUnionEditFragment extends BaseSingleEditFragment implements KitEventHandler{

    /**
     * Argument key for the rule id, also used by McbGwUnionDevListFragment.
     */
    public static String KEY_UNION_ID = "rf.gw.union.id";

    private McbGwDev mMcbGwDev;
    private ClibUnionCtrlInfo mUnionInfo;
    private ClibUnionCtrlRule mUnionRule;

    /**
     * True when a non-zero rule id was passed. It chooses the title, whether initDatas looks up a
     * rule, and whether COM_UE_UNION_CTRL_RET closes the page.
     */
    private boolean isModify = false;
    private byte mCombinId;
    private String mName;
    private Bundle Extras;

    private void initTitle() {
        setTitle(getString(isModify ? R.string.bsvw_modify_name : R.string.mbgw_new_union_title));
    }

    public static void showThisPage(Context context, int handle, byte combineId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_UNION_ID, combineId);
        SimpleActivity.startFragment(context, McbGwUnionEditFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }
        mMcbGwDev = (McbGwDev) dev;
        McbGwInfo mcbGwInfo = mMcbGwDev.getMcbGwInfo();
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            // isModify must already be set by initField; in create mode mUnionRule stays null
            // here.
            if (isModify && mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                    if (rule.mId == mCombinId) {
                        mUnionRule = rule;
                    }
                }
            }
        }
        if (mUnionInfo == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        Extras = getArguments();
        if (Extras != null){
            mCombinId = Extras.getByte(KEY_UNION_ID, (byte) 0);
            if (mCombinId == 0){
                // new rule
                isModify = false;
            }else {
                // for modify
                isModify = true;
            }
        }

        initTitle();
    }

    @Override
    protected void initView() {
        super.initView();
        // Names are capped at 16 characters.
        mClearableLinedEditText.setMaxLength(16);
        mClearableLinedEditText.setShowLenLimit(true);
        if (mUnionRule != null){
            mClearableLinedEditText.getInputEditView().setText(mUnionRule.mName);
        }else {
            // In create mode the default name is entered as real text, not as a hint, so pressing
            // OK without editing saves that default name.
            mClearableLinedEditText.setInputText(getStringSafely(R.string.mbgw_new_union_name_hint));
        }
    }

    @Override
    public void onClickOk(String inputedText) {
        // Reads the field directly rather than the inputedText argument.
        mName = mClearableLinedEditText.getInputText();

        if (mName == null || mName.isEmpty()){
            AlertToast.showAlert(this, getString(R.string.bsvw_name_not_empty));
            return;
        }
        if (mUnionRule != null){
            // An unchanged name is refused before anything is sent.
            if (mName.equals(mUnionRule.mName)){
                AlertToast.showAlert(getString(R.string.mbgw_union_name_no_modify));
                return;
            }
        }else {
            // Create mode builds a fresh rule. If the send fails the object is kept, so a retry
            // reuses it instead of building another.
            mUnionRule = new ClibUnionCtrlRule();
        }

        // Saved so the in-memory rule can be rolled back if the gateway rejects the change.
        String oldName = mUnionRule.mName;
        mUnionRule.mName = mName;
        int ret = mMcbGwDev.ctrlModifyUnionRule(mUnionRule);
        if (ret != 0){
            mUnionRule.mName = oldName;
            // 提示操作失败
            AlertToast.showAlert(getString(R.string.bsvw_comm_fail));
        }else {
            // A return of 0 closes the page in both modes.
            finish();
        }

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        int ret = KitRs.clibRsMap(McbGwDev.jniQuerySlaveUpgrade(mHandle));
        Log.Tools.i("control query slave upgrade state,ret = %d.", ret);
        // Two registrations: the union-control result and the generic control failure.
        ShareData.sKitEventDispatcher.registerEvent(this, 0,
                CommUeEventMapper.COM_UE_UNION_CTRL_RET);
        ShareData.sKitEventDispatcher.registerEvent(this, 0,
                CommSaeEventMapper.CSAE_COMM_CTRL_FAIL);
    }

    @Override
    public void onKitEventReceived(int event, int subType, int eventType) {
        UiUtils.Dev.logKitEvent(this, event, subType, eventType);

        if (!initDatas()){
            return;
        }
        // Events for other devices are dropped after initDatas has refreshed the references.
        if (!mMcbGwDev.isCareHandle(subType)){
            return;
        }
        switch (event){

            case CommUeEventMapper.COM_UE_UNION_CTRL_RET:
                // Only create mode reacts to the result event, with a success toast and a close;
                // modify mode closes from onClickOk instead.
                if (!isModify) {
                    AlertToast.showAlert(getString(R.string.mbgw_new_union_success));
                    finish();
                }
                break;
            case CommSaeEventMapper.CSAE_COMM_CTRL_FAIL:
                AlertToast.showAlert(this, getString(R.string.bsvw_comm_fail));
                break;
        }

    }
}
