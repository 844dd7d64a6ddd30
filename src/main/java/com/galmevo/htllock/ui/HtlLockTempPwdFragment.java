/*
 * Lets an admin set a use count and a valid period for a temporary lock password, generate a
 * random six-digit PIN and send it to the lock. initDatas creates the working ClibHtlLockSetPin
 * with defaults, and initView builds the count, hour and minute wheels from it. Each wheel
 * listener writes its choice back into that object and refreshes the summary texts. generatePwd
 * sends the PIN, then waits behind a modal dialog until kit event 1107 or 1108 arrives or a
 * 15-second timeout fires. Events are registered in onCompatResume and unregistered in
 * onCompatPause, which also clears any pending wait.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Also receives kit events through onKitEventReceived while the page is resumed.
 */
public class HtlLockTempPwdFragment extends BaseFragment implements KitEventHandler{
    /**可使用次数选项的各段步长*/
    private static final int[] STEP_COUNT = {1, 2, 3, 5, 10, 20};
    /**{@link #STEP_COUNT} 中的步长连续使用的最大次数*/
    private static final int STEP_CONTINUE_TIMES = 5;
    /**最大时间段*/
    private static final int MAX_HOUR = 100;
    /**最小时间段*/
    private static final int MIN_HOUR = 0;
    /**最大可使用次数*/
    private static final int MAX_COUNT = 255;
    /**
     * The count wheel's first numeric entry.
     */
    private static final int MIN_COUNT = 1;
    /**最大等待生成密码结果时间*/
    private static final int DELAY_WAIT_MS = 15 * 1000;

    private TextView mTxtPeriod = null;
    private TextView mTxtCount = null;
    private CustomWheelView mCwvHour = null;
    private CustomWheelView mCwvMinute = null;
    private CustomWheelView mCwvCount = null;
    private Button mBtnGeneratePwd = null;

    /**
     * The device resolved from mHandle in initDatas.
     */
    private HtlLockSlave mHtlLockSlave = null;
    /**
     * The PIN settings being edited, and later sent to the lock and handed to the result page.
     */
    private ClibHtlLockSetPin mLastPin = null;
    private List<String> mCountDataSource = new ArrayList<>();
    private List<String> mHourDataSource = new ArrayList<>();

    /**
     * Non-null only while a generation request is waiting for its result.
     */
    private MsgDialogFragment mWaitDialogFragment;

