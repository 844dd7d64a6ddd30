/*
 * Runs one orientation adjustment for a device and waits for its result. On start it sends the
 * auto or vibration adjust command, begins polling the adjust status every 2 s after a 10 s delay,
 * shows a progress ring (auto) or a seconds countdown (vibration), and arms a timeout. Status
 * replies reach CallbackHandler as command 79, whose flag keeps the page waiting, ends in success
 * with a toast, or reopens FDPAdjustPositionActivity with a failure stat. The polling and timeout
 * runnables share myHandler; finish(boolean) and onDestroy remove them.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.wukit.tools.common.CountDownTimer;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleProgressView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class FDPAutoAdjustActivity extends BaseActivity {

    /**
     * Tick step of the countdown timer.
     */
    private static final long SF_SPACE = 1*1000; //时间的间隔
    private static final int SF_CHECK_SPACE = 2*1000; //时间的间隔
    /**
     * In seconds. The animation and countdown run this long, and the matching OVER_TIME value is
     * the point at which a missing result counts as failure.
     */
    private static final int SF_ALL_ADJUST_TIME = 120; //五步调整的时间
    private static final int SF_ALL_ADJUST_OVER_TIME = 240; //五步调整的超时时间
    private static final int SF_ONOFF_ADJUST_TIME = 40; //单路调整的时间
    private static final int SF_ONOFF_ADJUST_OVER_TIME = 80; //单路调整的超时时间
    private static final int SF_START_CHECK_DELAY = 10*1000; //开始调整后，下发查询命令的延时时间
    /**
     * Values of the "stat" extra; vibration mode shows a countdown and auto mode shows a progress
     * ring.
     */
    public static final int SF_OPT_VIBRATION = 0; //振动调整
    public static final int SF_OPT_AUTO = 1; //自动调整

    private int mStat;
    private int mHandle;
    private CountDownTimer countDownTimer;

    private RfWukongStat rfWukongStat;
    private Slave mSlave;

    private ViewGroup mLilContainer;
    private TextView mTvCdLeft;
    private TextView mTvCdRight;
    private CircleProgressView mCpvProgress;

    private void getExtraData() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            mHandle = data.getInt("handle", 0);
            // A missing stat falls back to auto mode.
            mStat = data.getInt("stat", SF_OPT_AUTO);
        }
    }

    /**
     * Keeps the earlier rfWukongStat when the new lookup returns null, but reports success only if
     * this lookup found one.
     */
    private boolean initOrRefreshSlave() {
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
        RfWukongStat tmp = null;
        if (mSlave != null) {
            tmp = RfWukongStat.getRFWukongStat(mSlave);
            if (tmp != null)
                rfWukongStat = tmp;
        }
        return tmp != null;
    }

    private boolean isAutoCheck() {
        return mStat == SF_OPT_AUTO;
    }

    private Runnable mCheckRunner = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                CLib.RfWukongCheckV2(mHandle);
                // Polling continues every 2 s whatever the replies are, until the activity is
                // finishing or the callback is removed.
                myHandler.postDelayed(mCheckRunner, SF_CHECK_SPACE); //不管回调，一直查询
                com.ixnezo.utils.Log.Activity.d("check adjust stat!");
            }
        }
    };

    private Runnable mOverTimeRunner = new Runnable() {
        @Override
        public void run() {
            // Fires 240 s (auto) or 80 s (vibration) after startAnim if no final flag has arrived;
            // checkWkFlag removes it as soon as one does.
            handleFailedEvent();
            com.ixnezo.utils.Log.Activity.d("adjust time over!");
        }
    };

    private void checkWkFlag(int flag) {
        // 0xFF means no final result yet, so the timeout stays armed; 1 means failure and any
        // other value means success.
        if (flag == 0xFF) {
            // 不做处理
        } else {
            myHandler.removeCallbacks(mOverTimeRunner);
            if (flag == 1) {
                // 失败，只处理更改页面操作
                handleFailedEvent();
            } else {
                // 调整成功，结束页面
                finish(isAutoCheck());
            }
        }
        com.ixnezo.utils.Log.Activity.d("check wk flag, flag=" + flag);
    }

    /**
     * Set once the delayed success close has begun, so later callbacks and repeat calls are
     * ignored during the 300 ms wait.
     */
    private boolean isDelayFinish = false;
    /**
     * 任务结束
     * @param isContinue 为true时先将进度播放到100，再延时关闭页面
     */
    private void finish(boolean isContinue) {
        // Only the first call acts. Polling stops here, while the timeout runnable is left to
        // checkWkFlag or onDestroy.
        if (!isFinishing() && !isDelayFinish) {
            myHandler.removeCallbacks(mCheckRunner);
            if (isContinue) {
                isDelayFinish = true;
                // In auto mode the ring moves from its auto-progress cap of 90 up to 100 before
                // the page closes.
                mCpvProgress.setProgressWithAnim(100);
                mCpvProgress.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertToast.showAlertCenter(getApplication(), getString(R.string.rf_wukong_all_adjust_success));
                        FDPAutoAdjustActivity.this.finish();
                    }
                }, 300);
            } else {
                AlertToast.showAlertCenter(getApplication(), getString(R.string.rf_wukong_all_adjust_success));
                FDPAutoAdjustActivity.this.finish();
            }
        }
    }

    /**
     * Maps the mode to a failure stat for the guide page. Auto becomes SF_AUTO_ADJUST_FAILED and
     * vibration becomes SF_ONOFF_ADJUST_FAILED, so a retry uses the same mode.
     */
    private void handleFailedEvent() { //处理失败事件
        if (isAutoCheck()) {
            FDPAdjustPositionActivity.showThisPage(
                    FDPAutoAdjustActivity.this,
                    mHandle,
                    FDPAdjustPositionActivity.SF_AUTO_ADJUST_FAILED);
        } else {
            FDPAdjustPositionActivity.showThisPage(
                    FDPAutoAdjustActivity.this,
                    mHandle,
                    FDPAdjustPositionActivity.SF_ONOFF_ADJUST_FAILED);
        }
        // Plain Activity.finish(), not finish(boolean), so there is no success toast; the
        // still-posted poller stops on its isFinishing check.
        finish();
    }

    /**
     * Splits seconds into tens and units, for example 37 gives "3" and "7"; the 40 s vibration
     * countdown stays within two digits.
     */
    private void refreshTimeText(int time) {
        mTvCdLeft.setText(String.valueOf(time/10));
        mTvCdRight.setText(String.valueOf(time%10));
    }

    private void startAnim() {
        // 启动动画
        int time = isAutoCheck() ? SF_ALL_ADJUST_TIME : SF_ONOFF_ADJUST_TIME;
        // The timer runs in both modes but updates text only in vibration mode; for example, 37400
        // ms left shows as 37.
        countDownTimer = new CountDownTimer(time*1000L, SF_SPACE, false) {
            @Override
            public void onFinish() {
                if (!isAutoCheck()) {
                    refreshTimeText(0);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isAutoCheck()) {
                    refreshTimeText((int) (millisUntilFinished/1000));
                }
            }
        };
        if (isAutoCheck()) {
            // Auto mode animates the ring to 90 over 120 s and leaves the last 10 to finish(true).
            mCpvProgress.setAutoProgressWithAnim(90, 120000);
        } else {
            refreshTimeText(SF_ONOFF_ADJUST_TIME);
        }
        countDownTimer.start();

        // 超时判断失败
        time = isAutoCheck() ? SF_ALL_ADJUST_OVER_TIME : SF_ONOFF_ADJUST_OVER_TIME;
        myHandler.postDelayed(mOverTimeRunner, time*1000L);
    }

    private void startSendCmd() {
        if (isAutoCheck()) {
            RfWukongStat.autoAdjust(mHandle);
        } else {
            RfWukongStat.viberAutoAdjust(mHandle);
        }
        // The first status check waits 10 s after the command is sent.
        myHandler.postDelayed(mCheckRunner,
                SF_START_CHECK_DELAY);
        startAnim();
    }

    @Override
    protected void CallbackHandler(int cmd, int arg1, int arg2) {
        super.CallbackHandler(cmd, arg1, arg2);
        // Once the page is closing, late status replies are dropped so success or failure is
        // handled only once.
        if (isFinishing() || isDelayFinish)
            return;
        switch (cmd) {
        // Only command 79 is handled; its arg2 carries the adjust flag.
        case 79:
            checkWkFlag(arg2);
            break;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mLilContainer = (ViewGroup) subFindViewById(R.id.rfwk_ll_container);
        mTvCdLeft = (TextView) subFindViewById(R.id.rfwk_tv_cd_left);
        mTvCdRight = (TextView) subFindViewById(R.id.rfwk_tv_cd_right);
        mCpvProgress = (CircleProgressView) subFindViewById(R.id.rfwk_cpv_progress);

        mLilContainer.setVisibility(isAutoCheck() ? View.GONE : View.VISIBLE);
        mCpvProgress.setVisibility(isAutoCheck() ? View.VISIBLE : View.GONE);
        setTitle(R.string.rf_wukong_opt_adjust);
        // Runs after the views are bound, which startAnim needs for mCpvProgress and the countdown
        // text views.
        startSendCmd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        boolean parse = initOrRefreshSlave();
        if (parse) {
            com.ixnezo.utils.Log.Activity.d("onCreate, page stat=" + mStat);
            setContentView(R.layout.activity_fdp_auto_adjust);
        } else {
            finish();
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes both runnables and stops the timer so nothing fires on a destroyed page.
        myHandler.removeCallbacks(mCheckRunner);
        myHandler.removeCallbacks(mOverTimeRunner);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * opt is stored under "stat"; any value other than SF_OPT_AUTO behaves as vibration mode.
     */
    public static void showThisPage(Context context, int handle, int opt) {
        Intent intent = new Intent(context, FDPAutoAdjustActivity.class);
        intent.putExtra("handle", handle);
        intent.putExtra("stat", opt);
        context.startActivity(intent);
    }
}
