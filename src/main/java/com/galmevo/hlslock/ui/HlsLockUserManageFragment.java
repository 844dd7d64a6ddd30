/*
 * Builds a swipeable list of the lock's users from the HlsLockSlave device, one row per user with
 * name, id, and a count and freeze flag for each of three key types. initDatas resolves the device
 * from mHandle and caches it with its serial number, and refreshPageUi reads getLockUsers and
 * passes the rows to updateListDatas. While resumed, the page listens for kit events on the lock's
 * handle and on its master's handle, and event-driven refreshes are throttled. Swiping a row opens
 * a strip dialog that either renames the user, storing the name in a dictionary keyed by device
 * serial, or, for non-admin users, opens the freeze page.
 */
package com.galmevo.hlslock.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.ui.data.UserItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁 - 用户管理页面
 */

public class HlsLockUserManageFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Interval in ms (5 × 1000 = 5000) passed to BsLogicUtils.IntervalTime.refreshInTime; an event
     * refreshes the page only when that call returns false.
     */
    private static final int DELAY_MS_REFRESH_UI = 5 * 1000;
    /** 侧滑设置 */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /** 设备SN号 */
    private long mDevSn = 0;
    /** 门锁Slave */
    private HlsLockSlave mHlsLockSlave;

    /**
     * Returns false when the handle does not resolve to an HlsLockSlave and leaves the cached
     * fields unchanged; refreshPageUi(true) calls this again on each event to re-fetch the device.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave)dev;
        mDevSn = mHlsLockSlave.getSn();

        return true;
    }

    @Override
    protected void initField() {
        // 设置侧滑类型
        mSwipeBitSet.set(17);
    }

    @Override
    protected void initView() {
        super.initView();

        setItemDecoration(new SimpleItemDecoration(getContext()));
        setBackgroundColor(mMainColor);
        setEmptyListImageAlpha(0.3f);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registrations in onCompatResume, so the page receives events only while
        // it is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers on both the lock's own handle and its master's handle, so a change reported
        // for either one can refresh the list.
        ShareData.sKitEventDispatcher.registerEvent(
                this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(
                this, mHlsLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        // Events 1 to 4 each lead to a throttled refresh, and all other ids are ignored.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (!BsLogicUtils.IntervalTime.refreshInTime(DELAY_MS_REFRESH_UI)){
                    refreshPageUi(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 刷新离线状态
        checkDevOffline(mHlsLockSlave);

        List<BaseHolderData> listData = new ArrayList<>();
        // 构造User的数据
        ClibHlsLockUser[] lockUsers = mHlsLockSlave.getLockUsers();
        // When there are no users, an empty list is still passed to updateListDatas, which
        // replaces any earlier rows.
        if (!SysUtils.Arrays.isEmpty(lockUsers)) {
            for (ClibHlsLockUser lockUser : lockUsers) {
                UserItemData itemData = new UserItemData();
                // 侧滑
                itemData.mSwipeMenuList = SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, mSwipeListener);
                // 用户名
                itemData.userName = lockUser.getIdName(mDevSn);
                itemData.userId = lockUser.getId();
                // Each byte code is queried twice, once for its freeze state and once for its key
                // count, and the three pairs fill the password, fingerprint and card fields of the
                // row.
                itemData.isPwdFreeze = lockUser.isLockKeyFreeze((byte) -128);
                itemData.pwdNum = lockUser.getLockKeyCnt((byte) -128);
                itemData.isFpFreeze = lockUser.isLockKeyFreeze((byte) -112);
                itemData.fpNum = lockUser.getLockKeyCnt((byte) -112);
                itemData.isCardFreeze = lockUser.isLockKeyFreeze((byte) -96);
                itemData.cardNum = lockUser.getLockKeyCnt((byte) -96);

                listData.add(itemData);
            }
        }

        updateListDatas(listData);
    }

    @Override
    protected void refreshPageUi(boolean isFromEvent) {
        // An event-driven refresh first re-resolves the device and stops when the handle no longer
        // maps to a lock slave; other refreshes skip this step.
        if (isFromEvent && !initDatas()) {
            return;
        }
        super.refreshPageUi(isFromEvent);
    }

    private OnSwipeMenuItemClickListener mSwipeListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int category, int position, String menuTitle) {
            // Closes the swiped row before the dialog opens. Category, position and title are not
            // used, so any menu item leads to the same dialog.
            holder.close(true);
            BaseHolderData holderData = holder.getBindData();
            if (holderData instanceof UserItemData) {
                showEditUserDialog(((UserItemData) holderData).userId);
            }
        }
    };

    private void showEditUserDialog(final short userId) {
        // Looks the user up again by id instead of using the row data, and does nothing if the
        // user is no longer on the lock.
        ClibHlsLockUser lockUser = mHlsLockSlave.findLockUser(userId);
        if (lockUser == null) {
            return;
        }

        final StripDialogFragment stripDialog;

        // Admin users get only the rename item, and all other users also get freeze/unfreeze.
        if (lockUser.isAdmin()) {
            stripDialog = DialogFactory.buildStripDialog(null,
                    new String[]{
                            ThemeManager.getString(R.string.bsvw_modify_name)}, null);
        } else {
            stripDialog = DialogFactory.buildStripDialog(null,
                    new String[]{
                            ThemeManager.getString(R.string.bsvw_modify_name),
                            ThemeManager.getString(R.string.hlsl_user_freeze_or_unfreeze)}, null);
        }

        stripDialog.setColorCancel(0x33000000);
        stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                // Clicks are matched by comparing the item text with the same string resources
                // used to build the items, so both places must use the same resources.
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(str)) {
                    // 弹出名字修改框
                    showModifyNameDialog(userId);
                } else if (ThemeManager.getString(R.string.hlsl_user_freeze_or_unfreeze).equals(str)) {
                    // 冻结/解冻
                    HlsLockFreezeFragment.showThisPage(
                            HlsLockUserManageFragment.this.getContext(), mHandle, userId);
                }
            }
        });

        stripDialog.show(this);
    }

    private void showModifyNameDialog(final short userId) {
        DialogFactory.showModifyNameDialog(this, "",
                ThemeManager.getString(R.string.hlsl_user_name), 21, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Permission is checked when the new name is confirmed, not when the
                        // dialog opens, and a failed check returns without any message.
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // The entered text arrives as the clicked view's tag, and an empty name
                        // shows a toast and saves nothing.
                        String newName = (String) v.getTag();
                        if (SysUtils.Text.isEmpty(newName)) {
                            AlertToast.showAlert(HlsLockUserManageFragment.this,
                                    ThemeManager.getString(R.string.bsvw_name_not_empty));
                            return;
                        }

                        // Stores the name under the device serial and the user's dictionary id,
                        // together with the device's reset number. The list reloads only when the
                        // call returns 0, and the result is logged either way.
                        int ret = ShareData.sExtDataManager.setDictValue(mDevSn,
                                ClibHlsLockUser.getDictId(userId), newName, UiUtils.Dev.getDevResetNum(mHandle));

                        if (ret == 0) {
                            refreshPageUi();
                        }
                        Log.Fragment.d("save user name to dict, user_id = %d, name = %s, ret = %d.", userId, newName, ret);
                    }
                });
    }
}
