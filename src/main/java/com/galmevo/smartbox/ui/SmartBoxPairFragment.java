/*
 * Drives pairing of a remote with one line of a smart-box slave device. A start click sends a
 * timed bind request, shows a 30-second countdown on the button with a ring animation, and then
 * waits for kit events that report timeout, failure or success. The click handler, the timer
 * callbacks and the event switch each set or reset the same shared state: isPairing, the timer and
 * the animation. Kit events arrive only between resume and pause, while a learn-key hook and
 * mapper are installed on create and removed on destroy. Leaving the page by back cancels any
 * pending bind on the device.
 */
package com.galmevo.smartbox.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.DrawRingView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.event.CommLearnKeyEventHook;
import com.galmevo.wukit.event.CommLearnKeyEventMapper;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.system.SysUtils;

public class SmartBoxPairFragment extends BaseFragment implements KitEventHandler {

    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    private static final String KEY_LINE_NUM = "sbox.k.line";
    private static final String KEY_PAIR_TITLE = "sbox.k.mTitle";

    /**
     * Bind window in seconds. The same value is sent to the device and, multiplied by 1000, sets
     * the countdown length.
     */
    private static final byte BIND_TIME = 30;
    private DrawRingView mWaveView;
    private TextView mPairStart;
    private TextView mPairError;
    /**
     * Blocks a second start while a session runs. It is cleared when the countdown finishes or a
     * 1405 event arrives.
     */
    private boolean isPairing = false;

    private ClibSmartBox mSmartBox;
    private SmartBoxSlave mSmartBoxSlave;
    /**
     * Line index passed to the device when binding.
     */
    private byte mPairLine;

    private CountDownTimer mDownTimer;

    private String mTitle;

