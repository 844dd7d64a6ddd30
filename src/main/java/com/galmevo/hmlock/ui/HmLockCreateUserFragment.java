/*
 * Lets an admin add a password user to the lock device picked by the page's handle, then stores
 * the typed name for that user in the device's dictionary. The name and password fields keep
 * mUserName and mUserPwd current, and each change re-runs refreshBtnState, so the confirm button
 * is enabled only for valid input. A click checks admin permission and name clashes, then sends
 * the add command. The command's return only says whether it was sent; the outcome arrives later
 * as a kit event, so a non-cancelable loading dialog waits for it, with a 15 second timer as a
 * fallback. Events are registered in onCompatResume and unregistered in onCompatPause, which also
 * closes the dialog.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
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
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 开锁器 添加用户页
 */
public class HmLockCreateUserFragment extends BaseFragment implements KitEventHandler {

    // 增加用户的结果码
    private static final int RET_OK = 0;
    /**
     * These are errCode values carried by the add-user result event; handleEventResult maps them
     * to prompts, and any other non-zero code gets the generic error prompt.
     */
    private static final int RET_EXIST = 4;
    private static final int RET_REPEAT = 5;

    // 增加用户的等待超时时间
    private static final int DELAY_LOADING_DIALOG_MS = 15*1000;

    /**
     * Set by initDatas only when the handle resolves to a McbHmLockSlave; every click, resume and
     * event path dereferences it.
     */
    private McbHmLockSlave mMcbHmLockSlave;
    /**
     * Mirrors of the two input fields, written only by their change listeners, so both stay null
     * until first typed; refreshBtnState treats null as empty.
     */
    private String mUserName;
    private String mUserPwd;
    /**
     * Non-null exactly while the loading dialog is up; dismissHmWaitDialog relies on this to
     * report whether anything was closed.
     */
    private MsgDialogFragment mWaitDialogFragment;
    private Button mBtnOK;
    private ClearableLinedEditText mCleUserName;
    private EditText mEdtUserPwd;

    /**
     * Holds only the loading-dialog timeout runnable, so removeCallbacksAndMessages(null)
     * elsewhere clears just that timer.
     */
    private Handler mHandler = new Handler();

