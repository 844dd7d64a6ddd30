/*
 * Drives a device orientation auto-adjust page through four UI states held in mUiStatus: guide,
 * adjusting, failed and timed out. After construction, every state change goes through
 * switchPageStatus. It redraws the views, starts the ten-second status polling in the adjusting
 * state and stops it in every other state. The button starts adjustment from the guide state and
 * returns to guide from the others, and back in the adjusting state also returns to guide. Adjust
 * events arrive through onKitEventReceived while the page is resumed. wkairCheckEventCome maps
 * them to a new state, or on success sends a broadcast and closes the page.
 */
package com.galmevo.mnwk.ui.adjust;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.event.McbWkEventHelper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

/**
 * 方向自动调整界面
 */
public class McbWkOrientationFragment extends BaseFragment implements KitEventHandler {

    /**
     * 主动查询时间间隔
     *
     * 10s
     */
    public static final int SF_QUERY_SPACE = 10_000;

    /* page control variables */
    private Button mBtnClick;
    private TextView mTvStatus;
    private ImageView mIvGuideIc; // 指引图标
    private ImageView mIvCenter; // 正中间图标
    private ImageView mIvCenterAnim; // 正中间动画背景


    /* model variables */
    private int mUiStatus;
    private final int ALPHA_ANIM_DURATION = 1000;
    private final int UI_STATUE_GUIDE_ADJUST = 1; // 指引状态
    private final int UI_STATUE_AUTO_ADJUST = 2;  // 自动调整状态
    private final int UI_STATUE_FAILED = 3;       // 调整失败状态
    private final int UI_STATUE_OUT_TIME = 4;     // 调整超时

    /**
     * Set by initDatas only when the page's device is a McbWukongSlave; it receives the
     * auto-adjust command from the button handler.
     */
    McbWukongSlave mSlave;

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment,
     * so the polling runnable runs on that thread.
     */
    private Handler mPostHandler;

    /**
     * Created on the first startQuery call and then kept, so stopQuery always removes the same
     * instance that was posted.
     */
    private Runnable mQueryRunable;

    /**
     * 构造函数
     */
    public McbWkOrientationFragment() {
        mPostHandler = new Handler();
        mQueryRunable = null;
        // This is the initial state before the views exist; initView then calls switchPageStatus
        // with the same value to draw it.
        mUiStatus = UI_STATUE_GUIDE_ADJUST;
    }

    /**
     * @return 渐变消失的动画
     */
    private Animation buildAlphaAnim() {
        // Goes from fully opaque to transparent over ALPHA_ANIM_DURATION, and REVERSE then plays
        // it back, so with 1000 ms the icon blinks on a 2000 ms cycle until cancelled; each start
        // builds a new instance.
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(ALPHA_ANIM_DURATION);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setRepeatCount(Animation.INFINITE);
        return alphaAnim;
    }

