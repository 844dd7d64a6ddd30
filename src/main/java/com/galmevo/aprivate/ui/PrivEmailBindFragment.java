/*
 * Lets the user bind an email address by asking for a verification code and then submitting it.
 * Button clicks call the shared data manager. Each request's outcome comes back later as a kit
 * event in onKitEventReceived, which shows messages, drives the loading dialog and starts or stops
 * the countdown. A successful code request saves the address and the send time through
 * PrivDataManager. From that saved time, initView and onStart can resume the cooldown countdown on
 * the get-code link after the page is left or rebuilt.
 */
package com.galmevo.aprivate.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.aprivate.PrivShareData;
import com.galmevo.aprivate.R;
import com.galmevo.aprivate.event.PrivDataManager;
import com.galmevo.aprivate.event.PrivEventMapper;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

// 绑定邮箱
public class PrivEmailBindFragment extends BaseFragment implements KitEventHandler {
    /**
     * Bundle key for a boolean that initField reads to choose between the change-email and
     * bind-email titles.
     */
    public static final  String KEY_CHANGE_EMAIL             = "change.email";
    // 验证码长度
    private static final int    VER_CODE_LENGTH              = 6;
    // 获取验证码的冷却时间（分钟）
    private static final int    GET_VER_CODE_MAX_MIN         = 5;
    // tips提示Duration
    private static final int    TIPS_DURATION                = 4 * 1000;

    private ClearableLinedEditText mEdEmail; // 邮箱输入框
    private EditText               mEtVerCode; // 验证码输入框

    private TextView mTvGetVerCode; // 获取验证码
    private Button   mBtBind;       // 绑定按钮
    private TextView mTvNoEmail;    // 无邮箱，获取帮助

    /**
     * Counts the cooldown down in one-minute steps. stopCountDown cancels it and sets it to null,
     * and onStart uses that null to tell whether the timer needs restarting.
     */
    private CountDownTimer     mCountDownTimer;
    /**
     * Minutes still shown on the get-code link. It is decremented after each timer tick and reset
     * to 0 when the countdown is shown as finished.
     */
    private int                mRemainMins;
    /**
     * Built on first use by showLoadingDialog and reused afterwards.
     */
    private MsgDialogFragment  mLoadingDialog = null;
    private String             mEmail;
    /**
     * Picks the first-send or send-again message, and it turns false only when a countdown runs to
     * its end.
     */
    private boolean            mIsFirstGetVerCode = true;

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Checks the typed code locally, then starts verification. The result arrives later as
     * PRIV_EMAIL_NOTIFY or PRIV_EMAIL_VERIFY_VCODE_FAIL, and the loading dialog stays up until one
     * of them does. The check rejects non-numeric text and anything shorter than six characters,
     * so "12345" shows the invalid-code toast.
     */
    private void onClickBind() {
        UiUtils.View.tryHideSoftInput(getContext(), mBtBind);
        String verCode = mEtVerCode.getText().toString().trim();
        if (!SysUtils.Text.isNumeric(verCode) || VER_CODE_LENGTH > verCode.length()) {
            AlertToast.showShortAlert(this, getString(R.string.priv_email_bind_invalid_code));
            return;
        }
        int vCode = Integer.valueOf(verCode);
        // A non-zero return means the request could not be started, so no event follows and only a
        // toast is shown.
        if (PrivShareData.sDataManager.validateEmailVcode(vCode) != 0) {
            AlertToast.showAlert(this, getString(R.string.priv_email_bind_vri_failed));
        } else {
            // The bind button stays disabled until a text watcher re-enables it on the next edit
            // of either field.
            showLoadingDialog();
            // 请求成功后，禁用绑定按钮，防止不停点击
            mBtBind.setEnabled(false);
        }
    }

