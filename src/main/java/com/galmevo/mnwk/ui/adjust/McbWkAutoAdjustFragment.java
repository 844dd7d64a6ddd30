/*
 * Runs a device calibration in one of two modes, vibration or auto, chosen by the
 * "auto.adjust.stat" extra, which defaults to auto. initView sends the mode's command and
 * schedules a status poll that starts after 10 s and repeats every 2 s. It also starts a
 * countdown, or a progress ring in auto mode, plus a timeout at twice the expected time. Kit event
 * 1623 passes its ext flag to checkWkFlag. There, 255 keeps waiting, 1 fails and any other value
 * succeeds. Failure opens the position-adjust page and success shows an alert; both paths close
 * this page, and onDestroyView cancels all pending work.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.ui.view.CircleProgressView;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CountDownTimer;

/**
 * 自动校准页面
 *
 */
public class McbWkAutoAdjustFragment extends BaseFragment implements KitEventHandler {
    /**
     * 校准方式：震动校准
     */
    public static final int SF_OPT_VIBRATION = 0;
    /**
     * 校准方式：自动校准
     */
    public static final int SF_OPT_AUTO = 1;

    private McbWukongSlave mSlave;
    private ClibMcbWkAdjust mAdjust;
    /**
     * The delays are in milliseconds, but the adjust times are in seconds and are multiplied by
     * 1000 where they are used.
     */
    private static final int SF_START_CHECK_DELAY = 10 * 1000;
    private static final int SF_ONOFF_ADJUST_TIME = 40;
    private static final int SF_ALL_ADJUST_TIME = 120;
    /**
     * The timeouts work out to 240 s for auto mode and 80 s for vibration mode. Each is twice the
     * nominal time, so the device has slack before a failure is assumed.
     */
    private static final int SF_ALL_ADJUST_OVER_TIME = SF_ALL_ADJUST_TIME * 2;
    private static final int SF_ONOFF_ADJUST_OVER_TIME = SF_ONOFF_ADJUST_TIME * 2;
    private static final int SF_CHECK_SPACE = 2 * 1000;
    private static final String SF_KEY_STAT = "auto.adjust.stat";
    private static final long SF_SPACE = 1000;

    private int mStat;
    private Handler myHandler;
    private TextView mTvCdLeft;
    private TextView mTvCdRight;
    private CircleProgressView mCpvProgress;
    private ViewGroup mLilContainer;
    private CountDownTimer countDownTimer;
    /**
     * Each run asks the device for its status through jniMcbWkCheckV2 and then reposts itself 2 s
     * later. The chain stops when the page is finishing, when finish(boolean) removes it, or when
     * onDestroyView removes it.
     */
    private Runnable mCheckRunner = new Runnable() {
        @Override
        public void run() {
            if(!isFinishing()) {
                McbWukongSlave.jniMcbWkCheckV2(mHandle);
                myHandler.postDelayed(mCheckRunner, SF_CHECK_SPACE);
                Log.Fragment.d("check adjust stat!");
            }
        }
    };
    /**
     * Fires only if checkWkFlag has not removed it first after receiving a non-255 flag. It then
     * follows the same failure path as flag 1.
     */
    private Runnable mOverTimeRunner = new Runnable() {
        @Override
        public void run() {
            handleFailedEvent();
            Log.Fragment.d("adjust time over!");
        }
    };

    /**
     * Set only on the delayed success path. It stops a second flag from starting another finish
     * during the 300 ms animation window.
     */
    private boolean isDelayFinish = false;

    /**
     * 处理校准标志
     * @param flag 校准标志，255 表示仍在校准中，1 表示校准失败
     */
    private void checkWkFlag(int flag) {
        // For example, 255 leaves both the timeout and the poll running, 1 cancels the timeout and
        // fails, and 0 cancels the timeout and succeeds. The log line runs for every flag.
        if(flag != 255) {
            myHandler.removeCallbacks(mOverTimeRunner);
            if(flag == 1) {
                handleFailedEvent();
            } else {
                // 自动校准时，finish时有动画显示，延时finish
                finish(isAutoCheck());
            }
        }

        Log.Activity.d("check wk flag, flag=" + flag);
    }

