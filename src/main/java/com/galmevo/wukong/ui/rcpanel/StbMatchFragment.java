/*
 * Drives an Android screen that pairs a remote panel with a set-top box or a TV. showThisPage
 * packs a handle and the box-or-TV flag into a Bundle and opens this fragment in SimpleActivity.
 * initField reads the flag, initDatas resolves the panel device and remote ID, and initView binds
 * views, shows the default prompt and registers for kit events 803, 804, 806, 807 and 808. A data
 * refresh calls startMatch, and from then on dispatcher events drive the view: reset, progress,
 * next-key prompt, success dialog, or a failure panel whose retry button calls startMatch again.
 * Matching is stopped on back press and when the view is destroyed, where the events are also
 * unregistered.
 */
package com.galmevo.wukong.ui.rcpanel;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongENHDev;
import com.galmevo.wukong.dev.WukongRcPanelDev;
import com.galmevo.wukong.event.WukongStbMatchHelper;

/**
 * 高级版本 遥控面板 机顶盒/电视配对界面<br>
 * @see    {@link BaseFragment}<br>
 * @see    {@link KitEventHandler}<br>
 */
public class StbMatchFragment extends BaseFragment implements KitEventHandler {
    // 布局控件

    private RelativeLayout rlCloudMatch;
    private RelativeLayout rlCodeMatch;
    private RelativeLayout rlMatchFail;
    /**
     * Its maximum is set to MAX_PROGRESS in resetMatchView, so progress values from the helper are
     * read on a 0 to 1000 scale.
     */
    private ProgressBar  pbMatch;
    private TextView tvMatchPercent;
    private TextView tvMatchFailTry;
    private TextView tvMatchStartRemind;
    private TextView tvMatchingWarn;
    private TextView tvMatchingTitle;
    private ImageView imgvCurStep;
    private TextView txtvCurStep;
    /**
     * Loaded in initPageView from the box or TV array; step IDs from the helper index into it, and
     * out-of-range IDs fall back to another label.
     */
    private String[] btnArray;     // 按钮名称

    // 最大进度条
    private static final int MAX_PROGRESS = 1000;

    // 外部参数
    private boolean       isMatchStb; // 是否是机顶盒
    /**
     * Stays 0 if initDatas finds no panel device; otherwise it holds the box or TV remote ID and
     * is passed to the helper on every startMatch.
     */
    private byte          rCId = 0; // 配对时的遥控器ID

    // 内部变量
    private WukongRcPanelDev    dev;
    /**
     * Shared helper instance, left null when initDatas fails, which is why stopMatch checks for
     * null.
     */
    private WukongStbMatchHelper mStbMatchHelper;

