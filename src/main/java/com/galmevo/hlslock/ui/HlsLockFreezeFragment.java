/*
 * Lets the user freeze or unfreeze each key of one lock user. showThisPage packs the device handle
 * and user id into the page arguments; initField reads the id, and initDatas looks up that user on
 * the device. refreshPageUi builds a header row plus one toggle row per key. A click flips only
 * the row's local state, and onBackPressed sends one freeze command for each row whose state
 * differs from the device's. Kit events from the device and its master only recheck whether the
 * device is offline.
 */
package com.galmevo.hlslock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.ui.data.UserFreezeData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能锁密钥冻结解冻页面
 */
public class HlsLockFreezeFragment extends BaseListFragment implements KitEventHandler {

    /**
     * Argument key for the user id, written by showThisPage and read by initField.
     */
    private static final String KEY_USER_ID = "key.user.id";

    private HlsLockSlave mHlsLockSlave;
    private ClibHlsLockUser mLockUser;
    private short mUserId;
    /**
     * Rows shown in the list. refreshPageUi rebuilds them from scratch, and saveFreezeData scans
     * them.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>();

    /**
     * A click changes only the row's own state; nothing reaches the device until saveFreezeData
     * runs on back press.
     */
    private IItemClickListener<UserFreezeData> mItemClickListener = new IItemClickListener<UserFreezeData>() {
        @Override
        public void onItemClick(View view, UserFreezeData data) {
            data.changeStatus();
        }
    };

    /**
     * Returns the freeze flag of the first key of this type held by mLockUser. With no keys, or no
     * key of that type, it returns false.
     */
    private boolean isKeyFreeze(byte keyType) {
        ClibHlsLockKey[] freezeKeys = mLockUser.getKeys();
        if (!SysUtils.Arrays.isEmpty(freezeKeys)) {
            for (ClibHlsLockKey key : freezeKeys) {
                if (key.getKeyType() == keyType) {
                    return key.isFreezed();
                }
            }
        }
        return false;
    }

    private void saveFreezeData() {
        for (BaseHolderData data : mDataSource) {
            if (data instanceof UserFreezeData) {
                UserFreezeData freezeData = (UserFreezeData) data;
                boolean isKeyFreeze = isKeyFreeze(freezeData.mLockType);
                // Sends a command only when the row and the stored key disagree, for example a row
                // set to frozen for a key stored as not frozen. Rows left unchanged send nothing.
                if ((freezeData.mLockFreeze && !isKeyFreeze) ||
                        (!freezeData.mLockFreeze && isKeyFreeze)) {
                    int ret = mHlsLockSlave.configFreezeUser(mUserId, freezeData.mLockType, freezeData.mLockFreeze);
                    Log.Fragment.d("config user freeze id = %d, lock_type = %d, lock_freeze = %s, ret = %d.", mUserId, freezeData.mLockType, freezeData.mLockFreeze, ret);
                }
            }
        }
    }

    public static void showThisPage(Context context, int handle, short userId) {
        Bundle args = new Bundle();
        // Uses the same argument keys as HlsLockTabFragment.showThisPage, where "bf.k.handle"
        // carries the device handle.
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putShort(KEY_USER_ID, userId);
        SimpleActivity.startFragment(context, HlsLockFreezeFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) dev;
        // mUserId comes from the page extras read in initField. Init fails when the device holds
        // no user with that id.
        mLockUser = mHlsLockSlave.findLockUser(mUserId);
        return mLockUser != null;
    }

    @Override
    protected void initField() {
        mUserId = mExtra.getShort(KEY_USER_ID);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlsl_freeze_title));

    }

    @Override
    protected void initView() {
        super.initView();
        // Custom padding decoration: items get a left padding of fmwk_dimen_10. Two adjacent key
        // rows count as the same holder kind, and any other pair falls back to the default check.
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> holder, RecyclerView.ViewHolder targetHolder) {
                if (holder instanceof UserFreezeData.UserFreezeHolder &&
                        targetHolder instanceof UserFreezeData.UserFreezeHolder) {
                    return true;
                }
                return super.isSameHolder(holder, targetHolder);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Toggled rows are sent to the device here, before the normal back handling runs.
        saveFreezeData();
        return super.onBackPressed();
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
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int errCode, int handle) {
        UiUtils.Dev.logKitEvent(this, event, errCode, handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHlsLockSlave);
        // Clearing first keeps repeated refreshes from stacking rows. Because the rows are rebuilt
        // from the device's key flags, any toggles not yet saved are reset on each refresh.
        mDataSource.clear();
        SimpleTextData header = new SimpleTextData();
        header.mBgColorRid = R.color.comm_grayest;
        // Header row on a gray background, named from the user and the device serial number.
        header.title = mLockUser.getIdName(mHlsLockSlave.getSn());
        mDataSource.add(header);
        ClibHlsLockKey[] originKeys = mLockUser.getKeys();
        if (!SysUtils.Arrays.isEmpty(originKeys)) {
            for (ClibHlsLockKey key : originKeys) {
                UserFreezeData item = new UserFreezeData();
                item.mLockType = key.getKeyType();
                item.mLockFreeze = key.isFreezed();
                item.mItemClickListener = mItemClickListener;
                mDataSource.add(item);
            }
        }
        updateListDatas(mDataSource);
    }
}
