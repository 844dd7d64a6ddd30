/*
 * Edits a label's name in one of three modes chosen by launch extras: creating a new label,
 * renaming an existing one, or, with neither flag set, passing the entered name on to the device
 * selection page. The name is checked against the labels loaded in initDatas, showing a tip while
 * typing and blocking confirmation when another label already has it; an empty field falls back to
 * the hint text as the name. Create and rename requests go through the community interface, and
 * when one is accepted a loading dialog opens and the fragment listens for kit events only while
 * that dialog is up. The add ok and add fail events then close the page with RESULT_OK or restore
 * the old name, and a RESULT_OK from a child page closes this one too.
 */
package com.galmevo.community.ui.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.OnDefaultDialogListener;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyLabelModifyFragment extends BaseFragment implements KitEventHandler {

    /**
     * Bundle keys shared by the showThisPage launchers and initField.
     */
    private static final String KEY_LABEL_ID = "lmf.k.label_id";
    private static final String KEY_LABEL_NAME = "lmf.k.label_name";
    private static final String KEY_LABEL_JUST_NAME = "lmf.k.label_just_name";
    private static final String KEY_LABEL_JUST_MODIFY = "lmf.k.label_just_modify";

    private ClearableLinedEditText mEdtLabelName;
    private Button mBtnNext;
    private TextView mTxtLabelTips;
    private CmntyInterface mCmtyInterface;
    private List<ClibCmntyLabel> mLabelList;
    /**
     * 0 means no existing label; the title choice and labelExist both test this.
     */
    private int mLabelId = 0;
    /**
     * Name of the existing label; labelExist compares it so an unchanged name is not reported as a
     * duplicate.
     */
    private String mLabelName;
    private MsgDialogFragment mDialogFragment;
    private boolean mJustCreateName = false;
    private boolean mJustModifyName = false;
    /**
     * The label renamed in place while the edit is pending, and its name before that, so a fail
     * event can restore it.
     */
    private ClibCmntyLabel mPendingLabel;
    private String mPendingOldName;

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        if (v == mBtnNext) {
            String labelName = mEdtLabelName.getInputText();
            // An empty field is saved under the hint text, matching what the text watcher checks.
            if (SysUtils.Text.isEmpty(labelName)) {
                labelName = ThemeManager.getString(R.string.cmty_label_name_hint);
            }

            // Checked again here because the tip only warns and does not block the click.
            if (labelExist(labelName)) {
                showAlert(ThemeManager.getString(R.string.cmty_label_exist));
                return;
            }

            UiUtils.View.tryHideSoftInput(getContext(), mEdtLabelName.getInputEditView());

            // The create flag takes precedence over the modify flag.
            if (mJustCreateName) {
                prepareCreateLabel(labelName);
            } else if (mJustModifyName) {
                prepareModifyLabel(labelName);
            } else {
                // 切换到设备选择界面
                CmtyLabelDevSelectFragment.showThisPage(this, mLabelId, labelName);
            }
        }
    }

    @Override
    protected boolean initDatas() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            // Unlike the list page, a null from the factory overwrites any earlier interface.
            mCmtyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }

        if (mCmtyInterface != null) {
            // labelExist and prepareModifyLabel both read this list.
            mLabelList = mCmtyInterface.getLabels();
        }
        return mCmtyInterface != null;
    }

    @Override
    protected void initField() {
        mLabelId = mExtra.getInt(KEY_LABEL_ID);
        mLabelName = mExtra.getString(KEY_LABEL_NAME);
        mJustCreateName = mExtra.getBoolean(KEY_LABEL_JUST_NAME);
        mJustModifyName = mExtra.getBoolean(KEY_LABEL_JUST_MODIFY);

        // Title: add when creating, rename when modifying, edit when an existing id is given,
        // otherwise add.
        int title;
        if (mJustCreateName) {
            title = R.string.cmty_label_add_title;
        } else if (mJustModifyName) {
            title = R.string.bsvw_modify_name;
        } else if (mLabelId != 0) {
            title = R.string.cmty_label_edit_title;
        } else {
            title = R.string.cmty_label_add_title;
        }
        mCtrlBarHelper.setTitle(ThemeManager.getString(title));
    }

    @Override
    protected void initView() {
        mEdtLabelName = (ClearableLinedEditText) findViewById(R.id.clearable_edittext_edt_input);
        mBtnNext = (Button) findViewById(R.id.btn_label_next);
        mTxtLabelTips = (TextView) findViewById(R.id.txt_label_tips);

        mBtnNext.setEnabled(true);

        // The limit is 24 in both cases; only the second argument depends on whether the current
        // language is Chinese.
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            mEdtLabelName.setMaxLength(24, true);
        } else {
            mEdtLabelName.setMaxLength(24, false);
        }

        mEdtLabelName.setShowLenLimit(true);
        mEdtLabelName.setLimitInputLength(true);
        mEdtLabelName.setHint(R.string.cmty_label_name_hint);
        mEdtLabelName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String oldText, String newText) {
                // Same empty-to-hint fallback as the click handler, so the tip matches what
                // confirming would do.
                if (SysUtils.Text.isEmpty(newText)) {
                    newText = ThemeManager.getString(R.string.cmty_label_name_hint);
                }

                boolean exist = labelExist(newText);
                mTxtLabelTips.setVisibility(exist ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // In create mode there is no name extra, so the field starts from mLabelName made
        // non-null.
        mEdtLabelName.setInputText(SysUtils.Text.stringNotNull(mLabelName));

        setOnClickListener(mBtnNext);

        // Create and rename finish on this page, so their button reads OK; the device-select mode
        // reads Next.
        mBtnNext.setText(ThemeManager.getString((mJustCreateName || mJustModifyName) ? R.string.bsvw_comm_ok : R.string.bsvw_comm_next));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child page that finished with OK closes this page too.
        if (resultCode == Activity.RESULT_OK) {
            // 关闭自身
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Going back reports RESULT_CANCELED to the caller before the normal back handling.
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void onKitEventReceived(int eventId, int ecode, int serial) {
        UiUtils.Dev.logKitEvent(this, eventId, ecode, serial);

        switch (eventId) {
            // dismissDialog also unregisters events; RESULT_OK lets a caller that started this
            // page for a result know it succeeded.
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_OK:
                dismissDialog();
                showAlert(ThemeManager.getString(mJustModifyName ? R.string.cmty_label_edit_success : R.string.cmty_label_create_success));
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
            case CmntyEventMapper.CME_CMNTY_LABEL_ADD_FAIL:
                dismissDialog();
                // The in-place rename is reverted so the shared label object keeps its stored
                // name.
                if (mPendingLabel != null) {
                    mPendingLabel.setName(mPendingOldName);
                    mPendingLabel = null;
                }
                showAlert(ThemeManager.getString(mJustModifyName ? R.string.cmty_label_edit_fail : R.string.cmty_label_create_fail));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        EditText editText = mEdtLabelName.getInputEditView();
        // Focus and the keyboard are requested on each start, with the keyboard call delayed by
        // 300.
        editText.requestFocus();
        UiUtils.View.tryShowSoftInput(getContext(), editText, 300);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_fragment_modify_label);
    }

    /**
     * Exact, case-sensitive name match against the loaded labels. E.g. when editing label id 4
     * named "Home", the input "Home" gives false and "Office" gives true if another label has that
     * name.
     */
    private boolean labelExist(String label) {
        if (mLabelId != 0 && mLabelName.equals(label)) {
            // 修改标签时且未修改名称，返回false
            return false;
        }

        for (ClibCmntyLabel cmntyLabel : mLabelList) {
            if (label.equals(cmntyLabel.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The new label carries only its name; a non-zero result shows a failure alert and no dialog.
     */
    private void prepareCreateLabel(String labelName) {
        // 新建一个标签
        ClibCmntyLabel createLabel = new ClibCmntyLabel();
        createLabel.setName(labelName);

        int result = mCmtyInterface.addLabel(createLabel);
        if (result == 0) {
            showWaitDialog();
        } else {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    /**
     * If no loaded label has mLabelId, the click does nothing further.
     */
    private void prepareModifyLabel(String labelName) {
        // 修改一个标签
        ClibCmntyLabel modifyLabel = null;
        for (ClibCmntyLabel label : mLabelList) {
            if (label.getId() == mLabelId) {
                modifyLabel = label;
                break;
            }
        }

        if (modifyLabel != null) {
            // The old name is saved before mutating; it is restored at once if the request is
            // rejected, or later on a fail event.
            mPendingOldName = modifyLabel.getName();
            modifyLabel.setName(labelName);
            int result = mCmtyInterface.editLabel(modifyLabel);
            if (result == 0) {
                mPendingLabel = modifyLabel;
                showWaitDialog();
            } else {
                modifyLabel.setName(mPendingOldName);
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    /**
     *  跳转到标签添加
     * @param context fragment
     */
    public static void showThisPage(@NonNull BaseFragment context, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean(KEY_LABEL_JUST_NAME, true);
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragmentForResult(context,
                CmtyLabelModifyFragment.class,
                bundle,
                requestCode);
    }


    /**
     *  跳转到标签修改
     * @param context fragment
     */
    public static void showThisPage(@NonNull BaseFragment context, int labelId, String labelName, boolean justModifyName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putString(KEY_LABEL_NAME, labelName);
        bundle.putInt(KEY_LABEL_ID, labelId);
        bundle.putBoolean(KEY_LABEL_JUST_MODIFY, justModifyName);
        bundle.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SimpleActivity.startFragment(context.getContext(),
                CmtyLabelModifyFragment.class,
                bundle);
    }

    /********************************* Dialog *******************************/
    private void showWaitDialog() {
        // 先移除之前的旧dioload
        if (mDialogFragment != null) {
            // A previous dialog is dismissed first, which also drops the earlier event
            // registration.
            dismissDialog();
        }

        // 弹出遮罩，加载数据
        String mesg = ThemeManager.getString(mJustModifyName ? R.string.cmty_label_edit_loading_tip : R.string.cmty_label_create_loading_tip);
        mDialogFragment = DialogFactory.buildLoadingDialog(mesg, new OnDefaultDialogListener() {
            @Override
            public void onDismiss(BaseDialogFragment dialog, boolean timeout) {
                super.onDismiss(dialog, timeout);
            }
        });
        mDialogFragment.setViewHzMode(false);
        // Events are registered only while the dialog is up, so outcome events are handled only
        // while a request is pending.
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 515);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 516);
        mDialogFragment.show(this);
    }

    /**
     * Unregisters this handler along with dismissing, and the null reference lets showWaitDialog
     * start fresh.
     */
    private void dismissDialog() {
        // 取消遮罩
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
            mDialogFragment = null;
        }
    }
    /********************************* Dialog *******************************/
}