    /**
     * The "rc_match" key is read back in initField, which sets isMatchStb; "bf.k.handle" carries
     * the device handle.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isStb) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("rc_match", isStb);
        SimpleActivity.startFragment(context, StbMatchFragment.class, bundle);
    }

    /**
     * Replaces "YY" in the format with the key label, then enlarges (1.2x) and colours red the
     * first occurrence of the device name and of the key label. An ID outside btnArray, such as
     * the -1 passed by setMatchToDef, selects the TV on/off label instead.
     */
    private SpannableString buildStartRemind(String format, byte btnId) {
        int spanColor = getColor(R.color.comm_red);
        String devName = getString(R.string.wukg_device_name);
        String keyName;
        if(btnId >= 0 && btnId < btnArray.length) {
            keyName = btnArray[btnId];
        } else {
            keyName = getString(R.string.wukg_tv_onoff);
        }
        String txtString = format.replace("YY", keyName);
        SpannableString content = new SpannableString(txtString);

        // indexOf finds only the first match and returns -1 when the text is absent; the checks
        // below then skip that span.
        int devIndex = txtString.indexOf(devName);
        int keyIndex = txtString.indexOf(keyName);
        if (devIndex >= 0) {
            // 放大并标红
            content.setSpan(new RelativeSizeSpan(1.2f), devIndex, devIndex + devName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(spanColor), devIndex, devIndex + devName.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (keyIndex >= 0) {
            // 放大并标红
            content.setSpan(new RelativeSizeSpan(1.2f), keyIndex, keyIndex + keyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new ForegroundColorSpan(spanColor), keyIndex, keyIndex + keyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return content;
    }

    /**
     * Opens the control page only for a set-top box match, or when the device supports IR
     * learning, and only if no StbPanelFragment is already open. In every case this page then
     * closes.
     */
    private void finishAllMatchPage() {
        if ((isMatchStb || dev.isSupportIrLearn()) && ActivityManager.getInstance().findBySingleFragment(StbPanelFragment.class.getName()) == null) {
            dev.gotoControlPage(this, true);
        }

        finish();
    }

    /**
     * Maps a step's button ID to a key image; box and TV use different ID tables. A return of 0
     * means no image, and startNextMatch then shows the button's text label instead.
     */
    private int getKeyImg(byte btnId) {
        if (isMatchStb) {
            switch (btnId) {
                case 15: // 音量+
                    return R.drawable.wukg_stb_volume_plus;
                case 16: // 音量-
                    return R.drawable.wukg_stb_volume_minus;
                case 17:
                    return R.drawable.wukg_stb_key_up;
                case 18:
                    return R.drawable.wukg_stb_key_down;
                case 19:
                    return R.drawable.wukg_stb_key_left;
                case 20:
                    return R.drawable.wukg_stb_key_right;
                case 22:
                    return R.drawable.wukg_stb_exit;
                case 23:
                    return R.drawable.wukg_stb_menu;
                case 29:
                    return R.drawable.wukg_stb_previous_page;
                case 30:
                    return R.drawable.wukg_stb_next_page;
                case 33:
                    return R.drawable.wukg_stb_mute;
                case 46:
                    return R.drawable.wukg_stb_home;
                default:
                    return 0;
            }
        } else {
            switch (btnId) {
                case 25:
                    return R.drawable.wukg_stb_key_up;
                case 26:
                    return R.drawable.wukg_stb_key_down;
                case 27:
                    return R.drawable.wukg_stb_key_left;
                case 28:
                    return R.drawable.wukg_stb_key_right;
                case 29:
                    return R.drawable.wukg_stb_menu;
                case 33: // 音量+
                    return R.drawable.wukg_stb_volume_plus;
                case 34: // 音量-
                    return R.drawable.wukg_stb_volume_minus;
                case 37:
                    return R.drawable.wukg_stb_mute;
                default:
                    return 0;
            }
        }
    }

    private void handleProgressBar(int progress) {
        pbMatch.setProgress(progress);
        // Integer division floors the percentage, e.g. progress 457 gives 457 * 100 / 1000 = 45,
        // shown as "45%".
        int per = progress * 100 / MAX_PROGRESS;
        tvMatchPercent.setText(per + "%");
    }

    @Override
    protected boolean initDatas() {
        // The device can be missing; a false return means no panel device was found, and dev, the
        // helper and rCId are left unset.
        WukongENHDev enhDev = (WukongENHDev) getBaseDev();
        WukongRcPanelDev rcDev = enhDev != null ? enhDev.getRcPanelDev() : null;

        if (rcDev != null) {
            this.dev = rcDev;
            mStbMatchHelper = WukongStbMatchHelper.getInstance();
            // Reads isMatchStb, so initField must already have run.
            rCId = isMatchStb ? rcDev.getStbRcId() : rcDev.getTvRcId();
        }
        return rcDev != null;
    }

    @Override
    protected void initField() {
        isMatchStb = mExtra.getBoolean("rc_match");
    }

    @Override
    protected void initView() {
        rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail);
        rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match);
        rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match);

        pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress);
        tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent);

        tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again);

        tvMatchStartRemind = (TextView) findViewById(R.id.tv_cloud_matching);

        tvMatchingWarn = (TextView) findViewById(R.id.tv_match_warn);
        tvMatchingTitle = (TextView) findViewById(R.id.tv_all_cloud_matching);

        imgvCurStep = (ImageView)findViewById(R.id.imgv_rc_cur_step);
        txtvCurStep = (TextView)findViewById(R.id.txtv_rc_cur_step);
        // Tints the step image, its circle outline and the progress bar with the page's main
        // colour.
        imgvCurStep.setColorFilter(mMainColor);
        imgvCurStep.setBackgroundDrawable(UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor, 0x50FFFFFF, 1));
        txtvCurStep.setBackgroundDrawable(UiUtils.View.buildShapeStrokeCircleDrawable(mMainColor, 0x50FFFFFF, 1));
        // Some progress bar styles have no progress drawable; the tint is skipped then.
        if (pbMatch.getProgressDrawable() != null) {
            pbMatch.getProgressDrawable().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
        }
        // Must come after the findViewById calls, because setMatchToDef writes to the step views
        // and the prompt text.
        initPageView();
        // 开始配对、进度、成功、下一步、失败
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 803);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 804);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 806);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 808);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 807);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.wukg_fragment_rc_match);
    }

    @Override
    public boolean onBackPressed() {
        // Stops the helper before the page goes back, so matching does not continue once the user
        // leaves.
        stopMatch();
        return super.onBackPressed();
    }

    @Override
    public void onDestroyView() {
        stopMatch();
        // Unregistering keeps the dispatcher from calling back into views that are being
        // destroyed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        super.onDestroyView();
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int cookie) {
        // Event arguments are not used; progress and error codes are read from the helper instead.
        // For 807 the helper is stopped first, then its error number is shown, then the failure
        // panel. Other event IDs are ignored.
        switch (eventId) {
            // 开始配对
            case 803:
                resetMatchView();
                break;
            // 更新进度条
            case 804:
                handleProgressBar(mStbMatchHelper.getCurrentProgress());
                break;
            // 配对成功
            case 806:
                matchSuccess();
                break;
            // 配对失败
            case 807:
                stopMatch();
                showMatchErrorMsg(mStbMatchHelper.getErrorNo());
                matchFail();
                break;
            // 下一步
            case 808:
                startNextMatch();
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean refreshData) {
        super.refreshPageUi(refreshData);
        if (refreshData) {
            // Only a data refresh starts matching here. Like the retry path, it goes through
            // startMatch, which checks the result.
            startMatch();
        }
    }

    private void initPageView(){
        // Keeps the screen on so it does not sleep while the user follows the key prompts.
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        int btnInit;
        if (isMatchStb) {
            setTitle(getString(R.string.wukg_rc_match_stb));
            ((ImageView) findViewById(R.id.config_img)).setImageResource(R.drawable.wukg_img_rc_config_code_match_stb);
            btnInit =  R.array.wukg_rc_stb_btns;
        }else{
            setTitle(getString(R.string.wukg_rc_match_tv));
            btnInit = R.array.wukg_rc_tv_btns;
        }
        // Must be loaded before setMatchToDef, since buildStartRemind indexes into it.
        btnArray = getStringArray(btnInit);

        setMatchToDef();

        // Both texts get "XX" replaced by the box or TV name through mapTypeString.
        tvMatchingWarn.setText(mapTypeString(R.string.wukg_rc_match_warn));
        tvMatchingTitle.setText(mapTypeString(R.string.wukg_rc_match_remind_progress));
    }

    /**
     * Substitutes the device or TV name for every "XX" in the string resource, chosen by
     * isMatchStb.
     */
    private String mapTypeString(int resId){
        String ret;
        if (isMatchStb) {
            ret =  getString(resId).replace("XX", getString(R.string.wukg_panel_device_name));
        }else{
            ret =  getString(resId).replace("XX", getString(R.string.wukg_panel_tv_name));
        }

        return ret;
    }
    /**
     * 配对失败，显示配对失败界面
     */
    private void matchFail() {
        // Shows the failure panel and hides the progress and prompt panels. The retry listener is
        // set again on each failure; it restores the prompt panel and default prompt before
        // calling startMatch.
        rlMatchFail.setVisibility(View.VISIBLE);
        tvMatchFailTry.setVisibility(View.VISIBLE);

        rlCodeMatch.setVisibility(View.GONE);
        rlCloudMatch.setVisibility(View.GONE);

        tvMatchFailTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlCloudMatch.setVisibility(View.VISIBLE);

                rlMatchFail.setVisibility(View.GONE);
                tvMatchFailTry.setVisibility(View.GONE);
                setMatchToDef();
                startMatch();
            }
        });
    }

    /**
     * 配对成功
     */
    private void matchSuccess() {
        showSuccessDialog();
    }

    /**
     * 重置为开始进度
     */
    private void resetMatchProgress() {
        // Shows only the progress panel; used when event 803 reports that matching has started.
        rlCloudMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
        rlCodeMatch.setVisibility(View.VISIBLE);
    }

    /**
     * 重置进度界面样式
     */
    private void resetMatchView() {
        // Sets the maximum each time so handleProgressBar's percentage matches the bar's scale.
        pbMatch.setMax(MAX_PROGRESS);
        pbMatch.setProgress(0);
        resetMatchProgress();
    }

    /**
     * 设置配对界面为默认
     */
    private void setMatchToDef() {
        // Resets the step to the power-key image and passes -1 so the prompt names the TV on/off
        // key.
        imgvCurStep.setVisibility(View.VISIBLE);
        txtvCurStep.setVisibility(View.GONE);
        imgvCurStep.setImageResource(R.drawable.wukg_stb_power);
        tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.wukg_rc_match_remind_press), (byte)-1));
    }

    /**
     * 配对成功提醒弹框， 成功后点确定回到控制面板
     */
    private void showSuccessDialog() {
        rlCloudMatch.setVisibility(View.GONE);
        rlCodeMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
        // Touching outside cannot cancel the dialog; leaving goes through the OK button, which
        // runs finishAllMatchPage.
        final MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(getStringSafely(R.string.wukg_match_success), 0);
        dialogFragment.setTitle(R.string.wukg_match_success_title);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.setPositiveMsg(R.string.wukg_match_success_ok, new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                finishAllMatchPage();
            }
        });
        dialogFragment.show(this);
    }

    /**
     * 开始配对
     */
    private void startMatch() {
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
        // A non-zero result means the helper did not start matching; a general failure alert and
        // the failure panel are shown at once.
        int rlt = mStbMatchHelper.startMatch(mHandle, rCId);
        if (rlt != 0) {
            showAlertCenter(getStringSafely(R.string.wukg_match_fail));
            matchFail();
        }
    }

    /**
     * 开始下一步配置
     */
    private void startNextMatch() {
        // The prompt and the image lookup use the raw ID. Clamping it to 0 only keeps the text
        // fallback inside btnArray, e.g. for a box, ID 50 has no image, so the text shows
        // btnArray[0].
        byte btnId = mStbMatchHelper.getNextStepId();
        tvMatchStartRemind.setText( buildStartRemind(mapTypeString(R.string.wukg_rc_match_remind_press), btnId));

        int imgId = getKeyImg(btnId);
        if (btnId < 0 || btnId >= btnArray.length) {
            btnId = 0;
        }
        if (imgId == 0) {
            txtvCurStep.setText(btnArray[btnId]);
            txtvCurStep.setVisibility(View.VISIBLE);
            imgvCurStep.setVisibility(View.GONE);
        } else {
            imgvCurStep.setImageResource(imgId);
            imgvCurStep.setVisibility(View.VISIBLE);
            txtvCurStep.setVisibility(View.GONE);
        }
        // Switches back from the progress panel to the prompt panel for the user to press the next
        // key.
        rlCloudMatch.setVisibility(View.VISIBLE);
        rlCodeMatch.setVisibility(View.GONE);
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);
    }

    /**
     * 停止配对
     */
    private void stopMatch() {
        // The helper is null if initDatas found no device, and back press and destroy can still
        // reach this method.
        if (mStbMatchHelper != null) {
            mStbMatchHelper.stopMatch();
        }
    }

    /**
     * 显示配对错误提示
     * @param errorCode 错误码
     */
    public void showMatchErrorMsg(int errorCode) {
        // Codes 1 to 5 and 16 each have their own message; any other code shows the general match
        // failure text.
        String text;
        switch (errorCode) {
            case 1:
                text = getStringSafely(R.string.wukg_match_wait_ir_timeout);
                break;
            case 2:
                text = getStringSafely(R.string.wukg_match_process_matching);
                break;
            case 3:
                text = getStringSafely(R.string.wukg_match_wait_server_code_timeout);
                break;
            case 4:
                text = getStringSafely(R.string.wukg_match_no_result);
                break;
            case 5:
                text = getStringSafely(R.string.wukg_match_dev_not_connect_server);
                break;
            case 16:
                text = getStringSafely(R.string.wukg_match_dev_net_err);
                break;
            default:
                text = getStringSafely(R.string.wukg_match_fail);
                break;
        }
        showAlertCenter(text);
    }
}
