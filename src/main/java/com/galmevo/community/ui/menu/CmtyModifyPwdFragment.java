/*
 * Changes the user's password using three masked inputs: the old password, the new password and a
 * confirmation. The OK button is enabled only while all three fields hold text, tracked by flags
 * stored as tags on the button itself. On click, onClickOk trims the inputs, checks them locally,
 * verifies the old password through CmntyUserInterface and then requests the change. A return of 0
 * starts a one-minute timeout and a wait dialog. A success or failure event, received while the
 * page is resumed, or the timeout, whichever comes first, dismisses the dialog and reports the
 * result.
 */
package com.galmevo.community.ui.menu;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.lang.ref.WeakReference;

public class CmtyModifyPwdFragment extends BaseFragment implements KitEventHandler {
    private ClearableLinedEditText mEdOldPwd;
    private ClearableLinedEditText mEdNewPwd;
    private ClearableLinedEditText mEdNewPwdConfirm;
    private Button mBtOk;

    /**
     * Trimmed copies of the three inputs, taken at the last click on OK.
     */
    private String mOldPwd;
    private String mNewPwd;
    private String mNewPwdConfirm;

    /**
     * Created on the first successful request and reused for later ones; it holds this fragment
     * only weakly.
     */
    private TimeOutHandler mTimeOutHandler;
    private CmntyUserInterface mCmntyUserInterface;

    private MsgDialogFragment mLoadingDialog = null;

