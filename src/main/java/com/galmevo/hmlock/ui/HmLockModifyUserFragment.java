/*
 * Edits one existing lock user in one of two modes chosen by a page-type extra: renaming, which is
 * written straight into the device's dictionary and ends the page at once, or changing the
 * password, which sends a command and waits behind a loading dialog for the device's result event,
 * with a 15 second timeout. showThisPage packs the handle, user id and page type, initField reads
 * them back, and initView uses the mode to set the single input's length limit, input type and
 * title. The confirm button is enabled only for non-empty input, and in password mode only at the
 * minimum password length. Events are listened to from onCompatResume to onCompatPause.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.data.HmLockInfo;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 此页面用于开锁器用户修改用户名或修改密码
 */
public class HmLockModifyUserFragment extends BaseFragment implements KitEventHandler {

    // 页面参数的键
    private static final String KEY_PAGE_TYPE = "hmlock.k.page_type";
    /**
     * Both keys are written by showThisPage and read back in initField.
     */
    private static final String KEY_USER_ID = "hmlock.k.user_id";

    // 页面类型 1 : 修改名称
    public static final int TYPE_PAGE_MODIFY_NAME = 1;
    // 页面类型 2 : 修改密码
    public static final int TYPE_PAGE_MODIFY_PWD = 2;

    // 修改用户信息的状态
    private static final int ERR_MODIFY_OK = 0;
    /**
     * These are errCode values of the password-change result event, handled in
     * handleModifyPwdEvent.
     */
    private static final int ERR_NOT_EXIST = 4;
    private static final int ERR_PWD_REPEAT = 5;

    // 密码框的等待超时时间
    private static final int DELAY_LOADING_DIALOG_MS = 15*1000;

    /**
     * Resolved in initDatas; the password command, name checks and event registration all go
     * through it.
     */
    private McbHmLockSlave mMcbHmLockSlave;

    /**
     * One input serves both modes; initView sets its limits according to mPageType.
     */
    private ClearableLinedEditText mCleEdit;
    private Button mBtnOK;

    /**
     * Non-null only while the password wait dialog is showing.
     */
    private MsgDialogFragment mMsgDialogFragment;
    private Handler mHandler = new Handler();
    /**
     * Overwritten from the page extras in initField; a type other than 1 or 2 leaves the click
     * handler with no action.
     */
    private int mPageType = TYPE_PAGE_MODIFY_NAME;
    private int mUserId = 0;

