/*
 * Runs one remote-control code-matching session for a device handle passed in the intent, turning
 * device callback events into a sequence of on-screen steps. startMatch sends the start command
 * and shows a spinner. CallbackHandler then schedules the step methods on mDelayHandler so that
 * each step's screen stays up at least DELAY_MATCH_TIME, and preMatchTime and count are shared
 * between that scheduler and the steps. Failure events go at once to the failure page through
 * gotoMatchFail, while success may keep the page open for a detection wait on a separate handler.
 * onResume starts a session and onPause stops it, and protected hooks let subclasses swap the
 * failure page, start image, prompt and device name.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RfWukongPair;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFWuKongDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.commonaircon.ui.view.CloudMatchPanel;
import com.galmevo.commonaircon.ui.view.CustomRotateLoadingView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.commonaircon.ui.match.DownloadCodeFragment;
import com.galmevo.commonaircon.ui.match.UploadCodeFragment;

/**
 * 自由粘贴遥控器匹配码页
 */
public class FDPMatchEncodeActivity extends BaseActivity {

    // 每一步之间延时时间
    private static final int DELAY_MATCH_TIME = 2000;
    // 设备智能侦测时间
    private static final int SF_WAIT_TIME = 60 * 1000;

    /**
     * Title tip above the status area; most steps rewrite it.
     */
    protected TextView mTxtMatchTitileTips = null;
    /**
     * Container for the current step's view: steps clear it, then either add a view directly or
     * replace a fragment into the same container id.
     */
    private LinearLayout mLLStatus = null;
    private TextView mTvMatchStatus;

    /**
     * Time the last step became visible; CallbackHandler measures against it so the next step
     * waits out the rest of DELAY_MATCH_TIME.
     */
    private long preMatchTime = 0;
    /**
     * Reset to 0 by startMatch and onPause; its value when a step is scheduled sets that step's
     * extra offset behind earlier queued steps.
     */
    private int count = 0; // 处理事件延迟计数，每延时一次加1，处理完毕减1

    /**
     * Handle from the "handle" extra, 0 when absent; passed to every CLib call and forwarded to
     * the failure page.
     */
    private int mDevHandle = 0;
    private DevInfo devInfo = null;

