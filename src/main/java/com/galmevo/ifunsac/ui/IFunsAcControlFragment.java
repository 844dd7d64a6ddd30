/*
 * Shows a device's AP list and its strategy (template) list in one of three modes, chosen by the
 * launch bundle. Browse mode puts a radio switch between the two lists and gives rows swipe menus
 * for edit and delete. The two selection modes either pick APs for one strategy or pick one
 * strategy for one AP, and send the result when OK is tapped. Each refresh rebuilds the shared
 * mDataSource from the router state held by the device object and passes it to the recycler
 * adapter. Edit actions reopen this page in a selection mode or open the name and WLAN editors. In
 * browse mode the page listens for kit events while resumed and reloads device data on events with
 * source 4.
 */
package com.galmevo.ifunsac.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.ifunsac.ui.data.IFunsAcApItemData;
import com.galmevo.ifunsac.ui.data.IFunsAcApListData;
import com.galmevo.ifunsac.ui.data.IFunsAcStrategyData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * AC控制 页面
 * SHOW_ALL: AC模式，网络模式切换(ap列表、ac策略)，列表(ap列表、ac策略)
 * SHOW_AP_LIST:ap列表， 选中
 * SHOW_AC_STRATEGY: ac策略，选中
 */
public class IFunsAcControlFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, OnSwipeMenuItemClickListener, KitEventHandler {

    /**
     * Bundle keys for the preselection ids. showThisPage writes them and initField reads them back
     * into mApId and mTemplateId.
     */
    private static final String KEY_AP_ID = "acf.k.ap_id";
    private static final String KEY_AP_TEMPLATE_ID = "acf.k.template_id";
    /**
     * Page modes stored under the style key: 0 shows both lists behind a radio switch, 1 selects
     * APs to link to mTemplateId, and 2 selects one strategy to link to mApId.
     */
    private final static int TYPE_SHOW_ALL = 0;
    private final static int TYPE_SHOW_AP = 1;
    private final static int TYPE_SHOW_STRATEGY = 2;

    private RadioGroup          mRagSwitch;
    private RadioButton         mRabApList;
    private RadioButton         mRabAcStrategy;
    private TextView            mTxtMode;
    private Button              mBtnOk;
    private RecyclerView        mRecvList;

    private IFunsAcDev          mIFunsAcDev     = null;
    private ClibRouterStat      mRouterStat     = null;
    private ClibApAcStat        mApAcStat       = null;
    private BaseRecyclerAdapter mRecvAdapter    = null;
    /**
     * Rows currently shown. refreshApList or refreshStrategyList rebuilds it in place, and the OK
     * handler scans it to read which rows are selected.
     */
    private List<BaseHolderData>mDataSource     = new ArrayList<>();
    /**
     * Ids of APs already linked to mTemplateId when the AP selection list was built. The OK
     * handler removes every id that is still selected, so the ids left over are the APs the user
     * deselected.
     */
    private List<Byte>          mApListIds      = new ArrayList<>();
    private ClibApTemplateItem  mTemplateItem;
    /**
     * Preselection targets from the bundle, 0 when the key is absent. AP selection mode only
     * preselects when mTemplateId is above 0.
     */
    private byte mApId;
    private byte mTemplateId;

    /**
     * Which list the browse-mode switch shows: true for APs, false for strategies. Both selection
     * modes ignore it.
     */
    private boolean                             mShowRabAp  = true;
    private int                                 mShowType   = TYPE_SHOW_ALL;