    /** 修改密码超时的句柄 */
    private static final int TIMEOUT_TYPE_MODIFY_PWD = 1;
    /** 修改密码超时的时长(ms) */
    private static final int TIMEOUT_DELAY = 1000 * 60;

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Inputs are trimmed here, but the enable watchers count raw length, so whitespace alone
     * enables the button. Example: old "x" with new and confirm both "   " passes the first two
     * checks, since "x" differs from "" and "" equals "", and then stops at the empty check.
     */
    private void onClickOk() {
        // 收起软键盘
        UiUtils.View.tryHideSoftInput(getContext(), mBtOk);

        mOldPwd = mEdOldPwd.getInputEditView().getText().toString().trim();
        mNewPwd = mEdNewPwd.getInputEditView().getText().toString().trim();
        mNewPwdConfirm = mEdNewPwdConfirm.getInputEditView().getText().toString().trim();

        String alertContent = null;
        // The checks run in this order: new differs from old, confirmation matches new, new is not
        // empty, then the old password is verified. With old "a", new "a" and confirm "b", the
        // "same" message wins.
        if (mOldPwd.equals(mNewPwd)) {
            alertContent = getString(R.string.cmty_modify_pwd_same);
            AlertToast.showAlert(this, alertContent);
            return;
        }

        if (!mNewPwd.equals(mNewPwdConfirm)) {
            alertContent =  getString(R.string.cmty_modify_pwd_new_pwd_not_same);
            AlertToast.showAlert(this, alertContent);
            return;
        }

        if (mNewPwd.isEmpty()) {
            alertContent = getString(R.string.bsvw_pwd_not_empty);
            AlertToast.showAlert(this, alertContent);
            return;
        }

        // Stays -1 when the interface is null, so that case falls into the failure branch.
        int resultValue = -1;
        if (mCmntyUserInterface != null) {
            String accout = mCmntyUserInterface.getUserName();
            // The old password is verified before the change is requested. On a mismatch nothing
            // is sent and no timeout starts.
            boolean validateOldPwd = mCmntyUserInterface.verifyUserPwd(accout, mOldPwd);
            if (!validateOldPwd) {
                alertContent =  getStringSafely(R.string.cmty_modify_pwd_old_error);
                AlertToast.showAlert(this, alertContent);
                return;
            }
            resultValue = mCmntyUserInterface.modifyUserPwd(mOldPwd, mNewPwd);
        }

        // Any nonzero code is logged and shown as a failure, and any earlier pending timeout is
        // cancelled. A 0 means the request was accepted, so the page waits for an event or the
        // timeout.
        if (resultValue != 0) {
            Log.Activity.e("DEBUG modify password failed, ret = " + resultValue);
            removeTimeOut();
            AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_failed));
        } else {
            startTimeOut();
            showLoadingDialog();
        }
    }

    private void removeTimeOut() {
        if (mTimeOutHandler != null) {
            mTimeOutHandler.removeMessages(TIMEOUT_TYPE_MODIFY_PWD);
        }
    }

    private void setButtonEnableListener() {
        // The three flags, keyed by the hint string ids, are set to false before any watcher is
        // added. getTag returns null for an unset key, and the watchers' unboxing casts would
        // throw on that null.
        mBtOk.setTag(R.string.cmty_modify_pwd_old_edit_hint, false);
        mBtOk.setTag(R.string.cmty_modify_pwd_new_edit_hint, false);
        mBtOk.setTag(R.string.cmty_modify_pwd_new_confirm_edit_hint, false);
        mBtOk.setEnabled(false);

        // Each watcher writes only its own field's flag and reads the other two. The button turns
        // on when the last empty field gets text and turns off as soon as any field is cleared.
        mEdOldPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean inputNotComplete =  (s == null || s.length() <= 0);

                boolean oldEdEnable = !inputNotComplete;
                boolean newEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_new_edit_hint);
                boolean newConfirmEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_new_confirm_edit_hint);

                // Uses this field's fresh value directly, so writing its tag afterwards does not
                // affect this decision.
                mBtOk.setEnabled(oldEdEnable && newEdEnable && newConfirmEdEnable);
                mBtOk.setTag(R.string.cmty_modify_pwd_old_edit_hint, oldEdEnable);
            }
        });

        mEdNewPwd.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean inputNotComplete = (s == null || s.length() <= 0);

                boolean oldEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_old_edit_hint);
                boolean newEdEnable = !inputNotComplete;
                boolean newConfirmEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_new_confirm_edit_hint);

                mBtOk.setEnabled(oldEdEnable && newEdEnable && newConfirmEdEnable);
                mBtOk.setTag(R.string.cmty_modify_pwd_new_edit_hint, newEdEnable);
            }
        });

        mEdNewPwdConfirm.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean inputNotComplete = (s == null || s.length() <= 0);

                boolean oldEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_old_edit_hint);
                boolean newEdEnable = (boolean) mBtOk.getTag(R.string.cmty_modify_pwd_new_edit_hint);
                boolean newConfirmEdEnable = !inputNotComplete;

                mBtOk.setEnabled(oldEdEnable && newEdEnable && newConfirmEdEnable);
                mBtOk.setTag(R.string.cmty_modify_pwd_new_confirm_edit_hint, newConfirmEdEnable);
            }
        });
    }

    private void showLoadingDialog() {
        // The dialog is configured only once. Its icon turns about its own center every 800 ms and
        // repeats for as long as the dialog is shown.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogFactory.buildMsgDialog(getString(R.string.bsvw_please_wait), R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            RotateAnimation rotateAnimation = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(800);
            rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
            rotateAnimation.setFillAfter(true);
            mLoadingDialog.setAnimation(rotateAnimation);
        }

        mLoadingDialog.show(this);
    }

    private void startTimeOut() {
        // Each call queues another delayed message; removeTimeOut cancels every pending message
        // with this what.
        if (mTimeOutHandler == null) {
            mTimeOutHandler = new TimeOutHandler(this);
        }
        mTimeOutHandler.sendEmptyMessageDelayed(TIMEOUT_TYPE_MODIFY_PWD, TIMEOUT_DELAY);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int viewId = v.getId();

        // Only the OK button, registered through setOnClickListener in initView, leads to
        // onClickOk; other views get only the base handling.
        if (R.id.cmty_modify_pwd_ok == viewId) {
            onClickOk();
        }
    }

    @Override
    protected boolean initDatas() {
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyApiFactory apiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            CmntyUserInterface userInterface = apiFactory.getLnkgInterface();
            if (userInterface != null) {
                mCmntyUserInterface = userInterface;
            }
        }
        // Returns false when sApiFactory is not a CmntyApiFactory or when it yields no user
        // interface.
        return mCmntyUserInterface != null;
    }

    @Override
    protected void initField() {
        setTitle(R.string.cmty_modify_pwd_title);
    }

    @Override
    protected void initView() {
        mEdOldPwd = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input1);
        mEdNewPwd = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input2);
        mEdNewPwdConfirm = (ClearableLinedEditText) findViewById(R.id.cmty_modify_pwd_input3);
        mBtOk = (Button) findViewById(R.id.cmty_modify_pwd_ok);

        // 原始密码控件
        mEdOldPwd.setHint(R.string.cmty_modify_pwd_old_edit_hint);
        mEdOldPwd.setShowLenLimit(false);
        mEdOldPwd.setColorInputHint(Integer.MIN_VALUE);
        mEdOldPwd.setAlwaysShowCrossDel(false);
        // Combining the text class with the password variation masks the typed characters.
        mEdOldPwd.getInputEditView().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // 新密码控件
        mEdNewPwd.setHint(R.string.cmty_modify_pwd_new_edit_hint);
        mEdNewPwd.setShowLenLimit(false);
        mEdNewPwd.setColorInputHint(Integer.MIN_VALUE);
        mEdNewPwd.setAlwaysShowCrossDel(false);
        mEdNewPwd.getInputEditView().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // 新密码控件二次确认输入密码控件
        mEdNewPwdConfirm.setHint(R.string.cmty_modify_pwd_new_confirm_edit_hint);
        mEdNewPwdConfirm.setShowLenLimit(false);
        mEdNewPwdConfirm.setColorInputHint(Integer.MIN_VALUE);
        mEdNewPwdConfirm.setAlwaysShowCrossDel(false);
        mEdNewPwdConfirm.getInputEditView().setInputType(
                InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        // Watchers are attached after the fields are set up, and the button starts disabled until
        // all three fields have text.
        setOnClickListener(mBtOk);
        setButtonEnableListener();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Two event codes are subscribed on resume and dropped in onCompatPause, so a result
        // arriving while the page is paused is not handled; the pending timeout keeps running
        // until onStop cancels it.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 536);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 535);
    }

    @Override
    public void onKitEventReceived(int event, int error, int serial) {
        UiUtils.Dev.logKitEvent(this, event, error, serial);

        switch (event) {
            case CmntyEventMapper.CME_USER_PWD_MODIFY_OK:
                // Success cancels the timeout first so that no failure toast follows, then shows
                // the success toast and closes the page.
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_success));
                finish();
                break;
            case CmntyEventMapper.CME_USER_PWD_MODIFY_FAIL:
                // Failure keeps the page open with the entered text so the user can try again.
                removeTimeOut();
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.cmty_modify_pwd_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any pending timeout and hides the dialog so that neither outlives the screen.
        removeTimeOut();
        dismissLoadingDialog();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmty_layout_modify_pwd);
    }

    /**
     * The handler is static and holds the fragment through a weak reference, so a queued message
     * does not keep the fragment alive; if the fragment has been collected, the message does
     * nothing.
     */
    private static class TimeOutHandler extends Handler {
        private WeakReference<Fragment> activityWeakReference;

        private TimeOutHandler(Fragment fragment) {
            activityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            CmtyModifyPwdFragment fragment = (CmtyModifyPwdFragment)activityWeakReference.get();
            if (fragment != null) {
                // Every message hides the dialog, but the failure toast appears only for the
                // timeout what.
                fragment.dismissLoadingDialog();
                if (TIMEOUT_TYPE_MODIFY_PWD == msg.what) {
                    AlertToast.showAlert(fragment, BaseFragment.getStringSafely(R.string.cmty_modify_pwd_failed));
                }
            }
        }
    }
}
