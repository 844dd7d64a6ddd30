/*
 * Lists the lock's valid user records in rows of up to six and opens the detail page for the
 * tapped user. Each refresh resolves the device from mHandle again, checks whether it is offline,
 * refills mUserList and regroups it into holder items for the page list. While resumed, the page
 * listens to events 0 to 99 on the slave and master handles: event 4 refreshes and 1 to 3 trigger
 * an offline check.
 */
package com.galmevo.htllock.ui;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BasePageFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockUserManageData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户人员管理界面 <br/>
 */
public class HtlLockUserManageFragment  extends BasePageFragment
        implements HtlLockUserManageData.OnItemClickListener, KitEventHandler {
    /** 门锁 */
    private HtlLockSlave mHtlLockSlave = null;
    /** 数据集合 */
    private List<ClibUserManage> mUserList = new ArrayList<>();

    /**
     * 检查是否有效的用户管理
     */
    private void checkValidUserManage() {
        // If the device cannot be resolved, mUserList keeps its previous contents. Otherwise only
        // records that are both data-valid and user objects are kept.
        if (!initDatas()) return;
        checkDevOffline(mHtlLockSlave);
        mUserList.clear();
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        if (userManages != null && userManages.length > 0) {
            for (ClibUserManage manage : userManages) {
                if (manage.isDataValid() && manage.isUserObj()) {
                    mUserList.add(manage);
                }
            }
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave))
            return false;
        mHtlLockSlave = (HtlLockSlave) baseDev;
        // The title shows the device's display name and is updated on each successful lookup.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }
        return true;
    }

    @Override
    protected void initField() {
        setImmerseTitle(false);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // mHtlLockSlave must already be resolved here, otherwise getMasterHandle has no device to
        // read.
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onItemClick(ClibUserManage data) {
        // Only the record's create id is passed on; the detail page looks the user up again by
        // that id.
        HtlLockUserDetailFragment.showThisPage(this, mHandle, data);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkValidUserManage();
        List<BaseHolderData> dataList = new ArrayList<>();
        HtlLockUserManageData holderData = new HtlLockUserManageData();
        int count = 0;
        // 每6个用户为一组
        for (ClibUserManage manage : mUserList) {
            holderData.addItem(manage);
            holderData.mItemClickListener = this;
            holderData.mDevSn = mHtlLockSlave.getSn();
            count++;
            // A new holder item starts after every sixth user. For example, 14 users give items of
            // 6, 6 and 2, with the last partial item added by the check below, while zero users
            // produce an empty list.
            if (count % 6 == 0) {
                dataList.add(holderData);
                holderData = new HtlLockUserManageData();
            }
        }
        if (!holderData.isEmpty()) {
            dataList.add(holderData);
        }
        updateListDatas(dataList);
    }
}
