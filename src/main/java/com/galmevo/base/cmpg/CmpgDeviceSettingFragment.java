/*
 * Default device settings page; subclasses can extend it to change it. The device's settings
 * interface, or a DefaultDevSettingImpl when the device supplies none, builds the item list on
 * each refresh and carries out commands through a CommCmdHandler. Kit events for the device, and
 * for its master when the device is a Slave, go to the interface first. Login and state events it
 * does not handle request a command refresh. Event registration is added on resume and removed on
 * pause, and the interface's and handler's resources are released at the same time.
 */
package com.galmevo.base.cmpg;

import android.content.Intent;
import android.view.KeyEvent;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.api.impl.DevSettingItemDecoration;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * <b>Package:</b> com.galmevo.base.cmpg <br>
 * <b>Description:</b>  默认设备设置页面 (如有更改，可继承此类)  <br>
 */

public class CmpgDeviceSettingFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Protected so that subclasses can reach the device.
     */
    protected BaseDev mBaseDev = null;
    private DefaultDevSettingImpl mDevSetInterface = null;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmd, boolean waitDialog, Object value) {
            // If the interface reports the command as not done (false), the page refreshes at
            // once.
            if (mDevSetInterface != null && !mDevSetInterface.doCmdAction(cmd, value)) {
                mCmdHandler.doRefreshNow();
            }
        }

        @Override
        public void doRefresh() {
            // Rebuilds the whole list through refreshPageUi().
            refreshPageUi();
        }
    };

    /**
     * 检查是否重复的标题, 不用重复显示
     */
    private void checkRepeatTitleItem(List<BaseHolderData> datas) {
        BaseHolderData currData;
        BaseHolderData nextData;
        // The size()-1 bound keeps i+1 in range. With an empty list the bound is -1, so the loop
        // never runs.
        for (int i = 0; i < datas.size()-1; i++) {// 不用检查最后一项
            currData = datas.get(i);
            nextData = datas.get(i+1);
            if (currData instanceof SimpleTextData &&  nextData instanceof SimpleTextData) {
                boolean currIsTitle = false, nextIsTitle = false;
                // An item counts as a title only when it is a SimpleTextData whose extraObj is
                // Boolean true.
                if (currData.extraObj instanceof Boolean && ((Boolean)currData.extraObj)) {
                    currIsTitle = true;
                }
                if (nextData.extraObj instanceof Boolean && ((Boolean)nextData.extraObj)) {
                    nextIsTitle = true;
                }

                if (currIsTitle && nextIsTitle) {
                    // Drops the earlier title of a pair and steps back to check again. [T1, T2,
                    // T3, item] becomes [T2, T3, item], then [T3, item], so only the last title in
                    // a run is kept.
                    datas.remove(i);
                    i--;
                }
            }
        }
    }

    @Override
    protected boolean initDatas() {
        mBaseDev = getBaseDev();
        // Without a device, page initialisation fails.
        if (mBaseDev == null) return false;

        mDevSetInterface = mBaseDev.getDevSettingInterface();
        if (mDevSetInterface == null) {
            mDevSetInterface = new DefaultDevSettingImpl();
        }
        // Binds the interface to this page's device handle before it receives the command handler.
        mDevSetInterface.setHandle(mHandle);
        mCmdHandler.setRefreshDexDelayMs(3*1000);
        mDevSetInterface.setCmdHandler(mCmdHandler);

        if (mShowTitle) {
            // The device name is set as the title only when mShowTitle is set.
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mBaseDev));
        }

        return true;
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new DevSettingItemDecoration(getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDevSetInterface != null) {
            mDevSetInterface.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        if (mDevSetInterface != null) {
            mDevSetInterface.releaseAll();
        }

        mCmdHandler.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        if (mBaseDev instanceof Slave) {
            ShareData.sKitEventDispatcher.registerEvent(this, ((Slave)mBaseDev).getMasterHandle(),
                    0, 99);
        }
        // These extra event ranges are registered only for the device's own handle, not for the
        // master's.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1400, 1499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 100, 199);

        checkDevOffline();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDevSetInterface != null) {
            // When an interface exists, its answer is final and super is never consulted.
            return mDevSetInterface.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errno) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errno);

        // An event the interface reports as handled (true) skips the default handling below.
        if (mDevSetInterface != null
                && mDevSetInterface.onKitEventReceived(eventId, handle, errno)) {
            Log.Fragment.i("the event has handled by interface : event = %d.", eventId);
            return;
        }

        switch (eventId) {
            case UserEventMapper.UE_LOGIN_FAIL:
            case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
            case UserEventMapper.UE_DEV_LOGIN_ONLINE:
            case UserEventMapper.UE_INFO_NOTIFY:
            case UserEventMapper.UE_STATE_NOTIFY:
                // Goes through the command handler, not a direct page refresh.
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mDevSetInterface != null) {
            // Runs on each start, after initDatas has set the interface, so it always holds the
            // current fragment.
            mDevSetInterface.setPageFragment(this);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        Log.Fragment.d("prepare to start fresh device setting ui page.");
        // If the interface's initData fails, nothing is queried and the list stays as it was.
        if (mDevSetInterface != null && mDevSetInterface.initData(this)) {
            // Asks the device for fresh state before the items are built.
            mBaseDev.queryStateInfo();
            List<BaseHolderData> datas = mDevSetInterface.provideItemData(null);
            // An empty item list leaves the current display unchanged.
            if (!SysUtils.Arrays.isEmpty(datas)) {
                checkRepeatTitleItem(datas);
                updateListDatas(datas);
            }
        }
    }

}