    /**
     * True while no session is running; starting true means stopMatch sends nothing before the
     * first start. startMatch sets it false; success and stopMatch set it back to true.
     */
    private boolean isMatchSucc = true;
    /**
     * Pair status fetched on failure; its error byte becomes the "errCode" extra.
     */
    private RfWukongPair rfWukongPair = null;
    /**
     * Holds the delayed step runnables; onPause clears it.
     */
    private Handler mDelayHandler = new Handler();
    // 匹配成功后的侦测等待，暂停时不取消
    private Handler mCheckHandler = new Handler();
    /**
     * Set when success enters the detection wait, after which onResume no longer restarts
     * matching; no code here clears it.
     */
    private boolean isWaitingCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);

        // The handle is read before the layout is set, so mDevHandle is ready before any matching
        // starts.
        getExtraData();
        setContentView(R.layout.activity_fdp_match_encode);

        // Keeps the screen on for the session, which can include the 60-second detection wait.
        if (getWindow() != null)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setTitleVisibility(true);
        setTitle(R.string.match_encode_type);
    }

    @Override
    protected void onResume() {
        // Matching restarts every time the page comes to the front, except while waiting after a
        // successful match. onPause stops it, so each visible period runs at most one match session.
        super.onResume();
        // A restart during the detection wait would send a new start command after the match
        // already succeeded.
        if (!isWaitingCheck)
            startMatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queued step runnables are dropped first so none fires after the session stops; count
        // goes back to 0 to match the empty queue.
        mDelayHandler.removeCallbacksAndMessages(null);
        count = 0;
        // mCheckHandler is left alone, so a running detection wait still completes.
        stopMatch();
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mTxtMatchTitileTips = (TextView) subFindViewById(R.id.fdp_match_encode);
        mLLStatus = (LinearLayout) subFindViewById(R.id.fdp_ll_state);
        mTvMatchStatus = (TextView) findViewById(R.id.fdp_match_status);
    }

    /**
     * 停止匹配码
     */
    private void stopMatch() {
        // Only a running session gets the stop command; setting the flag afterwards makes repeated
        // calls, such as failure followed by onPause, send it once.
        if (!isMatchSucc) {
            CLib.ClRfAirIrCtrl(mDevHandle, (byte) 6, (byte) 0);
            Log.Activity.d("发送停止匹配命令.....");
        }
        isMatchSucc = true;
    }

    /**
     * 获取额外参数
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
            mDevHandle = bundle.getInt("handle");
    }

    /**
     * 根据匹配错误信息获取匹配错误的提示
     *
     * @param rfWukongPair 匹配错误信息
     * @return 错误提示
     */
    public static String showMatchErrorMsg(Context context, RfWukongPair rfWukongPair) {
        String msg;
        byte errCode = 0;
        // A null pair counts as code 0 and yields the success text.
        if (rfWukongPair != null)
            errCode = rfWukongPair.error;

        switch (errCode) {
            case 0:
                msg = context.getString(R.string.match_success_title);
                break;
            case 1:
                msg = context.getString(R.string.dev_not_connect_server);
                break;
            case 2:
                msg = context.getString(R.string.process_matching);
                break;
            case 3:
                msg = context.getString(R.string.dev_err_waiting_dev_timeout);
                break;
            case 4:
                msg = context.getString(R.string.wait_ir_timeout);
                break;
            case 5:
                msg = context.getString(R.string.dev_err_trans_ir_fail);
                break;
            case 6:
                msg = context.getString(R.string.dev_net_err);
                break;
            case 7:
                msg = context.getString(R.string.wait_server_code_timeout);
                break;
            case 8:
                msg = context.getString(R.string.dev_err_ir_invalid);
                break;
            case 9:
                msg = context.getString(R.string.dev_err_dowload_fail);
                break;
            case 10:
                msg = context.getString(R.string.dev_err_transform_to_device);
                break;
            default:
                // Codes outside 0 to 10, negative bytes included, get the unknown-error text with
                // the number appended, e.g. error 12 gives that text followed by "12".
                msg = context.getString(R.string.dev_err_unknow) + errCode;
                break;
        }

        return msg;
    }

    /**
     * 开始匹配码
     */
    private void startMatch() {
        // 开始启动匹配
        final CustomRotateLoadingView waitView = new CustomRotateLoadingView(this);
        // Clears whatever an earlier attempt left, such as a fragment's views or the cloud panel,
        // before showing the spinner.
        mLLStatus.removeAllViews();
        mLLStatus.addView(waitView);

        // 开始匹配时发送启动匹配指令
        mTxtMatchTitileTips.setText(getString(R.string.conect_device));

        // The return value is only logged; progress arrives later as events in CallbackHandler.
        int result = CLib.ClRfAirIrCtrl(mDevHandle, (byte) 5, (byte) 0);
        isMatchSucc = false;
        // Resetting the counter and step timer spaces the first step from this moment.
        count = 0;
        preMatchTime = System.currentTimeMillis();
        mTvMatchStatus.setText("");

        Log.Activity.d("开始启动匹配：" + result);

    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        long now = System.currentTimeMillis();
        // Minimum delay is 1 ms; if the last step appeared within DELAY_MATCH_TIME the rest is
        // waited out. A step shown 500 ms ago gives 1500 ms; one shown 3000 ms ago gives 1 ms.
        long delayTime = 1;
        if ((now - preMatchTime) <= DELAY_MATCH_TIME)
            delayTime = DELAY_MATCH_TIME - (now - preMatchTime);

        switch (event) {
            // 进入遥控器操作
            case 1209:
                // Delayed without touching count, so this step is not queued behind other delayed
                // steps.
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTvMatchStatus.setText("");
                        gotoPressRemoteCtrl();
                        Log.Activity.d("开始进入遥控器操作.....");
                    }
                }, delayTime);
                break;
            // 收到遥控器按下编码
            case 1290:
                // Runs at once; gotoRecvIRCode resets preMatchTime so later steps are spaced from
                // it.
                gotoRecvIRCode();
                Log.Activity.d("收到遥控器按下编码.....");
                break;
            // 进入云匹配
            case 1210:
                // count spaces out steps that arrive together: if 1210 and 1287 both come 500 ms
                // after the last step, the first gets count 1 and waits 1500 ms, the second gets
                // count 2 and waits 1500 + 2000 = 3500 ms. Each runnable decrements count when it
                // runs.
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
            // 从服务器下载编码
            case 1287:
                // Queued the same way as cloud match, after any step still pending.
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startDownloadCode();
                        count--;
                        Log.Activity.d("开始从服务器下载编码.....");
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);
                break;
            // 通知设备
            case 1288:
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
            // 云匹配成功
            case 1213:
                // Success is queued too, so it shows only after earlier pending steps have had
                // their time.
                count++;
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.Activity.d("云匹配成功.....");
                        // Marking the session done before doSuccessEvent keeps a later onPause
                        // from sending the stop command.
                        isMatchSucc = true;
                        count--;
                        doSuccessEvent();
                    }
                }, delayTime + (count - 1) * DELAY_MATCH_TIME);
                break;
            // 匹配失败
            case 1257:
            case 1258:
            case 1259:
                // Failure is handled at once, not queued; finishing leads to onPause, which drops
                // any steps still pending.
                gotoMatchFail();
                break;
            case 1211:
            case 1212:
                Log.Activity.d("匹配操作状态变化或停止匹配成功：" + event);
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                checkStatus(event, obj_handle, devInfo);
                break;
            default:
                break;
        }
    }


    /**
     * 执行匹配成功
     */
    private void doSuccessEvent() {
        // The device status is read again here, when success runs, not when the event arrived.
        Slave dev = MyUtils.getSlaveBySlaveHandle(mDevHandle, false);
        RfWukongStat stat = RfWukongStat.getRFWukongStat(dev);
        // A missing status counts as neither flag, so the page closes right away.
        boolean needCheck = stat != null && stat.is_support_auto_check;
        boolean needDrop = stat != null && stat.ir_one_way;

        if (needDrop || needCheck) {
            // Blocks onResume restarts during the wait; the wait is posted on mCheckHandler, which
            // onPause does not clear.
            isWaitingCheck = true;
            mCheckHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 设置侦测结束标志
                    Slave s = MyUtils.getSlaveBySlaveHandle(mDevHandle, false);
                    // After SF_WAIT_TIME (60 s) the device's check-flag preference is set to 0,
                    // then the success toast shows and the page closes.
                    ConfigUtils.saveIntPrefValue(RfWukongStat.buildKeyForCheckFlag(s), 0);

                    AlertToast.showAlert(FDPMatchEncodeActivity.this, getString(R.string.match_success_title));
                    finish();
                }
            }, SF_WAIT_TIME);
        } else {
            AlertToast.showAlert(this, getString(R.string.match_success_title));
            // The orientation page is offered only on the immediate path, never after the
            // detection wait.
            if (isSupportOrient())
                UIHelper.showRFWukongOrientAdjustActivity(this, mDevHandle);

            finish();
        }
    }

    /**
     * 支持朝向调节
     *
     * @return true - 支持
     */
    protected boolean isSupportOrient() {
        // Returns true when the device or its type class is not found, so the orientation page
        // opens by default.
        Slave s = MyUtils.getSlaveBySlaveHandle(mDevHandle, isPhoneUser);
        if (s == null) return true;
        // The type class is cast to RFWuKongDev.
        RFWuKongDev b = (RFWuKongDev) ShareData.getDevTypeCallback().getDevTypeClass(s.dev_type, s.ext_type);
        return b == null ? true : b.isSupportOrientation();
    }

    /**
     * 下载编码
     */
    private void startDownloadCode() {
        // Delayed runnables can fire while the page is closing; returning skips a fragment commit
        // on a finishing activity.
        if (isFinishing()) return;
        // Fragment replace swaps only fragments, so directly added views (spinner, gif, cloud
        // panel) are removed by hand.
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(R.string.download_code_lib);
        getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new DownloadCodeFragment()).commit();
        // Restarts the step timer so the next delayed step waits two seconds from this one.
        preMatchTime = System.currentTimeMillis();
    }

    /**
     * 通知设备成功
     */
    private void startNotifyDev() {
        if (isFinishing()) return;
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText(R.string.notify_dev);
        getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, new NotifyDevFragment()).commit();
        preMatchTime = System.currentTimeMillis();
    }

    /**
     * 开始云匹配
     */
    private void gotoCloudMatch() {
        mTxtMatchTitileTips.setText("");
        mTvMatchStatus.setText(R.string.match_clouding);
        CloudMatchPanel cloudMatchPanel = new CloudMatchPanel(this);
        // 20 dp is used both as margin in the status area and as the panel's inner padding.
        int padding = MyUtils.dip2px(this, 20.0f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        lp.topMargin = padding;
        lp.bottomMargin = padding;
        cloudMatchPanel.setPadding(padding, padding, padding, padding);
        // Fades the panel in from half opacity, like the press-remote gif.
        cloudMatchPanel.startAnimation(new AlphaAnimation(0.5f, 1.0f));
        mLLStatus.removeAllViews();
        mLLStatus.addView(cloudMatchPanel, lp);
        preMatchTime = System.currentTimeMillis();
    }

    /**
     * 进入匹配失败页
     */
    private void gotoMatchFail() {
        stopMatch();
        // stopMatch runs first, while the session is still marked running, so the stop command
        // goes out; the pair status then supplies the error code, 0 when null.
        rfWukongPair = CLib.ClRfAirGetPairStat(mDevHandle);
        byte errCode = 0;
        if (rfWukongPair != null)
            errCode = rfWukongPair.error;

        Intent intent = new Intent(this, getMatchFailActivity());
        intent.putExtra("handle", mDevHandle);
        // Widened to int because the failure page reads it with getInt; negative byte codes stay
        // negative.
        intent.putExtra("errCode", (int) errCode);
        intent.putExtra("devName", getDevName());
        startActivity(intent);
        // Closing here means retry from the failure page starts a fresh instance instead of
        // returning to this one.
        finish();
    }

    /**
     * 提示按下遥控器按键
     */
    private void gotoPressRemoteCtrl() {
        final GifMovieView gifMovieView = new GifMovieView(this);
        mLLStatus.removeAllViews();
        // Image and prompt come from overridable hooks, so subclasses can change both.
        gifMovieView.setMovieResource(getMatchStartGif());
        gifMovieView.startAnimation(new AlphaAnimation(0.5f, 1.0f));
        mLLStatus.addView(gifMovieView);

        mTxtMatchTitileTips.setText(getPressRemoteCtrlMsg());
    }

    /**
     * 接收到遥控码
     */
    private void gotoRecvIRCode() {
        // Same finishing guard as the other fragment-based steps.
        if (isFinishing()) return;
        mTxtMatchTitileTips.setText(getString(R.string.cloud_match_recv_ir));
        mLLStatus.removeAllViews();
        mTvMatchStatus.setText("");
        UploadCodeFragment uploadCodeFragment = new UploadCodeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fdp_ll_state, uploadCodeFragment).commit();

        preMatchTime = System.currentTimeMillis();
    }

    /**
     * 弹出对话框
     */
    private void showMatchFailDialog(String msg) {

        // Not cancelable, so the user must choose retry or cancel.
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(this);
        Resources resources = getResources();

        customSlidDialog.setDialogBackgound(resources.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setMsg(msg);
        customSlidDialog.setMsgSize(20.0f);

        customSlidDialog.setTitle(getString(R.string.title_match_fail));
        customSlidDialog.setTitleLineColor(resources.getColor(R.color.grayer));
        customSlidDialog.setMsgColor(Color.BLACK);

        customSlidDialog.setCancelable(false);

        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // Retry restarts in place: startMatch sends a new start command and resets count and the
        // step timer.
        customSlidDialog.setPositiveButton(resources.getString(R.string.retry_match), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                startMatch();
            }
        });

        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(resources.getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // Cancel closes the page, and onPause sends the stop command if a session is still
                // running.
                finish();
            }
        });

        customSlidDialog.show();
    }

    /**
     * 跳转到失败界面
     *
     * @return class
     */
    protected Class<?> getMatchFailActivity() {
        // Overridable so subclasses route failures to their own page; the failure page's
        // getMatchEncodeActivity is the matching hook back.
        return FDPMatchFailActivity.class;
    }

    /**
     * 开始匹配码界面图片
     *
     * @return drawable 资源 id
     */
    protected int getMatchStartGif() {
        // Overridable image for the press-remote step.
        return R.drawable.ic_match_start;
    }

    /**
     * 点击遥控器按键提示消息
     *
     * @return msg
     */
    protected String getPressRemoteCtrlMsg() {
        // Overridable prompt for the press-remote step.
        return getString(R.string.cloud_match_point);
    }

    /**
     * 设备名称
     *
     * @return dev name
     */
    @NonNull
    protected String getDevName() {
        // Sent as "devName" to the failure page, which formats it into the aim-the-remote hint.
        return getString(R.string.rf_wukong_name);
    }
}