    /**
     * Swipe handler for AP rows in browse mode. Those rows are built with only the edit action, so
     * edit is the only case handled.
     */
    private OnSwipeMenuItemClickListener mApListSwipeMenuListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuBtn,
                                    String menuDesc) {
            // The menu is closed before the bound data is checked, so it closes even when the row
            // is not an AP row.
            holder.close(true);
            BaseHolderData data = holder.getBindData();
            if (!(data instanceof IFunsAcApListData)) {
                return;
            }

            // 编辑按钮
            if (menuBtn == EnhBitSet.ACTION_EDIT) {
                IFunsAcApListData apListData = (IFunsAcApListData) data;
                showEditApListDialog(apListData.apItem);
            }
        }
    };

    /**
     * Toggle handler for AP rows in AP selection mode. Each tap flips one row, so any number of
     * APs can be selected.
     */
    private IItemClickListener<BaseHolderData> mApListClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (!(data instanceof IFunsAcApListData)) {
                return;
            }

            IFunsAcApListData apListData = (IFunsAcApListData)data;
            apListData.selected = !apListData.selected;
            data.notifyDataChanged();

            // Selecting an AP that already has a strategy (template id above 0) shows the
            // cover-strategy notice. Deselecting a row, or selecting an unlinked AP, shows
            // nothing.
            if (apListData.selected && apListData.apItem != null
                    && apListData.apItem.getTemplateId() > 0) {
                showOverrideStrategyDialog();
            }
        }
    };

    /**
     * Strategy selection allows one choice. Other selected rows are cleared before this row
     * toggles, so tapping the selected row again leaves no strategy selected, and OK then links
     * the AP to 0.
     */
    private IItemClickListener<BaseHolderData> mStrategyItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (!(data instanceof IFunsAcStrategyData)) {
                return;
            }

            clearSelectState(data);
            IFunsAcStrategyData strategyData = (IFunsAcStrategyData)data;
            strategyData.selected = !strategyData.selected;
            strategyData.notifyDataChanged();
        }
    };

    /**
     * Swipe handler for strategy rows in browse mode, which are built with both edit and delete
     * actions.
     */
    private OnSwipeMenuItemClickListener mStrategySwipeMenuListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuBtn,
                                    String menuDesc) {
            holder.close(true);
            BaseHolderData data = holder.getBindData();
            if (!(data instanceof IFunsAcStrategyData)) {
                return;
            }

            // 17: 编辑, 20: 删除
            if (menuBtn == EnhBitSet.ACTION_EDIT) {
                IFunsAcStrategyData strategyData = (IFunsAcStrategyData) data;
                showEditStrategyDialog(strategyData.templateItem);
            } else if (menuBtn == EnhBitSet.ACTION_DELETE) {
                IFunsAcStrategyData strategyData = (IFunsAcStrategyData) data;
                showDeleteStrategyDialog(strategyData.templateItem);
            }
        }
    };
    /**
     *  清除该data外其他策略项的选中状态
     * @param data 保留选中状态的项
     */
    private void clearSelectState(BaseHolderData data) {
        // 清除其他
        for (BaseHolderData data1: mDataSource) {
            // Rows are compared by identity. The kept row and any non-strategy row, such as the
            // trailing add row's siblings of another type, are skipped.
            if (data == data1 || !(data1 instanceof IFunsAcStrategyData)) {
                continue;
            }

            IFunsAcStrategyData data2 = (IFunsAcStrategyData) data1;
            // Only rows that actually change are notified, so unchanged rows are not redrawn.
            if (data2.selected) {
                data2.selected = false;
                data2.notifyDataChanged();
            }
        }
    }

    /**
     * Returns null when the router state does not report AP list support. Otherwise it returns
     * whatever getApItems gives.
     */
    @Nullable
    private ClibApItem[] findApItems() {
        if (mRouterStat.isSupportApList()) {
            return mRouterStat.getApItems();
        } else {
            return null;
        }
    }

    /**
     * Does nothing until initField has created the adapter.
     */
    private void notifyDataChanged(List<? extends BaseHolderData> dataList) {
        if (mRecvAdapter != null) {
            mRecvAdapter.updateAndNotifyData(dataList);
        }
    }

    private void refreshApList() {

        // Runs only in AP selection mode, or in browse mode with the AP tab chosen. For example,
        // browse mode (type 0) with mShowRabAp false fails both tests and returns, leaving the
        // list to refreshStrategyList.
        if (mShowType != TYPE_SHOW_AP && !(mShowType == TYPE_SHOW_ALL && mShowRabAp)) {
            return;
        }

        // Cleared even when AP list support is missing, so the page then shows an empty list
        // instead of the other tab's rows.
        mDataSource.clear();
        if (mRouterStat.isSupportApList()) {
            ClibApItem[] apItemList = mRouterStat.getApItems();
            if (!SysUtils.Arrays.isEmpty(apItemList)) {
                for (ClibApItem apItem : apItemList) {
                    IFunsAcApListData apListData = new IFunsAcApListData();
                    apListData.apItem = apItem;
                    ClibApTemplateItem templateItem = mRouterStat.findTemplateItem(apItem.getTemplateId());
                    // An AP whose template id matches no strategy shows an empty strategy name.
                    apListData.templateName = templateItem != null ? templateItem.getName() : "";
                    apListData.modeSelect = (mShowType == TYPE_SHOW_AP);
                    if (apListData.modeSelect) {
                        // APs already linked to the target strategy start selected, and their ids
                        // go into mApListIds so that the OK handler can later find the ones the
                        // user deselected.
                        if (mTemplateId > 0 && mTemplateId == apItem.getTemplateId()) {
                            apListData.selected = true;
                            mApListIds.add(apItem.getApId());
                        }

                        // Selection rows get a click toggle and no swipe menu. Browse rows get an
                        // edit-only swipe menu and no click handler.
                        apListData.setSwipeMenuItem(null);
                        apListData.mItemClickListener = mApListClickListener;
                    } else {
                        EnhBitSet menuBits = new EnhBitSet();
                        menuBits.set(EnhBitSet.ACTION_EDIT);
                        apListData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(menuBits, mApListSwipeMenuListener));
                        apListData.mItemClickListener = null;
                    }
                    mDataSource.add(apListData);
                }
            }
        }

        // Always notifies, even with an empty list, so rows from the previous tab disappear.
        notifyDataChanged(mDataSource);
    }

    private void refreshMode() {
        // The mode label only appears in browse mode, and initView hides it in the other modes.
        if (mShowType != TYPE_SHOW_ALL) {
            return;
        }

        // AC mode 1 shows the routing text and mode 2 shows the bypass text. Any other value, or
        // no AC mode support, makes the label INVISIBLE so its layout space stays.
        if (mApAcStat.isSupportAcMode() && mApAcStat.getAcMode() == 1) { // 路由模式
            mTxtMode.setVisibility(View.VISIBLE);
            mTxtMode.setText(ThemeManager.getString(R.string.ifac_model_routing));
        } else if (mApAcStat.isSupportAcMode() && mApAcStat.getAcMode() == 2) { // 旁路模式
            mTxtMode.setVisibility(View.VISIBLE);
            mTxtMode.setText(ThemeManager.getString(R.string.ifac_model_bypass));
        } else {
            mTxtMode.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshStrategyList() {

        // Traced by mode: type 2 passes, type 0 passes only when mShowRabAp is false, and type 1
        // or type 0 on the AP tab returns early. Together with refreshApList's guard, exactly one
        // of the two fills the list in every mode.
        if ((mShowType != TYPE_SHOW_ALL || mShowRabAp) && mShowType != TYPE_SHOW_STRATEGY) {
            return;
        }

        // Cleared even without template support. The same notify at the end then empties the view.
        mDataSource.clear();
        if (mRouterStat.isSupportApTemplate()) {
            ClibApTemplateInfo templateInfo = mRouterStat.getApTemplateInfo();
            if (templateInfo != null && !SysUtils.Arrays.isEmpty(templateInfo.getItems())) {
                for (ClibApTemplateItem templateItem : templateInfo.getItems()) {

                    IFunsAcStrategyData strategyData = new IFunsAcStrategyData();
                    strategyData.templateItem = templateItem;
                    // Each strategy is an expandable group keyed by its template index, starting
                    // collapsed. Its children are the APs whose template id equals that index.
                    strategyData.setExpanded(false);
                    strategyData.setGroupHolderDataKey(templateItem.getIndex());
                    // Selection rows get the single-choice click handler and no swipe menu. Browse
                    // rows get edit and delete swipe actions.
                    strategyData.modeSelect = mShowType == TYPE_SHOW_STRATEGY;
                    if (strategyData.modeSelect) {
                        strategyData.setSwipeMenuItem(null);
                        strategyData.mItemClickListener = mStrategyItemClickListener;
                    } else {
                        EnhBitSet menuBits = new EnhBitSet();
                        menuBits.set(EnhBitSet.ACTION_EDIT);
                        menuBits.set(EnhBitSet.ACTION_DELETE);
                        strategyData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(menuBits, mStrategySwipeMenuListener));
                    }

                    // The whole AP array is scanned once per strategy to collect the APs linked to
                    // it.
                    ClibApItem[] apItemList = findApItems();
                    if (!SysUtils.Arrays.isEmpty(apItemList)) {
                        List<IFunsAcApItemData> childList = new ArrayList<>();
                        for (ClibApItem apItem : apItemList) {
                            if (apItem.getTemplateId() == templateItem.getIndex()) {
                                IFunsAcApItemData apItemData = new IFunsAcApItemData();
                                apItemData.apItem = apItem;
                                // Marks the strategy as selected when one of its linked APs has id
                                // mApId, so strategy selection opens with the AP's current
                                // strategy already chosen.
                                if (mApId == apItem.getApId()) {
                                    strategyData.selected = true;
                                }

                                childList.add(apItemData);
                            }
                        }
                        // A strategy with no matching AP gets an empty child list. When the AP
                        // array is empty, no child list is added at all.
                        strategyData.addChildList(childList);
                    }

                    mDataSource.add(strategyData);
                }
            }

            // 全部页面显示添加item
            if (mShowType == TYPE_SHOW_ALL && (templateInfo == null|| templateInfo.getRemainCount() > 0)) {
                // The add row appears when there is no template info, or when getRemainCount is
                // above 0. Tapping it opens the name editor with argument 1 and zero ids.
                IFunsAcStrategyData strategyData = new IFunsAcStrategyData();
                strategyData.isLastItem = true;
                strategyData.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
                    @Override
                    public void onGroupItemClick(View view, BaseGroupHolderData data) {
                        IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this,
                                mHandle, 1, (byte)0, (byte)0, "");
                    }
                };
                mDataSource.add(strategyData);
            }

        }

        // Runs even when nothing was added, so the list reflects the current template support.
        notifyDataChanged(mDataSource);
    }

    private void refreshSwitchMode() {
        // With both features, the two buttons form a left/right pair checked from mShowRabAp. With
        // only one feature, that button takes the whole background, the other is hidden, and the
        // shown one is checked. With neither feature, nothing changes. setChecked only fires
        // onCheckedChanged when the state really changes, so repeated refreshes do not recurse.
        if (mRouterStat.isSupportApTemplate() && mRouterStat.isSupportApList()) {
            mRabApList.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabAcStrategy.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
            mRabApList.setChecked(mShowRabAp);
            mRabAcStrategy.setChecked(!mShowRabAp);
        } else if (mRouterStat.isSupportApList() && !mRouterStat.isSupportApTemplate()) {
            mRabApList.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabApList.setVisibility(View.VISIBLE);
            mRabAcStrategy.setVisibility(View.GONE);
            mRabApList.setChecked(true);
        } else if (!mRouterStat.isSupportApList() && mRouterStat.isSupportApTemplate()) {
            mRabAcStrategy.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabAcStrategy.setVisibility(View.VISIBLE);
            mRabApList.setVisibility(View.GONE);
            mRabAcStrategy.setChecked(true);
        }
    }

    private void showDeleteStrategyDialog(final ClibApTemplateItem templateItem) {
        // Builds a confirmation dialog whose message puts the strategy name into a localized
        // template.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_del_desc), templateItem.getName()), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.ifac_del_strategy));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The admin check runs at confirm time, not when the dialog opens. Without
                // permission the tap does nothing.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // The return code is only logged, and the shown list is left unchanged here.
                int retNo = mIFunsAcDev.delApTemplate(templateItem.getIndex());
                Log.Tools.d("delete template item ret : " + retNo);
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.show(this);
    }

    private void showEditApListDialog(final ClibApItem clibApItem) {
        // Choices are matched by comparing the tapped label with the same localized strings, so
        // these labels must stay distinct from each other.
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(null,
                new String[]{
                        ThemeManager.getString(R.string.ifac_edit_name),
                        ThemeManager.getString(R.string.ifac_link_strategy)
                }, null);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String desc) {
                if (ThemeManager.getString(R.string.ifac_edit_name).equals(desc)) {
                    // Opens the name editor with argument 3, passing the AP's id and its current
                    // name.
                    IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this,
                            mHandle, 3, (byte)0,
                            clibApItem.getApId(), clibApItem.getApName());
                } else if (ThemeManager.getString(R.string.ifac_link_strategy).equals(desc)) {
                    // Linking needs at least one strategy. If one exists, the page reopens in
                    // strategy selection mode with this AP as mApId. Otherwise a toast explains
                    // the missing strategy.
                    if(mRouterStat.existApTemplateItems()) {
                        IFunsAcControlFragment.showThisPage(IFunsAcControlFragment.this,
                                mHandle, TYPE_SHOW_STRATEGY, clibApItem.getApId(), (byte) 0);
                    } else {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.ifac_add_strategy_tip));
                    }
                }
            }
        });
        dialogFragment.show(this);
    }

    private void showEditStrategyDialog(final ClibApTemplateItem templateItem) {
        // Same label matching as the AP dialog, with three choices: name, WLAN settings and
        // linking APs.
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(null,
                new String[]{
                        ThemeManager.getString(R.string.ifac_edit_name),
                        ThemeManager.getString(R.string.ifac_edit_wlan),
                        ThemeManager.getString(R.string.ifac_link_ap)
                }, null);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String desc) {
                if (ThemeManager.getString(R.string.ifac_edit_name).equals(desc)) {
                    // Opens the name editor with argument 2 and the strategy index, passing null
                    // for the name.
                    IFunsAcNameEditFragment.showThisPage(IFunsAcControlFragment.this,
                            mHandle, 2, templateItem.getIndex(), (byte)0, null);
                } else if (ThemeManager.getString(R.string.ifac_edit_wlan).equals(desc)) {
                    IFunsAcWlanSettingFragment.showThisPage(IFunsAcControlFragment.this,
                            mHandle, templateItem.getIndex(), "");
                } else if (ThemeManager.getString(R.string.ifac_link_ap).equals(desc)) {
                    // Linking needs at least one AP. If one exists and the user is an admin, the
                    // page reopens in AP selection mode with this strategy's index as mTemplateId.
                    if (SysUtils.Arrays.isEmpty(findApItems())) {
                        showAlert(ThemeManager.getString(R.string.ifac_link_ap_tip));
                    } else {
                        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            // 权限不足
                            return;
                        }
                        IFunsAcControlFragment.showThisPage(IFunsAcControlFragment.this,
                                mHandle, TYPE_SHOW_AP, (byte)0, templateItem.getIndex());
                    }
                }
            }
        });
        dialogFragment.show(this);
    }

    private void showOverrideStrategyDialog() {
        // An information dialog only: its positive button has no listener.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.ifac_cover_desc), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.ifac_cover_strategy));
        dialogFragment.setPositiveMsg(ThemeManager.getString(R.string.ifac_know), null);
        dialogFragment.show(this);
    }

    /**
     * 显示本页面
     * @param curFragment 当前页面
     * @param devHandle 设备句柄
     * @param showStyle 显示类型
     * @see #TYPE_SHOW_ALL
     * @see #TYPE_SHOW_AP
     * @see #TYPE_SHOW_STRATEGY
     * @param apId ap id 选中使用
     * @param templateId strategy id 选中使用
     */
    public static void showThisPage(BaseFragment curFragment, int devHandle, int showStyle, byte apId, byte templateId) {
        Bundle bundle = new Bundle();
        // The handle and style go under the keys the base fragment reads. The bf.k.st flag is
        // always set to true.
        bundle.putInt("bf.k.handle", devHandle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.style", showStyle);
        bundle.putByte(KEY_AP_ID, apId);
        bundle.putByte(KEY_AP_TEMPLATE_ID, templateId);
        SimpleActivity.startFragment(curFragment.getContext(), IFunsAcControlFragment.class, bundle);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_control);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The OK button is made visible only in the two selection modes, and nothing is sent
        // without admin permission.
        if (v.getId() == R.id.btn_ifac_ok) {
            if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                // 权限不足
                return;
            }

            // Selected ids are linked to mTemplateId, and ids left in mApListIds are linked to 0.
            // For example, if APs 3 and 5 start linked and the user deselects 5 and selects 7, the
            // first call links {3,7}, mApListIds ends as {5}, and AP 5 is linked to template 0.
            if (mShowType == TYPE_SHOW_AP) {
                List<Byte> curApList = new ArrayList<>();
                for (BaseHolderData data1: mDataSource) {
                    if (!(data1 instanceof IFunsAcApListData)) {
                        continue;
                    }

                    IFunsAcApListData data2 = (IFunsAcApListData) data1;
                    if (!data2.selected || data2.apItem == null) {
                        continue;
                    }
                    curApList.add(data2.apItem.getApId());
                    if (!mApListIds.isEmpty()) {
                        // Byte.valueOf makes this call remove(Object) rather than remove(int
                        // index), which a plain byte would pick.
                        mApListIds.remove(Byte.valueOf(data2.apItem.getApId()));
                    }
                }

                int index = 0;
                // No link call is made when nothing is selected; deselected APs are still unlinked
                // below.
                if (!curApList.isEmpty()) {
                    byte[] apIds = new byte[curApList.size()];
                    for (Byte apId: curApList) {
                        apIds[index++] = apId;
                    }
                    mIFunsAcDev.relateApTemplate(mTemplateId, apIds);
                }

                // 取消选中的ap解除关联
                if (!mApListIds.isEmpty()) {
                    byte[] apIds = new byte[mApListIds.size()];
                    index = 0;
                    for (Byte apId: mApListIds) {
                        apIds[index++] = apId;
                    }
                    mIFunsAcDev.relateApTemplate((byte)0, apIds);
                }

            } else if(mShowType == TYPE_SHOW_STRATEGY) {
                // The first selected strategy row is used. Single-choice selection keeps at most
                // one row selected anyway.
                IFunsAcStrategyData selectData = null;
                for (BaseHolderData data1: mDataSource) {
                    if (!(data1 instanceof IFunsAcStrategyData)) {
                        continue;
                    }

                    IFunsAcStrategyData data2 = (IFunsAcStrategyData) data1;
                    if (data2.selected) {
                        selectData = data2;
                        break;
                    }
                }

                // With no selection, mApId is linked to 0.
                if (selectData == null || selectData.templateItem == null) {
                    mIFunsAcDev.relateApTemplate((byte)0, new byte[] {mApId});
                } else {
                    mIFunsAcDev.relateApTemplate(selectData.templateItem.getIndex(), new byte[] {mApId});
                }
            } else {
                // Browse mode sends nothing and stays open. Both selection modes close after
                // sending.
                return;
            }
            finish();
        }
    }

    @Override
    protected boolean initDatas() {
        // Fails when the handle does not map to an IFunsAcDev, or when router or AP/AC state is
        // missing. In that case refreshPageUi(true) skips the refresh.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        boolean ret = baseDev != null && baseDev instanceof IFunsAcDev;
        if (ret) {
            mIFunsAcDev = (IFunsAcDev) baseDev;
            mRouterStat = mIFunsAcDev.getRouterStat();
            if(mRouterStat != null) {
                mApAcStat = mRouterStat.getApAcStat();
                mTemplateItem = mRouterStat.findTemplateItem(mTemplateId);
            }
            ret = mRouterStat != null && mApAcStat != null;
        }
        return ret;
    }

    @Override
    protected void initField() {
        // Defaults to browse mode when the style key is missing, and both ids then read as 0.
        mShowType = mExtra.getInt("bf.k.style", TYPE_SHOW_ALL);
        mApId = mExtra.getByte(KEY_AP_ID);
        mTemplateId = mExtra.getByte(KEY_AP_TEMPLATE_ID);

        // The selection modes set a title and use a flat adapter. Browse mode uses the expandable
        // adapter so strategy groups can show their APs as children.
        if (mShowType == TYPE_SHOW_AP) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_link_ap));
            mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        } else if (mShowType == TYPE_SHOW_STRATEGY) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.ifac_link_strategy));
            mRecvAdapter = SimpleAdapterHelper.recyclerAdapter();
        } else {
            mRecvAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
        }
    }

    @Override
    protected void initView() {
        // Attaches the adapter created in initField, so initField must run before this.
        mTxtMode = (TextView) findViewById(R.id.txt_ifac_mode);
        mRagSwitch = (RadioGroup) findViewById(R.id.rag_ifac_switch);
        mRabApList = (RadioButton) findViewById(R.id.rab_switch_ap_list);
        mRabAcStrategy = (RadioButton) findViewById(R.id.rab_switch_ac_strategy);
        mBtnOk = (Button) findViewById(R.id.btn_ifac_ok);
        mRecvList = (RecyclerView) findViewById(R.id.recv_ifac_list);
        mRecvList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecvList.addItemDecoration(new SimpleItemDecoration(getContext()));
        mRecvList.setAdapter(mRecvAdapter);

        if (mShowType == TYPE_SHOW_ALL) {
            mTxtMode.setVisibility(View.INVISIBLE);
            mRagSwitch.setVisibility(View.VISIBLE);
            mBtnOk.setVisibility(View.GONE);

            // The listeners are attached before the AP button is checked. If the button starts
            // unchecked, this check runs onCheckedChanged and selects the AP tab.
            mRabApList.setOnCheckedChangeListener(this);
            mRabAcStrategy.setOnCheckedChangeListener(this);
            mRabApList.setChecked(true);
        } else if (mShowType == TYPE_SHOW_AP || mShowType == TYPE_SHOW_STRATEGY) {
            // Selection pages have no mode label or switch. Only the OK button is shown and wired
            // to the click callback.
            mTxtMode.setVisibility(View.GONE);
            mRagSwitch.setVisibility(View.GONE);
            mBtnOk.setVisibility(View.VISIBLE);
            setOnClickListener(mBtnOk);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
        // Only the newly checked button acts. The uncheck callback from the other button returns
        // here, so each switch causes one refresh.
        if (!isSelected) {
            // nothing to do
            return;
        }

        int id = compoundButton.getId();
        if (id == R.id.rab_switch_ap_list) {
            mRabApList.setSelected(true);
            mRabAcStrategy.setChecked(false);
            // mShowRabAp decides which of the two list refreshes fills mDataSource.
            mShowRabAp = true;
        } else if (id == R.id.rab_switch_ac_strategy) {
            mRabApList.setSelected(false);
            mRabAcStrategy.setChecked(true);
            mShowRabAp = false;
        }

        // Refreshes without reloading device data, because isEvent is false.
        refreshPageUi(false);

        // 修改了rb选择，需要重置滑动菜单状态
        if (mShowType == TYPE_SHOW_ALL) {
            SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
        }
    }

    @Override
    public void onMenuItemClick(BaseSwipeHolder holder, int position, int menuBtn, String menuDesc) {
        // nothing to do
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // refreshApList and refreshStrategyList both clear mDataSource, and their guards let only
        // the one for the current mode and tab rebuild it.
        refreshMode();
        refreshSwitchMode();
        refreshApList();
        refreshStrategyList();
    }

    @Override
    protected void refreshPageUi(boolean isEvent) {
        // Event-driven refreshes first reload device state and stop if it is no longer available.
        if (isEvent) {
            if (!initDatas()) {
                return;
            }
        }

        super.refreshPageUi(isEvent);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Only browse mode listens for device events, and only while resumed. Selection pages keep
        // the data they were built with.
        if (mShowType == TYPE_SHOW_ALL) {
            ShareData.sKitEventDispatcher.unRegisterEvent(this);
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if (mShowType == TYPE_SHOW_ALL) {
            ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        }
    }

    @Override
    public void onKitEventReceived(int curSrc, int eventId, int who) {
        UiUtils.Dev.logKitEvent(this, curSrc, eventId, who);
        // Events from any other source are logged but do not refresh the page.
        if (curSrc == 4) {
            refreshPageUi(true);
        }
    }
}
