/*
 * Drives the air-conditioner code-matching screen. On resume it registers for code-match kit
 * events and starts matching through the native module; on pause it unregisters, drops pending UI
 * steps and stops matching. Each kit event switches the status area (mLLStatus) to a spinner, a
 * child fragment, the remote-control GIF or the cloud-match panel. The switches are delayed so
 * consecutive steps stay visible about two seconds apart. The event handler, its delayed runnables
 * and start/stop share preMatchTime, count and isMatchSucc, which startMatch resets. Success hands
 * off to the device's code-match interface; failure opens the failure page and closes this one.
 */
package com.galmevo.commonaircon.ui.match;

import android.content.Context;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.event.CmacCodeMatchEventMapper;
import com.galmevo.commonaircon.event.CmacEventHelper;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchImpl;
import com.galmevo.commonaircon.ui.match.impl.CmacCodeMatchInterface;
import com.galmevo.commonaircon.ui.view.CloudMatchPanel;
import com.galmevo.commonaircon.ui.view.CustomRotateLoadingView;
import com.galmevo.view.custom.CustomGifMovieView;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmacCodeMatchFragment extends BaseFragment implements KitEventHandler {
    protected TextView mTxtMatchTitileTips = null;
    private LinearLayout mLLStatus = null;
    private TextView mTvMatchStatus;
    private BaseDev mDev;
    private CmacCodeMatchInterface mCodeMatch;
    /**
     * Minimum spacing in milliseconds between visible match steps, and also the extra delay added
     * for each step already queued.
     */
    private static final int DELAY_MATCH_TIME = 2 * 1000;
    /**
     * Number of delayed step runnables that are queued but not yet run; each queuing case
     * increments it before computing its delay, and the runnable decrements it when it runs.
     */
    private int count = 0;
    /**
     * True when there is no unfinished match to stop; startMatch clears it, while stopMatch and
     * the success runnable set it, so a stop command is sent only for a match still in progress.
     */
    private boolean isMatchSucc = true;
    /**
     * Time the last step became visible, or matching started; the event handler measures the
     * two-second spacing from it.
     */
    private long preMatchTime = 0;
    /**
     * Created with the fragment, so queued steps run on that thread's looper; onCompatPause
     * removes every pending post.
     */
    private Handler mDelayHandler = new Handler();

    private void doSuccessEvent() {
        mCodeMatch.doSuccessEvent(CmacCodeMatchFragment.this);
    }

    /**
     * Opens this fragment inside a SimpleActivity, passing the device handle along.
     */
    public static void showThisPage(Context cxt, int handle) {
        SimpleActivity.startFragment(cxt, CmacCodeMatchFragment.class, handle);
    }

    @Override
    protected boolean initDatas() {
        // Only a device that is a CmacCodeMatchImpl supplies the code-match interface; for any
        // other device mCodeMatch stays null and the method returns false.
        BaseDev tempDev = getBaseDev();
        if (tempDev instanceof CmacCodeMatchImpl) {
            mCodeMatch = ((CmacCodeMatchImpl) tempDev).getCodeMatchInterface();
        }
        mDev = tempDev;
        return mCodeMatch != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_match_encode);
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        setTitle(R.string.cmac_match_encode_type);
        mTxtMatchTitileTips = (TextView) findViewById(R.id.fdp_match_encode);
        mLLStatus = (LinearLayout) findViewById(R.id.fdp_ll_state);
        mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
    }

    @Override
    public void onKitEventReceived(int eventId, int hdl, int ecode) {
        UiUtils.Dev.logKitEvent(this, eventId, hdl, ecode);
        //确保UI有一定的显示间隔，请求命令时间间隔为2秒
        long diffTime = System.currentTimeMillis() - preMatchTime;
        // Delay before the next step is shown, so that it appears at least DELAY_MATCH_TIME after
        // the previous one: if the last step appeared 500 ms ago the delay is 1500 ms, and after
        // more than 2000 ms it is 1 ms.
        long delayTime = 0;
        if (diffTime > DELAY_MATCH_TIME) {
            delayTime = 1;
        } else {
            delayTime = DELAY_MATCH_TIME - diffTime;
        }

        switch (eventId) {
            // Status changes and a confirmed stop are only logged; the screen is left as it is.
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_STAT_MODIFY:
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_STOP_OK:
                Log.Activity.d("匹配操作状态变化或停止匹配成功："+eventId);
                break;
            // A failed start goes straight to the failure page, without waiting for queued steps.
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_START_FAILED:
                gotoMatchFail();
                break;
            case CmacCodeMatchEventMapper.SAE_COMMON_CTRL_FAILED:
                showAlert(getStringSafely(R.string.bsvw_comm_fail));
                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_OK:
                // Incrementing first stacks the steps: with one step already queued, count becomes
                // 2 and this one runs at delayTime + 2000 ms, one slot after the earlier step.
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.Activity.d("云匹配成功.....");
                        // Marked succeeded before the hand-off, so a later pause does not send a
                        // stop command for a match that has already finished.
                        isMatchSucc = true;
                        count--;
                        doSuccessEvent();
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);
                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_START_DOWNLOAD_CODE:
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 正在向服务器下载编码
                        startDownloadCode();
                        count--;
                        Log.Activity.d("开始从服务器下载编码.....");
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);

                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_START_RECV_IR_CODE:
                // Shown immediately without any delay, and it resets preMatchTime so later steps
                // are spaced from this moment.
                gotoRecvIRCode();
                Log.Activity.d("收到遥控器按下编码.....");
                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_DEV_READY_OK:
                // Not counted in count, so it waits only delayTime, whatever other steps are
                // queued.
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvMatchStatus.setText("");
                        gotoPressRemoteCtrl();
                        Log.Activity.d("开始进入遥控器操作.....");
                    }
                }, delayTime);
                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_START_NOTIFY_DEV:
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNotifyDev();
                        count--;
                        Log.Activity.d("开始通知设备学习编码成功.....");
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);
                break;
            case CmacCodeMatchEventMapper.SAE_CODE_MATCH_DEV_RECV_CODE:
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoCloudMatch();
                        count--;
                        Log.Activity.d("开始进入云匹配操作.....");
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);
                break;
            default:
                break;
        }
    }

    private void startDownloadCode() {
        // A delayed step can run while the page is closing; the child-fragment transaction is
        // skipped in that case.
        if (isFinishing()) {
            return;
        }
        // Clears views added directly (spinner, GIF or cloud panel) before the child fragment
        // replaces the content of the same container.
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(R.string.cmac_download_code_lib);
        getChildFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new DownloadCodeFragment()).commit();
        // Restarting the spacing clock here makes the next event's delay count from when this step
        // became visible.
        preMatchTime = System.currentTimeMillis();
    }

    private void gotoPressRemoteCtrl() {
        // Replaces the status area with the device's match-start GIF, fading it in from half
        // opacity, and prompts the user with the device name.
        CustomGifMovieView gifView = new CustomGifMovieView(getContext());
        mLLStatus.removeAllViews();
        gifView.setMovieResource(getMatchStartGif());
        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
        gifView.startAnimation(animation);
        mLLStatus.addView(gifView);
        mTxtMatchTitileTips.setText(getPressRemoteCtrlMsg());
    }

    private void gotoRecvIRCode() {
        if (isFinishing()) {
            return;
        }
        mTxtMatchTitileTips.setText(getStringSafely(R.string.cmac_cloud_match_recv_ir));
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText("");
        getChildFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new UploadCodeFragment()).commit();
        preMatchTime = System.currentTimeMillis();
    }

    private void gotoCloudMatch() {
        mTxtMatchTitileTips.setText("");
        mTvMatchStatus.setText(R.string.cmac_match_clouding);
        CloudMatchPanel view = new CloudMatchPanel(getContext());
        int padding = SysUtils.Dimen.dp2px(20);
        // -1 is MATCH_PARENT, so the panel fills the status area inside 20 dp margins and 20 dp
        // padding.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.leftMargin = padding;
        params.rightMargin = padding;
        params.topMargin = padding;
        params.bottomMargin = padding;
        view.setPadding(padding, padding, padding, padding);
        mLLStatus.removeAllViews();
        mLLStatus.addView(view, params);
        preMatchTime = System.currentTimeMillis();
    }

    private void startNotifyDev() {
        if (isFinishing()) {
            return;
        }
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(R.string.cmac_notify_dev);
        getChildFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new NotifyDevFragment()).commit();
        preMatchTime = System.currentTimeMillis();
    }

    private void gotoMatchFail() {
        // Stops the native match first (only while it is unfinished), then opens the failure page
        // for the same device handle and closes this page.
        stopMatch();
        CmacCodeMatchFailFragment.showThisPage(getContext(), getHandle());
        finish();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering and removing pending steps before stopping keeps queued runnables from
        // updating the UI or calling the success hand-off once the page leaves the foreground.
        CmacEventHelper.unRegisterCodeMatchEvent(this);
        mDelayHandler.removeCallbacksAndMessages(null);
        stopMatch();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Each resume restarts matching from the start, because pause stops it and discards queued
        // steps.
        CmacEventHelper.registerCodeMatchEvent(this, getHandle());
        startMatch();
    }

    private void startMatch() {
        CustomRotateLoadingView loadView = new CustomRotateLoadingView(getContext());
        mLLStatus.removeAllViews();
        mLLStatus.addView(loadView);
        mTxtMatchTitileTips.setText(getStringSafely(R.string.cmac_conect_device));
        // The mapped result code is only logged; progress arrives through the kit events
        // registered in onCompatResume.
        int rv = CommAirconModule.jniCmacMatchStart(getHandle());
        rv = KitRs.clibRsMap(rv);
        isMatchSucc = false;
        // Resetting count is needed because removeCallbacksAndMessages on pause drops the
        // runnables before they can decrement it.
        count = 0;
        preMatchTime = System.currentTimeMillis();
        mTvMatchStatus.setText("");
        Log.Activity.d("开始启动匹配：" + rv);
    }

    private void stopMatch() {
        // Sends the native stop only while a match is unfinished; the flag is then set, so
        // back-to-back calls such as fail followed by pause send it at most once.
        if (!isMatchSucc) {
            CommAirconModule.jniCmacMatchStop(getHandle());
            Log.Activity.d("发送停止匹配命令.....");
        }
        isMatchSucc = true;
    }

    private String getPressRemoteCtrlMsg() {
        // Fills the device's display name into the localized prompt to press the remote.
        String devName = getStringSafely(mDev.getNameRid());
        return String.format(getStringSafely(R.string.cmac_cloud_match_point), devName);
    }

    protected int getMatchStartGif() {
        return mCodeMatch.getMatchStartGif();
    }
}
