/*
 * Runs the infrared code-matching screen for one device handle. An asynchronous page refresh
 * starts matching through the helper. The screen then follows kit events in the 800–899 range,
 * showing or hiding the failure, reminder, IR-wait and progress containers as each event arrives.
 * mCurrentMatchEvent holds the last handled event, and back presses read it to decide between
 * blocking, leaving, or stopping the match and then leaving. On success a conflict or success
 * dialog is shown. The success dialog closes the edit page, opens the control page if no tab page
 * exists, and finishes the task. The helper is released after success and again in onDestroy.
 */
package com.galmevo.wukong.ui.match;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;
import com.galmevo.wukong.event.WukongCodeMatchEventMapper;
import com.galmevo.wukong.event.WukongCodeMatchHelper;
import com.galmevo.wukong.ui.WuKongTabFragment;

public class WukongCodeMatchFragment extends BaseFragment implements KitEventHandler {
    /**
     * Fully qualified class name that showThisPage passes to SimpleActivity.startFragment, so it
     * must be changed if this class is renamed or moved.
     */
    public final static String NAME = "com.galmevo.wukong.ui.match.WukongCodeMatchFragment";

    /* 页面控件 */
    private View mViewFailedRemindContainer;
    private Button mBtnTryAgain;

    private View mViewMatchRemindContainer;
    private View mViewMatchRemindIrtContainer;
    private View mViewMatchProgressContainer;
    private ProgressBar mPbProgress;
    private TextView mTvProgress;


    /* 配码时触发的事件类型 */
    private int mCurrentMatchEvent = 807;

    /* 配码帮助类 */
    private WukongCodeMatchHelper mMatchHelper;

