/*
 * Lists the remote controllers created on an S0 Cben gateway as swipeable rows and routes each row
 * action to the matching page or native call. initDatas resolves the device from mHandle on each
 * resume and on each matching event. refreshPageUi then empties mDataSource, refills it through
 * fetchZkList from getZkdevs, and adds the empty placeholder when nothing qualifies. Events are
 * received only between onCompatResume and onCompatPause. The three listener fields are set when
 * the object is built, so every holder made during a refresh gets non-null callbacks: open the
 * light page, toggle home visibility, or open the rename/delete dialog.
 */
package com.galmevo.mcbgw.cben.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.cmpg.data.ListEmptyData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.ui.data.CbenZkHolderData;
import com.galmevo.mcbgw.cben.ui.helper.CbenConfigHelper;
import com.galmevo.mcbgw.cben.ui.helper.CbenHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class CbenGwZkListFragment extends BaseListFragment implements KitEventHandler {

    /**
     * This same list is handed to updateListDatas, so the home toggle can flip a holder in place
     * and resubmit the list without fetching again.
     */
    private List<BaseHolderData> mDataSource = new ArrayList<>(); //数据源
    private McbGwS0CbenDev mCbGwDev; // 设备对象
    /**
     * Chooses which swipe menu items each row gets; bit 17 set in initField is the same id the
     * swipe listener checks before it opens the edit dialog.
     */
    private EnhBitSet mZkSwipe; // 侧滑菜单
    /**
     * refreshPageUi adds this object when no remote qualifies, so it has to be created before the
     * first refresh.
     */
    private ListEmptyData mEmptyData = null;

    @Override
    protected boolean initDatas() {
        BaseDev device = UiShareData.sApiFactory.getDev(mHandle);
        // A false result makes onResume and the event handler skip the refresh, which leaves the
        // last shown list in place.
        if (device == null || !(device instanceof McbGwS0CbenDev)) {
            return false;
        }
        mCbGwDev = (McbGwS0CbenDev) device;

        return mCbGwDev != null;
    }

    @Override
    protected void initField() {
        mZkSwipe = new EnhBitSet();
        // Each call to initField starts from a fresh list.
        mDataSource = new ArrayList<>();
        mZkSwipe.set(17); // 侧滑菜单项
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add mode: action 0 and remote id 0, as in the tab page's add button.
                CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mCbGwDev.getSn(), (byte) 0);
            }
        });
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(getActivity());
                // Only the device-info item is added here, and clicks are matched by the item's
                // displayed text.
                popMenu.addItem(new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info, getStringSafely(R.string.bsvw_dev_setting_dev_info)));
                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(text)) {
                            // 帮助
                            CmpgWebViewFragment.showThisPage(getContext(), text, mCbGwDev.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(text)) {
                            // 设备信息
                            Bundle bundle = new Bundle();
                            // The device-info page gets the handle under the same "bf.k.handle"
                            // key the other pages here use.
                            bundle.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    /**
     * 初始化列表View
     */
    @Override
    protected void initView() {
        super.initView();
        // The empty row's text comes from the theme, so it follows ThemeManager rather than the
        // fragment's resources.
        mEmptyData = new ListEmptyData();
        mEmptyData.desc = ThemeManager.getString(R.string.cbgw_zk_list_empty);
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(com.galmevo.base.R.color.comm_grayer));
        setItemDecoration(itemDecoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 停止监听事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 开始监听事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Tapping the empty placeholder starts the same add flow as the add button.
        CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mCbGwDev.getSn(), (byte) 0);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int ecode) {
        UiUtils.Dev.logKitEvent(this, event, handle, ecode);
        // Only event 4 triggers a rebuild. The rebuild also needs initDatas to succeed, which
        // reassigns mCbGwDev to the current device object first.
        if (event == 4 && initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on each resume, so a name changed on the edit page shows when the
        // user returns.
        if (initDatas()) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        setTitle(UiUtils.Dev.getDevShowName(mCbGwDev));
        // 清空数据源
        mDataSource.clear();
        fetchZkList();
        // For example, if every slot is null or not created, the list handed over holds only
        // mEmptyData.
        if (mDataSource.size() <= 0) {
            mDataSource.add(mEmptyData);
        }
        updateListDatas(mDataSource);
    }

    /**
     * 更新数据源
     */
    private void fetchZkList() {
        ClibScmCb2Dev[] zkdevs = getZkdevs();
        if (zkdevs != null) {
            for (ClibScmCb2Dev cb2Dev : zkdevs) {
                // The device array can hold null or not-yet-created slots; only created entries
                // become rows.
                if (cb2Dev == null || !cb2Dev.isCreated()) {
                    continue;
                }
                // 创建holder数据
                CbenZkHolderData holder = new CbenZkHolderData();
                // The row title comes from CbenHelper by serial number and remote id, not from the
                // device entry.
                holder.title = CbenHelper.getZkName(mCbGwDev.getSn(), cb2Dev.mId);
                holder.zkId = cb2Dev.mId;
                // The home flag is read from CbenConfigHelper here and written back through
                // CbenHelper.setLocalShowIds when the right text is tapped.
                holder.showHome = CbenConfigHelper.getInstance().getCbZkIsShow(mCbGwDev.getSn(), cb2Dev.mId);
                holder.rightTextClickListener = mRightTextClickListener;
                holder.itemClickListener = mItemClickListener;
                holder.icon = R.drawable.cbgw_dev_icon_remoter;
                holder.desc = ThemeManager.getString(cb2Dev.isOnline() ? R.string.bsvw_comm_online : R.string.bsvw_comm_offline);
                holder.iconColor = R.color.comm_main;
                // 侧滑菜单
                holder.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mZkSwipe, mSwipeItemListener));
                // 添加到数据源中
                mDataSource.add(holder);
            }
        }
    }

    /**
     * 侧滑菜单点击事件
     */
    private OnSwipeMenuItemClickListener mSwipeItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder, int position, int menuId, String text) {
            // The row is closed before any action, so it does not stay open behind the dialog.
            swipeHolder.close(true);
            BaseHolderData bindData = swipeHolder.getBindData();
            if (bindData instanceof CbenZkHolderData) {
                CbenZkHolderData holderData = (CbenZkHolderData) bindData;
                // 编辑遥控器对话框
                if (menuId == 17) {
                    showEditDialog(holderData);
                }
            }
        }
    };

    private CbenZkHolderData.ItemClickListener mItemClickListener = new CbenZkHolderData.ItemClickListener<CbenZkHolderData>() {

        @Override
        public void onItemClick(View view, int pos, CbenZkHolderData item) {
            CbenGwLightFragment.showThisPage(getContext(), mHandle, item.zkId);
            Log.Activity.e("---cben22 item click zk" + item.toString());
        }
    };

    private CbenZkHolderData.ItemClickListener<CbenZkHolderData> mRightTextClickListener = new CbenZkHolderData.ItemClickListener<CbenZkHolderData>() {

        @Override
        public void onItemClick(View view, int pos, CbenZkHolderData item) {
            if (mCbGwDev == null || item == null) {
                return;
            }
            if (item instanceof CbenZkHolderData) {
                // The flag is flipped on the holder itself and saved; the resubmitted list then
                // shows the change without a device refetch.
                item.showHome = !item.showHome;
                CbenHelper.setLocalShowIds(mCbGwDev.getSn(), item.zkId, item.showHome);
            }
            updateListDatas(mDataSource);
        }
    };

    @Nullable
    public ClibScmCb2Dev[] getZkdevs() {
        ClibScmCb2Dev[] devs = null;
        // Returns null when the device, its info or its scm info is missing; fetchZkList treats
        // null as an empty list.
        if (mCbGwDev != null && mCbGwDev.getMcbGwInfo() != null) {
            ClibScmCb2Info scmCb2Info = mCbGwDev.getMcbGwInfo().mScmCb2Info;
            if (scmCb2Info != null) {
                devs = scmCb2Info.mDevs;
            }
        }
        return devs;
    }

    private void showEditDialog(final CbenZkHolderData holderData) {
        String[] menuText;
        int[] menuTextColor;
        // Remote id 1 is offered rename only, and every other id also gets delete. The text and
        // color arrays are parallel, one entry per option.
        if (holderData.zkId == 1) {
            //遥控器不允许删除
            menuText = new String[]{getString(R.string.bsvw_comm_rename)};
            menuTextColor = new int[]{getResources().getColor(R.color.bsvw_strip_text)};
        } else {
            menuText = new String[]{getString(R.string.bsvw_comm_rename), getString(R.string.bsvw_comm_delete)};
            menuTextColor = new int[]{getResources().getColor(R.color.bsvw_strip_text), getResources().getColor(R.color.comm_red)};
        }
        StripDialogFragment stripDialog = DialogFactory.buildStripDialog(CbenHelper.getZkName(mCbGwDev.getSn(), holderData.zkId), menuText, menuTextColor);
        stripDialog.setShowCancel(true);
        stripDialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                // The choice is matched by comparing the clicked text with the same string
                // resources used to build the options.
                if (ThemeManager.getString(R.string.bsvw_comm_rename).equals(text)) {
                    // 跳转遥控器名称编辑界面
                    CbenZkEditNameFragment.showThisPage(getContext(), CbenHelper.ACTION_EDIT, mHandle, mCbGwDev.getSn(), holderData.zkId);
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(text)) {
                    // Asks the native layer to delete by handle and id, then clears the local show
                    // flag. The list itself is not rebuilt here.
                    S0CbenGwInfo.jniDeleteCbenDev(mHandle, holderData.zkId);
                    CbenConfigHelper.getInstance().setCbZkNotShow(mCbGwDev.getSn(), holderData.zkId);
                }
            }
        });
        stripDialog.show(this);
    }
}
