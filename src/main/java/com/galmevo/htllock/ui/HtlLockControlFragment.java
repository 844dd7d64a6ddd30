/*
 * Controls one lock slave: opening the lock, showing its battery and opening the temporary
 * password pages. On resume it arms a 15-minute timer that closes the page, sends command 103 and
 * registers for kit events 0–99 and 1100–1199 on the device, and 0–99 on its master; pause undoes
 * the timers and registrations. The open button works only when the master is a McbGwDev with a
 * LAN connection. A successful open disables it for two seconds through a second timer on the same
 * Handler. Events refresh the offline state, the whole page or the last temporary PIN.
 */
package com.galmevo.htllock.ui;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibHtlLockSetPin;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

/**
 * 门锁控制
 */
public class HtlLockControlFragment extends BaseFragment implements KitEventHandler {

    private TextView mTxtLockTips       = null;
    private Button mBtnOpenLock         = null;
    private SlashBatteryView mSbvPower  = null;
    private Button mBtnConfigTempPwd    = null;
    private Button mBtnLookTempPwd      = null;

    private HtlLockSlave mHtlLockSlave  = null;
    private long mLastQueryPin          = 0;
    private String mLastPinDesc         = null;

    /**
     * Both timers run on this Handler; onCompatPause removes their callbacks so neither fires
     * after the page is paused.
     */
    private Handler     mHandler                = new Handler();
    private Runnable    mRunPageTimer           = new Runnable() {
        @Override
        public void run() {
            Log.Fragment.d("The page timer finish the current page.");
            finish();
        }
    };
    /**
     * Undoes controlOpenLock's disabling by restoring the enabled background and state.
     */
    private Runnable    mRunControlTimer        = new Runnable() {
        @Override
        public void run() {
            Log.Fragment.d("The control timer restore the page.");
            mBtnOpenLock.setBackgroundResource(R.drawable.hlck_selector_control_button);
            mBtnOpenLock.setEnabled(true);
        }
    };
    /**
     * 15 * 60 * 1000 = 900000 ms, 15 minutes; the control delay is 2000 ms.
     */
    private static final int DELAY_TIME_PAGE        = 15 * 60 * 1000;
    private static final int DELAY_TIME_CONTROL     = 2 * 1000;

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }

        if (mShowTitle) {
            String title = UiUtils.Dev.getDevShowName(baseDev);
            mCtrlBarHelper.setTitle(title);
        }

        mHtlLockSlave = (HtlLockSlave) baseDev;

        return true;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.btn_hlck_open_lock) {
            controlOpenLock();
        } else if (id == R.id.btn_hlck_control_temp_pwd) {
            HtlLockTempPwdFragment.showThisPage(this, mHandle);
        } else if (id == R.id.btn_hlck_look_temp_pwd) {
            // Returns silently when the admin check fails, in addition to the ADMIN tag set on
            // this button in initView.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            ClibHtlLockSetPin pin = mHtlLockSlave.getLastPin();
            // With no valid last PIN the click only logs and the page stays.
            if (pin != null && pin.isDataValid()) {
                HtlLockTempPwdResultFragment.showThisPage(this, mHandle, pin);
            } else {
                Log.Fragment.e("the last pin is invalid.");
            }
        }
    }

    @Override
    protected void initField() {
        setImmerseTitle(false);
    }

    @Override
    protected void initView() {
        mTxtLockTips = (TextView) findViewById(R.id.txt_hlck_control_tip);

        mBtnOpenLock = (Button) findViewById(R.id.btn_hlck_open_lock);
        mSbvPower = (SlashBatteryView) findViewById(R.id.sbv_hlck_lock_power);
        mBtnLookTempPwd = (Button) findViewById(R.id.btn_hlck_look_temp_pwd);
        mBtnConfigTempPwd = (Button) findViewById(R.id.btn_hlck_control_temp_pwd);

        // Only the two password buttons get listeners here; the open button's listener is attached
        // in refreshPageUi, and only on a LAN connection.
        mBtnLookTempPwd.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mBtnConfigTempPwd, mBtnLookTempPwd);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.hlck_fragment_control);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        unRegisterPageTimer();
        unRegisterControlTimer();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        registerPageTimer();
        // Stamped here and again on event 1118, when a PIN result arrives.
        mLastQueryPin = System.currentTimeMillis();
        mHtlLockSlave.ctrlSample((byte) 103, 0);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
    }

    /**
     * 是否是LAN连接
     * @return  {@code true} 表示LAN连接
     */
    private boolean isLanDev() {
        // False when the master device is not found or is not a McbGwDev.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHtlLockSlave.getMasterHandle());
        if (dev != null && dev instanceof McbGwDev) {
            McbGwDev gw = (McbGwDev) dev;
            return gw.isLanConnect();
        }
        return false;
    }

    /**
     * 刷新临时密码
     */
    private void refreshTempLock(boolean showTips) {
        // With no valid PIN the view button is hidden and the description cleared whatever
        // showTips is. With a valid PIN, false (from refreshPageUi) leaves visibility and
        // description as they are; true (event 1118) rebuilds the description and shows the
        // button.
        ClibHtlLockSetPin pin = mHtlLockSlave.getLastPin();
        if (pin == null || !pin.isDataValid()) {
            mBtnLookTempPwd.setVisibility(View.GONE);
            mLastPinDesc = "";
            return;
        }

        if (showTips) {
            mLastPinDesc = HtlLockHelper.generateTempPwdDesc(pin);
            mBtnLookTempPwd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int errCode, int handle) {
        UiUtils.Dev.logKitEvent(this, eventId, errCode, handle);
        // Events 1–3 re-check offline state; 4 reloads the device and redraws the page; 1117
        // reports a successful open; 1118 reloads and refreshes the PIN with tips.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                // initDatas looks the device up again by handle; if it is gone or is not a lock
                // slave, the page is not redrawn.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
            case 1117:
                showAlert(ThemeManager.getString(R.string.hlck_open_lock_success));
                break;
            case 1118:
                mLastQueryPin = System.currentTimeMillis();
                if (initDatas()) {
                    refreshTempLock(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 控制开锁
     */
    private void controlOpenLock() {
        // A non-zero return code is appended to the failure text. On 0 the button stays disabled
        // until the control timer restores it 2 s later.
        int ret = mHtlLockSlave.ctrlSample((byte) 102, 0);
        if (0 == ret) {
            mBtnOpenLock.setEnabled(false);
            registerControlTimer();
        } else {
            showAlert(ThemeManager.getString(R.string.hlck_open_lock_fail) + ret);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mHtlLockSlave);

        // The non-LAN branch also cancels a pending control timer so it cannot re-enable the
        // button after it was disabled here.
        if (isLanDev()) {
            // LOCAL环境时界面可操作
            mBtnOpenLock.setBackgroundResource(R.drawable.hlck_selector_control_button);
            mBtnOpenLock.setEnabled(true);
            setOnClickListener(mBtnOpenLock);
            mTxtLockTips.setVisibility(View.INVISIBLE);
        } else {
            mBtnOpenLock.setBackgroundResource(R.drawable.hlck_temp_lock_unable);
            mBtnOpenLock.setEnabled(false);
            mTxtLockTips.setVisibility(View.VISIBLE);
            unRegisterControlTimer();
        }

        // The boolean from setMacbeeV2Power decides whether the battery view is shown.
        if (mSbvPower.setMacbeeV2Power(mHtlLockSlave.getBattery())) {
            mSbvPower.setVisibility(View.VISIBLE);
        } else {
            mSbvPower.setVisibility(View.INVISIBLE);
        }

        refreshTempLock(false);
    }

    /**
     * 注册控制定时器
     */
    private void registerControlTimer() {
        // Removing before posting keeps at most one pending run, so a repeated call restarts the
        // delay rather than stacking runs.
        unRegisterControlTimer();
        mHandler.postDelayed(mRunControlTimer, DELAY_TIME_CONTROL);
        Log.Fragment.d("Register the control timer.");
    }

    /**
     * 注册页面定时器
     */
    private void registerPageTimer() {
        unRegisterPageTimer();
        mHandler.postDelayed(mRunPageTimer, DELAY_TIME_PAGE);
        Log.Fragment.d("Register the page timer.");
    }

    private void unRegisterControlTimer() {
        mHandler.removeCallbacks(mRunControlTimer);
    }

    private void unRegisterPageTimer() {
        mHandler.removeCallbacks(mRunPageTimer);
    }

}
