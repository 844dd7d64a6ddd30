/*
 * Shows the users stored in a lock device as a list and offers per-user rename, password change
 * and delete. initDatas resolves the device from mHandle. onCompatResume subscribes to kit events,
 * and events 1–4 go through mCmdHandler to refreshPageUi(true), which re-checks the device before
 * rebuilding the list data. Tapping a row opens a strip dialog. Choosing delete passes an admin
 * permission check, then sends KEY_CMD_DEL_USER through mCmdHandler to sendCmd. onCompatPause
 * undoes the subscriptions and releases the handler.
 */
package com.galmevo.hmlock.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.ui.data.HmLockUserData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁用户列表
 * @see BaseListFragment
 */
public class HmLockUserListFragment extends BaseListFragment
        implements KitEventHandler {
    /**
     * Command code passed to mCmdHandler.onHappened by the delete option; sendCmd acts only on
     * this value.
     */
    private static final int KEY_CMD_DEL_USER = 0xF0;

    /**
     * Set only when the device for mHandle is a McbHmLockSlave; a failed lookup leaves the earlier
     * value in place.
     */
    private McbHmLockSlave mMcbHmLockSlave;

    @Override
    protected boolean initDatas() {
        // The device is looked up again on every call, so callers use this both to refresh
        // mMcbHmLockSlave and to check that the device is still a lock slave.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) dev;
        }
        return dev instanceof McbHmLockSlave;
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        super.initView();
        // 使用 SimpleAdapterHelper 构建简化的 recyclerAdapter
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        setEmptyListText(ThemeManager.getString(R.string.hmck_user_list_empty));
        mRecyclerView.setBackgroundColor(mMainColor);
        setEmptyListImageColor(ThemeManager.getColor(R.color.comm_white_80), PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(ThemeManager.getColor(R.color.comm_white_80));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registrations in onCompatResume, so no kit events reach the page while it
        // is paused.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mCmdHandler.releaseAll();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for event ids 0–99 from both the lock and its master handle, and for ids
        // 1700–1799 from the lock only; onKitEventReceived acts on ids 1–4 and 1716 from these
        // ranges.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbHmLockSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // 检查设备状态，也能防止ui为创建
        if (!initDatas()) {
            return;
        }

        int maxOpenUserNum = mMcbHmLockSlave.getMaxUserNum();

        // 已达到用户最大上限
        if (mMcbHmLockSlave.getUserNum() >= maxOpenUserNum) {
            String tip = SysUtils.Text.format(
                    ThemeManager.getString(R.string.hmck_max_user_tips), maxOpenUserNum) ;
            AlertToast.showAlert(getContext(), tip);
            return;
        }

        // 跳转到创建用户的界面
        HmLockCreateUserFragment.showThisPage(this, mHandle);
    }

    @Override
    public void onKitEventReceived(int eventid, int handle, int serial) {
        UiUtils.Dev.logKitEvent(this, eventid, handle, serial);

        switch (eventid) {
            case 1:
            case 2:
            case 3:
            case 4:
                // These events do not rebuild the list directly; doCmdRefresh ends in
                // mCmdHandler.doRefresh, which calls refreshPageUi(true).
                mCmdHandler.doCmdRefresh();
                break;
            case 1716:
                // Opens the admin password page for this lock, passing 2.
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 检查设备是否在线
        checkDevOffline(mMcbHmLockSlave);

        // The list is rebuilt from scratch on each refresh, and null or invalid users are skipped,
        // so a user marked invalid by sendCmd drops out without a new query.
        List<HmLockUserData> datas = new ArrayList<>();
        // 获取锁内所有的用户
        ClibHmLockUser[] users = mMcbHmLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(users)) {
            for (ClibHmLockUser user : users) {
                if (user == null || !user.isValid()) {
                    continue;
                }
                HmLockUserData data = new HmLockUserData();
                data.userId = user.getUserId();
                data.userName = getLockUserName(user);
                // Every row shares one listener, so a tap reaches showStripDialog with that row's
                // userId.
                data.mItemClickListener = mItemClickListener;
                datas.add(data);
            }
        }

        updateListDatas(datas);
    }

    @Override
    protected void refreshPageUi(boolean ignoreLastInputTime) {

        // On the true path, used by mCmdHandler, the device is resolved again and the refresh is
        // dropped if it is no longer a lock slave; on the false path that check is skipped.
        if (ignoreLastInputTime && !initDatas()) {
            return;
        }
        super.refreshPageUi(ignoreLastInputTime);
    }

    /**
     * The name falls back in order: the user's own name, then a dictionary value keyed by the
     * lock's serial and the user's dict id, then the default format filled with the id padded by
     * the "00" pattern, for example id 3 as 03.
     */
    private String getLockUserName(ClibHmLockUser user) {
        String userName = user.getName();
        // 用户名非空
        if (!SysUtils.Text.isEmpty(userName)) {
            return userName;
        }

        // 用户名为空，查看字典
        userName = ShareData.sExtDataManager.getDictValue(
                mMcbHmLockSlave.getSn(), user.getDictId());
        if (!SysUtils.Text.isEmpty(userName)) {
            return userName;
        }

        // 用户名和字典都为空，使用默认用户名
        String defalutFormat = ThemeManager.getString(R.string.hmck_user_desc_format);
        return SysUtils.Text.format(defalutFormat,
                SysUtils.Format.formatFloat("00", user.getUserId()));
    }

    private void sendCmd(int what, Object obj) {
        // Any other command code or payload type does nothing. The id is narrowed to a byte, so
        // 200 becomes -56, and that byte value is what getUserId() is compared with below.
        if (what == KEY_CMD_DEL_USER && obj instanceof Integer) {
            byte userId = Integer.valueOf(obj.toString()).byteValue();
            // A return of 0 counts as success; any other value shows the generic failure toast.
            if (mMcbHmLockSlave.ctrlDelPwdUser(userId) == 0) {
                // 删除成功，刷新用户列表
                ClibHmLockUser[] lockUsers = mMcbHmLockSlave.getLockUsers();
                // With no cached users, the method returns before refreshing and before the
                // success toast.
                if (SysUtils.Arrays.isEmpty(lockUsers))
                    return;

                for (ClibHmLockUser user : lockUsers){
                    if (user != null && user.getUserId() == userId){
                        //当前手动设置该用户不是有效用户，待刷新界面数据
                        user.setValid(false);
                        break;
                    }
                }

                refreshPageUi();
                AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.hmck_delete_user_succ));
            } else {
                AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }
    }

    // 命令处理器
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int what, boolean doNext, Object obj) {
            sendCmd(what, obj);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    // item 的点击事件
    private IItemClickListener<HmLockUserData> mItemClickListener
            = new IItemClickListener<HmLockUserData>() {
        @Override
        public void onItemClick(View view, HmLockUserData data) {
            showStripDialog(data.userId);
        }
    };

    // 显示点击项的操作对话框
    private void showStripDialog(final int userId) {
        // Options are told apart later by their displayed text, so these strings must match the
        // ones compared in the click listener; delete is shown in red.
        final StripDialogFragment dialogFragment = DialogFactory.buildStripDialog("",
                new String[] {ThemeManager.getString(R.string.bsvw_modify_name),
                        ThemeManager.getString(R.string.bsvw_modify_pwd),
                        ThemeManager.getString(R.string.hmck_delete_user)},
                new int[] {ThemeManager.getColor(R.color.comm_main),
                        ThemeManager.getColor(R.color.comm_main),
                        ThemeManager.getColor(R.color.comm_red)});
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String option) {
                // The dialog is dismissed first, so it closes whichever option is picked.
                dialogFragment.dismiss();
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(option)) {
                    // 修改用户名
                    HmLockModifyUserFragment.showThisPage(HmLockUserListFragment.this, mHandle, userId, 1);
                } else if (ThemeManager.getString(R.string.bsvw_modify_pwd).equals(option)) {
                    // 修改密码
                    HmLockModifyUserFragment.showThisPage(HmLockUserListFragment.this, mHandle, userId, 2);
                } else if (ThemeManager.getString(R.string.hmck_delete_user).equals(option)) {
                    // 删除用户
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }

                    // userId is boxed to an Integer here, which sendCmd's instanceof check
                    // requires.
                    mCmdHandler.onHappened(KEY_CMD_DEL_USER, userId);
                }
            }
        });

        dialogFragment.show(this);
    }
}
