/*
 * An abstract light-control page that takes a LightControlHelper from its extras in initField and,
 * in initDatas, builds the helper's data, sets the page title, adopts the primary device handle
 * and resolves a power implementation before handing off to the subclass's initLightData. While
 * the page is resumed it listens for kit event 4 on that handle and sends it to mCmdHandler, whose
 * doRefresh runs initDatas again and redraws the page only when that succeeds. A forced refresh
 * also starts a repeating status query when the helper implements LightQueryInterface. Command
 * spacing is 100 for LAN devices and 300 otherwise.
 */
package com.galmevo.comm.light.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightQueryInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

public abstract class CommLightBaseFragment extends BaseFragment implements KitEventHandler {
    private static final int SEND_WIFI_CMD_SPACE = 100;
    private static final int SEND_CMD_SPACE = 300;
    /**
     * Starts at the non-LAN value and is only switched to 100 once initDatas finds a LAN device,
     * so subclasses that read getCmdSpace before that get 300.
     */
    private int mCmdSpace = SEND_CMD_SPACE;
    private static final int QUERY_SPACE = 5000;
    private LightControlHelper mCtrlHelper;

    protected LightPowerInterface mPowerCtrlImpl;
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdId, boolean needVerify, Object object) {

        }

        // Redraws only when initDatas returns true, so a helper that is missing, or lacks a power
        // implementation, leaves the page as it was.
        @Override
        public void doRefresh() {
            if (initDatas()) {
                refreshPageUi();
            }
        }
    };

    protected int getCmdSpace() {
        return mCmdSpace;
    }

    /**
     * 初始化所需数据
     *
     * @return 是否初始化成功
     *
     * @see #mCtrlHelper
     */
    @Override
    protected boolean initDatas() {
        boolean suc = false;
        // mCtrlHelper is set only in initField, so this returns false until that has run.
        if (mCtrlHelper == null) {
            return suc;
        }

        mCtrlHelper.createData();
        // 设置标题
        setTitle(mCtrlHelper.getName());
        BaseDev primDev = mCtrlHelper.getPrimDev();
        // A handle already set is kept, and a new one is taken only while mHandle is 0.
        // onCompatResume registers for events only when mHandle is non-zero, so without this step
        // the page would never receive event 4.
        if (primDev != null && mHandle == 0) {
            mHandle = primDev.getHandle();
        }
        LightPowerInterface powerImpl = mCtrlHelper.getLightImpl(LightPowerInterface.class);
        if (powerImpl == null) {
            return suc;
        }
        mPowerCtrlImpl = powerImpl;
        // For example, isLanDev() true gives 100 and false gives 300.
        mCmdSpace = mCtrlHelper.isLanDev() ? SEND_WIFI_CMD_SPACE : SEND_CMD_SPACE;

        // Success here depends on the subclass's initLightData.
        return mPowerCtrlImpl != null && initLightData(mCtrlHelper);
    }

    @Override
    protected void initField() {
        setImmerseTitle(true);
        setImmerseTab(!mShowTitle);

        // 初始化数据
        mCtrlHelper = (LightControlHelper) mExtra.getSerializable("key.light.ctrl.helper");
    }

    /**
     * 初始化灯控制部分控制基础数据
     *
     * @param ctrlHelper 控制助手
     * @return true 初始化成功
     */
    protected abstract boolean initLightData(@NonNull LightControlHelper ctrlHelper);

    public void onCmdHappened() {
        mCmdHandler.onHappened(0, null);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // With no handle yet there is nothing to register on, and event 4 refreshes are skipped
        // until a later resume.
        if (mHandle != 0) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int arg) {
        // Event code 4 is the only code registered for in onCompatResume, and any other code is
        // ignored.
        if (event == 4) {
            mCmdHandler.doCmdRefresh();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The offline check needs a primary device, so it is skipped when there is no helper or no
        // device.
        BaseDev primDev = mCtrlHelper != null ? mCtrlHelper.getPrimDev() : null;
        if (primDev != null) {
            checkDevOffline(primDev);
        }
    }

    @Override
    protected void refreshPageUi(boolean force) {
        super.refreshPageUi(force);
        // Only a forced refresh starts the query loop, and only for helpers that also implement
        // LightQueryInterface.
        if (force && mCtrlHelper instanceof LightQueryInterface) {
            postLoop(new Runnable() {
                @Override
                public void run() {
                    // The field is tested again each time the task runs, because it is read when
                    // the task executes.
                    if (mCtrlHelper instanceof LightQueryInterface) {
                        int ret = ((LightQueryInterface) mCtrlHelper).queryLightStatus();
                        Log.Fragment.d("do query light status, ret = %d", ret);
                    }
                }
            }, 0, QUERY_SPACE);
        }
    }
}
