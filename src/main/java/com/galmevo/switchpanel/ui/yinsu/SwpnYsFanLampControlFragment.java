/*
 * Shows a fan-lamp switch panel device with a lamp toggle, a fan speed picker (off, low, mid,
 * high), a shutdown timer, and a centre picture whose fan spins and whose light shows with the
 * device's state. User actions go through mCommCmdHandler, whose doAction forwards to sendCmd, and
 * sendCmd maps each KEY_ constant to a call on mSlave or its shortcut-power object. After the lamp
 * toggle and the fan dialog's OK, the panel widgets are updated at once from the user's choice.
 * Kit events arrive only between onCompatResume and onCompatPause and make the handler refresh,
 * and doRefresh re-reads the device and redraws from mSlave. Commands are dropped until initDatas
 * has found the device.
 */
package com.galmevo.switchpanel.ui.yinsu;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.view.dialog.fragment.BottomDialogFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

public class SwpnYsFanLampControlFragment extends BaseFragment implements KitEventHandler,
        ShortcutPowerHelper.ShortcutPowerUiCallBack{
    /**
     * Command keys used only inside this fragment to pick a branch in sendCmd.
     */
    private static final int KEY_WIND_ON = 9527;
    private static final int KEY_WIND_OFF = 9528;
    private static final int KEY_LAMP = 9529;
    private static final int KEY_TIMER = 9530;

    /**
     * Device found by initDatas from mHandle; it keeps the last one found if a later lookup
     * returns null.
     */
    private SwpnYsFanLampSlave mSlave;
    private ShortcutPowerImpl mShortcutPowerImpl;

    private LinearLayout mLlCtrlWindContainer;
    private ImageView mIvCtrlWindIcon;
    private TextView mTvCtrlWindDesc;

    private LinearLayout mLlCtrlLampContainer;
    private ImageView mIvCtrlLampIcon;
    private TextView mTvCtrlLampDesc;

    private LinearLayout mLlCtrlTimerContainer;
    private ImageView mIvCtrlTimerIcon;
    private TextView mTvCtrlTimerDesc;

    private ShortcutPowerHelper mShortcutPowerHelper;
    /**
     * Shutdown delays in seconds, indexed like the rows of the timer dialog: row 0 is 0 s, row 1
     * is 3600 s, and so on up to row 4 at 28800 s.
     */
    private int[] mTimerSeconds = new int[]{0, 60 * 60, 2 * 60 * 60, 4 * 60 * 60, 8 * 60 * 60};

    /**
     * Bridges user actions and device refreshes: doAction sends a command, doRefresh redraws from
     * the device.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdKey, boolean needTip, Object arg) {
            sendCmd(cmdKey, arg);
        }

        @Override
        public void doRefresh() {
            // Re-runs initDatas so a device that was not ready earlier is picked up; the UI is
            // only redrawn when a device exists and the page is active.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    private ImageView mIvCenterFan;
    private ImageView mIvCenterFanPole;

    private ImageView mIvCenterLampLight;

    /**
     * Fan spin animation, taken lazily from the centre fan image in refreshWindAnim.
     */
    private AnimationDrawable mAnimationDrawable;
    @Override
    protected void setContent() {
        setContentView(R.layout.swpn_ys_fanlamp_ctrl_fragment);
    }

    @Override
    protected void initField() {
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);
    }

    @Override
    protected void initView() {
        mIvCenterFanPole = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_pole_icon);
        mIvCenterFan = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_icon);
        mIvCenterLampLight = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_center_fan_lamp_light_icon);

        mLlCtrlWindContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_container);
        mIvCtrlWindIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_icon);
        mTvCtrlWindDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_wind_desc);

        mLlCtrlLampContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_container);
        mIvCtrlLampIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_icon);
        mTvCtrlLampDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_lamp_desc);

        mLlCtrlTimerContainer = (LinearLayout) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_container);
        mIvCtrlTimerIcon = (ImageView) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_icon);
        mTvCtrlTimerDesc = (TextView) findViewById(R.id.swpn_ys_fanlamp_ctrl_timer_desc);

        setOnClickListener(mLlCtrlWindContainer, mLlCtrlLampContainer, mLlCtrlTimerContainer);
    }

    @Override
    protected boolean initDatas() {
        // The cast assumes the handle belongs to a SwpnYsFanLampSlave; any other device type would
        // throw ClassCastException here, unlike the instanceof check in the tab fragment.
        SwpnYsFanLampSlave dev = (SwpnYsFanLampSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            // 尝试从mHandle初始化dev
            mSlave = dev;
            mShortcutPowerImpl = mSlave.getShortcutPowerImpl();
        }
        // True whenever a slave has been found at some point, even if this particular lookup
        // failed.
        return mSlave != null;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (mLlCtrlWindContainer == v) {
            CommSoundHelper.getInstance().playSound(1);
            // The current label is passed so the dialog can preselect the current speed.
            showWindCtrlDialog(mTvCtrlWindDesc.getText().toString());
        } else if (mLlCtrlLampContainer == v) {
            CommSoundHelper.getInstance().playSound(1);
            onClickLampPower();
       } else if (mLlCtrlTimerContainer == v) {
            CommSoundHelper.getInstance().playSound(1);
            // The timer can only be set while the fan runs, and the wind icon's selected state
            // stands for that.
            if (!mIvCtrlWindIcon.isSelected()) {
                AlertToast.showFailedToast(getString(R.string.swpn_ys_fanlamp_timer_tips));
            } else {
                showTimerCtrlDialog();
            }
        }

    }

    private void onClickLampPower() {
        // Toggles from what the icon shows, not from the device; the panel is updated at once
        // without waiting for the command's result, and the next device refresh redraws it from
        // the slave.
        boolean isSelected = !mIvCtrlLampIcon.isSelected();
        mCommCmdHandler.onHappened(KEY_LAMP, isSelected);
        refreshLamp(isSelected);
        refreshFanAlpha(isSelected, mIvCtrlWindIcon.isSelected());
    }

    private void showWindCtrlDialog(String desc) {
        // Preselected row is 0 (off) unless the label matches a speed text; e.g. the low text
        // gives row 1.
        int type = 0;
        final String[] data = new String[] {getStringSafely(R.string.swpn_ys_fanlamp_off),
                getStringSafely(R.string.swpn_ys_fanlamp_low),
                getStringSafely(R.string.swpn_ys_fanlamp_mid),
                getStringSafely(R.string.swpn_ys_fanlamp_high)};
        if (getStringSafely(R.string.swpn_ys_fanlamp_wind_low).equals(desc)) {
            type = 1;
        } else if (getStringSafely(R.string.swpn_ys_fanlamp_wind_mid).equals(desc)) {
            type = 2;
        } else if (getStringSafely(R.string.swpn_ys_fanlamp_wind_high).equals(desc)) {
            type = 3;
        }
        final BottomDialogFragment dialogFragment
                = DialogFactory.buildBottomDialog(null,data,type);
        dialogFragment.setTitle(R.string.swpn_ys_fanlamp_wind_setting);
        dialogFragment.setColorText(Color.WHITE);
        dialogFragment.setNegativeMsg(getStringSafely(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index doubles as the switch index: 1 low, 2 mid, 3 high, the same
                // indexes refreshPageUi reads with isIndexSelect.
                byte selectIndex = (byte) dialogFragment.getSelectedIndex();
                if (selectIndex == 0) {
                    mCommCmdHandler.onHappened(KEY_WIND_OFF, selectIndex);
                    // Turning the fan off also resets the timer display, since the timer needs the
                    // fan on.
                    refreshWind(false, false, false);
                    refreshTimer(false);
                    refreshFanAlpha(mIvCtrlLampIcon.isSelected(), false);
                }else {
                    mCommCmdHandler.onHappened(KEY_WIND_ON, selectIndex);
                    // For rows 1 to 3 exactly one of the three speed flags is true.
                    refreshWind(1 == selectIndex, 2 == selectIndex, 3 == selectIndex);
                    refreshTimer(true);
                    refreshFanAlpha(mIvCtrlLampIcon.isSelected(), true);
                }

            }
        });
        dialogFragment.show(this);
    }

    private void refreshFanAlpha(boolean lamp, boolean fan) {
        // The centre fan is dimmed to 0.7 only when both lamp and fan are off.
        float alpha = (lamp || fan) ? 1.0f : 0.7f;
        mIvCenterFanPole.setAlpha(alpha);
        mIvCenterFan.setAlpha(alpha);
    }

    /**
     * show timer ctrl dialog
     */
    private void showTimerCtrlDialog() {
        final String[] data = new String[]{getStringSafely(R.string.swpn_ys_fanlamp_off),
                getStringSafely(R.string.swpn_ys_fanlamp_hour1),
                getStringSafely(R.string.swpn_ys_fanlamp_hour2),
                getStringSafely(R.string.swpn_ys_fanlamp_hour4),
                getStringSafely(R.string.swpn_ys_fanlamp_hour8)};
        final BottomDialogFragment dialogFragment
                = DialogFactory.buildBottomDialog(null,data,0);
        dialogFragment.setTitle(R.string.swpn_ys_fanlamp_timer_shutdown_setting);
        dialogFragment.setColorText(Color.WHITE);
        dialogFragment.setNegativeMsg(getStringSafely(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
            }
        });

        dialogFragment.setPositiveMsg(getStringSafely(R.string.bsvw_comm_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte selectIndex = (byte) dialogFragment.getSelectedIndex();
                // The range check keeps an out-of-range dialog index from reading past
                // mTimerSeconds; row 0 sends 0 seconds, which sendCmd passes with its first flag
                // false.
                if (0 <= selectIndex && selectIndex < mTimerSeconds.length) {
                    mCommCmdHandler.onHappened(KEY_TIMER, mTimerSeconds[selectIndex]);
                }
            }
        });
        dialogFragment.show(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if (mShortcutPowerHelper != null) {
            // Reattaches the callback dropped in onCompatPause so timer updates reach the page
            // again.
            mShortcutPowerHelper.setUiCallBack(this);
        }
        // Events are registered here and unregistered in onCompatPause, so only a resumed page
        // receives them.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (mShortcutPowerHelper != null) {
            // Detached so the helper stops updating views of a paused page.
            mShortcutPowerHelper.setUiCallBack(null);
        }
        // Stops the spin while hidden; refreshWindAnim starts it again on the next redraw with the
        // fan on.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int err, int handle) {
        UiUtils.Dev.logKitEvent(this, eventType, err, handle);
        // Event types 1 to 4 ask the handler for a refresh; all others are only logged.
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCommCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mSlave == null) {
            return;
        }
        // Switch index 0 is the lamp and 1, 2 and 3 are the fan speeds; the fan counts as on when
        // any of those three is set.
        boolean isSelected = mSlave.isIndexSelect(0);
        refreshLamp(isSelected);
        boolean isWindLow = mSlave.isIndexSelect(1);
        boolean isWindMid = mSlave.isIndexSelect(2);
        boolean isWindHigh = mSlave.isIndexSelect(3);
        boolean isOn = isWindLow || isWindMid || isWindHigh;
        refreshWind(isWindLow, isWindMid, isWindHigh);
        refreshTimer(isOn);
        refreshFanAlpha(isSelected, isOn);
    }

    private boolean sendCmd(int cmdKey, Object arg) {
        // Commands are dropped, returning false, until initDatas has found both the device and its
        // shortcut-power object.
        if (mSlave == null || mShortcutPowerImpl == null) {
            return false;
        }
        int retCode = -1;
        // arg must arrive boxed as Boolean for KEY_LAMP, Byte for KEY_WIND_ON and Integer for
        // KEY_TIMER, or the casts below throw ClassCastException.
        switch (cmdKey) {
            case KEY_LAMP:
                boolean isChecked = (boolean) arg;
                retCode = mSlave.controlSwitchPanelSingle((byte) 0, isChecked);
                break;
            case KEY_WIND_ON:
                byte windIndex = (byte) arg;
                retCode = mSlave.controlSwitchPanelSingle(windIndex, true);
                break;
            case KEY_WIND_OFF:
                // Mask 0xF1 clears bits 1 to 3 of the current on/off state and keeps the others;
                // e.g. 0x0B becomes 0x01.
                retCode = mSlave.controlSwitchPanel((byte)(mSlave.getOnOffStat() & 0xF1));
                break;
            case KEY_TIMER:
                int seconds = (int) arg;
                // A positive delay sends the first flag true, zero sends it false.
                retCode = mShortcutPowerImpl.sendShortcutPowerCmd(seconds > 0, false, seconds);
                break;
            default:
                break;
        }
        // Success only for return code 0; an unknown key keeps -1 and counts as failure.
        return retCode == 0;
    }

    private void refreshTimer(boolean isOn) {
        // Hands the fan state and the shortcut-power object to the helper; this fragment is the
        // helper's UI callback, see updateShortcutTimerUi.
        mShortcutPowerHelper.updateShortcutPower(isOn, mShortcutPowerImpl);
    }

    private void refreshWind(boolean isLowSelected, boolean isMidSelected, boolean isHighSelected) {
        boolean isOn = isLowSelected || isMidSelected || isHighSelected;
        mIvCtrlWindIcon.setSelected(isOn);
        mTvCtrlWindDesc.setSelected(isOn);
        mTvCtrlWindDesc.setText(SwpnYsFanLampSlave.getWindDesc(getContext(),
                isLowSelected, isMidSelected, isHighSelected));
        refreshWindAnim(isOn);
    }

    private void refreshWindAnim(boolean isOn) {
        // Assumes the centre fan image holds an AnimationDrawable; the cast throws otherwise.
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mIvCenterFan.getDrawable();
        }
        // Stopping first means start always begins a fresh run, since start on a running
        // AnimationDrawable does nothing.
        if (mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (isOn) {
            mAnimationDrawable.start();
        }
    }

    private void refreshLamp(boolean newSta) {
        mIvCtrlLampIcon.setSelected(newSta);
        mTvCtrlLampDesc.setSelected(newSta);
        mTvCtrlLampDesc.setText(SwpnYsFanLampSlave.getLampDesc(getContext(), newSta));
        // INVISIBLE rather than GONE keeps the light's space, so the centre layout does not shift.
        mIvCenterLampLight.setVisibility(newSta? View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void updateShortcutTimerUi(boolean isTimerMode, int totalSeconds) {
        // Positive seconds show the remaining time as text and mark the timer active; zero or less
        // shows the off text and clears the selection.
        if (totalSeconds > 0) {
            mTvCtrlTimerDesc.setText(ShortcutPowerHelper.buildTimeString(totalSeconds));
            mIvCtrlTimerIcon.setSelected(true);
            mTvCtrlTimerDesc.setSelected(true);
        } else {
            mTvCtrlTimerDesc.setText(getString(R.string.swpn_ys_fanlamp_timer_off));
            mIvCtrlTimerIcon.setSelected(false);
            mTvCtrlTimerDesc.setSelected(false);
        }
    }
}
