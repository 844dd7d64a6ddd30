/*
 * Lets the user link door-lock users of one lock type to a chosen user, or unlink them, through a
 * selectable list. showThisPage packs the user index, lock type and mode into the start bundle,
 * and initField reads them back. initDatas resolves the device, and refreshPageUi filters the
 * device's user records into HtlLockItemData rows. In add mode, row clicks collect indexes in
 * mSelectedIndex and the save button binds each one. In edit mode, each row's delete button opens
 * a confirm dialog that unbinds that child. Kit events registered in onCompatResume trigger
 * alerts, device reloads and list refreshes.
 */
package com.galmevo.htllock.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.ui.data.HtlLockItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HtlLockUserRelationFragment extends BaseListFragment
        implements KitEventHandler {
    private static final String KEY_USER_INDEX = "hf.k.user.index";
    private static final String KEY_USER_LOCK_TYPE = "hf.k.user.lockType";
    private static final String KEY_PAGE_ACTION_TYPE = "hf.k.page.actionType";

    public static final int ACTION_TYPE_ADD = 0x01;
    public static final int ACTION_TYPE_EDIT = 0x02;

    /**
     * Set by initDatas. onCompatResume and every control call read it, so the page must not run
     * past a failed initDatas.
     */
    private HtlLockSlave mHtlLockSlave = null;

    /**
     * Guards the save button so it is added only once while the selection is non-empty.
     */
    private boolean mAddedTitle = false;

    private byte mLockType = 0x00;
    private short mIndex = 0;
    private int mActionType = ACTION_TYPE_ADD;

    /**
     * Indexes of users ticked in add mode. It survives refreshes, so rebuilt rows keep their tick.
     */
    private Set<Integer> mSelectedIndex = new HashSet<Integer>();

    private List<HtlLockItemData> mDataSource = new ArrayList<HtlLockItemData>();

    private IItemClickListener<BaseHolderData> mSelectItemListener = new IItemClickListener<BaseHolderData>() {

        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // lockItemData.checked still holds the state before this click: a ticked row is
            // removed from the set, an unticked one is added, and the flag is flipped afterwards.
            if (! (data instanceof HtlLockItemData)) return;
            HtlLockItemData lockItemData = (HtlLockItemData) data;
            if (lockItemData.checked) {
                mSelectedIndex.remove(lockItemData.extraObj);
            } else {
                mSelectedIndex.add((Integer) lockItemData.extraObj);
            }

            // Emptying the selection clears the right-side bar buttons and resets the guard, so
            // the next tick adds save again.
            if (mSelectedIndex.isEmpty()) {
                mCtrlBarHelper.clearRightAdded();
                mAddedTitle = false;
            } else if (!mAddedTitle) {
                mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, mSaveListener);
                mAddedTitle = true;
            }

            lockItemData.checked = !lockItemData.checked;
            lockItemData.notifyDataChanged();
        }
    };

    private View.OnClickListener mDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // HtlLockItemHolder tags the delete button with its row data, which is how the clicked
            // row is found here.
            Object tag = v.getTag();
            if (tag instanceof HtlLockItemData) {
                showDeleteDialog((HtlLockItemData) tag);
            }
        }
    };

    private View.OnClickListener mSaveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Binding needs admin permission; without it the click does nothing.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // One parameter object is reused: the parent index stays mIndex and only the child
            // index changes per selected user. A zero return from ctrlSetBind calls finish().
            ClibBindParam bindParam = new ClibBindParam();
            bindParam.setIndex(mIndex);
            for (Integer childIndex : mSelectedIndex) {
                bindParam.setChildIndex(childIndex.shortValue());
                int ret = mHtlLockSlave.ctrlSetBind(bindParam);
                Log.Tools.i("control bind user manage,the params : %s,ret=%d",
                        bindParam.toString(), ret);
                if (ret == 0) {
                    finish();
                }
            }
        }
    };

    private String getEditTitle() {
        StringBuilder sb = new StringBuilder();
        // Moves the lock type into the top four bits of a short, e.g. type 0x02 gives 0x2000,
        // which is the form parseLockType takes.
        final short lockTypeID = (short)(mLockType << 12);
        sb.append(HtlLockHelper.parseLockType(lockTypeID))
            .append(ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH) ? "" : " ")
            .append(ThemeManager.getString(R.string.bsvw_comm_edit));
        return sb.toString();
    }

    private void showDeleteDialog(HtlLockItemData lockItemData) {
        MsgDialogFragment msgDialogFragment = DialogFactory
                .buildMsgDialog(ThemeManager.getString(R.string.hlck_lock_delete_tip), 0);
        msgDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok,
                new DeleteDevDialogListener(lockItemData));
        msgDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        msgDialogFragment.show(this);
    }

    /**
     * 跳转到用户关联界面
     * @param fragment
     * @param handle
     * @param index 需要关联的用户索引
     * @param lockType 用户关联的门锁类型
     * @param actionType 动作类型
     */
    public static void showThisPage(BaseFragment fragment, int handle, short index, byte lockType, int actionType) {
        Bundle data = new Bundle();
        // The three KEY_ values are read back from mExtra in initField.
        data.putBoolean("bf.k.st", true);
        data.putInt("bf.k.handle", handle);
        data.putByte(KEY_USER_LOCK_TYPE, lockType);
        data.putShort(KEY_USER_INDEX, index);
        data.putInt(KEY_PAGE_ACTION_TYPE, actionType);
        SimpleActivity.startFragment(fragment.getContext(), HtlLockUserRelationFragment.class, data);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle maps to no device or to one that is not a HtlLockSlave.
        // The event handler also calls it to re-fetch the device before refreshing.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) baseDev;
        return true;
    }

    @Override
    protected void initField() {
        mIndex = mExtra.getShort(KEY_USER_INDEX);
        mLockType = mExtra.getByte(KEY_USER_LOCK_TYPE);
        mActionType = mExtra.getInt(KEY_PAGE_ACTION_TYPE);

        // Add mode only shows a title. Edit mode also gets an add button that reopens this page in
        // add mode for the same user and type and closes the current one.
        if (mActionType == ACTION_TYPE_ADD) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_comm_add));
        } else if (mActionType == ACTION_TYPE_EDIT) {
            mCtrlBarHelper.setTitle(getEditTitle());
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_add, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HtlLockUserRelationFragment.showThisPage(HtlLockUserRelationFragment.this,
                            mHandle, mIndex, mLockType, HtlLockUserRelationFragment.ACTION_TYPE_ADD);
                    finish();
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();

        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(decoration);

        setBackgroundImage(R.drawable.hlck_page_bg);

        // 设置空列表图标及文字颜色
        setEmptyListImageColor(0xccffffff, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(0xccffffff);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers the event ranges 1100-1199 and 0-99 on this device, and 0-99 on its master
        // handle. The registrations are undone in onCompatPause.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errType);
        switch (eventId) {
            // Ids 1 to 3 only recheck the offline state and do not rebuild the list.
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                return;

            case 4:
                // Id 4 and the unbind results re-fetch the device first. If it is gone, the
                // refresh is skipped, because refreshPageUi dereferences mHtlLockSlave.
                if (!initDatas()) { // 重新加载数据
                    return;
                }
                break;

            case 1109:
                showAlert(ThemeManager.getString(R.string.hlck_tip_bind_success));
                return;

            case 1110:
                showAlert(ThemeManager.getString(R.string.hlck_tip_bind_fail));
                return;

            case 1111:
                showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_success));
                if (!initDatas()) { // 重新加载数据
                    return;
                }
                break;

            case 1112:
                showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_fail));
                if (!initDatas()) { // 重新加载数据
                    return;
                }
                break;

            default:
                return;
        }
        refreshPageUi();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHtlLockSlave);
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        // With a null or empty user array, the old rows stay on screen because the list is not
        // cleared.
        if (userManages != null && userManages.length > 0) {
            mDataSource.clear();
            for (ClibUserManage userManage : userManages) {
                // Only valid records of this page's lock type become rows. The row's extraObj
                // holds the user index that bind and unbind use.
                if (!userManage.isDataValid() // 判断用户是否有效
                        || userManage.getLockType() != mLockType) { // 判断锁门类型
                    continue;
                }

                HtlLockItemData lockItemData = new HtlLockItemData();
                lockItemData.title = HtlLockHelper.parseLockTypeID(userManage.getCreateId());
                lockItemData.extraObj = userManage.getIndex();
                lockItemData.iconRid = HtlLockHelper.getIdTypeIcon(userManage.getIdType());

                if (mActionType == ACTION_TYPE_ADD) { // 添加
                    // 只显示未关联的用户，并排除当前用户
                    if (!userManage.isUnRelationUserObj()
                            || userManage.getIndex() == mIndex) {
                        continue;
                    }
                    // The tick comes from mSelectedIndex, so selections survive event-driven
                    // refreshes.
                    lockItemData.checked = mSelectedIndex.contains(userManage.getIndex());
                    lockItemData.mItemClickListener = mSelectItemListener;
                } else if (mActionType == ACTION_TYPE_EDIT) { // 编辑
                    // 只显示关联到当前用户的项
                    if (userManage.getParentIndex() != mIndex) {
                        continue;
                    }
                    // The user's own record is ticked. HtlLockItemHolder then hides its delete
                    // button, so it cannot be unbound from itself.
                    lockItemData.checked = (userManage.getIndex() == mIndex);
                    lockItemData.mDeleteListener = mDeleteListener;
                } else {
                    // An unknown action type shows no rows.
                    continue;
                }
                mDataSource.add(lockItemData);
            }

            updateListDatas(mDataSource);
        }
    }

    private final class DeleteDevDialogListener implements View.OnClickListener {
        private HtlLockItemData mLockItemData;

        DeleteDevDialogListener(HtlLockItemData lockItemData) {
            mLockItemData = lockItemData;
        }

        @Override
        public void onClick(View v) {
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // Unbinds one child from mIndex. On success the row is dropped locally at once; the
            // follow-up unbind event then reloads from the device.
            ClibBindParam bindParam = new ClibBindParam();
            bindParam.setIndex(mIndex);
            bindParam.setChildIndex(((Integer) mLockItemData.extraObj).shortValue());
            int ret = mHtlLockSlave.ctrlSetUnbind(bindParam);
            Log.Tools.i("control unbind the user manage : " + ret);

            if (ret != 0) {
                showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_fail));
                return;
            }

            mDataSource.remove(mLockItemData);
            updateListDatas(mDataSource);
        }
    }
}
