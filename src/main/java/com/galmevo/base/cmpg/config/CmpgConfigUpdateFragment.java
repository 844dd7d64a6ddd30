/*
 * Drives a firmware upgrade check for a newly configured Wi-Fi device, found by serial number, and
 * shows its progress. A TimeCounter reports elapsed seconds. From the fifth second until the total
 * limit, each tick looks the device up and starts an upgrade if it can. Once an upgrade is
 * running, it watches for the upgrade to end. Success stops the timer, blocks back navigation and
 * returns RESULT_OK after a short delay. Passing the limit shows either a failure page with retry
 * and exit buttons or a no-update page. Each pageStyle method sets the title, icon, dot animation
 * and footer buttons for one state.
 */
package com.galmevo.base.cmpg.config;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 配置完成后，设备在线或者已经配网成功
 *
 */
public class CmpgConfigUpdateFragment extends BaseFragment implements TimeCounter.ITimeCallBack{
    private static final String SF_KEY_SN = "sc.up.key.sn";
    private static final int SF_FAILED_TINT_COLOR = 0xFF51A6E7;

    /**
     * Seconds to wait before the first device check; the checking style is reapplied at this tick.
     */
    private static final int SF_WAIT_TIME = 4;
    /**
     * Time limit in seconds; ticks above it end the wait, and tick 180 itself neither checks nor
     * times out.
     */
    private static final int SF_UPDATE_TOTAL_TOTAL = 180;

    private ImageView mIvIc;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private Button mBtnFoot1;
    private Button mBtnFoot2;
    private TextView mTvAnim;

    private WifiDev mWifiDev;
    private long mDevSn;

    /**
     * Set once upgrade() has been called; it decides whether reaching the time limit counts as
     * failure or as no update, and retry clears it.
     */
    private boolean isUpdating;

    private ValueAnimator mOmitAnim;
    private TimeCounter mTimeCounter;
    private int mPassTime;
    /**
     * Tick at which success was seen; any non-zero value stops further handling in timeCallBack.
     * Checks start after tick 4, so it cannot be zero once set.
     */
    private int mSuccessTime;

    /**
     * Indexed by the animator value 0..4 to show zero to four dots after the title.
     */
    private String[] pointString = {"", ".", "..", "...", "...."};
    /**
     * Set when success is first shown; it guards the one-time alert and delayed finish, and makes
     * back presses be ignored.
     */
    private boolean mAutoNextStep;

