/*
 * Lets the user pick the devices, and for executor rules the light groups per gateway, that a
 * cached linkage rule applies to, then writes the choice back into that rule. initField reads the
 * bundle built by showThisPage. initDatas then uses mLnkgAid to load the rule from
 * LnkgCacheManager, seed the selection, and fetch and sort the candidate devices. The selection
 * lives in mRuleMcbList, one (master sn, device sn) pair per entry, and in mRuleGroupList, group
 * ids per gateway sn. Check handlers edit these lists and call refreshPageUi, which rebuilds every
 * row's state from them.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.ui.data.CmtyDevSeltChildData;
import com.galmevo.community.ui.data.CmtyDevSeltGroupData;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 联动设备选择页面
 *
 */
public class CmtyLnkgChoseDevFragment extends BaseListFragment
            implements View.OnClickListener {

    /** 父列表项目（设备） */
    private static final byte TYPE_ITEM_DEV = 1;
    /** 父列表项目（灯分组） */
    private static final byte TYPE_ITEM_GROUP = 2;

    /** 联动Action */
    private byte mLnkgAction = 1;
    /** 联动类型 */
    private byte mLnkgType = 1;
    /** 联动配置的用户id */
    private long mLnkgUid = 0;
    /** 联动配置的联动Aid */
    private int mLnkgAid = 0;
    /** 联动配置的额外类型 */
    private byte mLnkgExtra = 1;
    /** 目标设备列表 */
    private List<BaseDev> mDevList = new LinkedList<>();

    /** 联动接口 */
    private LnkgCmntyInterface mLnkgCmntyInterface;
    /** 社区接口 */
    private CmntyInterface mCmntyInterface;
    /** 联动规则设备 */
    private LnkgRuleDev mLnkgRuleDev;
    /** 联动设备UI信息 */
    private LnkgDevUiInfo mLnkgDevUiInfo;
    /** 设备记录类型 */
    private DevRecordData mRecordData;

    /** 已选择的设备 */
    private List<LnkgMcbSn> mRuleMcbList = new ArrayList<>();
    /** 规则中不存在于设备列表的设备 */
    private List<LnkgMcbSn> mRuleUnFindList = new ArrayList<>();
    /** 规则执行器选择的分组 */
    private ArrayList<LnkgRuleGroup> mRuleGroupList = new ArrayList<>();
    /** 是否展示标签信息 */
    private boolean mShowLabel = true;
    /** 是否显示分组信息（目前只有执行器才显示分组） */
    private boolean mShowGroup = false;
    /** 是否单选（只可选择一个设备） */
    private boolean mIsSingleChoozen = false;

    /** 分组勾选监听 */
    private ICheckListener mGroupCheckListener = new ICheckListener() {
        // Handles a tick on a parent row. A parent with children is not changed itself: each
        // child's current check state is read and mirrored into the selection lists. Device
        // children go through addSeltSn or removeSeltSn, and group children go through
        // addSeltGroup or removeSeltGroup. A childless parent of type TYPE_ITEM_DEV is a single
        // device row, and its own state decides.
        @Override
        public void onChecked(@NonNull ICheckStateSet stateSet) {
            // Only CmtyDevSeltGroupData rows carry masterSn, devSn and type, so any other state
            // set returns before the refresh.
            if (!(stateSet instanceof CmtyDevSeltGroupData)) {
                return;
            }
            CmtyDevSeltGroupData groupData = (CmtyDevSeltGroupData) stateSet;
            // 检查所有子项目然后进行勾选状态设置
            if (!groupData.isChildEmpty()) {
                List<BaseHolderData> childDataList = groupData.getChildList();
                for (BaseHolderData baseData : childDataList) {
                    if (!(baseData instanceof CmtyDevSeltChildData)) {
                        continue;
                    }
                    CmtyDevSeltChildData data = (CmtyDevSeltChildData) baseData;
                    // type is TYPE_ITEM_DEV for label and invalid-device children and
                    // TYPE_ITEM_GROUP for light-group children. Group children hold the group id
                    // in devSn, which is why the int casts appear below.
                    if (data.type == TYPE_ITEM_DEV) {
                        // addSeltSn returns true only in single-choice mode, after it has opened
                        // the replace dialog for a different pair. Breaking then keeps a parent
                        // with several children from opening one dialog per child. The refresh at
                        // the end redraws the children from the unchanged lists, so their ticks
                        // revert until the dialog is confirmed.
                        if (data.getChecked() == CheckState.ALL_CHECKED) {
                            // 如果是需要单选的，则需要弹框询问
                            if (addSeltSn(data.masterSn, data.devSn)) {
                                // 只处理一个
                                break;
                            }
                        } else {
                            // Removing a pair that is not selected changes nothing, so unticked
                            // children that were never chosen cost only the search.
                            removeSeltSn(data.masterSn, data.devSn);
                        }
                    } else if (data.type == TYPE_ITEM_GROUP) {
                        if (data.getChecked() == CheckState.ALL_CHECKED) {
                            // devSn was set to the group id in handleLightGroupSeltDev, so
                            // narrowing it to int recovers that id.
                            addSeltGroup(data.masterSn, (int) data.devSn);
                        } else {
                            removeSeltGroup(data.masterSn, (int) data.devSn);

                        }
                    }
                }
            } else if (groupData.type == TYPE_ITEM_DEV){
                // A childless device parent comes from handleUnusedOrNotSupportSeltDev. The return
                // value of addSeltSn needs no handling here because there is no loop to stop.
                if (groupData.getChecked() != CheckState.ALL_CHECKED) {
                    removeSeltSn(groupData.masterSn, groupData.devSn);
                } else {
                    addSeltSn(groupData.masterSn, groupData.devSn);
                }
            }
            // Rebuilding the rows recomputes every parent tri-state from the lists, and through
            // updateListDatas it also recomputes the next button tint.
            refreshPageUi();
        }
    };

    /** 子项目点击监听 */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        // Turns a tap anywhere on a child row into a toggle of its check, followed by the same
        // handling a checkbox tick gets.
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (!(data instanceof CmtyDevSeltChildData)) {
                return;
            }
            // 改变子项目选中状态
            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) data;
            // Any state other than ALL_CHECKED becomes ALL_CHECKED, and ALL_CHECKED becomes
            // ALL_UNCHECKED.
            childData.setChecked(childData.getChecked() == CheckState.ALL_CHECKED ?
                                        CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED
            );

            // 手动触发一次选中改变回调
            mChildCheckListener.onChecked(childData);
        }
    };

    /** 子项目勾选监听 */
    private ICheckListener mChildCheckListener = new ICheckListener() {
        // Mirrors one child's new check state into the selection lists. Unlike the parent listener
        // it ignores the return value of addSeltSn. In single-choice mode the refresh therefore
        // redraws the row unticked until the dialog's OK adds the pair.
        @Override
        public void onChecked(@NonNull ICheckStateSet stateSet) {
            if (!(stateSet instanceof CmtyDevSeltChildData)) {
                return;
            }
            CmtyDevSeltChildData childData = (CmtyDevSeltChildData) stateSet;
            // Group children hold the gateway sn in masterSn and the group id in devSn. Device
            // children hold the master sn and the device's own sn.
            if (childData.type == TYPE_ITEM_DEV) {
                if (childData.getChecked() == CheckState.ALL_CHECKED) {
                    addSeltSn(childData.masterSn, childData.devSn);
                } else {
                    removeSeltSn(childData.masterSn, childData.devSn);
                }
            } else if (childData.type == TYPE_ITEM_GROUP) {
                if (childData.getChecked() == CheckState.ALL_CHECKED) {
                    addSeltGroup(childData.masterSn, (int) childData.devSn);
                } else {
                    removeSeltGroup(childData.masterSn, (int) childData.devSn);
                }
            }
            // The parent's tri-state is not touched here; the rebuild derives it from how many of
            // its children are selected.
            refreshPageUi();
        }
    };

    /**
     * Click handler for the next button, which initField adds only when mLnkgExtra is 1. With
     * nothing selected the tap does nothing, and refreshTitleNext has tinted the button
     * translucent. Otherwise the selection is written into the rule object before the action
     * config page opens with the same action, type, uid and aid.
     */
    @Override
    public void onClick(View v) {
        if (!checkSeltSomeDevs()) {
            // 设备选择为空，不准进入下一步
            return;
        }
        // 保存选择指令
        handleMakeSureResult();
        // 进入规则选择页面
        CmtyLnkgActionConfigFragment.showThisPage(this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid);
    }

    /**
     * A RESULT_OK under REQUEST_CODE_COMM_LNKG means the page opened from onClick finished the
     * flow. This page passes the same data intent up and closes. A cancel or any other code leaves
     * it open for another choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == CommLnkgData.REQUEST_CODE_COMM_LNKG) {
            // 选择成功，则设置结果到本界面
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * With mLnkgExtra 1, the mode with a next button, back discards the choice: it clears the
     * rule's stored sns, and its groups for executors, and reports RESULT_CANCELED. In any other
     * mode back acts as the confirm step. It is refused with an alert while nothing is selected;
     * otherwise it saves the selection and reports RESULT_OK.
     */
    @Override
    public boolean onBackPressed() {
        int resultCode;
        if (mLnkgExtra == 1) {
            // 返回时清除之前的所选数据
            mLnkgRuleDev.setSeltDevSns(null);
            if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
                ((LnkgRuleExecDev) mLnkgRuleDev).setMcbGroup(null);
            }
            resultCode = Activity.RESULT_CANCELED;
        } else if (!checkSeltSomeDevs()) {
            // 未选择任何设备，则阻止返回并告知
            showAlert(ThemeManager.getString(R.string.lnkg_dev_chose_empty));
            // 不关闭页面
            return true;
        } else {
            // 选择了至少一个设备，处理数据
            handleMakeSureResult();
            resultCode = Activity.RESULT_OK;
        }
        // No data intent is set; the choice travels only through the mLnkgRuleDev object changed
        // above.
        setResult(resultCode, null);
        // The early return true above keeps the page open; this path hands back handling to
        // BaseListFragment.
        return super.onBackPressed();
    }

    /**
     * Rebuilds the whole row list on each call, in a fixed section order. The order is light
     * groups, then label groups, then candidates outside any label, then selected trigger devices
     * missing from the candidates. seltDevSnSet carries the sns already placed under a label into
     * the next step, so those devices are not listed again as loose rows.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> dataList = new LinkedList<>();
        // 已经选择好的所有设备列表
        Set<Long> seltDevSnSet = new HashSet<>();
        // 处理灯组的展示
        if (mShowGroup) {
            // mShowGroup is only turned on in initDatas, for executor rules with a qualifying
            // candidate.
            handleLightGroupSeltDev(dataList);
        }

        // 处理标签中存在的设备
        if (mShowLabel) {
            // mShowLabel starts true and nothing in this class changes it.
            handleLabelSeltDev(dataList, seltDevSnSet);
        }
        // 处理未被用于标签或者不支持标签的设备
        handleUnusedOrNotSupportSeltDev(dataList, seltDevSnSet);
        // 处理联动中存在但本地却未找到的设备（触发器可显示，执行器不显示）
        handleTriggerUnFindDev(dataList);

        // The override of updateListDatas below also refreshes the next button tint.
        updateListDatas(dataList);
    }

    /**
     * 显示本页面
     * @param fragment 上个界面
     * @param lnkgAction 联动Action
     * @param lnkgType 联动类型
     * @param lnkgUid 用户id
     * @param lnkgAid 联动id
     * @param extra 联动类型附加值
     */
    public static void showThisPage(@NonNull BaseFragment fragment, byte lnkgAction, byte lnkgType,
                                    long lnkgUid, int lnkgAid, byte extra) {
        // buildLnkgBundle supplies the action and type entries that initField reads back. The uid,
        // aid and extra keys written here must match the literal keys read in initField. The page
        // starts for a result under REQUEST_CODE_COMM_LNKG, the code that onActivityResult in the
        // caller and in this page checks.
        Bundle bd = CommLnkgData.buildLnkgBundle(lnkgAction, lnkgType);
        bd.putLong("key.linkage.uid", lnkgUid);
        bd.putInt("key.linkage.aid", lnkgAid);
        bd.putByte("key.linkage.extra", extra);
        SimpleActivity.startFragmentForResult(fragment, CmtyLnkgChoseDevFragment.class, bd,
                CommLnkgData.REQUEST_CODE_COMM_LNKG);
    }

    /**
     * Loads what the page needs and returns true only when the cached rule and both interfaces
     * were found. With mLnkgAid 0 no rule is loaded and the result is false. The selection is
     * seeded before the device list is fetched because checkDevListSingle and checkUnFindDevs both
     * read mRuleMcbList.
     */
    @Override
    protected boolean initDatas() {
        mLnkgCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // mCmntyInterface is set only when the shared api factory is a CmntyApiFactory; otherwise
        // it stays null and this method returns false.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory){
        	mCmntyInterface = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface();
        }

        if (mLnkgAid != 0) {
            // 根据Action类型获取本地缓存的联动规则
            mLnkgRuleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
            // 已经选择好的设备列表
            if (mLnkgRuleDev != null){
                // The rule's sn list holds two shapes: a plain Long for a device that is its own
                // master, and an LnkgMcbSn for a master with slave sns. Both shapes are flattened
                // into single pairs so the rest of the page treats them alike.
                List<?> seltDevSnList = mLnkgRuleDev.getSn();
                if (!SysUtils.Arrays.isEmpty(seltDevSnList)) {
                    // 按其原始类型添加回来
                    for (Object baseObj : seltDevSnList) {
                        if (baseObj instanceof Long) {
                            // 普通类型，添加回来
                            Long devSn = (Long) baseObj;
                            // mIsSingleChoozen is still false at this point, so addSeltSn only
                            // adds and never opens the dialog, even if the rule held several
                            // devices. A plain sn becomes the pair (sn, sn).
                            addSeltSn(devSn, devSn);
                        } else if (baseObj instanceof LnkgMcbSn) {
                            // 主从设备类型，遍历添加
                            LnkgMcbSn seltMcb = (LnkgMcbSn) baseObj;
                            // A merged entry is split into one pair per slave. For example, master
                            // 100 with slaves 7 and 8 becomes (100,7) and (100,8); an entry with
                            // no slaves adds nothing.
                            List<Long> slaveSnLis = seltMcb.getSlaves();
                            if (!SysUtils.Arrays.isEmpty(slaveSnLis)) {
                                long masterSn = seltMcb.getMasterSn();
                                for (Long slaveSn : slaveSnLis) {
                                    addSeltSn(masterSn, slaveSn);
                                }
                            }
                        }
                    }
                }
            }

            // Both lookups pass true as the trigger flag when this page edits a trigger and false
            // otherwise.
            if (mLnkgRuleDev != null && mLnkgCmntyInterface != null) {
                // 获取是否是单选设备
                mIsSingleChoozen = mLnkgCmntyInterface.isLnkgDevSingleChoozen(mLnkgRuleDev.getDevId(), mLnkgType == CommLnkgData.TYPE_TRIGGER);
                // 联动查找设备列表
                List<BaseDev> hstDevList = mLnkgCmntyInterface.getLnkgDevs(mLnkgRuleDev.getDevId(), true, mLnkgType == CommLnkgData.TYPE_TRIGGER);
                // An empty result leaves mDevList empty. checkUnFindDevs still runs, so for an
                // edited trigger every selected pair then lands in the invalid section.
                if (!SysUtils.Arrays.isEmpty(hstDevList)) {
                    // 进行排序，在线设备优先，其次按名字排序
                    mDevList.clear();
                    mDevList.addAll(hstDevList);
                    // Online devices sort before offline ones. Ties are ordered by
                    // SysUtils.Text.compareTo on the display names, and a null on either side
                    // compares as equal.
                    Collections.sort(mDevList, new Comparator<BaseDev>() {
                        @Override
                        public int compare(BaseDev lhs, BaseDev rhs) {
                            int compareRet = 0;
                            if (lhs == null || rhs == null) {
                                return compareRet;
                            }

                            boolean isLhsOnline = lhs.isOnline();
                            boolean isRhsOnline = rhs.isOnline();
                            if (isLhsOnline && !isRhsOnline) {
                                compareRet = -1;
                            } else if (!isLhsOnline && isRhsOnline) {
                                compareRet = 1;
                            } else {
                                // 在线都一样或离线都一样，则按字母大小排序
                                String lhsDevName = UiUtils.Dev.getDevShowName(lhs);
                                String rhsDevName = UiUtils.Dev.getDevShowName(rhs);
                                compareRet = SysUtils.Text.compareTo(lhsDevName, rhsDevName);
                            }
                            return compareRet;
                        }
                    });
                    // 只有一个设备时默认选中它
                    checkDevListSingle();
                }
                // 检查不存在的设备列表
                checkUnFindDevs();
            }

            // Only executor rules carry light groups. Each stored group is copied with
            // SysUtils.Clone.serializeDeepCopy into mRuleGroupList, and handleMakeSureResult later
            // hands that list back to the rule.
            if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
                // 执行器，如果联动规则原本选择了灯分组，则回显出来
                List<LnkgRuleGroup> ruleGroupList = ((LnkgRuleExecDev) mLnkgRuleDev).getMcbGroup();
                if (!SysUtils.Arrays.isEmpty(ruleGroupList)) {
                    for (LnkgRuleGroup lnkgRuleGroup : ruleGroupList) {
                        mRuleGroupList.add(SysUtils.Clone.serializeDeepCopy(lnkgRuleGroup));
                    }
                }
                // 设备列表中有设备带0x20属性时，显示灯分组
                for (BaseDev dev : mDevList) {
                    // One candidate with bit 0x20 set in getDevAttr is enough to show the
                    // light-group section.
                    if ((dev.getDevAttr() & 0x20) != 0) {
                        mShowGroup = true;
                        break;
                    }
                }
            }
        }
        return mLnkgRuleDev != null && mCmntyInterface != null && mLnkgCmntyInterface != null;
    }

    /**
     * Reads the launch bundle into the fields. Missing keys fall back to Bundle's zero defaults.
     * That leaves mLnkgAid at 0, so initDatas returns false, and it leaves mLnkgExtra at 0, the
     * mode where back confirms.
     */
    @Override
    protected void initField() {
        Bundle bd = mExtra;
        mLnkgAction = bd.getByte("key.linkage.action");
        mLnkgType = bd.getByte("key.linkage.type");
        mLnkgUid = bd.getLong("key.linkage.uid");
        mLnkgAid = bd.getInt("key.linkage.aid");
        mLnkgExtra = bd.getByte("key.linkage.extra");

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_chose_device));
        }
        // mRecordData supplies the device lists for the four default labels in handleLabelSeltDev.
        mRecordData = ShareData.sDataManager.getRecordTypeData();
        // Only mode 1 gets a next button; in the other modes the back key confirms instead, as
        // handled in onBackPressed.
        if (mLnkgExtra == 1) {
            // 显示下一步按钮
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, this);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // An expandable adapter is used because label, light-group and invalid-device rows are
        // parents with child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    /**
     * 处理灯组设备
     * @param datas 父列表数据列表
     */
    private void handleLightGroupSeltDev(List<BaseHolderData> datas) {
        // Adds one expandable parent per gateway that has groups, with one child per group. Each
        // child stores the group id in devSn and the gateway sn in masterSn, so the shared check
        // listeners route it to the group lists. A parent is ALL_CHECKED when all its children are
        // selected, HAS_CHECKED when some are, and ALL_UNCHECKED when none are.
        List<GroupMaster> masterList = UiShareData.sApiFactory.getGroupMasters();
        if (SysUtils.Arrays.isEmpty(masterList)) {
            return;
        }

        CmtyDevSeltGroupData groupData;
        CmtyDevSeltChildData childData = null;
        for (GroupMaster master : masterList) {
            List<Group> groupList = master.getAllGroups();
            if (SysUtils.Arrays.isEmpty(groupList)) {
                continue;
            }
            // 有主机就有分组，有分组则上方添加一个父列表项目
            groupData = new CmtyDevSeltGroupData();
            groupData.setSupportExpand(true);
            groupData.setExpanded(true);
            groupData.iconRid = R.drawable.bsvw_icon_label;
            groupData.iconColor = mMainColor;
            groupData.setCheckListener(mGroupCheckListener);
            groupData.extraObj = master;
            groupData.type = TYPE_ITEM_GROUP;
            groupData.title = (master instanceof BaseDev) ?
                    UiUtils.Dev.getDevShowName((BaseDev) master) : master.getNickName();

            int checkCount = 0;
            long masterSn = master.getSn();
            for (Group group : groupList) {
                // Groups that are not also a BaseDev are skipped; a gateway whose groups are all
                // skipped gets no parent row.
                if (group == null || !(group instanceof BaseDev)) {
                    continue;
                }

                childData = new CmtyDevSeltChildData();
                childData.title = group.getGroupName();
                childData.iconRid = R.drawable.lnkg_selt_light_group;
                childData.iconColor = mMainColor;
                childData.type = TYPE_ITEM_GROUP;

                // checkSeltGroup finds the gateway's entry in mRuleGroupList by sn and tests the
                // group id against it.
                if (checkSeltGroup(masterSn, group.getGroupId())) {
                    childData.setChecked(CheckState.ALL_CHECKED);
                    ++checkCount;
                } else {
                    childData.setChecked(CheckState.ALL_UNCHECKED);
                }
                // 设置点击事件和勾选的数据模型以及回调
                childData.mItemClickListener = mChildClickListener;
                childData.extraObj = groupData;
                childData.setCheckListener(mChildCheckListener);
                // 关联数据
                childData.devSn = group.getGroupId();
                childData.masterSn = masterSn;
                // 添加到父列表项目中去
                groupData.addChildList(childData);
            }

            // For example, 3 groups with 2 selected give checkCount 2 of 3 and HAS_CHECKED, and 3
            // of 3 give ALL_CHECKED.
            if (!groupData.isChildEmpty()) {
                // 最后加入列表
                groupData.setChecked(checkCount == 0 ? CheckState.ALL_UNCHECKED :
                        ((checkCount == groupData.getChildCount()) ? CheckState.ALL_CHECKED : CheckState.HAS_CHECKED));
                // childData still points at the last child built for this parent, so that row is
                // marked as the group's final item.
                if (childData != null) {
                    childData.groupLastItem = true;
                }
                datas.add(groupData);

            }
        }
    }

    /**
     * 处理处于标签中的设备
     * @param datas 当前列表数据
     * @param seltDevSn 用于收集已加入标签的设备sn
     */
    private void handleLabelSeltDev(List<BaseHolderData> datas, Set<Long> seltDevSn) {
        // Builds one expandable parent per label, listing the candidate devices whose sn the label
        // contains, and records every listed sn in seltDevSn. Default labels built from the device
        // record data come before the community labels. A device that sits in two labels appears
        // under both, and both rows share one selection pair.
        List<ClibCmntyLabel> clibCmntyLabels = new LinkedList<>();
        // 社区接口中的所有标签，计入总数据列表
        clibCmntyLabels.addAll(mCmntyInterface.getLabels());

        // 默认标签
        DevAppliType[] devAppliTypes = new DevAppliType[] {
                DevAppliType.APPLIANCE,
                DevAppliType.LIGHTING,
                DevAppliType.TEMP_CONTROL,
                DevAppliType.SECURITY
        };
        // 名字
        int[] lbelNameIds = new int[] {
                R.string.cmty_label_default_other,
                R.string.cmty_label_default_light,
                R.string.cmty_label_default_temp,
                R.string.cmty_label_default_defence
        };

        // 生成设备记录表中的默认标签
        List<Long> dataSns = null;
        ClibCmntyLabel label = null;
        // Types and names are paired by index, so the two arrays must keep the same order.
        for (int idx = 0; idx < devAppliTypes.length && idx < lbelNameIds.length; ++idx) {
            dataSns = mRecordData.getAppliTypeDevs(devAppliTypes[idx]);
            // A type with no recorded devices gets no default label.
            if (SysUtils.Arrays.isEmpty(dataSns)) {
                continue;
            }
            label = new ClibCmntyLabel();
            label.setName(ThemeManager.getString(lbelNameIds[idx]));
            // Each default label is inserted at index 0. They therefore end up in reverse array
            // order ahead of the community labels: SECURITY, TEMP_CONTROL, LIGHTING, APPLIANCE
            // when all exist.
            label.setSns(dataSns);
            // 添加到总数据列表中去（因为之后的循环需要处理这些分组）
            clibCmntyLabels.add(0, label);
        }

        CmtyDevSeltGroupData groupData;
        CmtyDevSeltChildData childData = null;
        for (ClibCmntyLabel clibLabel : clibCmntyLabels) {
            groupData = new CmtyDevSeltGroupData();
            groupData.setSupportExpand(true);
            groupData.setExpanded(true);
            groupData.iconRid = R.drawable.bsvw_icon_label;
            groupData.iconColor = mMainColor;
            // 设置分组项目的选中监听
            groupData.setCheckListener(mGroupCheckListener);
            groupData.extraObj = clibLabel;
            groupData.title = clibLabel.getName();
            groupData.type = TYPE_ITEM_DEV;

            int checkCount = 0;
            for (BaseDev dev : mDevList) {
                // Only candidates in mDevList are shown, so label sns that match no candidate
                // produce no row.
                if (dev == null || !clibLabel.containSn(dev.getSn())) {
                    // 跳过无效和不存在的设备
                    continue;
                }

                childData = new CmtyDevSeltChildData();
                // 设置子列表项目数据
                childData.title = UiUtils.Dev.getDevShowName(dev);
                childData.iconRid = dev.getIconRid();
                childData.iconColor = mMainColor;
                childData.type = TYPE_ITEM_DEV;
                // 主设备sn，子设备sn，非绑定类型则都是设备自己的sn
                long devSn = dev.getSn();
                // A device bound to a master is keyed by (master sn, own sn), and any other device
                // by (own sn, own sn). This matches how initDatas and checkDevListSingle build
                // pairs, so checkSeltSn finds the stored choice.
                Master master = UiShareData.sApiFactory.tryGetMaster(dev);
                long masterSn = master != null ? master.getSn() : devSn;

                if (checkSeltSn(masterSn, devSn)) {
                    childData.setChecked(CheckState.ALL_CHECKED);
                    ++checkCount;
                } else {
                    childData.setChecked(CheckState.ALL_UNCHECKED);
                }
                // 设置点击事件和勾选的数据模型以及回调
                childData.mItemClickListener = mChildClickListener;
                childData.extraObj = groupData;
                childData.setCheckListener(mChildCheckListener);

                // 关联数据
                childData.devSn = devSn;
                childData.masterSn = masterSn;
                // 添加到父列表项目中去
                groupData.addChildList(childData);
                // 已经存在的设备，保存起来，之后用于添加不在标签中的设备
                seltDevSn.add(childData.devSn);
            }

            // A label with no matching candidate is dropped. The tri-state is worked out the same
            // way as for light groups.
            if (!groupData.isChildEmpty()) {
                // 设置父项目勾选状态之后，加入列表
                groupData.setChecked(checkCount == 0 ? CheckState.ALL_UNCHECKED :
                        ((checkCount == groupData.getChildCount()) ? CheckState.ALL_CHECKED : CheckState.HAS_CHECKED));
                if (childData != null) {
                    childData.groupLastItem = true;
                }
                datas.add(groupData);
            }
        }
    }

    /**
     * 处理没有在任何标签中的设备
     * @param datas 当前列表数据
     * @param seltDevSn 已加入标签的设备sn
     */
    private void handleUnusedOrNotSupportSeltDev(List<BaseHolderData> datas, Set<Long> seltDevSn) {
        // Adds one childless, directly checkable row for each candidate not placed under a label,
        // carrying that device's pair. The size test skips the scan when the set already holds as
        // many sns as there are candidates.
        CmtyDevSeltGroupData groupData;
        if (seltDevSn.size() < mDevList.size()) {
            for (BaseDev dev : mDevList) {
                if (seltDevSn.contains(dev.getSn())) {
                    continue;
                }
                groupData = new CmtyDevSeltGroupData();
                // 没有子列表项目，所以不需要设置各种属性
                groupData.setSupportExpand(false);
                groupData.setExpanded(true);
                // 名称使用设备的名称
                groupData.iconRid = dev.getIconRid();
                groupData.iconColor = mMainColor;
                groupData.setCheckListener(mGroupCheckListener);
                groupData.extraObj = dev;
                // These rows take their title from the device's name resource, while rows under
                // labels use getDevShowName.
                groupData.title = ThemeManager.getString(dev.getNameRid());
                groupData.type = TYPE_ITEM_DEV;

                // 主设备sn，子设备sn，非绑定类型则都是设备自己的sn
                long devSn = dev.getSn();
                Master master = UiShareData.sApiFactory.tryGetMaster(dev);
                long masterSn = master != null ? master.getSn() : devSn;
                // The row is ALL_CHECKED or ALL_UNCHECKED only, since it has no children to make
                // it partial.
                groupData.setChecked(checkSeltSn(masterSn, devSn) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);

                // 关联数据
                groupData.devSn = devSn;
                groupData.masterSn = masterSn;
                // 加入列表
                datas.add(groupData);
            }
        }

        if (mShowLabel || mShowGroup) {
            return;
        }

        // 添加所有设备，不支持标签或者分组联动，需要显示统一样式
        for (BaseDev dev : mDevList) {
            groupData = new CmtyDevSeltGroupData();
            // 没有子列表项目，所以不需要设置各种属性
            groupData.setSupportExpand(false);
            groupData.setExpanded(true);
            // 名称使用设备的名称
            groupData.iconRid = dev.getIconRid();
            groupData.iconColor = mMainColor;
            groupData.setCheckListener(mGroupCheckListener);
            groupData.extraObj = dev;
            groupData.title = ThemeManager.getString(dev.getNameRid());
            groupData.type = TYPE_ITEM_DEV;

            // 主设备sn，子设备sn，非绑定类型则都是设备自己的sn
            long devSn = dev.getSn();
            Master master = UiShareData.sApiFactory.tryGetMaster(dev);
            long masterSn = master != null ? master.getSn() : devSn;
            groupData.setChecked(checkSeltSn(masterSn, devSn) ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);

            // 关联数据
            groupData.devSn = devSn;
            groupData.masterSn = masterSn;
            // 加入列表
            datas.add(groupData);
        }
    }

    /**
     * 处理触发源中失效的设备（不在设备列表中）
     * @param datas 当前列表数据
     */
    private void handleTriggerUnFindDev(List<BaseHolderData> datas) {
        // Builds one grey parent holding the selected trigger pairs whose device is not among the
        // candidates. mRuleUnFindList is filled only by checkUnFindDevs, and only for an edited
        // trigger. Each child is keyed by master sn and first slave sn, the same pair seeded in
        // initDatas, so unticking it removes that pair from mRuleMcbList.
        if (SysUtils.Arrays.isEmpty(mRuleUnFindList)) {
            return;
        }

        // 所有失效设备作为一组
        CmtyDevSeltGroupData groupData = new CmtyDevSeltGroupData();
        groupData.setSupportExpand(true);
        groupData.setExpanded(true);
        groupData.iconRid = R.drawable.bsvw_icon_label;
        groupData.iconColor = ThemeManager.getColor(R.color.comm_gray);
        groupData.setCheckListener(mGroupCheckListener);
        groupData.extraObj = null;
        groupData.title = ThemeManager.getString(R.string.lnkg_invalid_dev);
        groupData.type = TYPE_ITEM_DEV;

        CmtyDevSeltChildData childData = null;
        int checkCount = 0;
        for (LnkgMcbSn mcbSn : mRuleUnFindList) {
            childData = new CmtyDevSeltChildData();
            // 设置子列表项目数据，获取不存在的设备，首个子设备sn
            childData.title = getUnFindDevName(mcbSn.getFirstSlaveSn());
            // checkUnFindDevs sets mLnkgDevUiInfo before it can add anything to mRuleUnFindList,
            // so it is set whenever this loop runs.
            childData.iconPath = mLnkgDevUiInfo.getIconPath();
            childData.iconColor = ThemeManager.getColor(R.color.comm_gray);
            childData.type = TYPE_ITEM_DEV;
            // 设置点击事件和回调
            childData.mItemClickListener = mChildClickListener;
            childData.extraObj = groupData;
            childData.setCheckListener(mChildCheckListener);

            // 关联数据
            childData.devSn = mcbSn.getFirstSlaveSn();
            childData.masterSn = mcbSn.getMasterSn();
            if (checkSeltSn(childData.masterSn, childData.devSn)) {
                childData.setChecked(CheckState.ALL_CHECKED);
                ++checkCount;
            } else {
                childData.setChecked(CheckState.ALL_UNCHECKED);
            }
            groupData.addChildList(childData);
        }
        // 设置父数据状态
        groupData.setChecked(checkCount == mRuleUnFindList.size() ? CheckState.ALL_CHECKED :
                ((checkCount == 0) ? CheckState.ALL_UNCHECKED : CheckState.HAS_CHECKED));
        // Marks the last invalid device row as the group's final item.
        if (childData != null) {
            childData.groupLastItem = true;
        }
        datas.add(groupData);
    }

    /**
     * 获取联动规则中，不在当前可选列表中的设备名字
     * @param startDevSn 失效设备的首个从设备sn
     * @return 失效设备名
     */
    private String getUnFindDevName(long startDevSn) {
        // Builds the label from the rule device type's name followed by the sn, formatted by
        // formatLastSn, in square brackets.
        return mLnkgDevUiInfo.getName() + "["
                + BsLogicUtils.Business.formatLastSn(startDevSn) + "]";
    }

    /**
     * 只有一个可选设备时，自动选中该设备
     */
    private void checkDevListSingle() {
        // Acts only when the candidate list holds exactly one device, and adds its pair keyed as
        // the row builders key it. mIsSingleChoozen is already set when this runs. In
        // single-choice mode with a different stored pair, addSeltSn opens the replace dialog
        // instead of adding.
        if (mDevList.size() == 1) {
            BaseDev showDev = mDevList.get(0);
            long devSn = showDev.getSn();
            // 主设备sn，子设备sn，非绑定类型则都是设备自己的sn
            Master master = UiShareData.sApiFactory.tryGetMaster(showDev);
            addSeltSn(master !=null ? master.getSn() : devSn, devSn);
        }
    }

    /**
     * 处理所有选择结果，保存到联动规则中
     */
    private void handleMakeSureResult() {
        // Turns the working pairs into the rule's stored sn list. Self-keyed pairs become plain
        // Long sns, and pairs with a distinct master are merged into one LnkgMcbSn per master. An
        // empty selection stores an empty list, and executor rules also receive mRuleGroupList.
        ArrayList<Object> ruleSelectList = new ArrayList<>();
        // 起码选择了一个设备，保存到 联动规则 中去
        if (!SysUtils.Arrays.isEmpty(mRuleMcbList)) {
            // Sorting by master sn places pairs of the same master next to each other, so one pass
            // can merge them. The sort reorders mRuleMcbList itself.
            Collections.sort(mRuleMcbList, new Comparator<LnkgMcbSn>() {
                @Override
                public int compare(LnkgMcbSn lhs, LnkgMcbSn rhs) {
                    return Long.compare(lhs.getMasterSn(), rhs.getMasterSn());
                }
            });
            // Long.MAX_VALUE only marks that no merged master has been started yet. Example: selected
            // (A,a1), (B,B), (A,a2) sort to (A,a1), (A,a2), (B,B) and are written as [LnkgMcbSn A
            // with a1 and a2, Long B].
            long lastMasterSn = Long.MAX_VALUE;
            LnkgMcbSn mcbSn = null;
            for (LnkgMcbSn c : mRuleMcbList) {
                // lastMasterSn changes only when a merged LnkgMcbSn is started, so a self-keyed
                // pair never opens a merge.
                if (c.getMasterSn() != lastMasterSn) {
                    ArrayList<Long> slaveSn = c.getSlaves();
                    if (slaveSn == null || slaveSn.size() != 1) {
                        // 只处理仅有一个从设备的项
                        continue;
                    }
                    if (slaveSn.get(0) == c.getMasterSn()) {
                        // 从设备和主设备相同，则添加设备sn即可
                        ruleSelectList.add(c.getMasterSn());
                    } else {
                        // 主从设备不同，按主设备sn合并从设备
                        mcbSn = new LnkgMcbSn();
                        mcbSn.setMasterSn(c.getMasterSn());
                        mcbSn.addSlaveSn(slaveSn.get(0));
                        ruleSelectList.add(mcbSn);
                        lastMasterSn = c.getMasterSn();
                    }
                } else if (mcbSn != null){
                    // A later pair under the master just merged adds its slave to that same entry
                    // instead of creating another.
                    ArrayList<Long> slaveSn = c.getSlaves();
                    if (slaveSn == null || slaveSn.size() != 1) {
                        continue;
                    }
                    mcbSn.addSlaveSn(slaveSn.get(0));
                }
            }
        }

        // The new list replaces whatever sns the rule held before.
        mLnkgRuleDev.setSeltDevSns(ruleSelectList);
        if (mLnkgRuleDev instanceof LnkgRuleExecDev) {
            ((LnkgRuleExecDev) mLnkgRuleDev).setMcbGroup(mRuleGroupList);
        }
    }

    /**
     * 返回是否有选中设备
     * @return true 表示有选中，否则为false
     */
    private boolean checkSeltSomeDevs() {
        // True when there is at least one device pair or one gateway group entry. removeSeltGroup
        // drops an entry when its last id is removed.
        return !(SysUtils.Arrays.isEmpty(mRuleMcbList) && SysUtils.Arrays.isEmpty(mRuleGroupList));
    }

    /**
     * 选中某个设备
     * @param devSn 主设备sn
     * @param slaveSn 作为从次设备的sn
     * @return true，单选模式下已弹框询问是否替换，false，已正常处理
     */
    private boolean addSeltSn(long devSn, long slaveSn) {
        // In single-choice mode with something already selected, a different pair is not added;
        // the confirm dialog opens instead. The dialog's OK clears the list and calls this method
        // again, which then takes the normal path because the list is empty. Otherwise a pair is
        // added only if it is not already present, so repeated ticks create no duplicates.
        if (mIsSingleChoozen && !SysUtils.Arrays.isEmpty(mRuleMcbList)) {
            if (checkSeltSn(devSn, slaveSn)) {
                // 单选模式，且已经选择了当前设备，则忽略即可
                return false;
            }
            // 单选模式，但是选了另外一台设备，需要弹框确认是否替换之前的选择
            showSingleChoozenDialog(devSn, slaveSn);
            return true;
        }

        if (!checkSeltSn(devSn, slaveSn)) {
            LnkgMcbSn newChoose = new LnkgMcbSn();
            newChoose.setMasterSn(devSn);
            newChoose.addSlaveSn(slaveSn);
            mRuleMcbList.add(newChoose);
        }

        return false;
    }

    /**
     * 取消选中某个设备
     * @param devSn 主设备sn
     * @param slaveSn 作为从次设备的sn
     */
    private void removeSeltSn(long devSn, long slaveSn) {
        // Finds the index of the first matching pair and removes only that entry. When nothing
        // matches, ruleIdx ends equal to the size and nothing is removed. Removing after the loop,
        // by index, keeps the list unchanged while it is iterated.
        if (!SysUtils.Arrays.isEmpty(mRuleMcbList)) {
            int ruleIdx = 0;
            for (LnkgMcbSn mcbSn : mRuleMcbList) {
                if (mcbSn.containSn(devSn, slaveSn)) {
                    break;
                }
                ruleIdx++;
            }
            // 找到了匹配的索引才进行删除
            if (ruleIdx < mRuleMcbList.size()) {
                mRuleMcbList.remove(ruleIdx);
            }
        }
    }

    /**
     * 是否存在此次绑定
     * @param devSn 主设备sn
     * @param slaveSn 作为从次设备的sn
     * @return true，存在，false，不存在
     */
    private boolean checkSeltSn(long devSn, long slaveSn) {
        // A linear scan; matching is left to LnkgMcbSn.containSn with the master and device sn.
        for (LnkgMcbSn mcbSn : mRuleMcbList) {
            if (mcbSn.containSn(devSn, slaveSn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选中某个灯分组
     * @param gwSn 主机sn
     * @param groupId 灯组id
     */
    private void addSeltGroup(long gwSn, int groupId) {
        // Keeps one LnkgRuleGroup per gateway sn: a group on a known gateway is appended to that
        // entry, otherwise a new entry is created. For example, picking groups 1 and 2 on gateway
        // 50 gives one entry for 50 holding both ids.
        for (LnkgRuleGroup group : mRuleGroupList) {
            if (group.getMcbGwSn() == gwSn) {
                // 之前存在
                group.addGroupId(groupId);
                return;
            }
        }

        // 之前不存在
        LnkgRuleGroup lnkgRuleGroup = new LnkgRuleGroup();
        lnkgRuleGroup.setMcbGwSn(gwSn);
        lnkgRuleGroup.addGroupId(groupId);
        mRuleGroupList.add(lnkgRuleGroup);
    }

    /**
     * 取消选中某个灯分组
     * @param gwSn 主机sn
     * @param groupId 灯组id
     */
    private void removeSeltGroup(long gwSn, int groupId) {
        // Removes the id from the first entry with this gateway sn, and drops the entry once it
        // has no ids so checkSeltSomeDevs stops counting it. Integer.valueOf makes List.remove
        // work by value rather than by index: with ids [5, 9], removing group 9 must not call
        // remove(9).
        for (LnkgRuleGroup group : mRuleGroupList) {
            if (group.getMcbGwSn() != gwSn) {
                continue;
            }
            List<Integer> groupIds = group.getGroupId();
            if (!SysUtils.Arrays.isEmpty(groupIds)) {
                groupIds.remove(Integer.valueOf(groupId));
                if (groupIds.isEmpty()) {
                    mRuleGroupList.remove(group);
                }
            }
            // Returning right after the first matching gateway means the loop never continues over
            // a list it has just changed.
            return;
        }
    }

    /**
     * 是否存在此次选择的灯分组
     * @param gwSn 主机sn
     * @param groupId 灯组id
     * @return true 表示存在，否则为false
     */
    private boolean checkSeltGroup(long gwSn, int groupId) {
        // Answers from the first entry for this gateway with a non-empty id list; entries for
        // other gateways, or with no ids, are passed over.
        for (LnkgRuleGroup group : mRuleGroupList) {
            if (group.getMcbGwSn() != gwSn) {
                continue;
            }
            List<Integer> groupIds = group.getGroupId();
            if (!SysUtils.Arrays.isEmpty(groupIds)) {
                return groupIds.contains(groupId);
            }
        }
        return false;
    }

    /**
     * 刷新下一步按钮的颜色
     */
    private void refreshTitleNext() {
        // Only the mode with a next button has a button to tint.
        if (mLnkgExtra == 1) {
            // 有选中为白色，否则为半透明白色
            int color = checkSeltSomeDevs() ? 0xFFFFFFFF : 0x99FFFFFF;
            mCtrlBarHelper.setRightButtonTintColor(0, color);
        }
    }

    /**
     * 显示单选模式取消掉之前选择的设备，选择新设备提醒框
     * @param devSn 主设备sn
     * @param slaveSn 作为从次设备的sn
     */
    private void showSingleChoozenDialog(final long devSn, final long slaveSn) {
        // Asks before replacing the current single selection, with a different message for
        // triggers and executors. Cancel leaves everything as it was. OK clears every selected
        // device pair, adds the new one and rebuilds the rows, while light groups in
        // mRuleGroupList are kept.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(null, 0);
        dialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialog.setMsgContent(mLnkgType == CommLnkgData.TYPE_TRIGGER ?
                R.string.lnkg_single_chose_trigger : R.string.lnkg_single_chose_executor);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRuleMcbList.clear();
                addSeltSn(devSn, slaveSn);
                refreshPageUi();
            }
        });
        dialog.show(this);
    }

    /**
     * 检查不存在的设备
     */
    private void checkUnFindDevs() {
        // Fills mRuleUnFindList with the selected pairs whose device is not among the candidates,
        // but only when editing a trigger; otherwise it stays empty and no invalid section is
        // built. The lookup uses the first slave sn, which equals the master sn for self-keyed
        // pairs, so both shapes are matched by the device's own sn.
        mRuleUnFindList.clear();
        if (mLnkgCmntyInterface == null
                || mLnkgType != CommLnkgData.TYPE_TRIGGER
                || mLnkgAction != CommLnkgData.ACTION_EDIT){
            // 接口为空、非触发源或非对应Action时均返回
            return;
        }
        // 获取失效设备所对应的UI信息
        mLnkgDevUiInfo = mLnkgCmntyInterface.getCustomLnkgDevType(mLnkgRuleDev.getDevId());
        for (LnkgMcbSn sn : mRuleMcbList) {
            long startDevSn = sn.getMasterSn();
            if (startDevSn != sn.getFirstSlaveSn()) {
                // 主从设备不同时，使用首个从设备sn在设备列表中查找
                startDevSn = sn.getFirstSlaveSn();
            }

            boolean isFind = false;
            for (BaseDev tmpDev : mDevList) {
                if (tmpDev.getSn() == startDevSn) {
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                mRuleUnFindList.add(sn);
            }
        }
    }

    /**
     * Refreshes the next button tint after every list update, so its look follows the current
     * selection.
     */
    @Override
    protected void updateListDatas(List<? extends BaseHolderData> dataList) {
        super.updateListDatas(dataList);

        // 刷新下一步按钮
        refreshTitleNext();
    }
}
