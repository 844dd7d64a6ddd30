/*
 * Shows a three-column grid of preset user icons for one lock user and, on save, sends the chosen
 * icon number to the lock and returns it as the page result. initField reads the user index from
 * the extras and copies the icon table without its first entry. initDatas relies on that index to
 * find the matching valid user on the lock device. refreshPageUi builds one checkable item per
 * icon, pre-checking the user's current picture; item clicks keep one item checked, and
 * onClickSave turns that item into a control call and a result code.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.data.HtlLockIconData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动选择用户图标
 */
public class HtlLockChoseIconFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData> {

    private HtlLockSlave mHtlLockSlave      = null;
    private int[]        mUserIcons         = null;
    private int          mIndex             = 0;
    private ClibUserManage mUserManage      = null;
    private static final String KEY_USER_INDEX      = "hf.k.index";

    private List<HtlLockIconData> mDataSource = new ArrayList<>();

    /**
     * Packs the device handle and the user index into the extras and opens this fragment in a
     * SimpleActivity for a result under reqId; the caller gets back the chosen icon number,
     * counted from 1, or 0.
     */
    public static void showThisPage(BaseFragment fragment, int handle, int index, int reqId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_USER_INDEX, index);
        SimpleActivity.startFragmentForResult(fragment, HtlLockChoseIconFragment.class, bundle, reqId);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }

        mHtlLockSlave = (HtlLockSlave) baseDev;
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        if (userManages != null && userManages.length > 0) {
            for (ClibUserManage user : userManages) {
                if (!user.isDataValid()) {
                    continue;
                }

                if (user.getIndex() == mIndex) {
                    mUserManage = user;
                    break;
                }
            }
        }

        // False when the lock reports no users or no valid user has the index taken from the
        // extras.
        return mUserManage != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_icon_choose));
        }

        mIndex = mExtra.getInt(KEY_USER_INDEX);
        int[] serverIconIds = HtlLockIconManager.getUserIcons();
        // Needs at least one entry in the table, or the array size goes negative and this throws;
        // with 5 ids, mUserIcons gets 4, holding ids 1 to 4.
        mUserIcons = new int[serverIconIds.length - 1];
        // 默认图标不要，所以从1开始
        System.arraycopy(serverIconIds, 1, mUserIcons, 0, mUserIcons.length);

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
    }

    private void onClickSave() {
        // 0 means nothing is checked; icon numbers start at 1, so it cannot clash with a real
        // choice.
        int selectedIndex = 0;
        for (HtlLockIconData data : mDataSource) {
            if (data.checked) {
                selectedIndex = data.index;
                break;
            }
        }

        // The result code is the picked number when the lock call returns 0, and 0 when nothing is
        // checked or the call fails; in every case the page then finishes.
        if (selectedIndex > 0) {
            ClibSetPicParam param = new ClibSetPicParam();
            param.setIndex((short) mIndex);
            param.setPicId((short) selectedIndex);

            int ret = mHtlLockSlave.ctrlUserPic(param);
            Log.Tools.i("control user icon, icon = %d,ret = %d.", selectedIndex, ret);
            if (ret != 0) {
                setResult(0, null);
                showAlert(ThemeManager.getString(R.string.hlck_icon_change_fail));
            } else {
                setResult(selectedIndex, null);
            }
        } else {
            setResult(0, null);
        }

        finish();
    }

    @Override
    protected void initView() {
        super.initView();

        // 布局管理器
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        // 设置分割线
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onItemClick(View view, BaseHolderData baseHolderData) {
        if (!(baseHolderData instanceof HtlLockIconData)) {
            return;
        }

        HtlLockIconData clickData = (HtlLockIconData) baseHolderData;
        // Clicks leave at most one item checked, so unchecking the first other checked item is
        // enough; clicking the already checked item leaves it checked.
        for (HtlLockIconData data : mDataSource) {
            if (data.index != clickData.index && data.checked) {
                data.checked = false;
                data.notifyDataChanged();
                break;
            }
        }

        clickData.checked = true;
        clickData.notifyDataChanged();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from scratch, so a refresh drops an unsaved pick and re-checks the
        // user's stored picture.
        mDataSource.clear();
        for (int i = 0; i < mUserIcons.length; i++) {
            HtlLockIconData data = new HtlLockIconData();
            data.userIcon = mUserIcons[i];

            // Adding 1 undoes the skipped first entry: mUserIcons[0] is table entry 1 and gets
            // number 1, the same number sent as picId and compared with getPicId.
            data.index = i + 1;
            data.checked = data.index == mUserManage.getPicId();
            data.mItemClickListener = this;

            mDataSource.add(data);
        }

        updateListDatas(mDataSource);
    }

}
