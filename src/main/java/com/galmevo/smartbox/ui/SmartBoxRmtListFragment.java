/*
 * Lists the remotes bound to one line of a smart-box device as a single flat list, with each
 * remote's bound keys right after it. On each refreshPageUi, prepareListData rebuilds mListData
 * from the device's bind data and the local name store. A swipe delete unbinds a remote or key on
 * the device, removes its rows from mListData, blanks their local names and pushes the list back
 * to the view. A row click opens SmartBoxRenameFragment for that remote or key.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.RmtGroupData;
import com.galmevo.smartbox.ui.data.RmtKeyData;
import com.galmevo.smartbox.ui.data.SboxLocalNameHepler;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SmartBoxRmtListFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, OnSwipeMenuItemClickListener {

    /**
     * Same key string as the rename page's index key, read here as the line index.
     */
    private static final String KEY_INDEX = "sbox.k.index";
    private static final String KEY_LINE = "sbox.k.line";
    private SmartBoxSlave mSboxSlave;
    private ClibSmartBox mSbox;
    private byte mIndex;
    private String mLineName;

    private SboxLocalNameHepler mLocalNameHepler;

    /**
     * Flat row list in which each RmtGroupData row is followed by its RmtKeyData rows. The same
     * list is reused across refreshes.
     */
    private List<BaseHolderData> mListData;

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (baseDev instanceof SmartBoxSlave) {
            mSboxSlave = (SmartBoxSlave) baseDev;
            ClibSmartBox smartBoxInfo = mSboxSlave.getSmartBoxInfo();
            // keep the previous info if none is available now
            mSbox = smartBoxInfo == null ? mSbox : smartBoxInfo;
            if (mLocalNameHepler == null) {
                mLocalNameHepler = new SboxLocalNameHepler(
                        "" + mSboxSlave.getSn(), mSboxSlave.getDictValidNum());
            }
            return mSbox != null;
        }
        return false;
    }

    @Override
    protected void initField() {
        mIndex = mExtra.getByte(KEY_INDEX);
        mLineName = mExtra.getString(KEY_LINE, "");
    }

    @Override
    protected void initView() {
        super.initView();
        if (!SysUtils.Text.isEmpty(mLineName)) {
            mCtrlBarHelper.setTitle(mLineName);
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_device_name));
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        prepareListData();
        updateListDatas(mListData);
    }

    private void prepareListData() {
        // The list instance is cleared rather than replaced, so updateListDatas always receives
        // the same object.
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }
        // Rows are built only when the line index falls within mBindGroups; otherwise the list
        // stays empty.
        if (mSbox != null && !SysUtils.Arrays.isEmpty(mSbox.mBindGroups) &&
                mSbox.mBindGroups.length > mIndex) {
            // Map keys are remote ids, and each value holds the key ids bound for that remote.
            Map<Integer, ArrayList<Integer>> bindData = mSbox.getMappedBindData(mIndex);
            for (Integer rmtId : bindData.keySet()) {
                RmtGroupData rmtData = new RmtGroupData();
                rmtData.mRmtId = rmtId;
                rmtData.mName = mLocalNameHepler.getRemoteName(mIndex, rmtId);
                // Each group and key row gets a swipe menu with a single delete action, and this
                // fragment handles both menu and row clicks.
                EnhBitSet menuBits = new EnhBitSet();
                menuBits.set(EnhBitSet.ACTION_DELETE);
                rmtData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(menuBits, this));
                rmtData.mItemClickListener = this;
                mListData.add(rmtData);
                ArrayList<Integer> keyList = bindData.get(rmtId);
                for (int i = 0; i < keyList.size(); i++) {
                    int keyId = keyList.get(i);
                    RmtKeyData rmtKeyData = new RmtKeyData();
                    rmtKeyData.mRmtData = rmtData;
                    rmtKeyData.mKeyId = keyId;
                    rmtKeyData.mName = mLocalNameHepler.getKeyName(mIndex, rmtId, keyId);
                    // isLast marks the final key under a remote. Example: remote 7 with keys [1,
                    // 2] gives the rows Group 7, Key 1, Key 2, with isLast set only on Key 2.
                    rmtKeyData.isLast = i == keyList.size() - 1;
                    EnhBitSet keyMenuBits = new EnhBitSet();
                    keyMenuBits.set(EnhBitSet.ACTION_DELETE);
                    rmtKeyData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                            .createSwipeMenuByBitSet(keyMenuBits, this));
                    rmtKeyData.mItemClickListener = this;
                    mListData.add(rmtKeyData);
                }
            }
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder holder,
                                int position, int menuId, String tag) {
        // The swipe menu closes before the permission check, so it also closes for a user who is
        // denied.
        holder.close(true);
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }
        BaseHolderData bindData = holder.getBindData();
        if (bindData instanceof RmtGroupData) {
            RmtGroupData groupData = (RmtGroupData) bindData;
            // If the device rejects the unbind, the list and the names are left unchanged.
            if (!mSboxSlave.unBindRemoter(mIndex, groupData.mRmtId)) {
                return;
            }
            mListData.remove(groupData);
            mLocalNameHepler.setRemoteName(mIndex, groupData.mRmtId, "");
            // Removes every key row of this remote, with i-- making up for the shift after each
            // removal. Example: with rows [Key 1, Key 2] left, i=0 removes Key 1, i drops to -1,
            // the loop steps back to 0 and removes Key 2.
            for (int i = 0; i < mListData.size(); i++) {
                BaseHolderData holderData = mListData.get(i);
                if (holderData instanceof RmtKeyData) {
                    RmtKeyData keyData = (RmtKeyData) holderData;
                    if (keyData.mRmtData.mRmtId == groupData.mRmtId) {
                        mListData.remove(i);
                        mLocalNameHepler.setKeyName(mIndex,
                                groupData.mRmtId, keyData.mKeyId, "");
                        i--;
                    }
                }
            }
        } else if (bindData instanceof RmtKeyData) {
            RmtKeyData keyData = (RmtKeyData) bindData;
            if (!mSboxSlave.unBindRemoterKey(mIndex,
                    keyData.mRmtData.mRmtId, (byte) keyData.mKeyId)) {
                return;
            }
            mListData.remove(keyData);
            mLocalNameHepler.setKeyName(mIndex,
                    keyData.mRmtData.mRmtId, keyData.mKeyId, "");
            // drop the remote itself once its last key is gone
            RmtKeyData lastKey = null;
            // The loop keeps the last match, so lastKey is the final remaining key of that remote
            // in list order.
            for (BaseHolderData holderData : mListData) {
                if (holderData instanceof RmtKeyData) {
                    RmtKeyData data = (RmtKeyData) holderData;
                    if (data.mRmtData.mRmtId == keyData.mRmtData.mRmtId) {
                        lastKey = data;
                    }
                }
            }
            if (lastKey == null) {
                mListData.remove(keyData.mRmtData);
                mLocalNameHepler.setRemoteName(mIndex, keyData.mRmtData.mRmtId, "");
            } else {
                // That key becomes the remote's last row. For example, deleting Key 2 from [Key 1,
                // Key 2] flags Key 1.
                lastKey.isLast = true;
            }
        } else {
            // Rows of any other type are ignored.
            return;
        }
        // Only successful deletions reach here. The view is updated from mListData without
        // rebuilding it from the device.
        updateListDatas(mListData);
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        if (itemData instanceof RmtGroupData) {
            RmtGroupData rmtData = (RmtGroupData) itemData;
            // Group rows open the remote rename and key rows the key rename, each passing the line
            // index and the ids.
            SmartBoxRenameFragment.showThisPage(this, mHandle,
                    SmartBoxRenameFragment.RENAME_RMT, mIndex, rmtData.mRmtId);
        } else if (itemData instanceof RmtKeyData) {
            RmtKeyData keyData = (RmtKeyData) itemData;
            SmartBoxRenameFragment.showThisPage(this, mHandle,
                    SmartBoxRenameFragment.RENAME_KEY, mIndex,
                    keyData.mRmtData.mRmtId, (byte) keyData.mKeyId);
        }
    }

    /**
     * lineName becomes the page title; an empty one falls back to the device name.
     */
    public static void showThisPage(BaseFragment from, int handle, byte index, String lineName) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_INDEX, index);
        bundle.putString(KEY_LINE, lineName);
        SimpleActivity.startFragment(from.getContext(), SmartBoxRmtListFragment.class, bundle);
    }
}