    /**
     * @param visible false:不可见，true：可见
     * 设置闪烁动画
     */
    private void setAnimViewVisible(final boolean visible) {
        // The animation is started or stopped at once, while the visibility change is posted to
        // the view's message queue and applied on a later pass.
        setPageAnimElemStatus(visible);
        mIvCenterAnim.post(new Runnable() {

            @Override
            public void run() {
                mIvCenterAnim.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * 设置动画状态
     *
     * @param isShow：false:结束动画，true：开启动画
     */
    private void setPageAnimElemStatus(boolean isShow) {
        if (isShow) {
            mIvCenterAnim.startAnimation(buildAlphaAnim());
        } else {
            // Cancel and reset any running animation, then clear it from the view so a later
            // getAnimation returns null until the next start builds a fresh one.
            Animation anim = mIvCenterAnim.getAnimation();
            if (anim != null) {
                anim.cancel();
                anim.reset();
            }
            mIvCenterAnim.setAnimation(null);
        }
    }

    /**
     * 显示调整中的状态
     */
    private void showAdjustingStatus() {
        // The button is hidden in this state, so the page leaves it only through a device event or
        // the back key.
        mTvStatus.setText(R.string.mnwk_adjust_orient_ing);
        mBtnClick.setVisibility(View.GONE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setVisibility(View.VISIBLE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_ic);
        setAnimViewVisible(true);
    }

    /**
     * 显示调整失败状态
     */
    private void showFailedStatus() {
        mTvStatus.setText(R.string.mnwk_adjust_failed);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_failed);
        mIvCenter.setVisibility(View.VISIBLE);
        setAnimViewVisible(false);
    }

    /**
     * 显示调整指引状态
     */
    private void showGuideStatus() {
        mTvStatus.setText(R.string.mnwk_orient_guide);
        mBtnClick.setText(R.string.mnwk_autu_adjust);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.VISIBLE);
        mIvCenter.setVisibility(View.GONE);
        setAnimViewVisible(false);
    }

    /**
     * 显示调整超时状态
     */
    private void showOutTimeStatus() {
        mTvStatus.setText(R.string.mnwk_adjust_out_time);
        mBtnClick.setVisibility(View.VISIBLE);
        mIvGuideIc.setVisibility(View.GONE);
        mIvCenter.setImageResource(R.drawable.mnwk_orien_out_time);
        mIvCenter.setVisibility(View.VISIBLE);
        setAnimViewVisible(false);
    }

    /**
     * 快捷界面调转
     *
     * @param context 上下文
     * @param handle 设备句柄
     */
    public static void showThisPage(Context context, int handle) {
        // Opens this page inside SimpleActivity for the given device handle.
        SimpleActivity.startFragment(context, McbWkOrientationFragment.class, handle);
    }

    /**
     * 开始主动查询，设备上报中
     */
    private void startQuery() {
        // The runnable sends a status query and then reposts itself, so queries repeat every
        // SF_QUERY_SPACE ms until it is removed. If it already exists, its pending post is removed
        // first, so a second call restarts the timer instead of starting a parallel chain.
        if (mQueryRunable == null){
            mQueryRunable = new Runnable() {
                @Override
                public void run() {
                    McbWukongSlave.jniMcbWkStatusQuery(mHandle);
                    mPostHandler.postDelayed(this, SF_QUERY_SPACE);
                }
            };
        }else{
            stopQuery();
        }
        // The first query goes out 10 s after the call, not immediately.
        mPostHandler.postDelayed(mQueryRunable, SF_QUERY_SPACE);
    }

    /**
     * 停止主动查询
     */
    private void stopQuery(){
        if (mQueryRunable != null){
            // Removing the pending post ends the self-reposting chain; before the first startQuery
            // there is nothing to remove.
            mPostHandler.removeCallbacks(mQueryRunable);
        }
    }

    /**
     * 切换页面状态及其UI
     *
     * @param switchStatus ，状态值
     */
    private void switchPageStatus(int switchStatus) {
        // The state is stored before drawing, so click and back handling see the new value; an
        // unknown value is stored but changes no views, and it still stops polling.
        mUiStatus = switchStatus;
        switch (switchStatus) {
            case UI_STATUE_GUIDE_ADJUST:
                showGuideStatus();
                break;

            case UI_STATUE_AUTO_ADJUST:
                showAdjustingStatus();
                break;

            case UI_STATUE_FAILED:
                showFailedStatus();
                break;

            case UI_STATUE_OUT_TIME:
                showOutTimeStatus();
                break;

            default:
                break;
        }
        if (switchStatus == UI_STATUE_AUTO_ADJUST) {
            startQuery();
        } else {
            stopQuery();
        }
    }

    /**
     * 方向校准事件处理
     *
     * @param stat 校准状态：0 成功，1 超时，255 调整中，其他为失败
     */
    private void wkairCheckEventCome(int stat) {
        // Example: stat 1 shows the time-out state and stops polling, and stat 255 only logs,
        // leaving the page adjusting with polling still running. Any other value besides 0, 1 and
        // 255, such as 2, shows the failed state.
        switch (stat) {
            case 0:
                // The isFinishing check keeps a repeated success event from broadcasting and
                // finishing a second time.
                if (!isFinishing()) {
                    Intent intent = new Intent("com.galmevo.mcb.wukong.orient");
                    getContext().sendBroadcast(intent);
                    stopQuery();
                    finish();
                }
                break;

            case 1:
                switchPageStatus(UI_STATUE_OUT_TIME);
                break;

            case 255:
                Log.Fragment.d("Rfwukong adjusting");
                break;

            default:
                switchPageStatus(UI_STATUE_FAILED);
                break;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // In the guide state the click sends the auto-adjust command before switching, which
        // starts polling; from the failed or time-out state it only returns to guide, which stops
        // polling.
        if (v.getId() == R.id.btn_rf_wukong_click) {
            if (mUiStatus == UI_STATUE_GUIDE_ADJUST) {
                mSlave.codeDirAutoAdjust();
                switchPageStatus(UI_STATUE_AUTO_ADJUST);
            } else {
                switchPageStatus(UI_STATUE_GUIDE_ADJUST);
            }
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        // Returns true only when the page's device is a McbWukongSlave; otherwise mSlave stays
        // null.
        if (baseDev instanceof McbWukongSlave){
            mSlave = (McbWukongSlave)baseDev;
            return true;
        }
        return false;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        /* initialize title */
        setTitle(getStringSafely(R.string.mnwk_adjust_orientation));

        /* initialize controls */
        mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
        mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
        mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
        mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
        mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);

        Drawable selector = UiUtils.View.buildColorBackgroundDrawable(0, 0,
                getColor(R.color.comm_white_40), getColor(R.color.comm_white_10));
        mBtnClick.setBackgroundDrawable(selector);
        setOnClickListener(mBtnClick);

        /* initialize data */
        switchPageStatus(UI_STATUE_GUIDE_ADJUST);
    }

    @Override
    public boolean onBackPressed() {
        // Back while adjusting is consumed and returns to guide, which stops polling; no command
        // is sent to the device here.
        if (mUiStatus == UI_STATUE_AUTO_ADJUST) {
            switchPageStatus(UI_STATUE_GUIDE_ADJUST);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        McbWkEventHelper.unRegisterAdjustEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Adjust events for this page's device handle are received only between resume and pause.
        McbWkEventHelper.registerAdjustEvent(this, mHandle);
    }

    @Override
    public void onKitEventReceived(int eventId, int baseHandle, int param) {
        // Only event id 1622 is passed on; its param is the status code that wkairCheckEventCome
        // reads.
        if (eventId == 1622) {
            wkairCheckEventCome(param);
        }
    }


    @Override
    protected void setContent() {
        setContentView(R.layout.mnwk_fragment_orientation);
    }

}
