/*
 * Single power toggle page for a light whose helper exposes a LightPowerInterface. Tapping the
 * power view passes the inverted power state to a CommCmdHandler, which plays a sound, sets power
 * and redraws when the call returns 0. While resumed, the fragment listens for kit event type 4 on
 * its handle, and each event makes the handler refresh, which re-runs initDatas and redraws. The
 * status view is fully opaque when on and at 0.4 alpha when off.
 */
package com.galmevo.comm.light.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

/**
 * 智能开关页面，其实就是专门为智能开关写的开关页面
 */
public class SmartSwitchFragment extends BaseFragment implements KitEventHandler {
    private final static float DEF_NO_ALPHA = 1F;
    private final static float DEF_ALPHA = 0.4f;

    private LightControlHelper mCtrlHelper;
    private LightPowerInterface mPowerImpl;

    private BaseDev mBaseDev;
    private View mViewStatus;

    public static void showThisPage(Context context, int handle, LightControlHelper ctrlHelper) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putSerializable("key.light.ctrl.helper", ctrlHelper);
        SimpleActivity.startFragment(context, SmartSwitchFragment.class, args);
    }

    /**
     * doAction expects the Object argument to be a Boolean; baseViewOnClickListerCallBack passes
     * the inverted current power.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int what, boolean isUp, Object o) {
            CommSoundHelper.getInstance().playSound(7);

            boolean setPower = (boolean) o;
            int ret = mPowerImpl.setPower(setPower);
            // The UI is redrawn only when setPower returns 0; other results are only logged.
            if (ret == 0) {
                refreshPageUi();
            }
            Log.Fragment.d("mcb light switch power set ret=" + ret);
        }

        @Override
        public void doRefresh() {
            // Re-reads the helper data before redrawing, and skips the redraw if no power
            // implementation is found.
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };

    @Override
    protected boolean initDatas() {
        if (mCtrlHelper == null) {
            return false;
        }

        // 创建数据实体
        mCtrlHelper.createData();
        setTitle(mCtrlHelper.getName());

        mBaseDev = mCtrlHelper.getPrimDev();
        // The handle from the primary device is used only when none was passed in.
        if (mBaseDev != null && mHandle == 0) {
            mHandle = mBaseDev.getHandle();
        }

        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (powerImpl != null) {
            mPowerImpl = powerImpl;
        }

        // The page cannot work without a power implementation, so initialization fails when it is
        // missing.
        return powerImpl != null;
    }

    @Override
    protected void initField() {
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmlt_switch_fragment);
    }

    @Override
    protected void initView() {
        mViewStatus = findViewById(R.id.cmlt_sw_status);
        setOnClickListener(findViewById(R.id.cmlt_sw_power));

        // The settings menu is added only for a primary device that is not multi-controlled. The
        // setting interface is checked again at tap time.
        if (mBaseDev != null && !mCtrlHelper.isMultCtrl()) {
            mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBaseDev.getDevSettingInterface() != null) {
                        SimpleActivity.startFragment(getContext(), CmpgDeviceSettingFragment.class, mBaseDev.getHandle());
                    }
                }
            });
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if (v.getId() == R.id.cmlt_sw_power) {
            mCmdHandler.onHappened(0, !mPowerImpl.getPower());
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops event-driven refreshes while the page is not visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for event type 4 on this page's handle, matching the case handled in
        // onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onKitEventReceived(int type, int handle, int param) {
        switch (type) {
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mViewStatus.setAlpha(mPowerImpl.getPower() ? DEF_NO_ALPHA : DEF_ALPHA);
    }

}
