/*
 * Shows the selected community's tag list: four fixed default tags, one row per light group that
 * has devices, and one row per user-defined tag, each showing a "status/total" count and a swipe
 * menu. refreshPageUi rebuilds mDataSource from scratch, sorts it by weight and passes it to
 * updateListDatas. Swipe-menu and row clicks route back into the pin helpers, label deletion, and
 * the edit or control pages. initDatas must find a community interface before any refresh, and a
 * forced refresh repeats that lookup. Kit events that arrive while the page is resumed trigger
 * forced refreshes, except that status events are held back by the interval timer that deletions
 * reset.
 */
package com.galmevo.community.ui;

import android.graphics.Color;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.community.ui.label.CmtyLabelDevControlFragment;
import com.galmevo.community.ui.label.CmtyLabelModifyFragment;
import com.galmevo.community.ui.label.data.CmtyLabelItemData;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 社区标签管理界面
 */
public class CmtyLabelFragment extends BaseListFragment implements KitEventHandler {
    /** 默认标签的识别id格式 */
    private static final String LABEL_DEFAULT_ID_FORMAT = "LABEL_DEF_%d";
    /** 自定义标签的识别id格式 */
    private static final String LABEL_NORMAL_ID_FORMAT = "LABEL_NML_%d";
    /** 灯组的识别id格式 */
    private static final String GROUP_LIGHT_ID_FORMAT = "GROUP_LIGHT_%d_%d";
    /** 延时刷新时长 : 3s */
    private static final int DELETE_DELAY_REFRESH_TIME = 3000;

    /**
     * Rows currently shown; refreshPageUi clears and refills it, while the delete paths remove a
     * single row in place and push the same list again.
     */
    private List<CmtyLabelItemData> mDataSource = new ArrayList<>();
    /**
     * One menu-id bit set per row kind, filled in initField; bit 24 is rewritten for each row just
     * before its menu is built, so each menu reflects only that row's pin state.
     */
    private EnhBitSet mLabelSwipe = new EnhBitSet();
    private EnhBitSet mGroupSwipe = new EnhBitSet();
    private EnhBitSet mDefLabelSwipe = new EnhBitSet();

    /**
     * The four default rows are built once in initField and reused on every refresh; only their
     * desc, weight and swipe menu change.
     */
    private CmtyLabelItemData mDefTempItem;
    private CmtyLabelItemData mDefDefenceItem;
    private CmtyLabelItemData mDefLightItem;
    private CmtyLabelItemData mDefOtherItem;

    /**
     * Stays null until initDatas finds the community interface; the pin and delete helpers check
     * it before using the community id.
     */
    private CmntyInterface mCmtyInterface = null;