    @Override
    protected void setContent() {
        setContentView(R.layout.sbox_pair_fragment);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof SmartBoxSlave) {
            mSmartBoxSlave = (SmartBoxSlave) baseDev;
            ClibSmartBox smartBoxInfo = mSmartBoxSlave.getSmartBoxInfo();
            // keep the previous info if none is available now
            mSmartBox = smartBoxInfo == null ? mSmartBox : smartBoxInfo;
            // The page initialises only when the device is a SmartBoxSlave and smart-box info has
            // been available at least once.
            return mSmartBox != null;
        }
        return false;
    }

    @Override
    protected void initField() {
        // getByte without a default yields 0 when the key is absent. The title defaults to empty,
        // which makes initView fall back to the device-name string.
        mPairLine = mExtra.getByte(KEY_LINE_NUM);
        mTitle = mExtra.getString(KEY_PAIR_TITLE, "");
        // The timer must exist before the first click, because the click handler and the event
        // cases call start and cancel on it without null checks.
        initTimer();
    }

    @Override
    protected void initView() {
        if (SysUtils.Text.isEmpty(mTitle)) {
            setTitle(R.string.sbox_device_name);
        } else {
            setTitle(mTitle);
        }
        mWaveView = (DrawRingView) findViewById(R.id.sbox_pair_ring_img);
        mPairStart = (TextView) findViewById(R.id.sbox_pair_start);
        mPairError = (TextView) findViewById(R.id.sbox_pair_error);
        mWaveView.setRingColor(ThemeManager.getColor(R.color.comm_white));
        // setLayerType exists from API 11 on, so older platforms skip it; on newer ones the ring
        // view is drawn with no offscreen layer.
        if (Build.VERSION.SDK_INT >= 11) {
            mWaveView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        mPairStart.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mPairStart);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if (view.getId() == R.id.sbox_pair_start) {
            if (isPairing) {
                return;
            }
            // The flag is set first so a repeated click in the same session returns early. Then
            // the animation and countdown start, any earlier error text is hidden, and the bind
            // request goes out with the line and the 30-second window.
            isPairing = true;
            showWaveAnim();
            mDownTimer.start();
            mPairError.setVisibility(View.GONE);
            mSmartBoxSlave.startBindRemoter(mPairLine, BIND_TIME);
        }
    }

    public static void showThisPage(BaseFragment from, int handle, byte index, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_LINE_NUM, index);
        bundle.putString(KEY_PAIR_TITLE, title);
        // The handle is stored under the base key "bf.k.handle"; the line index and title go under
        // this class's keys.
        SimpleActivity.startFragment(from.getContext(), SmartBoxPairFragment.class, bundle);
    }

    private void showWaveAnim() {
        mWaveView.startAnim();
    }

    private void cancalWaveAnim() {
        mWaveView.stopAnim();
    }

    private void initTimer() {
        // Example: 30 * 1000 = 30000 ms in total with a tick every 1000 ms. A tick at 29999 ms
        // left shows "29s" because integer division truncates.
        mDownTimer = new CountDownTimer(BIND_TIME * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
                mPairStart.setText(String.valueOf(time) + "s");
            }

            @Override
            public void onFinish() {
                cancalWaveAnim();
                isPairing = false;
                mPairError.setVisibility(View.VISIBLE);
                mPairStart.setText(R.string.sbox_repair);
            }
        };
    }

    @Override
    public boolean onBackPressed() {
        // mSmartBoxSlave is null when initDatas found no SmartBoxSlave, hence the check.
        // Cancelling tells the device to stop waiting for a bind once the user leaves.
        if (mSmartBoxSlave != null) {
            mSmartBoxSlave.cancelBindRemoter();
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also reaches onKeyDown, so the bind is cancelled here too before
        // normal key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSmartBoxSlave != null) {
                mSmartBoxSlave.cancelBindRemoter();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKitEventReceived(int mainType, int param1, int param2) {
        switch (mainType) {
            case 1406: //绑定按键超时
                mPairStart.setText(getString(R.string.sbox_repair));
                mPairError.setText(getString(R.string.sbox_pair_overtime));
                AlertToast.showAlert(this, ThemeManager.getString(
                        R.string.sbox_pair_overtime));
                break;
            case 1405: //绑定设备错误
                // Event 1405 fully resets the session, so the start button accepts a new click.
                mPairStart.setText(R.string.sbox_repair);
                mPairError.setText(R.string.sbox_pair_failed);
                mPairError.setVisibility(View.VISIBLE);
                cancalWaveAnim();
                mDownTimer.cancel();
                isPairing = false;
                AlertToast.showAlert(this, ThemeManager.getString(
                        R.string.sbox_pair_err_busy));
                break;
            // Event 4 is registered in onCompatResume but needs no action here.
            case 4:
                break;
            case 1407: //绑定设备成功
                // The countdown is cancelled before finish so onFinish will not update views of a
                // closed page.
                mDownTimer.cancel();
                cancalWaveAnim();
                AlertToast.showAlert(this, ThemeManager.getString(R.string.sbox_pair_success));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause limits kit event delivery to the time the page is in the
        // foreground; resume registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Both registrations are scoped to this page's device handle.
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mHandle, 1404, 1408);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook and mapper are installed once per creation and removed again in onDestroy.
        registerEvent();
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy that happens before initTimer has run.
        if (mDownTimer != null) {
            mDownTimer.cancel();
        }
        super.onDestroy();
        unregisterEvent();
    }

    private void registerEvent() {
        // The hook is added only when a processor named "wukit_ue_proc_thread" exists; the mapper
        // is added either way.
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc != null) {
            // Hook and mapper use fixed names on shared dispatchers, so any existing one with the
            // same name is removed first to keep a single copy installed. The care events 1265 and
            // 1269 are tied to this device handle.
            proc.removeEventHook("sae_key_learn_hook");
            CommLearnKeyEventHook hook = new CommLearnKeyEventHook(
                    "sae_key_learn_hook");
            hook.registerCareEvent(mHandle,
                    1265,
                    1269);
            proc.addEventHook(hook);
        }
        ShareData.sClibEventPump.removeEventMapper("sae_key_learn_mapper");
        CommLearnKeyEventMapper mapper = new CommLearnKeyEventMapper(
                "sae_key_learn_mapper",
                1265,
                1269);
        ShareData.sClibEventPump.addEventMapper(mapper);
    }

    private void unregisterEvent() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher
                .findProc("wukit_ue_proc_thread");
        if (proc != null) {
            // Removal is by name, so it drops whichever hook or mapper currently holds these
            // names.
            proc.removeEventHook("sae_key_learn_hook");
        }
        ShareData.sClibEventPump.removeEventMapper("sae_key_learn_mapper");
    }
}