    /**
     * Validates the typed address and asks for a code. On success nothing changes here, because
     * the countdown and messages wait for PRIV_EMAIL_SEND_VCODE_OK.
     */
    private void onClickGetVerCode() {
        // Stored in the field so the send-success event handler can save and inspect this address.
        mEmail = mEdEmail.getInputEditView().getText().toString().trim();
        if (!SysUtils.Text.isEmailValid(mEmail)) {
            AlertToast.showShortAlert(this, getString(R.string.priv_retrieve_invalid_email_tips));
            return;
        }
        int err = PrivShareData.sDataManager.requestBoundEmailVcode(mEmail);
        // Clearing the countdown re-enables the get-code link so the user can retry at once.
        if (err != 0) {
            // 失败后，取消计时
            stopCountDown();
            // 重置文本
            refreshRemainTime(0);
            AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_get_captcha_failed));
        }
    }

    /**
     * Shows a one-button help dialog whose button only dismisses it.
     */
    private void onClickNoEmail() {
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(getStringSafely(R.string.priv_retrieve_pwd_help_desc), 0);
        dialogFragment.setTitle(getStringSafely(R.string.priv_retrieve_pwd_help_text));
        dialogFragment.setPositiveMsg(R.string.priv_retrieve_pwd_help_got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(this);
    }

    // 刷新倒计时的文本显示
    private void refreshRemainTime(int mins) {
        // Returns without effect until initView has bound the link.
        if (null == mTvGetVerCode) {
            return;
        }
        // Zero or less ends the cooldown: the link becomes clickable and shows the get-again text
        // in the theme color.
        if (mins <= 0) {
            mRemainMins = 0;
            mTvGetVerCode.setEnabled(true);
            mTvGetVerCode.setText(R.string.priv_email_bind_get_code_again);
            mTvGetVerCode.setTextColor(mMainColor);
        } else {
            // For example, mins 3 picks the plural form for 3 and formats 3 into it. The link is
            // then greyed with 0x99-alpha black and disabled.
            String countText = getResources().getQuantityString(R.plurals.priv_email_bind_count_format, mins, mins);
            mTvGetVerCode.setText(countText);
            mTvGetVerCode.setTextColor(0x99000000);
            mTvGetVerCode.setEnabled(false);
        }
    }

    // 设置按钮是否可用的监听
    private void setButtonEnableListener() {
        // 设置初始标记为空
        mBtBind.setTag(R.string.priv_email_bind_edit_hint, false);
        // The tags are keyed by resource ids and record whether each field has text. Setting both
        // to false first means the boolean casts in the watchers never meet a missing tag.
        mBtBind.setTag(R.string.priv_email_bind_captcha_edit_hint, false);

        // Starting disabled matches both flags being false. Each watcher enables the button only
        // when its own field is non-empty and the other field's saved flag is true, then saves its
        // own flag.
        mBtBind.setEnabled(false);
        mEdEmail.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 获得当前编辑标记
                boolean isEmpty = (s == null) ? true : s.length() > 0 ? false : true;
                // 获得另外的编辑标记，通过tag保存，如果两个编辑框都有内容再变更状态
                boolean isCodeFilled = (boolean) mBtBind.getTag(R.string.priv_email_bind_captcha_edit_hint);
                // 根据标记判断是否启用按钮
                mBtBind.setEnabled(!isEmpty && isCodeFilled);
                // 保存当前标记
                mBtBind.setTag(R.string.priv_email_bind_edit_hint, !isEmpty);
            }
        });
        mEtVerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the email watcher, mirrored: typing a code while the email field is
                // empty leaves the button disabled.
                boolean isEmpty = (s == null) ? true : s.length() > 0 ? false : true;
                boolean isEmailFilled = (boolean) mBtBind.getTag(R.string.priv_email_bind_edit_hint);
                mBtBind.setEnabled(!isEmpty && isEmailFilled);
                mBtBind.setTag(R.string.priv_email_bind_captcha_edit_hint, !isEmpty);
            }
        });
    }

    /**
     * The dialog is built once, with an endless full-turn rotation every 800 ms around its centre,
     * and is shown again on each call.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            String tips = getString(R.string.bsvw_please_wait);
            mLoadingDialog = DialogFactory.buildMsgDialog(tips, R.drawable.comm_loading);
            mLoadingDialog.setViewHzMode(false);
            mLoadingDialog.setStyle((byte) 2);
            mLoadingDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
            Animation rotate = new RotateAnimation(0, 359,
                    Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f);
            rotate.setDuration(800);
            rotate.setRepeatCount(Integer.MAX_VALUE);
            rotate.setFillAfter(true);
            mLoadingDialog.setAnimation(rotate);
        }

        mLoadingDialog.show(this);
    }

    /**
     * Opens this fragment in SimpleActivity, where change sets the flag that selects the page
     * title.
     */
    public static void showThisPage(Context context, boolean change) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CHANGE_EMAIL, change);
        SimpleActivity.startFragment(context, PrivEmailBindFragment.class.getName(), bundle);
    }

    /**
     * Replaces any running timer. CountDownTimer ticks right after start and then each minute, and
     * each tick shows mRemainMins before decrementing it. So mins 5 shows 5, 4, 3 and so on until
     * onFinish shows the get-again text.
     */
    private void startCountDown(int mins) {
        stopCountDown();
        mRemainMins = mins;
        // 启动定时器
        mCountDownTimer = new CountDownTimer(mRemainMins * 60 * 1000, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 更新界面
                refreshRemainTime(mRemainMins--);
            }

            @Override
            public void onFinish() {
                refreshRemainTime(0);
                // Only a countdown that finishes marks later sends as repeat sends; a stopped or
                // failed one does not.
                mIsFirstGetVerCode = false;
            }
        };
        // 开启
        mCountDownTimer.start();
    }

    private void stopCountDown() {
        // 结束定时器
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        // Routes clicks from the three views registered in initView.
        if (R.id.priv_email_bind_get_ver_code == id) {
            onClickGetVerCode();
        } else if (R.id.priv_email_bind_bind == id) {
            onClickBind();
        } else if (R.id.priv_email_bind_help == id) {
            onClickNoEmail();
        }
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {
        // A true KEY_CHANGE_EMAIL flag gives the change title and anything else the bind title;
        // Bundle.getBoolean returns false for a missing key.
        setTitle(mExtra.getBoolean(KEY_CHANGE_EMAIL) ?
                R.string.priv_email_bind_change_title : R.string.priv_email_bind_title);
    }

    @Override
    protected void initView() {
        // 绑定所有视图
        mEdEmail = (ClearableLinedEditText) findViewById(R.id.priv_email_bind_address);
        mEtVerCode = (EditText) findViewById(R.id.priv_email_bind_ver_code);
        mTvGetVerCode = (TextView) findViewById(R.id.priv_email_bind_get_ver_code);
        mBtBind = (Button) findViewById(R.id.priv_email_bind_bind);
        mTvNoEmail = (TextView) findViewById(R.id.priv_email_bind_help);
        // 参数设置
        mEdEmail.setMaxLength(64);
        mEdEmail.setHint(R.string.priv_email_bind_edit_hint);
        mEdEmail.setShowLenLimit(false);
        mEdEmail.setColorInputHint(Integer.MIN_VALUE);
        mEdEmail.setAlwaysShowCrossDel(false);
        mEdEmail.getInputEditView().setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // 监听器设置
        setOnClickListener(mTvGetVerCode, mBtBind, mTvNoEmail);
        // The watchers must be attached before the address is restored below, so that restoring it
        // also sets the email flag.
        setButtonEnableListener();

        // 判断是否继续计时
        int remainMins = getRemainMins();
        // A cooldown still running from an earlier visit is resumed, and the address the code was
        // sent to is put back in the field.
        if (remainMins > 0) {
            startCountDown(remainMins);
            refreshRemainTime(remainMins);
            mEdEmail.getInputEditView().setText(PrivDataManager.getManager().getEmailLastInputName());
        }
    }

    @Override
    public void onCompatPause() {
        // Unregistering here means request results are handled only while the page is resumed.
        super.onCompatPause();
        // 反注册
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册所有可能用到的事件
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 2000, 2099);
    }

    @Override
    public void onKitEventReceived(int msg, int ret, int info) {
        UiUtils.Dev.logKitEvent(this, msg, ret, info);
        switch (msg) {
            // Restarts the countdown at the full five minutes and saves the address and send time
            // so getRemainMins can resume it later.
            case PrivEventMapper.PRIV_EMAIL_SEND_VCODE_OK:
                // 验证码发送成功，记录邮箱和时间并开始倒计时
                String tips = getString(
                        mIsFirstGetVerCode ? R.string.priv_email_bind_send_email : R.string.priv_email_bind_send_email_again);
                AlertToast.showCenterTips(getActivity(), tips, TIPS_DURATION);
                // The help link becomes visible only for addresses the SysUtils.Text check
                // accepts, and nothing here hides it again.
                if (SysUtils.Text.isQQEmail(mEmail)) {
                    mTvNoEmail.setVisibility(View.VISIBLE);
                }
                PrivDataManager.getManager().setEmailLastInputName(mEmail);
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(SysUtils.Time.getLocalTime());
                // The text is set before the timer starts, and the timer's immediate first tick
                // then shows the same five.
                refreshRemainTime(GET_VER_CODE_MAX_MIN);
                startCountDown(GET_VER_CODE_MAX_MIN);
                break;
            case PrivEventMapper.PRIV_EMAIL_SEND_VCODE_FAIL:
                String msg2;
                // The info code picks the message: -3 and -25 have their own texts, and any other
                // value gets the generic failure text.
                if (info == -3) {
                    msg2 = getStringSafely(R.string.priv_email_bind_email_binded);
                } else if (info == -25) {
                    msg2 = getStringSafely(R.string.priv_email_bind_email_same_email);
                } else {
                    msg2 = getStringSafely(R.string.bsvw_comm_fail);
                }
                AlertToast.showAlert(this, msg2);
                // Stops any countdown so the user can ask for a code again straight away.
                stopCountDown();
                refreshRemainTime(0);
                break;
            case PrivEventMapper.PRIV_EMAIL_VERIFY_VCODE_FAIL:
                stopCountDown();
                refreshRemainTime(0);
                // Clearing the saved time and address makes getRemainMins come out negative, so
                // reopening the page starts with no cooldown and an empty field.
                dismissLoadingDialog();
                // 失败了也需要重新获取验证码
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(0);
                PrivDataManager.getManager().setEmailLastInputName("");
                String msg1;
                if (info == -15) {
                    msg1 = getStringSafely(R.string.priv_email_bind_email_ver_code_invalid);
                } else if (info == -9) {
                    msg1 = getStringSafely(R.string.priv_email_bind_email_ver_code_overdue);
                } else {
                    msg1 = getStringSafely(R.string.priv_email_bind_bind_failed);
                }
                AlertToast.showAlert(this, msg1);
                break;
            // On a successful bind, the saved cooldown state is cleared, the edit page's
            // single-fragment activity is closed and this page finishes.
            case PrivEventMapper.PRIV_EMAIL_NOTIFY:
                // 绑定成功
                dismissLoadingDialog();
                AlertToast.showAlert(this, getStringSafely(R.string.priv_email_bind_bind_success));
                PrivDataManager.getManager().setEmailLastGetVerCodeTimestamp(0);
                PrivDataManager.getManager().setEmailLastInputName("");
                ActivityManager.getInstance().finishSingleFragmentActivity(PrivEmailEditFragment.class);
                finish();
                break;
            default:
                break;
        }
    }

    /** Whole minutes left before a new code may be asked for, from the saved time of the last. */
    private int getRemainMins() {
        // Adding 300 for five minutes treats both times as seconds. Integer division drops the
        // partial minute: sent at T and now T+70 gives 230, and 230/60 = 3. Anything under 60
        // seconds left gives 0, which callers treat as no cooldown.
        int diffSec = PrivDataManager.getManager().getEmailLastGetVerCodeTimestamp() +
                (GET_VER_CODE_MAX_MIN * 60) - SysUtils.Time.getLocalTime();
        return diffSec / 60;
    }

    @Override
    public void onStart() {
        // onStop cancels the timer, so a null timer with the link still disabled means a countdown
        // was showing when the page left view. The countdown is restarted from the saved time, or
        // ended if that time has passed.
        super.onStart();
        // 返回页面时，按保存的时间恢复计时
        if (mCountDownTimer == null && mTvGetVerCode != null && !mTvGetVerCode.isEnabled()) {
            int remainMins = getRemainMins();
            if (remainMins > 0) {
                startCountDown(remainMins);
                refreshRemainTime(remainMins);
            } else {
                refreshRemainTime(0);
            }
        }
    }

    @Override
    public void onStop() {
        // Cancelling the timer here is what makes onStart rebuild it from the saved timestamp.
        super.onStop();
        // 销毁加载框
        dismissLoadingDialog();
        // 停止计时
        stopCountDown();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.priv_layout_email_bind);
    }
}
