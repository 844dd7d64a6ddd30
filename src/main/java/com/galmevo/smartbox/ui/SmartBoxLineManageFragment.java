/*
 * Lists the lines of a smart box device for one of two tasks, chosen by a type passed in the
 * page's arguments: renaming a line or managing its remote pairing. initDatas binds the device and
 * its info, refreshPageUi turns that info into one row per group, and a row tap opens the rename
 * or remote list page for that line. While the page is resumed, device event 4 rebinds and
 * rebuilds the list.
 */
package com.galmevo.smartbox.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.smartbox.ui.data.LineListData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SmartBoxLineManageFragment extends BaseListFragment implements IItemClickListener, KitEventHandler{

    private static final String KEY_MANAGE_TYPE = "sbox_manage_type";

    public static final byte TYPE_RENAME = 0x01;
    public static final byte TYPE_PAIR = 0x02;

    private ClibSmartBox mSbox;
    private SmartBoxSlave mSboxSlave;

    private byte mManageType;

    private List<BaseHolderData> mListData;

    /**
     * Puts the device handle under bf.k.handle and the manage type in the bundle, then starts this
     * fragment inside SimpleActivity.
     */
    public static void showThisPage(BaseFragment fragment, int handle, byte type) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_MANAGE_TYPE, type);
        SimpleActivity.startFragment(fragment.getContext(), SmartBoxLineManageFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof SmartBoxSlave)) {
            return false;
        }
        mSboxSlave = (SmartBoxSlave) baseDev;
        ClibSmartBox smartBoxInfo = mSboxSlave.getSmartBoxInfo();
        // A null info result keeps the previously loaded info, so the page fails only if no info
        // was ever loaded.
        mSbox = smartBoxInfo == null ? mSbox : smartBoxInfo;
        return mSbox != null;
    }

    @Override
    protected void initField() {
        // A missing type reads as 0, which matches neither type: no title is set and row taps do
        // nothing.
        mManageType = mExtra.getByte(KEY_MANAGE_TYPE, (byte) 0);
    }

    @Override
    protected void initView() {
        super.initView();
        // 根据类型，选择标题栏标题
        if (mManageType == TYPE_RENAME) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_line_rename_simple));
        } else if (mManageType == TYPE_PAIR) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.sbox_pair_manager));
        }

        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    /**
     * Reuses one list across refreshes; with no device info it stays empty.
     */
    private void prepareListData() {
        if (mListData == null) {
            mListData = new ArrayList<>();
        } else {
            mListData.clear();
        }

        if (mSbox == null) {
            return;
        }

        byte groupNum = mSbox.getGroupNum();
        for (int i = 0; i < groupNum; i++) {
            LineListData lineListData = new LineListData();
            // The index and the name lookup both go through Byte.valueOf on the decimal string; i
            // = 2 gives index 2 and static name L3.
            lineListData.mIndex = Byte.valueOf(i+"");
            lineListData.mStaticName = "L" + (i+1);
            String lineName = mSboxSlave.getLineName(Byte.valueOf(i + ""));

            // Falls back to the static name when the device has no name for this line.
            if (SysUtils.Text.isEmpty(lineName)) {
                lineName = lineListData.mStaticName;
            }

            lineListData.mEditName = lineName;
            lineListData.mItemClickListener = this;
            mListData.add(lineListData);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 更改data数据，并设置给adapter
        prepareListData();
        updateListDatas(mListData);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // Rename passes (byte) 1 and the row's index to the rename page; pairing passes the index
        // and static name, so the pair page gets the L-numbered name even after a line is renamed.
        if (holderData instanceof LineListData) {
            LineListData listData = (LineListData) holderData;

            // 根据类型要跳到不同的页面
            if (mManageType == TYPE_RENAME) {
                // 单开关重命名
                SmartBoxRenameFragment.showThisPage(this, mHandle,
                        (byte) 1, listData.mIndex);
            } else if (mManageType == TYPE_PAIR) {
                // 遥控器配对列表
                SmartBoxRmtListFragment.showThisPage(this, mHandle,
                        listData.mIndex, listData.mStaticName);
            }
        }
    }

    @Override
    public void onKitEventReceived(int what, int devHandle, int wuErr) {
        switch (what) {
            // 设备数据更新后刷新列表
            case 4:
                // Rebuilds the list only when the device and its info are still available.
                if (initDatas()) {
                    refreshPageUi();
                }
                break;

        }
    }
}