    /* 毗邻设备 */
    private WukongDev mWukongDev;

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_wukong_match);
    }

    @Override
    protected boolean initDatas() {
        // True only when initField obtained both the device for the handle and a helper built for
        // it.
        return mMatchHelper != null && mWukongDev != null;
    }

    @Override
    protected void initField() {
        // The factory result is cast directly, so the handle must refer to a WukongDev. The helper
        // is then built for that same device instance.
        mWukongDev = (WukongDev) UiShareData.sApiFactory.getDev(mHandle);
        mMatchHelper = WukongCodeMatchHelper.buildInstance(mWukongDev);
    }

    @Override
    protected void initView() {
        mViewFailedRemindContainer = findViewById(R.id.wukong_match_lil_failed);
        mBtnTryAgain = (Button) findViewById(R.id.wukong_match_btn);

        mViewMatchRemindContainer = findViewById(R.id.wukong_match_stat_container);
        mViewMatchRemindIrtContainer = findViewById(R.id.wukong_match_irt_remind_container);
        mViewMatchProgressContainer = findViewById(R.id.wukong_match_progress_container);
        mPbProgress = (ProgressBar) findViewById(R.id.wukong_match_progress);
        // Tints the progress drawable with the page's main colour, but only when the bar has a
        // drawable to tint.
        if (mPbProgress.getProgressDrawable() != null) {
            mPbProgress.getProgressDrawable().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
        }
        mTvProgress = (TextView) findViewById(R.id.wukong_match_tv_percent);

        // 注册配码相关事件区间
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 800, 899);

        // 设置标题为配码
        mCtrlBarHelper.setTitle(getStringSafely(R.string.wukg_match_type));

        setOnClickListener(mBtnTryAgain);
    }


    @Override
    protected void refreshPageUi(boolean asyn) {
        super.refreshPageUi(asyn);
        // Matching starts and the containers reset only on an asynchronous refresh. A synchronous
        // refresh only runs the base behaviour.
        if (asyn) {
            mMatchHelper.startMatchCode();
            pageInit();
        }
    }

    /**
     * 配码中不允许返回
     */
    @Override
    public boolean onBackPressed() {
        // After an OK or FAILED event no match is running, so the base back handling is used
        // unchanged.
        if (isStopEvent()) {
            return super.onBackPressed();
        }

        // 如果正在接收红外码结果，开如放弃配码，则退出时需要，停止配码
        if (isReceiveIrtEvent()) {
            // Stops the match before leaving because the page, and with it the event registration,
            // is about to go away while the device is still waiting for an IR signal.
            mMatchHelper.stopMatchCode();

            return super.onBackPressed();
        }

        // In any other state, such as progress, the alert is shown and true is returned, which
        // consumes the press and keeps the page open.
        showAlert(getStringSafely(R.string.wukg_match_doing));
        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // 重试
        if (v == mBtnTryAgain) {
            // Retry repeats what the asynchronous refresh does: restart matching on the same
            // helper, then hide the failure container and the retry button.
            mMatchHelper.startMatchCode();

            pageInit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper can be null if initField failed. On success it has already been released once
        // in doSuccessEvent.
        if (mMatchHelper != null) {
            mMatchHelper.release();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerEvent call in initView, so no further events reach this fragment
        // once its views are gone.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int event, int devHandle, int errorType) {
        Log.CodeMatch.d("receive event=" + event + ",handle=" + devHandle + ",err=" + errorType);

        // Keeps the old value so the default branch can restore it. Only the six handled events
        // ever change the back-press state.
        int previousEvent = mCurrentMatchEvent;
        mCurrentMatchEvent = event;

        switch (event) {
            // 配码开始，等红外码
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_INIT_ENV:
                pageInit();
                break;
            // 接收到用户红外信号
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_RECEIVE_IRT_CODE:
                pageStartReceiveIrtCode();
                break;
            // 正在获取条码
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_START:
                pageProgressShowing(0);
                break;
            // 获取条码 进度百分比
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_STATE_CHANGED:
                // The percentage comes from the helper, not from the event arguments.
                pageProgressShowing(mMatchHelper.getCodeMatchProgress());
                break;
            // 配码成功
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_OK:
                doSuccessEvent();
                break;
            // 配码失败
            case WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED:
                pageMathFailed();
                // errorType selects which failure message the alert shows.
                showMatchFailedToast(errorType);
                break;

            // 其他事件不处理
            default:
                mCurrentMatchEvent = previousEvent;
                break;

        }
    }

    private void doSuccessEvent() {
        // A fragment that is already being removed shows no dialog and does not release the helper
        // here.
        if (isRemoving()) {
            return;
        }

        // Hides the failure and reminder containers before either dialog appears over the page.
        pageInit();
        // 当配码得到冲突编码时，弹窗让用户自行处理
        if (mMatchHelper.isSameCodeMatch()) {
            showCodeConflictDialog();
        } else {
            showMatchSuccessDialog();
        }

        // Released once the dialog is shown. The dialog callbacks use mWukongDev only, not the
        // helper.
        mMatchHelper.release();
    }

    /**
     * 获取当前配码状态，是否处于接收红外状态
     * @return 是，返回ture，否，返回false
     */
    private boolean isReceiveIrtEvent() {
        return mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_RECEIVE_IRT_CODE;
    }

    /**
     * 当前事件是否是配码结束事件
     * @return 如果结束，则返回true，否则返回false
     */
    private boolean isStopEvent() {
        // True for the two terminal events, OK and FAILED. onBackPressed then lets the user leave
        // freely.
        return mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_FAILED
                || mCurrentMatchEvent == WukongCodeMatchEventMapper.CODE_MATCH_EVENT_OK;
    }


    /**
     * 等待用户原设备红外信号
     */
    private void pageStartReceiveIrtCode() {
        // Resets first, then shows the reminder container with its IR sub-view. INVISIBLE hides
        // progress but keeps its layout space.
        pageInit();

        // 等待红外码
        mViewMatchRemindContainer.setVisibility(View.VISIBLE);
        mViewMatchRemindIrtContainer.setVisibility(View.VISIBLE);
        mViewMatchProgressContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * 页面初始化
     */
    private void pageInit() {
        mViewFailedRemindContainer.setVisibility(View.INVISIBLE);
        mViewMatchRemindContainer.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setVisibility(View.INVISIBLE);
    }

    /**
     * 页面进度显示
     * @param progress 当前进度
     */
    private void pageProgressShowing(int progress) {
        // The reminder container's visibility is left as it was, so the progress appears inside it
        // only if the IR step made it visible. Example: progress 45 sets the bar to 45 and the
        // text to "45%".
        mViewMatchRemindIrtContainer.setVisibility(View.INVISIBLE);
        mViewMatchProgressContainer.setVisibility(View.VISIBLE);

        mPbProgress.setProgress(progress);
        mTvProgress.setText(progress + "%");
    }

    /**
     * 配码失败后界面设置
     */
    private void pageMathFailed() {
        // Failure state: show the failure container and the retry button, and hide the reminder
        // container.
        mViewFailedRemindContainer.setVisibility(View.VISIBLE);
        mViewMatchRemindContainer.setVisibility(View.INVISIBLE);
        mBtnTryAgain.setVisibility(View.VISIBLE);
    }

    /**
     * 显示配码结果给用户
     * @param resCode 配码结果码
     */
    private void showMatchFailedToast(int resCode) {
        // Any error code not listed below falls back to the generic failure message.
        int resId = R.string.wukg_match_fail;
        switch (resCode) {
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_WAIT_IR_SINGLE:
                resId = R.string.wukg_match_wait_ir_timeout;
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_PROCESS_MATCHING:
                resId = R.string.wukg_match_process_matching;
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_WAIT_SERVER_CODE:
                resId = R.string.wukg_match_wait_server_code_timeout;
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_NO_RESULT:
                resId = R.string.wukg_match_no_result;
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_DEV_NET_ERROR:
                resId = R.string.wukg_match_dev_not_connect_server;
                break;
            case WukongCodeMatchEventMapper.CODE_MATCH_ERR_CM_TO_DEV_TIME_OUT:
                resId = R.string.wukg_match_dev_net_err;
                break;
            default:
                break;
        }

        showAlertCenter(getStringSafely(resId));
    }

    /**
     * 显示配码成功提示
     */
    private void showMatchSuccessDialog() {
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_match_success), 0);
        dialogFragment.setTitle(R.string.wukg_match_success_title);
        // Touches outside the dialog do not dismiss it, so the positive button is the only way
        // onward.
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_success_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                // 如果之前已经进入编辑页面，则将其关闭
                ActivityManager.getInstance().finishSingleFragmentActivity(WukongEditInfoFragment.class);

                // 如果UI刷新一次后没有跳转到控制页面，则手动跳转到控制页面
                if (ActivityManager.getInstance().findBySingleFragment(WuKongTabFragment.class.getName())
                        == null) {
                    mWukongDev.gotoControlPage(WukongCodeMatchFragment.this, true);
                }
                finishTask();
            }
        });

        dialogFragment.show(this);
    }

    /**
     * 展示冲突弹窗
     */
    private void showCodeConflictDialog() {
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.wukg_match_set_air_status), 0);
        // Both buttons record an on or off choice with the device, then chain into the success
        // dialog. Either choice therefore finishes through the same success flow.
        dialogFragment.setTitle(R.string.wukg_match_same_power_title);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_set_power_on, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                mWukongDev.modifyMatchOnoffStatus(true);
                showMatchSuccessDialog();
            }
        });
        dialogFragment.setNegativeMsg(R.string.wukg_match_set_power_off, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                mWukongDev.modifyMatchOnoffStatus(false);
                showMatchSuccessDialog();
            }
        });

        dialogFragment.show(this);
    }

    /**
     * 展示页面
     * @param context 上下文对象
     * @param devHandle 毗邻设备句柄
     */
    public static void showThisPage(Context context, int devHandle) {
        Bundle bundle = new Bundle();
        // The same handle key is used by WukongEditInfoFragment.showThisPage.
        bundle.putInt("bf.k.handle", devHandle);
        SimpleActivity.startFragment(context, NAME, bundle);
    }
}