    /**
     * 显示此页面。
     * @param fragment 来源的fragment
     * @param handle 锁设备句柄
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        // 标记直达页面
        extra.putBoolean("bf.k.st", true);
        // 启动此页面
        SimpleActivity.startFragment(fragment.getContext(), HmLockCreateUserFragment.class, extra);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hmck_fragment_create_user);
    }

    @Override
    protected boolean initDatas() {
        // 获取锁设备
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        }
        // The result tells the caller whether a lock device was found; handleEventResult also
        // calls this again to refresh the reference before saving the name.
        return baseDev instanceof McbHmLockSlave;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hmck_create_user_title));
    }

    @Override
    protected void initView() {
        mCleUserName = (ClearableLinedEditText) findViewById(R.id.cle_hm_user_name);
        mEdtUserPwd = (EditText) findViewById(R.id.edt_hm_user_pwd);
        mBtnOK = (Button) findViewById(R.id.btn_hm_create_user);
        setOnClickListener(mBtnOK);
        // 设置用户名的最大长度
        mCleUserName.setLimitInputLength(true);
        mCleUserName.setShowCrossDel(false);
        mCleUserName.setAlwaysShowCrossDel(false);
        mCleUserName.setShowLenLimit(false);
        // The name is capped at MAX_HMLOCK_USER_NAME_LEN characters by the custom field itself.
        mCleUserName.setMaxLength(HmLockInfo.MAX_HMLOCK_USER_NAME_LEN);
        mCleUserName.setColorLine(ThemeManager.getColor(R.color.transparent));
        EditText usrNameEditView = mCleUserName.getInputEditView();
        usrNameEditView.setTextColor(ThemeManager.getColor(R.color.comm_black_40));
        usrNameEditView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        usrNameEditView.setInputType(InputType.TYPE_CLASS_TEXT);
        usrNameEditView.setTextSize(14.0f);
        usrNameEditView.requestFocus();
        // Every edit stores the new name and re-checks the button, so the enabled state never lags
        // behind the text.
        mCleUserName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onChanged(String befStr, String aftStr) {
                mUserName = aftStr;
                refreshBtnState();
            }
        });

        // 设置用户密码的最大长度
        mEdtUserPwd.setMaxEms(10);
        // LengthFilter drops input past MAX_HMLOCK_PASSWD_LEN; setMaxEms above only sets the
        // field's width, not its length.
        mEdtUserPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(HmLockInfo.MAX_HMLOCK_PASSWD_LEN)});
        mEdtUserPwd.addTextChangedListener(new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                mUserPwd = editable.toString();
                refreshBtnState();
            }
        });
        // Copy and paste are turned off for the password so it can only be typed.
        UiUtils.View.setEditTextDisableCopyAndPaste(mEdtUserPwd);

        // 初始化按钮状态
        refreshBtnState();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Order matters: permission first, then hide the keyboard, then the local name check, and
        // only then the device command, so a duplicate name never reaches the device.
        if (v == mBtnOK) {
            // 需要管理员权限
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            // 隐藏输入法
            UiUtils.View.tryHideSoftInput(getActivity());
            // 可查出用户名是否重复
            if (checkUserNameRepeat()) {
                // A clash is caught locally from cached users and the dictionary, without
                // contacting the device.
                showAlert(ThemeManager.getString(R.string.hmck_create_user_name_repeat));
                return;
            }
            // 发送命令只检查命令合法，执行结果以事件形式返回，收到后关闭Loading框。
            int ret = mMcbHmLockSlave.ctrlAddPwdUser((byte) 0, mUserPwd);
            // Zero only means the command was accepted for sending; the loading dialog then waits
            // for the result event or the timeout.
            if (ret == 0) {
                showHmWaitDialog();
            } else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the loading dialog is up, back closes it and consumes the press, so a second press
        // is needed to leave the page.
        if (dismissHmWaitDialog()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        // Closing the dialog here also removes its timeout, so no failure alert fires after the
        // page is paused.
        super.onCompatPause();
        // 隐藏等待框
        dismissHmWaitDialog();
        // 停止监听事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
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
        // Every received event is logged before dispatch, including ones the switch ignores.
        UiUtils.Dev.logKitEvent(this, event, subEvent, errCode);
        switch (event) {
            // 设备各类状态更改
            case 1:
            // State changes only refresh the offline display; the pending add request is left as
            // is.
            case 2:
            case 3:
            case 4:
                // 刷新即可，不需要处理其他逻辑
                checkDevOffline();
                break;

            // 需要重新确认管理员密码
            case 1716:
                // The wait is dropped before leaving for the admin password page, so its timer
                // cannot report failure behind that page.
                dismissHmWaitDialog();
                // 跳到验证管理员密码页
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                break;

            // 添加用户的结果
            case 1719:
                // The dialog is closed first, which also cancels the timeout, so only this result
                // produces a prompt.
                dismissHmWaitDialog();
                handleEventResult(errCode);
                break;

            default:
                break;
        }
    }

    /**
     * 判断用户名是否重复。对用户自带的名称直接判断重复，
     * 对自定义的用户名要检查字典中的用户名是否有重复
     *
     * @return 如重复返回true，否则返回false
     */
    private boolean checkUserNameRepeat() {
        // A name clashes if any valid user's built-in name or dictionary name equals it; for
        // example, typing "Door" is refused when some user already has "Door" stored in the
        // dictionary under the device serial and that user's dict id.
        ClibHmLockUser[] users = mMcbHmLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(users)) {
            long sn = mMcbHmLockSlave.getSn();
            for (ClibHmLockUser user : users) {
                // Null and invalid entries are skipped; mUserName is non-null here because the
                // button is enabled only when it is non-empty.
                if (user != null && user.isValid() &&
                        (mUserName.equals(user.getName())
                                || mUserName.equals(ShareData.sExtDataManager
                                .getDictValue(sn, user.getDictId())))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新按钮的使用状态
     */
    private void refreshBtnState() {
        // Example: with any name and a password one character shorter than MIN_HMLOCK_PASSWD_LEN,
        // the button stays disabled; it enables once the length reaches that minimum.
        if (SysUtils.Text.isEmpty(mUserName)
                || SysUtils.Text.isEmpty(mUserPwd) || mUserPwd.length() < HmLockInfo.MIN_HMLOCK_PASSWD_LEN) {
            mBtnOK.setEnabled(false);
        } else {
            mBtnOK.setEnabled(true);
        }
    }

    /**
     * 显示开锁器的加载弹出框
     */
    private void showHmWaitDialog() {
        // Closing any earlier dialog first prevents two stacked dialogs and clears their old
        // timer.
        dismissHmWaitDialog();
        // 显示正在加载Loading框
        mWaitDialogFragment = DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.hmck_create_user_loading), null);
        // The dialog cannot be cancelled by touch or back on its own, so it closes only through
        // dismissHmWaitDialog.
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.show(this);
        // 发送一个延后消息，保证Loading框不一直显示
        mHandler.removeCallbacksAndMessages(null);
        // After 15000 ms with no result event, the wait is treated as a failure and the failure
        // alert is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissHmWaitDialog();
                showAlert(ThemeManager.getString(R.string.hmck_create_user_fail));
            }
        }, DELAY_LOADING_DIALOG_MS);
    }

    /**
     * 隐藏开锁器的等待弹出框
     *
     * @return 如隐藏成功返回true
     */
    private boolean dismissHmWaitDialog() {
        // Clearing the field and the timer together keeps the rule that the field is non-null only
        // while a timer may be pending.
        if (mWaitDialogFragment != null) {
            mWaitDialogFragment.dismiss();
            mHandler.removeCallbacksAndMessages(null);
            mWaitDialogFragment = null;
            return true;
        }
        return false;
    }

    private void handleEventResult(int errCode) {
        // Every branch below replaces -1 before it reaches showAlert; the success path returns
        // early instead.
        int promptId = -1;
        switch (errCode) {
            case RET_OK:
                // 重新初始化数据
                boolean ret = initDatas();
                // 要确保获取到锁设备实例才保存字典中的用户名
                if (ret) {
                    // A negative id skips the dictionary write, but success is still shown and the
                    // page still closes.
                    int lastId = mMcbHmLockSlave.getLastCreateUserId();
                    if (lastId >= 0) {
                        // The name is keyed by device serial and the new user's dict id, together
                        // with the device reset number; the outcome is only logged and does not
                        // change what the user sees.
                        int dictRet = ShareData.sExtDataManager.setDictValue(
                                mMcbHmLockSlave.getSn(),
                                ClibHmLockUser.getDictId(lastId), mUserName,
                                UiUtils.Dev.getDevResetNum(mHandle));
                        // 记录网关配置字典的结果
                        Log.Activity.w("create user dict, user index : %d, name : %s, ret : %d.",
                                lastId, mUserName, dictRet);
                    }
                    showAlert(ThemeManager.getString(R.string.hmck_create_user_succ));
                    // The page closes right after the success alert, because there is nothing left
                    // to enter.
                    finish();
                    return;
                } else {
                    // 获取不到锁设备
                    promptId = R.string.bsvw_comm_device_offline;
                }
                // Reached only when the device could not be resolved again, so the offline prompt
                // is shown.
                break;
            // The device reports that the user already exists.
            case RET_EXIST:
                // 已经存在
                promptId = R.string.hmck_create_user_exist;
                break;
            // The device reports the password as a repeat.
            case RET_REPEAT:
                // 密码重复
                promptId = R.string.hmck_create_user_repeat;
                break;
            default:
                // 其他信息
                promptId = R.string.hmck_create_user_error;
                break;
        }
        showAlert(ThemeManager.getString(promptId));
    }
}
