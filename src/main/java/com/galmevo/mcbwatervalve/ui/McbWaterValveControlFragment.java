/*
 * Control panel for one valve, with a power button and a water animation. initDatas binds the
 * device from the handle and copies its on state into mWaterPower. Tapping the button flips that
 * flag, redraws at once, and sends the new state through the command handler; the handler switches
 * the valve and later asks for a full refresh. Kit events are received only between resume and
 * pause. Pause also releases pending commands and stops the animation.
 */
package com.galmevo.mcbwatervalve.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.mcbwatervalve.data.ClibWaterValveStat;
import com.galmevo.mcbwatervalve.dev.McbWaterValveSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public class McbWaterValveControlFragment extends BaseFragment implements KitEventHandler {
    /**
     * Key for the power command inside mCmdHandler; it is the only key that triggers an action.
     */
    private static final int CMD_KEY_POWER = 0xF0;

    private McbWaterValveSlave mWaterValveSlave = null;
    private ImageView mImgVPower;
    private ImageView mImgVWater;
    private AnimationDrawable mAnimationDrawable = null;
    /**
     * Local state that drives the button and animation. A tap flips it before the device replies,
     * and initDatas overwrites it from the device status.
     */
    private boolean mWaterPower = false;
    /**
     * 命令处理类
     **/
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        protected void doAction(int key, boolean check, Object param) {
            switch (key) {
                case CMD_KEY_POWER:
                    if (mWaterValveSlave != null) {
                        /** 使用通用接口控制开关 */
                        int ret = mWaterValveSlave.ctrlWaterValveOnOff((Boolean) param);
                        Log.Fragment.i("ctrl water valve, onoff = %s, ret = %d", param, ret);
                    }
                    break;
                default:
                    break;
            }
        }

        // Passing true makes refreshPageUi reload the device data before redrawing.
        @Override
        protected void doRefresh() {
            // 刷新状态
            refreshPageUi(true);
        }
    };
    @Override
    protected void initView() {
        mImgVPower = (ImageView) findViewById(R.id.imgv_water_valve_power);
        mImgVWater = (ImageView) findViewById(R.id.imgv_water_valve_anim);
        setOnClickListener(mImgVPower);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbWaterValveSlave) {
            this.mWaterValveSlave = (McbWaterValveSlave) dev;
            ClibWaterValveStat stat = mWaterValveSlave.getWaterValveStat();
            if (stat != null) {
                // With a null status, mWaterPower keeps its previous value.
                mWaterPower = stat.isStateOn();
            }
        } else {
            this.mWaterValveSlave = null;
        }

        return mWaterValveSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mwvl_fragment_water_valve_control);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mImgVPower) {
            // The UI is updated before the command is sent, so the button responds at once. The
            // command's return code is only logged.
            mWaterPower = !mWaterPower;
            refreshPageUi();
            mCmdHandler.onHappened(CMD_KEY_POWER, mWaterPower);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        if (mWaterPower) {
            mImgVPower.setImageResource(R.drawable.mwvl_power_on);
            // A new animation starts only when none is running, so repeated refreshes while on do
            // not restart the frames.
            if (mAnimationDrawable == null || !mAnimationDrawable.isRunning()) {
                mImgVWater.setBackgroundResource(R.drawable.mwvl_anim_water_on);
                // The background must be set first. The cast assumes that resource inflates to an
                // AnimationDrawable.
                mAnimationDrawable = ((AnimationDrawable) mImgVWater.getBackground());
                mAnimationDrawable.start();
            }
        } else {
            mImgVPower.setImageResource(R.drawable.mwvl_power_off);
            // The animation is stopped and its reference cleared before the background is swapped,
            // so the next power-on starts a fresh animation.
            stopAnimationDrawable();
            mImgVWater.setBackgroundResource(R.drawable.mwvl_water_off);
        }
    }

    @Override
    protected void refreshPageUi(boolean clearCtrlTime) {
        // With clearCtrlTime true the data is reloaded first, and the redraw is skipped if the
        // handle no longer maps to a valve.
        if (clearCtrlTime && !initDatas()) {
            return;
        }

        checkDevOffline(mWaterValveSlave);
        super.refreshPageUi(clearCtrlTime);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消同步
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Pending commands are released so no queued switch or refresh runs after the page is
        // paused.
        mCmdHandler.releaseAll();
        stopAnimationDrawable();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // This registration is undone in onCompatPause, so events arrive only while the page is
        // resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int error, int handle) {
        UiUtils.Dev.logKitEvent(this, event, error, handle);

        switch (event) {
            // Events 1 to 3 only reload data and recheck the online state. Event 4 runs the full
            // refresh, including the redraw.
            case 1:
            case 2:
            case 3:
                if (initDatas()) {
                    // 更新ui
                    checkDevOffline(mWaterValveSlave);
                }
                break;
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }

    private void stopAnimationDrawable() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
    }
}