    public static void showThisPage(@NonNull BaseFragment fragment, long devSn) {
        Bundle extra = new Bundle();
        extra.putLong(SF_KEY_SN, devSn);
        // The device serial travels in the extras under SF_KEY_SN, and 100 is the request code
        // that receives RESULT_OK on success.
        SimpleActivity.startFragmentForResult(fragment, CmpgConfigUpdateFragment.class, extra, 100);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_config_update);
    }

    @Override
    protected void initField() {
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(this);
        mDevSn = mExtra.getLong(SF_KEY_SN);
        // 更新期间保持屏幕常亮
        if(getActivity() != null && getActivity().getWindow() != null) {
            // Keeps the screen awake while the page waits on the device for up to three minutes.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void initView() {
        setTitle(getStringSafely(R.string.bsvw_config_dev_update));
        mIvIc = (ImageView) findViewById(R.id.iv_sc_update_ic);
        mTvTitle = (TextView) findViewById(R.id.tv_sc_update_title);
        mTvDesc = (TextView) findViewById(R.id.tv_sc_update_desc);
        mBtnFoot1 = (Button) findViewById(R.id.btn_sc_foot1);
        mBtnFoot2 = (Button) findViewById(R.id.btn_sc_foot2);
        mTvAnim = (TextView) findViewById(R.id.tv_title_anim);

        // 开始计时
        mTimeCounter.start();
        // Shows the checking state straight away; the timer reapplies it at SF_WAIT_TIME.
        pageStyleCheck();
    }

    @Override
    protected boolean initDatas() {
        // Without a serial from the extras there is no device to look up, so a zero serial fails
        // data init.
        return mDevSn != 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops timer ticks and animator updates once the page is destroyed.
        mTimeCounter.stop();
        stopOmitAnim();
    }

    @Override
    public boolean onBackPressed() {
        if (mAutoNextStep) {
            // 成功了就不能返回，直到出现提示
            return true;
        }

        // Leaving before success removes the device entry for this serial before normal back
        // handling.
        UiShareData.sApiFactory.delDev(mDevSn);
        return super.onBackPressed();
    }

    /**
     * 计时周期性回调函数，每秒回调一次
     * @param passTime
     */
    @Override
    public void timeCallBack(int passTime) {
        mPassTime = passTime;

        // 升级成功不能再检测
        if (mSuccessTime != 0) {
            return;
        }

        // For example, tick 4 reapplies the checking style, ticks 5 to 179 call checkUpdateInfo,
        // and tick 181 and later call handleOverTime.
        if (passTime == SF_WAIT_TIME) {
            pageStyleCheck();
        }

        // 4s以后开始每隔1s检测一次
        if (passTime > SF_WAIT_TIME && passTime < SF_UPDATE_TOTAL_TOTAL) {
            checkUpdateInfo();
        }

        // The timer is stopped only in the failure branch, so on the no-update branch the
        // no-update page is reapplied on each later tick.
        if (passTime > SF_UPDATE_TOTAL_TOTAL && !isFinishing()) {
            handleOverTime();
        }
    }

    /**
     * 检测设备是否升级完成，未开始升级时发起升级
     */
    private void checkUpdateInfo() {
        // Skips the tick while no Wi-Fi device has been found for the serial.
        if (!refreshData()) {
            return;
        }

        if (isUpdating) {
            // Success means the device no longer offers an upgrade and the upgrade manager no
            // longer reports this handle as upgrading.
            if (!mWifiDev.canUpgrade() && !ShareData.sUpgradeManager.isWifiDevUpgrading(mWifiDev.getHandle())) {
                mSuccessTime = mPassTime;
                pageStyleSuccess();
                // 本次升级成功
            }
        } else {
            if (mWifiDev.canUpgrade()) {
                // 升级开始
                mWifiDev.upgrade();
                pageStyleUpdating();
                isUpdating = true;
            }
        }
    }

    // 升级倒计时结束之后还未检测
    private void handleOverTime() {
        if (isUpdating) {
            // 升级失败之后开始提示更新失败
            pageStyleFailed();
            mTimeCounter.stop();
        } else {
            // 升级还未开始之前，提示发现设备无更新
            pageStyleCheckNothing();
        }
    }

    private boolean refreshData() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mDevSn);
        // A lookup that is not a WifiDev leaves any earlier device in place, so once found the
        // device stays usable even if a later lookup misses.
        if (baseDev instanceof WifiDev) {
            mWifiDev = (WifiDev) baseDev;
        }

        return mWifiDev != null;
    }

    private void dissmissView() {
        mTvDesc.setVisibility(View.GONE);
        mBtnFoot1.setVisibility(View.GONE);
        mBtnFoot2.setVisibility(View.GONE);
    }

    private void exitClickListener() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_comm_exit));
        mBtnFoot1.setVisibility(View.VISIBLE);
        mBtnFoot1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 升级失败但是配网成功了，就弹出配网失败，导引到模块帮助页面
                CmpgSmartConfigFailedFragment.showThisPage(v.getContext(), 1);

                // 只能finish一次
                postFinish();

                ActivityManager.getInstance().findFragment(CmpgSmartConfigApFragment.class);
                // Turns Wi-Fi back on before the device entry for this serial is removed.
                restoreWifi();
                UiShareData.sApiFactory.delDev(mDevSn);
            }
        });
        mBtnFoot2.setVisibility(View.GONE);
    }

    private void restoreWifi() {
        // If the hotspot is on, it is closed first and Wi-Fi is turned on one second later;
        // otherwise Wi-Fi is turned on at once.
        if (SysUtils.Net.isWifiApEnabled()) {
            SysUtils.Net.closeWiFiAp();
            postDelay(new Runnable() {
                @Override
                public void run() {
                    SysUtils.Net.openWiFi();
                }
            }, 1000);
        } else {
            SysUtils.Net.openWiFi();
        }
    }

    private void postFinish() {
        postDelay(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    private void pageStyleCheck() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_check_update));
        startOmitAnim();
        setIcImage(false);
        dissmissView();
    }

    private void pageStyleUpdating() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_updating));
        startOmitAnim();
        setIcImage(false);
        dissmissView();
    }

    private void pageStyleCheckNothing() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_check_nothing));
        stopOmitAnim();
        setIcImage(true);
        exitClickListener();
    }

    private void pageStyleSuccess() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_update_success));
        mTimeCounter.stop();
        stopOmitAnim();
        setIcImage(false);
        dissmissView();

        // Success could be reached more than once; the flag lets the alert show once and lets only
        // one delayed result and finish be posted.
        if (!mAutoNextStep) {
            mAutoNextStep = true;
            showAlert(getStringSafely(R.string.bsvw_config_dev_update_success));
            postDelay(new Runnable() {
                @Override
                public void run() {
                    // Two seconds after the alert, the caller gets RESULT_OK through the request
                    // code set in showThisPage.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
            }, 2000);
        }
    }

    private void pageStyleFailed() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_dev_update_failed));
        stopOmitAnim();
        setIcImage(true);
        tryAgainClickListener();
    }

    private void pageStyleRemind() {
        mTvTitle.setText(getStringSafely(R.string.bsvw_config_remind_try_after_update));
        setIcImage(false);
        dissmissView();
    }

    private void tryAgainClickListener() {
        // Reuses the exit button setup, then shows the second button for retry.
        exitClickListener();
        mBtnFoot2.setText(getStringSafely(R.string.bsvw_config_try_again));
        mBtnFoot2.setVisibility(View.VISIBLE);
        mBtnFoot2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes back to the checking style, restarts the timer and clears isUpdating,
                // so the next checks start a new upgrade if one is offered.
                pageStyleCheck();
                // 重新计时
                mTimeCounter.start();
                isUpdating = false;
            }
        });
    }

    private void initOnlyAutoUpdateStyle() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_config_auto_update));
    }

    private void initNormalStyle() {
        mBtnFoot1.setText(getStringSafely(R.string.bsvw_config_auto_update));
        mBtnFoot2.setText(getStringSafely(R.string.bsvw_config_handle_update));
    }

    private void setIcImage(boolean isError) {
        // An error uses the failed drawable with a fixed blue tint; otherwise the success drawable
        // uses the theme's green.
        mIvIc.setImageResource(isError ? R.drawable.bsvw_sc_ap_update_failed : R.drawable.bsvw_sc_ap_update_success);
        mIvIc.setColorFilter(isError ? SF_FAILED_TINT_COLOR : ThemeManager.getColor(R.color.comm_green));
    }


    private void startOmitAnim() {
        // The animator is created once and reused; later calls only restart it if it is not
        // already running.
        if (mOmitAnim == null) {
            // Linear ints 0 to 4 over 2000 ms, repeated from the start: at 1000 ms the value is 2,
            // giving "..".
            mOmitAnim = ValueAnimator.ofInt(0, 4);
            mOmitAnim.setDuration(2000);
            mOmitAnim.setInterpolator(new LinearInterpolator());
            mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
            mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
            mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onAnimationUpdate(ValueAnimator animation) {
                    int current = (int) animation.getAnimatedValue();
                    // The range check keeps the index inside the five dot strings.
                    if (current >= 0 && current < pointString.length) {
                        mTvAnim.setText(pointString[current]);
                    }
                }
            });
        }

        if (!mOmitAnim.isStarted()) {
            mOmitAnim.start();
        }
    }

    private void stopOmitAnim() {
        if (mOmitAnim != null) {
            mOmitAnim.cancel();
            // 动画需要恢复成最初的状态
            mTvAnim.setText("");
        }
    }
}
