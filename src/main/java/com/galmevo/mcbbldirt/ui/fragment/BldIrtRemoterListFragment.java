/*
 * Lists the infrared remotes of one slave device and routes taps and swipe actions to control,
 * edit, rename, delete or code-matching pages. initDatas resolves the device from mHandle and
 * reports failure unless it is a McbBldIrtSlave, so refreshes are skipped for any other device.
 * Each refresh rebuilds mRemoterDataList from scratch: a built-in air-conditioner entry unless in
 * link mode, then each valid user remote, or an empty-state row when nothing is found. Refreshes
 * run on resume and on kit event 4, and event registration is bound to onCompatResume and
 * onCompatPause. In link mode the page only picks a remote and relays the child page's request-247
 * result to its own caller.
 */
package com.galmevo.mcbbldirt.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.mcbbldirt.R;
import com.galmevo.mcbbldirt.data.ClibBldIrtDev;
import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.mcbbldirt.dev.McbBldIrtSlave;
import com.galmevo.mcbbldirt.helper.BldHelper;
import com.galmevo.mcbbldirt.ui.holder.RemoterHolderData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class BldIrtRemoterListFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {

    private McbBldIrtSlave mBldIrtSlave;

    /**
     * Row data handed to the list; it is cleared and refilled on every refresh, never appended
     * across refreshes.
     */
    private List<BaseHolderData> mRemoterDataList = new ArrayList<>();
    private ListEmptyData mEmptyData = null;
    /**
     * Swipe menu for user-created remotes, which offers only the edit action.
     */
    private EnhBitSet mSwipeBitSet;
    /**
     * Swipe menu for the built-in air-conditioner entry, which offers only the match action.
     */
    private EnhBitSet mSwipeBitSetMatch;
    private boolean mIsLink;
    private String configName;

    @Override
    protected boolean initDatas() {
        // A missing device or one of another type returns false, which the resume and event paths
        // use to skip refreshing.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof McbBldIrtSlave)) {
            return false;
        }
        mBldIrtSlave = (McbBldIrtSlave) baseDev;

        setTitleName();
        return true;
    }

    /**
     * Appends to mRemoterDataList without clearing it, so callers must clear it first. The
     * air-conditioner entry is the only row without mOriData, and the click and swipe handlers use
     * that null to tell it apart.
     */
    private void fetchRemoterList() {
        // 如果不是关联
        if (!mIsLink) {
            // 添加空调遥控对象
            RemoterHolderData remoterHolderData = new RemoterHolderData();
            remoterHolderData.mImgId = R.drawable.bld_type_air;
            remoterHolderData.mType = getString(R.string.bldirt_type_air);
            // Uses the slave's own name when set; otherwise the type label plus the remote
            // description suffix.
            remoterHolderData.mName = SysUtils.Text.isNotEmpty(mBldIrtSlave.getBldSlaveName()) ? mBldIrtSlave.getBldSlaveName() :
                    remoterHolderData.mType + getString(R.string.bldirt_remoter_desc);
            remoterHolderData.mItemClickListener = this;
            remoterHolderData.mSwipeMenuList = SwipeItemHelper.getInstance()
                    .createSwipeMenuByBitSet(mSwipeBitSetMatch, swipeMenuItemClickListener);
            mRemoterDataList.add(remoterHolderData);
        }

        // 添加用户创建的遥控
        ClibBldIrtDev[] remoters = mBldIrtSlave.getBldRemoters();
        // A null array leaves only the air-conditioner entry, or nothing in link mode.
        if (remoters != null) {
            for (ClibBldIrtDev remoter : remoters) {
                // Slots not marked valid are skipped, so invalid remotes never appear in the list.
                if (!remoter.mValid) {
                    continue;
                }
                RemoterHolderData remoterHolderData = new RemoterHolderData();
                remoterHolderData.mOriData = remoter;
                remoterHolderData.mImgId = BldHelper.getRemoterImgIdByCategory(remoter.mCategoryId);
                remoterHolderData.mType = BldHelper.getRemoterCategoryDesc(getContext(), remoter.mCategoryId);
                // An empty remote name falls back to the category description plus the remote
                // description suffix.
                remoterHolderData.mName = SysUtils.Text.isEmpty(remoter.mName) ? remoterHolderData.mType +
                        getString(R.string.bldirt_remoter_desc) : remoter.mName;
                // 创建侧滑菜单
                remoterHolderData.mSwipeMenuList = SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, swipeMenuItemClickListener);
                remoterHolderData.mItemClickListener = this;
                mRemoterDataList.add(remoterHolderData);
            }
        }
    }

    private void setTitleName() {
        // Shows the device's display name, or the generic module name when no device has been
        // resolved.
        String name = mBldIrtSlave != null ? UiUtils.Dev.getDevShowName(mBldIrtSlave) : ThemeManager.getString(R.string.bldirt_irt_name);
        setTitle(name);
    }

    @Override
    protected void initField() {
        // Link mode and configName come from the opener and are passed on to each remote page this
        // list opens.
        mIsLink = getArguments().getBoolean("is_lnk", false);
        configName = mExtra.getString("k.ui_type.config");
        mSwipeBitSet = new EnhBitSet();
        mSwipeBitSetMatch = new EnhBitSet();
        mSwipeBitSet.set(EnhBitSet.ACTION_EDIT);
        mSwipeBitSetMatch.set(EnhBitSet.ACTION_MATCH);
        // In link mode there are no add or menu buttons; only the list itself can be used.
        if (mIsLink){
            return;
        }
        mCtrlBarHelper.addRightButton(com.galmevo.mcbgw.R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BldIrtChooseTypeFragment.showThisPage(getContext(), mHandle);
            }
        });

        // 弹出菜单
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopMenu popMenu = new PopMenu(getActivity());
                popMenu.addItem(new PopMenuItem(com.galmevo.mcbgw.R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(com.galmevo.mcbgw.R.string.bsvw_dev_setting_dev_info)));
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_help, getStringSafely(R.string.bsvw_dev_setting_faq)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String content) {
                        // Menu items are told apart by comparing the clicked text with the
                        // localised label strings, so the two labels must differ.
                        if (getStringSafely(com.galmevo.mcbgw.R.string.bsvw_dev_setting_faq).equals(content)) {
                            CmpgWebViewFragment.showThisPage(getContext(), content, mBldIrtSlave.getFaqUrl());
                        } else if (getStringSafely(com.galmevo.mcbgw.R.string.bsvw_dev_setting_dev_info).equals(content)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
                        }
                    }
                });
                popMenu.show(view);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // Placeholder row shown by refreshPageUi when the list would otherwise be empty.
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = getStringSafely(R.string.bldirt_remoter_list_no);
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(com.galmevo.base.R.color.comm_grayer));
        setItemDecoration(itemDecoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private OnSwipeMenuItemClickListener swipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int i, int i1, String s) {
            BaseHolderData holderData = baseSwipeHolder.getBindData();
            if (holderData instanceof RemoterHolderData) {
                RemoterHolderData remoterHolderData = (RemoterHolderData) holderData;
                // The air conditioner entry (no mOriData) opens code matching. Entries backed by
                // a ClibBldIrtDev open the edit dialog.
                if (remoterHolderData.mOriData == null) {
                    // 匹配固件
                    CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
                } else if (remoterHolderData.mOriData != null &&
                        remoterHolderData.mOriData instanceof ClibBldIrtDev) {
                    // 编辑面板
                    showEditDialog(remoterHolderData);
                }
                // Closes the open swipe row after either action.
                SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
            }
        }
    };

    /**
     * Builds a two-item dialog titled with the row name; the colour array is index-matched to the
     * items, so rename uses the normal strip colour and delete uses red.
     */
    private void showEditDialog(RemoterHolderData holderData) {
        String rename = getString(com.galmevo.mcbgw.R.string.bsvw_comm_rename);
        String delete = getString(com.galmevo.mcbgw.R.string.bsvw_comm_delete);
        String[] infos = new String[]{rename, delete};
        int[] colors = new int[]{getResources().getColor(com.galmevo.mcbgw.R.color.bsvw_strip_text), getResources().getColor(com.galmevo.mcbgw.R.color.comm_red)};
        StripDialogFragment dialog = DialogFactory.buildStripDialog(holderData.mName, infos, colors);
        dialog.setShowCancel(true);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String content) {
                ClibBldIrtDev remoter = (ClibBldIrtDev) holderData.mOriData;
                // Rows without a ClibBldIrtDev do nothing here.
                if (remoter == null) {
                    return;
                }
                if (ThemeManager.getString(com.galmevo.mcbgw.R.string.bsvw_comm_rename).equals(content)) {
                    BldIrtRemoterNameFragment.showThisPage(getContext(), mHandle,
                            (byte) 3, remoter.mCategoryId, remoter.mDevId, (short) 0,remoter.getName());
                } else if (ThemeManager.getString(com.galmevo.mcbgw.R.string.bsvw_comm_delete).equals(content)) {
                    // The delete result is ignored and the list is not refreshed here; rows change
                    // only on the next refreshPageUi.
                    McbBldIrtInfo.jniDeleteIrtDev(mHandle, remoter.mDevId);
                }
            }
        });
        dialog.show(this);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        if (holderData instanceof RemoterHolderData) {
            RemoterHolderData remoterHolderData = (RemoterHolderData) holderData;
            if (remoterHolderData.mOriData == null) {
                // 点击的是空调遥控
                SimpleActivity.startFragment(getContext(), BldIrtAirCtrlFragment.class, mHandle);
            } else if (remoterHolderData.mOriData instanceof ClibBldIrtDev) {
                ClibBldIrtDev remoter = (ClibBldIrtDev) remoterHolderData.mOriData;
                if (remoter.mCategoryId == -1) {
                    BldIrtCustomKeyFragment.showThisPage(this, configName,
                            mIsLink,mHandle, remoter.getDevId(),remoter.getName());
                } else
                    BldIrtRemoterFragment.showThisPage(this, configName,
                            mIsLink,mHandle, remoter.mCategoryId, remoter.getDevId(),remoter.getName());
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int EventSec) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, EventSec);
        // Only event 4 is handled: the device is resolved again, and the list is rebuilt if it is
        // still a McbBldIrtSlave.
        switch (eventId) {
            case 4:
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume, so changes made on child pages, such as renames or added
        // remotes, show when returning.
        if (initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitleName();

        mRemoterDataList.clear();
        // 刷新 遥控
        fetchRemoterList();

        // Ensures updateListDatas always gets at least one row, the empty placeholder, when there
        // are no remotes.
        if (mRemoterDataList.size() <= 0) {
            mRemoterDataList.add(mEmptyData);
        }
        updateListDatas(mRemoterDataList);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Stops kit events while paused, so refreshes from events happen only while the page is
        // visible.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers for events of mHandle each time the page becomes visible again.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 错误的处理返回
        if (resultCode != Activity.RESULT_OK || requestCode != 247 || data == null)
            return;
        // 继续返回
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Starts the list for result with request code 247, matching the code checked in
     * onActivityResult, so a link pick can travel back through this page.
     */
    public static void showThisPage(@NonNull BaseFragment fragment,String configName,
                                    int handle, boolean isLink) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("is_lnk", isLink);
        bundle.putString("k.ui_type.config", configName);
        SimpleActivity.startFragmentForResult(fragment,BldIrtRemoterListFragment.class, bundle, 247);
    }
}