    /**
     * 显示此Fragment
     * @param fragment 来源的fragment
     * @param handle 设备句柄
     * @param userId 用户的id
     * @param pageType 页面类型：1修改用户名  2修改密码
     */
    public static void showThisPage(BaseFragment fragment, int handle,
                                             int userId, int pageType) {
        // The user id and page type travel with the handle so this page knows whom to edit and
        // how.
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        // 标记直达页面
        args.putBoolean("bf.k.st", true);
        args.putInt(KEY_PAGE_TYPE, pageType);
        args.putInt(KEY_USER_ID, userId);
        SimpleActivity.startFragment(fragment.getContext(),
                HmLockModifyUserFragment.class, args);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hmck_fragment_modify_user);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        }
        // True whenever a McbHmLockSlave reference is held, including one kept from an earlier
        // call.
        return mMcbHmLockSlave != null;
    }

    @Override
    protected void initField() {
        // 准备页面可能需要的数据
        mPageType = mExtra.getInt(KEY_PAGE_TYPE);
        // mUserId picks the user whose name or password is changed, and it is also excluded from
        // the name clash check.
        mUserId = mExtra.getInt(KEY_USER_ID);
    }

    @Override
    protected void initView() {
        mBtnOK = (Button)findViewById(R.id.btn_hm_modify_user);
        mCleEdit = (ClearableLinedEditText)findViewById(R.id.cle_hm_modify_user);

        // The button starts disabled because the listener below runs only when the text changes.
        mBtnOK.setEnabled(false);
        mCleEdit.setShowLenLimit(true);
        mCleEdit.setShowCrossDel(true);
        mCleEdit.setColorLenText(ThemeManager.getColor(R.color.comm_gray));
        EditText etVText = mCleEdit.getInputEditView();
        etVText.setTextSize(18f);
        etVText.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
        etVText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (mPageType == TYPE_PAGE_MODIFY_NAME) {
            // The name limit also gets a flag saying whether the current language matches Chinese.
            mCleEdit.setMaxLength(HmLockInfo.MAX_HMLOCK_USER_NAME_LEN, ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH));
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_modify_name));
            etVText.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (mPageType == TYPE_PAGE_MODIFY_PWD) {
            // The password allows digits only, up to MAX_HMLOCK_PASSWD_LEN.
            mCleEdit.setMaxLength(HmLockInfo.MAX_HMLOCK_PASSWD_LEN, false);
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_modify_pwd));
            etVText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // 需要自己请求获取焦点
        etVText.requestFocus();

        mCleEdit.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String befStr, String aftStr) {
                // Example: in password mode, input one character shorter than
                // MIN_HMLOCK_PASSWD_LEN keeps the button disabled; in name mode, any non-empty
                // text enables it.
                if (TextUtils.isEmpty(aftStr) || (mPageType == TYPE_PAGE_MODIFY_PWD
                        && aftStr.length() < HmLockInfo.MIN_HMLOCK_PASSWD_LEN)) {
                    mBtnOK.setEnabled(false);
                } else {
                    mBtnOK.setEnabled(true);
                }
            }
        });

        setOnClickListener(mBtnOK);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Permission is checked before anything is sent or saved.
        if (mBtnOK == v) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // The keyboard is hidden before any alert or dialog appears.
            UiUtils.View.tryHideSoftInput(getContext(), mCleEdit.getInputEditView());
            // Stays -1 when the page type matches neither mode, which shows the generic failure.
            int ret = -1;
            // Holds either the new name or the new password, depending on mPageType.
            String newUserNameOrPwd = mCleEdit.getInputText();
            if (mPageType == TYPE_PAGE_MODIFY_PWD) {
                // 修改用户密码，命令发出后等待网关回数据
                ret = mMcbHmLockSlave.ctrlModUserPwd((byte) mUserId, newUserNameOrPwd);
            } else if (mPageType == TYPE_PAGE_MODIFY_NAME) {
                // 修改用户名称，保存字典数据
                // 可查出名称是否重复
                if (checkUserNameRepeat(newUserNameOrPwd)) {
                    // The new name is refused locally, and nothing is written.
                    showAlert(ThemeManager.getString(R.string.hmck_create_user_name_repeat));
                    return;
                }
                // Renaming sends no device command; only the dictionary entry for this user's dict
                // id is replaced, so there is no event to wait for.
                ret = ShareData.sExtDataManager.setDictValue(mMcbHmLockSlave.getSn(),
                        ClibHmLockUser.getDictId(mUserId), mCleEdit.getInputText(),
                        UiUtils.Dev.getDevResetNum(mHandle));
            }
            // Non-zero means the password command was not accepted for sending or the dictionary
            // write failed.
            if (ret != 0) {
                AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
            } else {
                // A rename is already complete here, so the page closes; a password change must
                // still wait for the device's event.
                if (mPageType == TYPE_PAGE_MODIFY_NAME) {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.hmck_modify_user_succ));
                    finish();
                } else if (mPageType == TYPE_PAGE_MODIFY_PWD) {
                    showHmWaitDialog();
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes a pending wait and consumes the press.
        if (dismissHmWaitDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        // Unregistering before closing the dialog means no late result event arrives after pause.
        super.onCompatPause();
        // 停止监听事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // 隐藏等待框
        dismissHmWaitDialog();
    }

    @Override
    public void onCompatResume() {
        // Three ranges are registered: lock events 1700 to 1799 and general events 0 to 99 for
        // this device, plus 0 to 99 for its master handle.
        super.onCompatResume();
        // 开始监听开锁器事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1700, 1799);
        // 开始监听设备通用事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        // 监听网关的事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                mMcbHmLockSlave.getMasterHandle(),
                0, 99);
        // 初始在线状态
        checkDevOffline(mMcbHmLockSlave);
    }

    @Override
    public void onKitEventReceived(int event, int subEvent, int errCode) {
        // Every received event is logged before dispatch.
        UiUtils.Dev.logKitEvent(this, event, subEvent, errCode);
        switch (event) {
            // 设备各类状态更改
            case 1:
            case 2:
            case 3:
            case 4:
                // 刷新即可，不需要处理其他逻辑
                checkDevOffline();
                break;

            // 需要重新确认管理员密码
            case 1716:
                // 跳到验证管理员密码页
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                // The mode argument 2 is passed to the admin password page as it is.
                break;

            // 修改用户密码的结果
            case 1718:
                // Closing first cancels the timeout, so only this result produces a prompt.
                dismissHmWaitDialog();
                handleModifyPwdEvent(errCode);
                break;

            default:
                break;
        }
    }

    /**
     * 判断用户名是否重复。对用户自带的名称直接判断重复，对自定义的用户名要检查字典中的
     * 用户名是否有重复
     *
     * @param newName 用户新名称
     * @return 如重复返回true，否则返回false
     */
    private boolean checkUserNameRepeat(String newName) {
        // The user being edited is skipped, so keeping its current name is not a clash; for
        // example, user 3 renamed to its own dictionary name passes, while the same name held by
        // user 4 is refused.
        ClibHmLockUser[] users = mMcbHmLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(users)) {
            long sn = mMcbHmLockSlave.getSn();
            for (ClibHmLockUser user : users) {
                if (user != null && user.isValid() && user.getUserId() != mUserId &&
                        (newName.equals(user.getName())
                                || newName.equals(ShareData.sExtDataManager
                                .getDictValue(sn, user.getDictId())))) {
                    // 用户名重复返回true
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 显示开锁器的加载弹出框
     */
    private void showHmWaitDialog() {
        // Any earlier dialog and its timer are cleared first so only one wait is active.
        dismissHmWaitDialog();
        mMsgDialogFragment = DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.hmck_modify_pwd_title), null);
        // The dialog cannot close on its own, so it closes only through dismissHmWaitDialog, on
        // the event, the timeout, back or pause.
        mMsgDialogFragment.setTouchCancelEnable(false);
        mMsgDialogFragment.setCancelable(false);
        mMsgDialogFragment.setViewHzMode(false);
        mMsgDialogFragment.setStyle((byte) 2);
        mMsgDialogFragment.show(this);
        // 发送一个延后消息，保证Loading框不一直显示
        mHandler.removeCallbacksAndMessages(null);
        // After 15000 ms without a result event, the wait is dropped and the password failure
        // alert is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHmWaitDialog();
                showAlert(ThemeManager.getString(R.string.hmck_modify_pwd_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 隐藏开锁器的等待弹出框
     *
     * @return 如隐藏成功返回true
     */
    private boolean dismissHmWaitDialog() {
        // Clearing the dialog and the timer together means the timer can never fire for a wait
        // that is already closed.
        if (mMsgDialogFragment != null) {
            mMsgDialogFragment.dismiss();
            mHandler.removeCallbacksAndMessages(null);
            mMsgDialogFragment = null;
            return true;
        }
        return false;
    }

    /**
     * 处理锁设备执行的修改用户密码的结果
     * @param result 操作结果，ERR_MODIFY_OK等
     */
    private void handleModifyPwdEvent(int result) {
        // Only success closes the page; any other code shows its prompt and leaves the page open
        // so the user can try again.
        switch (result) {
        case ERR_MODIFY_OK:
            showAlert(ThemeManager.getString(R.string.hmck_modify_user_succ));
            finish();
            break;
        case ERR_NOT_EXIST:
            showAlert(ThemeManager.getString(R.string.hmck_err_user_not_exist));
            break;
        case ERR_PWD_REPEAT:
            showAlert(ThemeManager.getString(R.string.hmck_err_user_pwd_repeat));
            break;
        default:
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            break;
        }
    }
}