    private Handler mHandler = new Handler();
    /**
     * Timeout for a pending generation: it closes the wait dialog, re-enables the button and
     * reports the timeout.
     */
    private Runnable mDelayDialogTask = new Runnable() {
        @Override
        public void run() {
            dismissTempPwdWaitDialog();

            mBtnGeneratePwd.setEnabled(true);
            showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_timeout));
        }
    };

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(),
                HtlLockTempPwdFragment.class, bd);
    }

    private void initWheelView() {
        // All three wheels share one style, and the item height is 1.5 times the 22dp text size.
        int textSize = SysUtils.Dimen.dp2px(22.0F);
        mCwvHour.setWheelStyle(true);
        mCwvHour.setWrapSelectorWheel(false);
        mCwvHour.setEnableItemOffset(true);
        mCwvHour.setWheelItemCount(5);
        mCwvHour.setNormalTextSize(textSize);
        mCwvHour.setItemHeight((int)(textSize * 1.5f));
        mCwvHour.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));

        mCwvMinute.setWheelStyle(true);
        mCwvMinute.setWrapSelectorWheel(false);
        mCwvMinute.setEnableItemOffset(true);
        mCwvMinute.setWheelItemCount(5);
        mCwvMinute.setNormalTextSize(textSize);
        mCwvMinute.setItemHeight((int)(textSize * 1.5f));
        mCwvMinute.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));

        mCwvCount.setWheelStyle(true);
        mCwvCount.setWrapSelectorWheel(false);
        mCwvCount.setEnableItemOffset(true);
        mCwvCount.setWheelItemCount(5);
        mCwvCount.setNormalTextSize(textSize);
        mCwvCount.setItemHeight((int)(textSize * 1.5f));
        mCwvCount.setBackgroundColor(ThemeManager.getColor(R.color.comm_transparent));
    }

    private void initCountWheelView() {
        mCountDataSource.clear();

        // switchIdx picks the current step from STEP_COUNT, and addedCount counts the entries
        // added so far.
        int switchIdx = 0;
        int addedCount = 0;
        int countItem = STEP_COUNT[switchIdx];
        for (int i = MIN_COUNT; i <= MAX_COUNT; i += countItem) {
            mCountDataSource.add(String.valueOf(i));
            addedCount++;
            // 间隔 n 次切换到一下步长
            if (0 == addedCount % STEP_CONTINUE_TIMES
                    && switchIdx < STEP_COUNT.length - 1) {
                // After every 5 entries the next larger step is used, until the last step of 20,
                // which is then kept. This gives 1–5, 7–15, 18–30, 35–55, 65–105 and 125–245, so
                // 245 is the largest number offered.
                switchIdx++;
                countItem = STEP_COUNT[switchIdx];
            }
        }
        // The no-limit entry goes last, after the numeric entries.
        mCountDataSource.add(getStringSafely(R.string.hlck_temp_pwd_no_limit));

        mCwvCount.setDisplayedValues(mCountDataSource.toArray(new String[mCountDataSource.size()]));
        // The maximum index is the size minus one, so the no-limit entry is the last index.
        mCwvCount.setMaxValue(mCountDataSource.size() - 1);
        // When the count is at MAX_COUNT (no limit), no value is preselected. The default of 2
        // from initDatas matches the "2" entry.
        if (mLastPin.getRemainCount() < MAX_COUNT) {
            mCwvCount.setContentValue(String.valueOf(mLastPin.getRemainCount()));
        }
        mCwvCount.setItemLabel(ThemeManager.getString(R.string.hlck_temp_pwd_time));
        mCwvCount.setMiddSignEnable(true);// 显示标线背景
        mCwvCount.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvCount.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int newVal) {
                // The listener reads the entry's text, not newVal, because the numbers are not
                // evenly spaced.
                String text = picker.getContentValue();
                try {
                    if (ThemeManager.getString(R.string.hlck_temp_pwd_no_limit)
                            .equals(text)) {
                        // Choosing no limit stores MAX_COUNT and clears the unit label, but only
                        // on a change.
                        if (mLastPin.getRemainCount() != MAX_COUNT) {
                            mLastPin.setRemainCount((short) MAX_COUNT);
                            mCwvCount.setItemLabel("");
                        }
                    } else {
                        if (mLastPin.getRemainCount() == MAX_COUNT) {
                            mCwvCount.setItemLabel(ThemeManager.getString(R.string.hlck_temp_pwd_time));
                        }
                        // Short.valueOf parses the numeric entry; a text that is not a number
                        // falls through to the catch below.
                        mLastPin.setRemainCount(Short.valueOf(text));
                    }
                    updateTxtShow();
                } catch (NumberFormatException e) {
                    // A parse failure is only logged, and mLastPin and the texts are left
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initHourWheelView() {
        mHourDataSource.clear();

        // Builds the entries "0" to "100", so the entry index equals the hour, with no limit at
        // index 101.
        for (int i = MIN_HOUR; i <= MAX_HOUR; ++i) {
            mHourDataSource.add(String.valueOf(i));
        }
        // The no-limit entry goes last, after the numeric entries.
        mHourDataSource.add(getStringSafely(R.string.hlck_temp_pwd_no_limit));

        mCwvHour.setDisplayedValues(mHourDataSource.toArray(new String[mHourDataSource.size()]));
        mCwvHour.setMaxValue(mHourDataSource.size() - 1);
        // Selects the entry whose text matches the current hour.
        mCwvHour.setContentValue(String.valueOf(mLastPin.getHour()));
        mCwvHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvHour.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvHour.setContentValue(String.valueOf(mLastPin.getHour()));
        mCwvHour.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int newVal) {
                String text = picker.getContentValue();

                if (ThemeManager.getString(R.string.hlck_temp_pwd_no_limit)
                        .equals(text)) {
                    // No limit is stored as remain time 65535 and hides the minute wheel, which
                    // has no meaning then.
                    if (mLastPin.getRemainTime() != 65535) {
                        mLastPin.setRemainTime(65535);
                        mCwvMinute.setVisibility(View.GONE);
                        mCwvHour.setItemLabel("");
                    }
                } else {
                    // When leaving no limit, the minute wheel is shown again and reset to 0, in
                    // both the wheel and mLastPin, before the hour is stored.
                    if (mLastPin.getRemainTime() == 65535) {
                        mCwvMinute.setVisibility(View.VISIBLE);
                        mCwvMinute.setValue(0);
                        mCwvHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
                        mLastPin.setMinute(0);
                    }
                    mLastPin.setHour(Integer.valueOf(text));
                }
                updateTxtShow();
            }
        });
    }

    private void initMinuteWheelView() {
        // Here newVal is used directly as the minute, which assumes that entry index i means
        // minute i.
        List<String> minutes = UiUtils.TimeEnh.getMinutes(false);
        mCwvMinute.setDisplayedValues(minutes.toArray(new String[minutes.size()]));
        mCwvMinute.setMaxValue(minutes.size() - 1);
        mCwvMinute.setValue(mLastPin.getMinute());
        mCwvMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvMinute.setNormalLabelColor(ThemeManager.getColor(R.color.comm_white));
        mCwvMinute.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView picker, int newVal) {
                // The minute is stored as the wheel index.
                mLastPin.setMinute(newVal);
                updateTxtShow();
            }
        });
    }

    private void updateTxtShow() {
        // Counts of 246 or more show as no limit. The numbered entries stop at 245, and no limit
        // stores 255.
        if (mLastPin.getRemainCount() >= 246) {
            mTxtCount.setText(ThemeManager.getString(R.string.hlck_temp_pwd_no_limit));
        } else {
            mTxtCount.setText((int) mLastPin.getRemainCount()
                    + ThemeManager.getString(R.string.hlck_temp_pwd_time));
        }

        // A remain time of 6060 or more shows as no limit, which covers the 65535 stored by the
        // hour wheel.
        if (mLastPin.getRemainTime() >= 6060) {
            mTxtPeriod.setText(ThemeManager.getString(R.string.hlck_temp_pwd_no_limit));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(ThemeManager.getString(R.string.hlck_temp_pwd_period_pre));
            // A zero hour is left out, so 0 hours and 30 minutes reads as the prefix plus "30" and
            // the minute unit.
            if (mLastPin.getHour() != 0) {
                sb.append(mLastPin.getHour())
                        .append(ThemeManager.getString(R.string.fmwk_timeformat_hour));
            }
            sb.append(mLastPin.getMinute())
                    .append(ThemeManager.getString(R.string.hlck_temp_pwd_period_minute));
            mTxtPeriod.setText(sb.toString());
        }
    }

    private void generatePwd() {
        // Does nothing if the current user does not have ADMIN level.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        // A remain time of 0 is refused before any PIN is made.
        if (mLastPin.getRemainTime() == 0) {
            showAlert(ThemeManager.getString(R.string.hlck_temp_pwd_no_time));
            return;
        }
        // 生成6位随机密码
        int pin = new SecureRandom().nextInt(1000000);
        // nextInt(1000000) gives 0 to 999999, and %06d pads it to six digits, for example 42
        // becomes "000042".
        mLastPin.setPassword(SysUtils.Text.format("%06d", pin));
        // A non-zero return means the request was not sent, so no dialog or timeout is started.
        int result = mHtlLockSlave.ctrlSetPin(mLastPin);
        if (0 != result) {
            showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_fail));
            return;
        }
        // The button stays disabled until a result event, the timeout or a pause re-enables it,
        // which blocks repeated requests.
        mBtnGeneratePwd.setEnabled(false);

        // 显示提示框
        showTempPwdWaitDialog();
    }

    private void showTempPwdWaitDialog() {
        mWaitDialogFragment = DialogFactory.buildLoadingDialog(
                ThemeManager.getString(R.string.hlck_generating_pwd), null);
        // The dialog cannot be closed by touch or by the dialog's own cancel. Back is handled
        // through dismissTempPwdWaitDialog in onBackPressed.
        mWaitDialogFragment.setTouchCancelEnable(false);
        mWaitDialogFragment.setCancelable(false);
        mWaitDialogFragment.setStyle((byte) 2);
        mWaitDialogFragment.setViewHzMode(false);
        mWaitDialogFragment.show(this);

        // Starts the timeout; dismissTempPwdWaitDialog cancels it.
        mHandler.postDelayed(mDelayDialogTask, DELAY_WAIT_MS);
    }

    private boolean dismissTempPwdWaitDialog() {
        // Removes any pending timeout, so it cannot fire after a result event or a pause has
        // already closed the wait.
        mHandler.removeCallbacks(mDelayDialogTask);

        if (null != mWaitDialogFragment) {
            mWaitDialogFragment.dismiss();
            mWaitDialogFragment = null;
            // Returns true only when a dialog was showing, which lets onBackPressed use the back
            // press to close it.
            return true;
        }

        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_temp_pwd);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (null == baseDev || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) baseDev;
        // Defaults: remain time 60 and two uses.
        mLastPin = new ClibHtlLockSetPin();
        mLastPin.setRemainTime(60);
        mLastPin.setRemainCount((short) 2);
        return true;
    }

    @Override
    protected void initField() {
        // The title is set only when mShowTitle is set.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_temp_pwd_set));
        }
    }

    @Override
    protected void initView() {
        // 初始化控件变量
        mTxtCount = (TextView) findViewById(R.id.txt_temp_pwd_count);
        mTxtPeriod = (TextView) findViewById(R.id.txt_temp_pwd_period);
        mCwvHour = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_hour);
        mCwvMinute = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_minute);
        mCwvCount = (CustomWheelView) findViewById(R.id.cwv_temp_pwd_count);
        mBtnGeneratePwd = (Button) findViewById(R.id.btn_hlck_generate_pwd);

        // 初始化子控件
        initWheelView();
        // The count, hour and minute setup reads mLastPin, so initDatas must have created it
        // first.
        initCountWheelView();
        initHourWheelView();
        initMinuteWheelView();

        // 设置监听
        setOnClickListener(mBtnGeneratePwd);

        // 设置按钮权限拦截
        mBtnGeneratePwd.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // Only the generate button starts a request; other clicks go only to the base handler.
        if (v.getId() == R.id.btn_hlck_generate_pwd) {
            generatePwd();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While waiting, back closes the dialog and stops the timeout instead of leaving the page.
        if (dismissTempPwdWaitDialog()) {
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // After unregistering, any later result event for a pending request is not received, so
        // the wait is dropped and the button is re-enabled.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        dismissTempPwdWaitDialog();
        mBtnGeneratePwd.setEnabled(true);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for 1100–1199 and 0–99 on this device, and 0–99 on its master handle. This
        // covers the result codes 1107 and 1108 and the events 1 to 4 checked below.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        updateTxtShow();
    }

    @Override
    public void onKitEventReceived(int what, int arg1, int arg2) {
        UiUtils.Dev.logKitEvent(this, what, arg1, arg2);
        switch (what) {
            // Events 1 to 4 re-check whether the device is offline.
            case 1:
            case 2:
            case 3:
            case 4: {
                checkDevOffline();
                break;
            }

            // Event 1107 is treated as success: it opens the result page with the sent settings
            // and closes this page.
            case 1107: {
                dismissTempPwdWaitDialog();
                showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_succ));
                mBtnGeneratePwd.setEnabled(true);

                // 跳转到生成结果页面
                HtlLockTempPwdResultFragment.showThisPage(this, mHandle, mLastPin);
                finish();
            }
                break;

            // Event 1108 is treated as failure: it reports the failure and re-enables the button
            // so the user can retry.
            case 1108: {
                dismissTempPwdWaitDialog();
                showAlert(ThemeManager.getString(R.string.hlck_generate_pwd_fail));
                mBtnGeneratePwd.setEnabled(true);
            }
                break;

            default:
                break;
        }
    }
}
