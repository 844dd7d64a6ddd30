/*
 * Drives the lock's status page. It resolves the device from mHandle, draws the lock state and
 * battery level on the magnet panel, and polls the device state every 60 seconds while the page is
 * resumed. onCompatResume registers for kit events and starts the poll, and onCompatPause
 * unregisters and removes all posted tasks, so polling runs only while the page is in front. A kit
 * event either rechecks whether the device is offline, reloads the device and redraws, or restarts
 * the poll at once.
 */
package com.galmevo.hlslock.ui;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能锁主控页面
 */
public class HlsLockControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Poll period in milliseconds: 60 * 1000 = 60000, so one state query a minute.
     */
    private static final int DELAY_QUERY_STAT = 60 * 1000;

    /**
     * Set by initDatas only when the handle resolves to a HlsLockSlave; the other methods read it
     * without a null check.
     */
    private HlsLockSlave mHlsLockSlave;
    private CircleMagnetLockView mMagnetLockView;
    private SlashBatteryView mSlashBatteryView;
    private TextView mTxtBattery;

    /**
     * Self-rescheduling poll. Each run sends one state query and posts itself again after
     * DELAY_QUERY_STAT, so a chain lasts until removeAllPost in onCompatPause or removePost in
     * startQueryState.
     */
    private Runnable mQueryStat = new Runnable() {
        @Override
        public void run() {
            int ret = mHlsLockSlave.queryDevStat();
            Log.Fragment.d("query hls lock state : ret = %d.", ret);
            postDelay(mQueryStat, DELAY_QUERY_STAT);
        }
    };

    @Override
    protected void setContent() {
        setContentView(R.layout.hlsl_fragment_control);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false when the handle maps to no device or to another device type, and leaves
        // mHlsLockSlave unchanged.
        if (!(dev instanceof HlsLockSlave)){
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) dev;
        return true;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        mMagnetLockView = (CircleMagnetLockView) findViewById(R.id.hls_lock_panel);
        mSlashBatteryView = (SlashBatteryView) findViewById(R.id.sbv_hlsl_battery);
        mTxtBattery = (TextView) findViewById(R.id.txt_hlsl_battery);
        // 解锁按钮
        mMagnetLockView.setmInnerColors(new int[][]{{-9941015, -12356613},
                {-11916888, -7463425}
        });
        // 设置光圈
        mMagnetLockView.setmOuterColors(new int[][]{
                {-4196450, -459208, -7640},
                {-14094849, -129, -36665},
                {-14094849, -131200, -36409},
                {-26806, -26806, -50582}
        });
        // 取消中间点描边
        mMagnetLockView.setIsCheckCenterStroke(false);
        // 设置中间文字的描边颜色
        mMagnetLockView.setCenterStrokeColor(-855638017);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        removeAllPost();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens on this device for events 0–99 and 1700–1799, and on its master handle for 0–99,
        // because onKitEventReceived reacts to events from both.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        startQueryState();
    }

    @Override
    public void onKitEventReceived(int event, int errCode, int handle) {
        UiUtils.Dev.logKitEvent(this, event, errCode, handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;

            case 4:
                // Passing true makes refreshPageUi(boolean) resolve the device again before
                // redrawing.
                refreshPageUi(true);
                break;

            case 1723:
                startQueryState();
                break;

            default:
                break;
        }
    }

    @Override
    protected void refreshPageUi(boolean isInitdatas) {
        // With isInitdatas true, the page redraws only if initDatas succeeds again; with false, it
        // redraws from the device it already holds.
        if (!isInitdatas || initDatas()) {
            super.refreshPageUi(isInitdatas);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Until the device reports valid state, an info message is shown and the offline check is
        // skipped.
        if (!mHlsLockSlave.isStatValid()) {
            setErrorInfoEnable(true);
            setErrorInfo(ThemeManager.getString(R.string.hlsl_obtain_info_data));
        } else {
            setErrorInfoEnable(false);
            checkDevOffline(mHlsLockSlave);
        }
        // 设置中间大圆的大小（设备显示的UI样式是，即中间大圆是开，闭的状态）
        mMagnetLockView.setPanelShowStatus(true, !mHlsLockSlave.isLockState());
        // The inner part is always drawn closed, while the outer ring and the action text both
        // follow isLockState.
        mMagnetLockView.setInnerClosed(true);
        mMagnetLockView.setOuterClosed(mHlsLockSlave.isLockState());
        mMagnetLockView.setActionStr(ThemeManager.getString(mHlsLockSlave.isLockState() ?
                R.string.hlsl_state_lock : R.string.hlsl_state_unlock));
        mMagnetLockView.refreshView();

        refreshBattery(mHlsLockSlave.getBattery());
    }

    private void refreshBattery(byte battery) {
        // The boolean from setMacbeeV2Power decides whether the battery icon shows. The percent
        // text is set either way: a battery value of 80 gives "80%".
        if (mSlashBatteryView.setMacbeeV2Power(battery)) {
            mSlashBatteryView.setVisibility(View.VISIBLE);
        } else {
            mSlashBatteryView.setVisibility(View.GONE);
        }
        mTxtBattery.setText(SysUtils.Text.format("%d%%", battery));
    }

    private void startQueryState() {
        // Removing any pending run first keeps a single poll chain. Without it, each resume or
        // event 1723 would start another chain polling in parallel.
        removePost(mQueryStat);
        post(mQueryStat);
    }
}