    /**
     * 结束校准
     * @param isDelay 是否延时(延时多半是有动画)
     */
    private void finish(boolean isDelay) {
        // The timeout runner is not removed here because checkWkFlag, the only caller, removes it
        // first.
        if(isFinishing() || isDelayFinish) return;
        myHandler.removeCallbacks(mCheckRunner);
        if (isDelay) {
            isDelayFinish = true;
            // Auto mode fills the ring to 100 and waits 300 ms before showing the alert and
            // calling the no-argument finish(). Vibration mode has no ring, so it finishes at
            // once.
            mCpvProgress.setProgressWithAnim(100);
            mCpvProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAlertCenter(getStringSafely(R.string.mnwk_all_adjust_success));
                    finish();
                }
            }, 300);
        } else {
            showAlertCenter(getStringSafely(R.string.mnwk_all_adjust_success));
            finish();
        }
    }

    /**
     * 处理 校准失败事件
     */
    private void handleFailedEvent() {
        // Tells the position-adjust page which mode failed by passing 2 for auto and 1 for
        // vibration. The poll stops afterwards through isFinishing() or onDestroyView.
        if(isAutoCheck()) {
            McbWkPositionAdjustFragment.showThisPage(getContext(), mHandle, 2);
        } else {
            McbWkPositionAdjustFragment.showThisPage(getContext(), mHandle, 1);
        }
        finish();
    }

    /**
     * 是否是 自动校准页面
     * @return true:自动校准
     */
    private boolean isAutoCheck() {
        return mStat == SF_OPT_AUTO;
    }

    /**
     * 刷新倒计时文本
     * @param second 秒
     */
    private void refreshTimeText(int second) {
        // The tens digit goes in the left view and the units digit in the right one, so 40 shows
        // as 4 and 0 and 7 shows as 0 and 7. Only values up to 99 fit.
        mTvCdLeft.setText(String.valueOf(second / 10));
        mTvCdRight.setText(String.valueOf(second % 10));
    }

    public static void showThisPage(Context ct, int handle, int stat) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putInt(SF_KEY_STAT, stat);
        SimpleActivity.startFragment(ct, McbWkAutoAdjustFragment.class, data);
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        // The countdown lasts 120 s in auto mode or 40 s in vibration mode and ticks every 1000
        // ms.
        int time = isAutoCheck() ? (SF_ALL_ADJUST_TIME) : SF_ONOFF_ADJUST_TIME;
        countDownTimer = new CountDownTimer(time * 1000, SF_SPACE, false) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isAutoCheck()) {
                    // Integer division truncates, so 39999 ms left displays as 39. The ticks only
                    // refresh the digits in vibration mode.
                    refreshTimeText((int) (millisUntilFinished / 1000));
                }
            }

            @Override
            public void onFinish() {
                if(!isAutoCheck()) {
                    refreshTimeText(0);
                }
            }
        };

        if(isAutoCheck()) {
            // The ring creeps to 90 over the full 120 s. The last stretch to 100 is left for the
            // success path in finish(boolean).
            mCpvProgress.setAutoProgressWithAnim(90, time * 1000);
        } else {
            refreshTimeText(SF_ONOFF_ADJUST_TIME);
        }
        countDownTimer.start();

        int otime = isAutoCheck() ? SF_ALL_ADJUST_OVER_TIME : SF_ONOFF_ADJUST_OVER_TIME;
        // The timeout is armed after the countdown, at 240 s or 80 s, and checkWkFlag or
        // onDestroyView cancels it.
        myHandler.postDelayed(mOverTimeRunner, otime * 1000);
    }

    private void startSendCmd() {
        if(isAutoCheck()) {
            mSlave.autoAdjust();
        } else {
            mSlave.viberAutoAdjust();
        }
        // The first status check waits 10 s after the command is sent, and startAnim runs last.
        myHandler.postDelayed(mCheckRunner, SF_START_CHECK_DELAY);
        startAnim();
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_auto_adjust);
    }

    @Override
    protected boolean initDatas() {
        // Returns true only for a McbWukongSlave whose getWkAdjust() is non-null. Otherwise mSlave
        // may be set while the result is still false.
        boolean ret = false;
        BaseDev dev = getBaseDev();
        if(dev instanceof McbWukongSlave) {
            mSlave = (McbWukongSlave) dev;
            ClibMcbWkAdjust adjust = mSlave.getWkAdjust();
            if(adjust != null) {
                ret = true;
                mAdjust = adjust;
            }
        }
        return ret;
    }

    @Override
    protected void initField() {
        myHandler = new Handler();
        // A missing extra gives auto mode, so any value other than SF_OPT_AUTO is treated as
        // vibration mode.
        mStat = mExtra.getInt(SF_KEY_STAT, SF_OPT_AUTO);
    }

    @Override
    protected void initView() {
        mLilContainer = (ViewGroup) findViewById(R.id.rfwk_ll_container);
        mTvCdLeft = (TextView) findViewById(R.id.rfwk_tv_cd_left);
        mTvCdRight = (TextView) findViewById(R.id.rfwk_tv_cd_right);
        mCpvProgress = (CircleProgressView) findViewById(R.id.rfwk_cpv_progress);

        // The digit container is shown only in vibration mode and the progress ring only in auto
        // mode.
        mLilContainer.setVisibility(isAutoCheck() ? View.GONE : View.VISIBLE);
        mCpvProgress.setVisibility(isAutoCheck() ? View.VISIBLE : View.GONE);
        setTitle(R.string.mnwk_opt_adjust);
        // startSendCmd runs after the views are looked up because startAnim writes to the digit
        // views and the ring.
        startSendCmd();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        McbWkEventHelper.unRegisterAdjustEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // This registration pairs with the unregister in onCompatPause. The poll and the timeout
        // keep running regardless of it.
        McbWkEventHelper.registerAdjustEvent(this, mHandle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing both runners stops a late poll or a timeout that would open the failure page
        // after the view is gone. countDownTimer is null if startAnim never ran.
        myHandler.removeCallbacks(mCheckRunner);
        myHandler.removeCallbacks(mOverTimeRunner);
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onKitEventReceived(int msg, int errCode, int ext) {
        // Only msg 1623 is handled, and its errCode is ignored; ext carries the flag that
        // checkWkFlag reads.
        if(msg == 1623) {
            checkWkFlag(ext);
        }
    }
}