    /**
     * Handles swipe menus of light-group rows and acts only when the bound row carries a BaseDev;
     * ids 17 and 1 forward fixed attribute codes to that device.
     */
    private OnSwipeMenuItemClickListener mSwipeGroupItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, final int itemPosition, int menuID, String desc) {
            holder.close(true);
            final BaseHolderData holderData = holder.getBindData();
            if (holderData instanceof CmtyLabelItemData && holderData.extraObj instanceof BaseDev) {
                if (menuID == 20) {
                    // Deleting a group needs the "cmty_light_group_del" permission; without it the
                    // menu just closes.
                    if (!PermissionManager.checkPermission("cmty_light_group_del")) {
                        return;
                    }
                    showDeleteGroupDialog(holderData);
                } else if (menuID == 17) {
                    ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 64, 2);
                } else if (menuID == 1) {
                    ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 256, 1);
                } else if (menuID == 23) {
                    //置顶处理
                    clickUpToTop((CmtyLabelItemData) holderData);
                } else if (menuID == 24) {
                    //恢复置顶处理
                    clickRevertTop((CmtyLabelItemData) holderData);
                }
            }
        }
    };

    /**
     * Handles swipe menus of user-defined tag rows: 17 opens the rename/delete dialog, 20 deletes
     * directly, 23 and 24 change the pin state.
     */
    private OnSwipeMenuItemClickListener mSwipeLabelItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, final int itemPosition, int menuID, String desc) {
            holder.close(true);
            final BaseHolderData holderData = holder.getBindData();
            if (holderData instanceof CmtyLabelItemData) {
                if (menuID == 17) {
                    //标签编辑
                    showEditLabelDialog((CmtyLabelItemData) holderData);
                } else if (menuID == 20) {
                    //删除标签
                    delCustomLabel((CmtyLabelItemData) holderData);
                } else if (menuID == 23) {
                    //置顶处理
                    clickUpToTop((CmtyLabelItemData) holderData);
                } else if (menuID == 24) {
                    //恢复置顶处理
                    clickRevertTop((CmtyLabelItemData) holderData);
                }
            }
        }
    };

    /**
     * Default tag rows cannot be edited or deleted, so only the two pin ids are handled here.
     */
    private OnSwipeMenuItemClickListener mSwipeDefLabelItemListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, final int itemPosition, int menuID, String desc) {
            holder.close(true);
            final BaseHolderData holderData = holder.getBindData();
            if (holderData instanceof CmtyLabelItemData) {
                if (menuID == 23) {
                    //置顶处理
                    clickUpToTop((CmtyLabelItemData) holderData);
                } else if (menuID == 24) {
                    //恢复置顶处理
                    clickRevertTop((CmtyLabelItemData) holderData);
                }
            }
        }
    };

    /**
     * Row tap: a BaseDev row opens its own control page, and any other row opens the tag device
     * page.
     */
    private IItemClickListener<BaseHolderData> mItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (holderData instanceof CmtyLabelItemData){
                UserAnalysisAgent.Click.tagItem(getContext());
                CmtyLabelItemData itemData = (CmtyLabelItemData) holderData;
                // Stays 0 unless the row wraps a ClibCmntyLabel, so rows without a label pass 0
                // together with their type.
                int labelId = 0;
                if (holderData.extraObj instanceof ClibCmntyLabel) {
                    labelId = ((ClibCmntyLabel) itemData.extraObj).getId();
                    //标签控制界面
                } else if (holderData.extraObj instanceof BaseDev) {
                    //设备控制界面
                    ((BaseDev) holderData.extraObj).gotoControlPage(CmtyLabelFragment.this, true);
                    // The return keeps device rows from also opening the tag device page below.
                    return;
                }
                CmtyLabelDevControlFragment.showThisPage(CmtyLabelFragment.this, labelId, itemData.type);
            }
        }
    };

    /**
     * Drops the pin record keyed by community id and the row's identifyId, then rebuilds the list
     * so weights and menus are recomputed.
     */
    private void clickRevertTop(final CmtyLabelItemData holderData) {
        if (mCmtyInterface != null) {
            UpTopDataHelper.getHelper().removeUpToTop(mCmtyInterface.getId(),holderData.identifyId);
            refreshPageUi();
        }
    }

    /**
     * Stores a pin record under the same key that clickRevertTop removes, then rebuilds the list.
     */
    private void clickUpToTop(final CmtyLabelItemData holderData) {
        if (mCmtyInterface != null) {
            UpTopDataHelper.getHelper().configUpToTop(mCmtyInterface.getId(),holderData.identifyId);
            refreshPageUi();
        }
    }

    /**
     * The isTopping value comes from the row's updateIdentifyId result; true sets bit 24, so the
     * menu built from the shared bit set offers id 24, which clickRevertTop handles.
     */
    private List<SwipeMenuItem> createCustomLabelSwipeItems(boolean isTopping) {
        if (isTopping)
            mLabelSwipe.set(24);
        else
            mLabelSwipe.clear(24);
        return SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mLabelSwipe, mSwipeLabelItemListener);
    }

    private List<SwipeMenuItem> createDefaultLabelItems(boolean isTopping) {
        if (isTopping)
            mDefLabelSwipe.set(24);
        else
            mDefLabelSwipe.clear(24);
        return SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mDefLabelSwipe, mSwipeDefLabelItemListener);
    }

    private List<SwipeMenuItem> createLightGroupItems(boolean isTopping) {
        if (isTopping)
            mGroupSwipe.set(24);
        else
            mGroupSwipe.clear(24);
        return SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mGroupSwipe, mSwipeGroupItemListener);
    }

    /** 删除自定义的标签 */
    private void delCustomLabel(CmtyLabelItemData labelItemData) {
        // Only rows that wrap a ClibCmntyLabel can be deleted, and only while a community
        // interface is known.
        if (labelItemData.extraObj instanceof ClibCmntyLabel && mCmtyInterface != null) {
            ClibCmntyLabel cmtyLabel = (ClibCmntyLabel) labelItemData.extraObj;
            if (!PermissionManager.checkPermission("cmty_tags_del")) {
                return;
            }
            // A return value of 0 counts as the request being sent. The row is removed locally at
            // once, and the final outcome arrives later as the label-delete OK or FAIL kit event,
            // which forces a full refresh.
            if (mCmtyInterface.delLabel(cmtyLabel) == 0) {
                //发送命令成功
                BsLogicUtils.IntervalTime.refreshRefreshTime();
                //界面上删除
                UpTopDataHelper.getHelper().removeUpToTop(mCmtyInterface.getId(), labelItemData.identifyId);
                // The pin record is removed just before this step, so a deleted tag leaves no
                // stored pin under its identifyId.
                mDataSource.remove(labelItemData);
                updateListDatas(mDataSource);
            } else {
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_fail));
            }
        }
    }

    /**
     * Formats the count column, e.g. 3 active out of 5 devices gives "3/5".
     */
    private String getItemDesc(int statusNum, int itemNum) {
        return statusNum + "/" + itemNum;
    }

    /** 显示删除灯组对话框 */
    @Deprecated
    private void showDeleteGroupDialog(final BaseHolderData holderData) {
        // The group is removed from the list and the interval timer is reset only after the user
        // confirms in the dialog.
        DialogFactory.showSimpleTipsDialog(
                CmtyLabelFragment.this,
                ThemeManager.getString(R.string.cmty_del_group),
                ThemeManager.getString(R.string.cmty_del_group_desc),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseDev) holderData.extraObj).ctrlDevAttr(CmtyLabelFragment.this, 128, 1);
                        //列表上删除灯组
                        mDataSource.remove(holderData);
                        // The row disappears at once; resetting the interval timer afterwards lets
                        // onKitEventReceived drop status events for the following 3000 ms window
                        // instead of redrawing the row.
                        updateListDatas(mDataSource);
                        BsLogicUtils.IntervalTime.refreshRefreshTime();
                    }
                }
        );
    }


    /** 显示标签编辑的对话框 */
    private void showEditLabelDialog(final CmtyLabelItemData itemData) {
        // colors[i] styles strings[i]: the first option is rename and the second is delete, shown
        // in the alarm color.
        int[] colors =
                new int[]{ThemeManager.getColor(R.color.bsvw_strip_text),
                        ThemeManager.getColor(R.color.comm_alarm_color)};
        String[] strings = new String[]
                {ThemeManager.getString(R.string.bsvw_modify_name), ThemeManager.getString(R.string.bsvw_comm_delete)};
        final StripDialogFragment fragment = DialogFactory.buildStripDialog("", strings, colors);
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The clicked option is matched by comparing its text to the same string resources
                // used to build the dialog, so both lookups must stay in step.
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(item)) {
                    if (itemData.extraObj instanceof ClibCmntyLabel) {
                        ClibCmntyLabel cmntyLabel = (ClibCmntyLabel) itemData.extraObj;
                        CmtyLabelModifyFragment.showThisPage(CmtyLabelFragment.this,
                                cmntyLabel.getId(), cmntyLabel.getName(), true);
                    }
                } else if (ThemeManager.getString(R.string.bsvw_comm_delete).equals(item)) {
                    delCustomLabel(itemData);
                }
            }
        });
        // The cancel option uses its own color, set apart from the two actions.
        fragment.setShowCancel(true);
        fragment.setColorCancel(ThemeManager.getColor(R.color.comm_black_20));
        fragment.show(CmtyLabelFragment.this);
    }


    @Override
    protected boolean initDatas() {
        // Resetting to null first means a failed lookup leaves no stale interface from an earlier
        // community.
        mCmtyInterface = null;
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            CmntyInterface cmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
            if (cmntyInterface != null) {
                // mHandle is later used in onCompatResume to register for this community's events.
                mHandle = cmntyInterface.getHandle(); //标签的handle是当前选中社区的handle
                mCmtyInterface = cmntyInterface;
            }
        }
        // False when the API factory is not a CmntyApiFactory or has no community interface.
        return mCmtyInterface != null;
    }

    @Override
    protected void initField() {
        // Default rows get bits 21, 23 and 24; bit 24 is set or cleared again for each row on
        // refresh.
        mDefLabelSwipe.set(21);
        mDefLabelSwipe.set(23);
        mDefLabelSwipe.set(24);

        /** 默认标签 */
        mDefTempItem = new CmtyLabelItemData(1);
        // Each default row gets a fixed identifyId, e.g. "LABEL_DEF_1" for the first, which keys
        // its pin record.
        mDefTempItem.title = ThemeManager.getString(R.string.cmty_label_default_temp);
        mDefTempItem.mItemClickListener = mItemClickListener;
        mDefTempItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 1);

        mDefDefenceItem = new CmtyLabelItemData(2);
        mDefDefenceItem.title = ThemeManager.getString(R.string.cmty_label_default_defence);
        mDefDefenceItem.mItemClickListener = mItemClickListener;
        mDefDefenceItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 2);

        mDefLightItem = new CmtyLabelItemData(3);
        mDefLightItem.title = ThemeManager.getString(R.string.cmty_label_default_light);
        mDefLightItem.mItemClickListener = mItemClickListener;
        mDefLightItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 3);

        mDefOtherItem = new CmtyLabelItemData(4);
        mDefOtherItem.title = ThemeManager.getString(R.string.cmty_label_default_other);
        mDefOtherItem.mItemClickListener = mItemClickListener;
        mDefOtherItem.identifyId = SysUtils.Text.format(LABEL_DEFAULT_ID_FORMAT, 4);

        // User-tag menu bits; 17 and 23 stay fixed and 24 follows each row's pin state.
        mLabelSwipe.set(17);
        mLabelSwipe.set(23);
        mLabelSwipe.set(24);

        // Group menu bits; the group listener handles ids 1, 17, 23 and 24 from this set.
        mGroupSwipe.set(1);
        mGroupSwipe.set(17);
        mGroupSwipe.set(23);
        mGroupSwipe.set(24);
    }

    @Override
    protected void initView() {
        super.initView();
        // Rows are separated by 3.0F-sized white dividers.
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext(), 3.0F);
        decoration.setLineColor(Color.WHITE);
        setItemDecoration(decoration);

        mCtrlBarHelper.setTitle(getStringSafely(R.string.cmty_tab_label));
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the modify page with id 0, a null name and false, unlike the rename path,
                // which passes the label's id and name with true.
                CmtyLabelModifyFragment.showThisPage(CmtyLabelFragment.this, 0, null, false);
            }
        });
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Paired with the registration in onCompatResume, so kit events are handled only while the
        // page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // One registration covers the current community handle and another covers handle 0, each
        // with its own event range.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, 0, 0, 99);
    }

    @Override
    public void onKitEventReceived(int event, int param1, int param2) {
        UiUtils.Dev.logKitEvent(this, event, param1, param2);
        // Every handled event ends in a forced refresh, which first repeats the community lookup
        // through initDatas.
        switch (event) {
            // 设备当前状态改变
            case 4:
            case 18:
            case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
            case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
                // Status events are skipped while refreshInTime(DELETE_DELAY_REFRESH_TIME) is
                // true; this uses the same interval timer the delete paths reset, so a row just
                // removed locally is not rebuilt too early.
                if (BsLogicUtils.IntervalTime.refreshInTime(DELETE_DELAY_REFRESH_TIME)) {
                    return;
                }
                refreshPageUi(true);
                break;
            // A failed delete forces a refresh, which brings back the row that delCustomLabel
            // already removed locally.
            case CmntyEventMapper.CME_CMNTY_LABEL_DEL_FAIL:
                refreshPageUi(true);
                break;

            // A confirmed delete refreshes the list and then shows the success alert.
            case CmntyEventMapper.CME_CMNTY_LABEL_DEL_OK:
                refreshPageUi(true);
                showAlert(ThemeManager.getString(R.string.cmty_label_delete_success));
                break;

            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs only when a community interface was found, passing its id to the pin helper.
        if(mCmtyInterface!=null)
            UpTopDataHelper.getHelper().checkUnUsedItems(mCmtyInterface.getId());
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Depends on mCmtyInterface being set; callers reach this through initDatas, and
        // refreshPageUi(true) returns early when that lookup fails.
        int socialId = mCmtyInterface.getId();
        mDataSource.clear();

        DevRecordData typeData = ShareData.sDataManager.getRecordTypeData();

        // Without record data, every default row shows "0/0", and the group and tag sections below
        // are skipped because both require typeData.
        if (typeData == null) {
            mDefTempItem.desc = getItemDesc(0, 0);
            mDefDefenceItem.desc = getItemDesc(0, 0);
            mDefLightItem.desc = getItemDesc(0, 0);
            mDefOtherItem.desc = getItemDesc(0, 0);
        } else {
            // Each default row counts one appliance type: temperature, security, lighting and
            // appliance, in the order the rows were created.
            DevRecordData.Record tempRecord = typeData.getApplityTypeExtraData(DevAppliType.TEMP_CONTROL);
            mDefTempItem.desc = getItemDesc(tempRecord.getStatusNum(), tempRecord.getTotalNum());

            DevRecordData.Record safeRecord = typeData.getApplityTypeExtraData(DevAppliType.SECURITY);
            mDefDefenceItem.desc = getItemDesc(safeRecord.getStatusNum(), safeRecord.getTotalNum());

            DevRecordData.Record lightRecord = typeData.getApplityTypeExtraData(DevAppliType.LIGHTING);
            mDefLightItem.desc = getItemDesc(lightRecord.getStatusNum(), lightRecord.getTotalNum());

            DevRecordData.Record otherRecord = typeData.getApplityTypeExtraData(DevAppliType.APPLIANCE);
            mDefOtherItem.desc = getItemDesc(otherRecord.getStatusNum(), otherRecord.getTotalNum());
        }
        // updateWeight gives the row its sort weight for this community; its boolean result sets
        // whether the row's menu includes id 24.
        boolean tempRefresh = mDefTempItem.updateWeight(socialId);
        mDefTempItem.setSwipeMenuItem(createDefaultLabelItems(tempRefresh));
        mDataSource.add(mDefTempItem);

        boolean defenceRefresh = mDefDefenceItem.updateWeight(socialId);
        mDefDefenceItem.setSwipeMenuItem(createDefaultLabelItems(defenceRefresh));
        mDataSource.add(mDefDefenceItem);

        boolean lightRefresh = mDefLightItem.updateWeight(socialId);
        mDefLightItem.setSwipeMenuItem(createDefaultLabelItems(lightRefresh));
        mDataSource.add(mDefLightItem);

        boolean otherRefresh = mDefOtherItem.updateWeight(socialId);
        mDefOtherItem.setSwipeMenuItem(createDefaultLabelItems(otherRefresh));
        mDataSource.add(mDefOtherItem);

        /** 灯组 */
        List<GroupMaster> masters = UiShareData.sApiFactory.getGroupMasters();
        // Groups are listed only when there are group masters and record data exists.
        if (!SysUtils.Arrays.isEmpty(masters) && typeData != null) {
            for (GroupMaster master : masters) {
                List<Group> groups = master.getAllGroups();
                if (SysUtils.Arrays.isEmpty(groups)) {
                    continue;
                }
                for (Group group : groups) {
                    List list = group.getDevList();
                    // Groups with no devices get no row.
                    if (SysUtils.Arrays.isEmpty(list)) {
                        continue;
                    }
                    CmtyLabelItemData groupItemData = new CmtyLabelItemData();
                    groupItemData.extraObj = group;
                    groupItemData.title = group.getGroupName();
                    groupItemData.iconRid = R.drawable.cmty_item_tab_light_group;
                    List<Long> groupAllSns = new LinkedList<>();
                    // Only BaseDev entries add a serial number, so other objects in the device
                    // list are left out of the count.
                    for (Object obj: list) {
                        if (obj instanceof BaseDev) {
                            groupAllSns.add(((BaseDev) obj).getSn());
                        }
                    }
                    // The group's "status/total" is computed from the serial numbers of its member
                    // devices.
                    DevRecordData.Record groupRecord = typeData.getRecordData(groupAllSns);
                    groupItemData.desc = getItemDesc(groupRecord.getStatusNum(), groupRecord.getTotalNum());
                    groupItemData.mItemClickListener = mItemClickListener;
                    // The identifyId combines the master serial and group id, e.g. master 7 and
                    // group 3 give "GROUP_LIGHT_7_3", so groups under different masters get
                    // distinct pin keys.
                    boolean groupRefresh = groupItemData.updateIdentifyId(socialId,
                            SysUtils.Text.format(GROUP_LIGHT_ID_FORMAT, master.getSn(), group.getGroupId()));
                    groupItemData.setSwipeMenuItem(createLightGroupItems(groupRefresh));
                    mDataSource.add(groupItemData);
                }
            }
        }

        /** 用户标签 */
        List<ClibCmntyLabel> labelList = mCmtyInterface.getLabels();
        // User tags are listed only when the community has tags and record data exists; each
        // counts the devices listed in label.getDevsSn().
        if (!SysUtils.Arrays.isEmpty(labelList) && typeData != null) {
            for (ClibCmntyLabel label : labelList ) {
                CmtyLabelItemData labelItemData = new CmtyLabelItemData();
                labelItemData.extraObj = label;
                labelItemData.title = label.getName();

                DevRecordData.Record labelRecord = typeData.getRecordData(label.getDevsSn());
                labelItemData.desc = getItemDesc(labelRecord.getStatusNum(), labelRecord.getTotalNum());
                labelItemData.mItemClickListener = mItemClickListener;
                // The identifyId is "LABEL_NML_" plus the label id, e.g. "LABEL_NML_12", and is
                // also the key delCustomLabel removes.
                boolean labelRefresh = labelItemData.updateIdentifyId(socialId,
                        SysUtils.Text.format(LABEL_NORMAL_ID_FORMAT, label.getId()));
                labelItemData.setSwipeMenuItem(createCustomLabelSwipeItems(labelRefresh));
                mDataSource.add(labelItemData);
            }
        }

        // Sorts in descending weight order: for lhs weight 5 and rhs weight 0 the result is -5, so
        // lhs comes first. Collections.sort is stable, so rows with equal weight keep the order
        // they were added: defaults, then groups, then user tags.
        Collections.sort(mDataSource, new Comparator<CmtyLabelItemData>() {
            @Override
            public int compare(CmtyLabelItemData lhs, CmtyLabelItemData rhs) {
                // 根据weight从大到小排序
                return rhs.weight - lhs.weight;
            }
        });

        // The sorted list is pushed to the adapter, and the click-time interval is then updated.
        updateListDatas(mDataSource);
        BsLogicUtils.IntervalTime.refreshClickTime();
    }

    @Override
    protected void refreshPageUi(boolean isForce) {
        // A forced refresh re-runs the community lookup first and stops when no community
        // interface is available.
        if (isForce && !initDatas()) {
            return;
        }
        super.refreshPageUi(isForce);
    }
}
