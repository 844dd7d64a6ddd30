/*
 * Lets the user configure what one linkage device triggers on or executes, as a grouped list of
 * manifest config items inside a linkage rule. The page gets the action id, rule uid and type from
 * its launch bundle in initField. initDatas then takes the cached rule device, collects the device
 * serial numbers involved and loads config groups from the community interface. refreshPageUi
 * turns the chosen group's items into list rows, and the shared listeners write user values and
 * choices back into those items. On confirm, the chosen items are stored on the rule device and
 * the page returns RESULT_OK.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgManifestCfgGroup;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
import com.galmevo.lnkg.parse.LnkgManifestMutexItem;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.ui.data.CmtyLnkgHeaderIconData;
import com.galmevo.lnkg.ui.data.CmtyLnkgTextNextData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeBaseChildData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeFactory;
import com.galmevo.lnkg.ui.data.CmtyUiTypeGroupData;
import com.galmevo.lnkg.ui.data.CmtyUiTypeItemListener;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 社区设备-动作组态界面
 */
public class CmtyLnkgActionConfigFragment extends BaseListFragment {
    /**
     * Bundle key for the scene-edit flag; only the two-argument showThisPage sets it, so every
     * other launch reads false in initField.
     */
    private static final String KEY_FROM_SCENE = "k.form.scene";

    /**
     * Obtained lazily in initDatas; a non-null value, together with mLnkgDevUiInfo, marks the data
     * as already loaded.
     */
    private LnkgCmntyInterface mCmntyInterface;
    /**
     * 联动动作：0x01.触发条件(默认); 0x02.执行结果
     */
    private byte mLnkgAction = 1;
    /**
     * 联动类型: 0x01.触发(默认); 0x02.执行
     */
    private byte mLnkgType = 1;
    /**
     * 联动配置信息临时存储容器
     */
    private long mLnkgUid = 0L;
    /**
     * 缓存中联动动作的id
     */
    private int mLnkgAid = 0;

    /**
     * When true, confirming neither adds the device to the custom rule nor removes the cached
     * action, and the header icon gets no device-chooser click.
     */
    private boolean mFromScene = false;
    /**
     * 当前联动设备SN。强调：所有联动设备列表中，如果存在网关，则不包含网关，包含网关所在网络下的所有子设备；
     */
    private List<Long> mLnkgDevSns = new LinkedList<>();
    /**
     * 联动规则配置分组
     */
    private List<LnkgManifestCfgGroup> mManifestCfgGroups = new LinkedList<>();

    /**
     * UI name and icon for the rule device's dev id; refreshPageUi reads it without a check, so
     * initDatas must have returned true first.
     */
    private LnkgDevUiInfo mLnkgDevUiInfo;
    /**
     * Rule read from the cache by mLnkgUid in initField; confirming an add appends the configured
     * device to it.
     */
    private LnkgCustomRule mLnkgCustomRule;
    /**
     * Device action read from the cache by mLnkgAid; it receives the chosen configs, and its
     * serial list decides the relation row.
     */
    private LnkgRuleDev mLnkgRuleDev;

    /**
     * Header row shown first in every list refresh; the same instance is reused so its listener
     * stays set once assigned.
     */
    private CmtyLnkgHeaderIconData mHeaderIconData = new CmtyLnkgHeaderIconData();
    /**
     * Trigger relation row, built in initField; its desc text is rewritten by refreshPageUi and by
     * the and/or dialog.
     */
    private CmtyLnkgTextNextData mTextNextData;

    /**
     * Builds one child row per manifest config item, bound to the selected serials and the value
     * listener.
     */
    private CmtyUiTypeFactory mUiTypeFactory;

    /**
     * 显示新增执行设备-设置执行结果页面
     *
     * @param fragment 启动的fragment
     * @param lnkgType 联动动作类型: 1.触发/2.执行
     */
    public static void showThisPage(@NonNull BaseFragment fragment, byte action, byte lnkgType, long uid, int aid) {
        // The shared helper stores action and type; uid and aid are added under the keys that
        // initField reads back.
        Bundle bundle = CommLnkgData.buildLnkgBundle(action, lnkgType);
        bundle.putLong("key.linkage.uid", uid);
        bundle.putInt("key.linkage.aid", aid);
        SimpleActivity.startFragmentForResult(fragment,
                CmtyLnkgActionConfigFragment.class, bundle, CommLnkgData.REQUEST_CODE_COMM_LNKG);
    }

    /**
     * 显示修改执行设备-执行结果页面
     *
     * @param fragment 启动的fragment
     */
    public static void showThisPage(@NonNull BaseFragment fragment, long uid, int aid) {
        // Fixed to edit mode for an executor device, and flagged as from a scene so confirming
        // leaves the rule and cache alone.
        Bundle bundle = CommLnkgData.buildLnkgBundle(CommLnkgData.ACTION_EDIT, CommLnkgData.TYPE_EXECUTER);
        bundle.putLong("key.linkage.uid", uid);
        bundle.putInt("key.linkage.aid", aid);
        bundle.putBoolean(KEY_FROM_SCENE, true);
        SimpleActivity.startFragmentForResult(fragment,
                CmtyLnkgActionConfigFragment.class, bundle, CommLnkgData.REQUEST_CODE_COMM_LNKG);
    }

    /**
     * Returns the item list of the first chosen group, or null when no group is chosen; the value
     * listeners search this list by name.
     */
    @Nullable
    private List<LnkgManifestCfgItemV2> findCurrentManifestCfgs() {
        List<LnkgManifestCfgItemV2> cfgItemV2s = null;
        for (LnkgManifestCfgGroup cfgGroup : mManifestCfgGroups) {
            if (cfgGroup.isChoosen()) {
                cfgItemV2s = cfgGroup.getCfgItems();
                break;
            }
        }
        return cfgItemV2s;
    }

    /**
     * Collects the items to save from the first chosen group: each item that is checked or marked
     * prime. For example, items A (checked), B (prime, unchecked) and C (unchecked) give [A, B].
     * An empty or missing group gives an empty list, which the confirm step rejects.
     */
    @NonNull
    private ArrayList<LnkgCfgItemBase> findSelectedManifestCfgs() {
        ArrayList<LnkgCfgItemBase> cfgList = new ArrayList<>();
        for (LnkgManifestCfgGroup cfgGroup : mManifestCfgGroups) {
            if (cfgGroup.isChoosen()) {
                List<LnkgManifestCfgItemV2> cfgItemV2s = cfgGroup.getCfgItems();
                if (SysUtils.Arrays.isEmpty(cfgItemV2s)) {
                    break;
                }
                for (LnkgManifestCfgItemV2 cfgItem : cfgItemV2s) {
                    if (cfgItem.isChoosen() || cfgItem.isPrimeCfg()) {
                        cfgList.add(cfgItem);
                    }
                }
                break;
            }
        }
        return cfgList;
    }

    /**
     * Copies every item of the first chosen group, checked or not, so initDatas can rebuild the
     * manifest around values already present; gives an empty list if no group is chosen.
     */
    private List<LnkgCfgItemBase> getExistCfgItems() {
        List<LnkgCfgItemBase> existList = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mManifestCfgGroups)) {
            for (LnkgManifestCfgGroup cfgGroup : mManifestCfgGroups) {
                if (cfgGroup.isChoosen()) {
                    existList.addAll(cfgGroup.getCfgItems());
                    break;
                }
            }
        }
        return existList;
    }

    /**
     * Only trigger conditions show the and/or row, and only when more than one device can trigger.
     * For example, a serial list with two entries returns true; a single LnkgMcbSn with 3 slaves
     * returns true; a single plain serial returns false.
     */
    private boolean isNeedShowRelation() {
        // 添加触发条件时，需要显示触发按钮
        if (mLnkgType == CommLnkgData.TYPE_TRIGGER) {
            List<?> devList = mLnkgRuleDev.getSn();
            if (!SysUtils.Arrays.isEmpty(devList)) {
                // 设备列表大于1个，直接显示
                if (devList.size() > 1) {
                    return true;
                }
                // 唯一设备为MCB且子设备大于1个
                return (devList.get(0) instanceof LnkgMcbSn) && ((LnkgMcbSn) devList.get(0)).getSlaveNum() > 1;
            }
        }
        return false;
    }

    /**
     * Confirm handler; the config list must be non-empty before anything is written to the rule
     * device.
     */
    private void onClickMakeSure() {
        ArrayList<LnkgCfgItemBase> cfgList = findSelectedManifestCfgs();
        // 校验配置项
        if (SysUtils.Arrays.isEmpty(cfgList)) {
            showAlert(ThemeManager.getString(R.string.lnkg_chose_one_at_last));
            return;
        }
        // The configs are stored on the device action itself, so scene edits, which skip the steps
        // below, still keep them.
        mLnkgRuleDev.setDevConfigs(cfgList);

        // 新增项才需要处理
        if (!mFromScene) {
            // In edit mode the device is already part of the rule, so it is only appended for an
            // add.
            if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                if (mLnkgType == CommLnkgData.TYPE_TRIGGER) {
                    // 处理新增触发条件逻辑
                    mLnkgCustomRule.addTrigDev((LnkgRuleTrigDev) mLnkgRuleDev);
                } else {
                    // 处理新增执行设备逻辑：当完成配置时，加入到联动中
                    mLnkgCustomRule.addThenAction(mLnkgRuleDev);
                }
            }
            // 活动任务完成，清除缓存数据
            LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        }

        // 完成操作，返回
        setResult(Activity.RESULT_OK, null);
        // Ends the page; the caller gets RESULT_OK with no data and reads the changes from the
        // shared cached objects.
        finish();
    }

    /**
     * Offers the two relation choices and writes "and" or "or" to the trigger device according to
     * which label was tapped.
     */
    private void showTriggerDeviceDialog() {
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
                new String[]{ThemeManager.getString(R.string.lnkg_trigger_device_and),
                        ThemeManager.getString(R.string.lnkg_trigger_device_or)}, null);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String desc) {
                // 本地刷新
                if (ThemeManager.getString(R.string.lnkg_trigger_device_and).equals(desc)) {
                    ((LnkgRuleTrigDev) mLnkgRuleDev).setTriggerRelation("and");
                } else if (ThemeManager.getString(R.string.lnkg_trigger_device_or).equals(desc)) {
                    ((LnkgRuleTrigDev) mLnkgRuleDev).setTriggerRelation("or");
                }
                // The row text is set to the tapped label and redrawn on its own, with no full
                // list rebuild.
                mTextNextData.desc = desc;
                mTextNextData.notifyDataChanged();
            }
        });
        // The cancel text uses the page theme colour from the base class.
        dialog.setColorCancel(mMainColor);
        dialog.show(this);
    }

    /**
     * Sets the checked state on every item that shares checkIdx, since items with one index act as
     * one choice. It returns true only when more than one item matched, so callers redraw the
     * whole list only then. Example: two items with index 3 and isCheck true both become chosen
     * and the method returns true; a single match returns false; an empty list or negative index
     * changes nothing.
     */
    private boolean syncCfgItemChooseState(List<LnkgManifestCfgItemV2> cfgList, int checkIdx, boolean isCheck) {
        if (SysUtils.Arrays.isEmpty(cfgList) || checkIdx < 0) {
            return false;
        }
        int checkNum = 0;
        for (LnkgManifestCfgItemV2 cfgItem : cfgList) {
            if (cfgItem.getIndex() == checkIdx) {
                cfgItem.setChoosen(isCheck);
                checkNum++;
            }
        }
        // 同一索引的配置项多于1个时需要刷新界面
        return checkNum > 1;
    }

    /**
     * Linear search by exact name; null items are skipped, and a null or empty list or name gives
     * null.
     */
    @Nullable
    public LnkgManifestCfgItemV2 findCurrentManifestItem(@Nullable List<LnkgManifestCfgItemV2> manifestList, String devName) {
        if (!SysUtils.Arrays.isEmpty(manifestList) && !SysUtils.Text.isEmpty(devName)) {
            for (LnkgManifestCfgItemV2 cfgItem : manifestList) {
                if (cfgItem != null && devName.equals(cfgItem.getName())) {
                    return cfgItem;
                }
            }
        }
        return null;
    }

    /**
     * Loads the page data once; it returns true only when the UI info was found and the cached
     * action has the class that matches mLnkgType.
     */
    @Override
    protected boolean initDatas() {
        // 已初始化过，直接返回
        if (mLnkgDevUiInfo != null && mCmntyInterface != null) {
            return true;
        }
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        boolean checkEmpty = false;
        // An aid of 0 means no cached action, so the serial list is left as is and the method
        // returns false.
        if (mLnkgAid != 0) {
            mLnkgDevSns.clear();
            mLnkgRuleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
            // checkEmpty becomes the type check: a trigger needs LnkgRuleTrigDev and an executor
            // needs LnkgRuleExecDev; any other type leaves it false.
            if (mLnkgType == CommLnkgData.TYPE_TRIGGER) {
                checkEmpty = mLnkgRuleDev instanceof LnkgRuleTrigDev;
            } else if (mLnkgType == CommLnkgData.TYPE_EXECUTER) {
                checkEmpty = mLnkgRuleDev instanceof LnkgRuleExecDev;
                // 当规则中有分组规则，需要解析
                if (checkEmpty) {
                    // Executor rules can target MCB groups; each group id is expanded to the
                    // serials of the devices currently in that group.
                    List<LnkgRuleGroup> groupList = ((LnkgRuleExecDev) mLnkgRuleDev).getMcbGroup();
                    if (!SysUtils.Arrays.isEmpty(groupList)) {
                        for (LnkgRuleGroup group : groupList) {
                            List<Integer> groupIdList = group.getGroupId();
                            Long mcbGwSn = group.getMcbGwSn();
                            BaseDev mcbDev = UiShareData.sApiFactory.getDev(mcbGwSn);
                            // Groups with no ids, or whose gateway device is not a GroupMaster,
                            // add nothing.
                            if (SysUtils.Arrays.isEmpty(groupIdList) || !(mcbDev instanceof GroupMaster)) {
                                continue;
                            }
                            GroupMaster groupMaster = (GroupMaster) mcbDev;
                            for (Integer groupId : groupIdList) {
                                Group dataGroup = groupMaster.getGroup(groupId);
                                if (dataGroup != null && !SysUtils.Arrays.isEmpty(dataGroup.getDevList())) {
                                    for (Object obj : dataGroup.getDevList()) {
                                        if (obj instanceof BaseDev) {
                                            mLnkgDevSns.add(((BaseDev) obj).getSn());
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            }
            // 加入每个待联动设备
            if (checkEmpty) {
                // Direct serials come after the group serials; an MCB entry adds all its slave
                // serials instead of its own, and other entry types are ignored.
                List<?> devList = mLnkgRuleDev.getSn();
                if (!SysUtils.Arrays.isEmpty(devList)) {
                    for (Object obj : devList) {
                        if (obj instanceof LnkgMcbSn) {
                            mLnkgDevSns.addAll(((LnkgMcbSn) obj).getSlaves());
                        } else if (obj instanceof Long) {
                            mLnkgDevSns.add((Long) obj);
                        }
                    }
                }
            }
        }
        // The dev id from the cached action selects both the UI info and the manifest; with no
        // cached action nothing is loaded.
        if (mCmntyInterface != null && mLnkgRuleDev != null) {
            mLnkgDevUiInfo = mCmntyInterface.getCustomLnkgDevType(mLnkgRuleDev.getDevId());

            List<LnkgCfgItemBase> existCfgs = getExistCfgItems();
            List<LnkgManifestCfgGroup> manifestCfgGroups = null;

            // 编辑状态下：优先读取配置项中具备项
            if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                if (SysUtils.Arrays.isEmpty(existCfgs)) {
                    manifestCfgGroups = mCmntyInterface.getCustomLnkgCfsItems(mLnkgDevSns,
                            mLnkgRuleDev.getDevId(), mLnkgType == CommLnkgData.TYPE_TRIGGER);
                } else {
                    manifestCfgGroups = mCmntyInterface.getCustomLnkgRuleCfsItems(existCfgs, mLnkgDevSns,
                            mLnkgRuleDev.getDevId(), mLnkgType == CommLnkgData.TYPE_TRIGGER);
                }
            } else if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
                // In edit mode the configs saved on the rule device are used when no group is
                // chosen yet.
                if (SysUtils.Arrays.isEmpty(existCfgs)) {
                    existCfgs = mLnkgRuleDev.getDevConfigs();
                }
                if (SysUtils.Arrays.isEmpty(existCfgs)) {
                    manifestCfgGroups = mCmntyInterface.getCustomLnkgCfsItems(mLnkgDevSns,
                            mLnkgRuleDev.getDevId(), mLnkgType == CommLnkgData.TYPE_TRIGGER);
                } else {
                    manifestCfgGroups = mCmntyInterface.getCustomLnkgRuleCfsItems(existCfgs, mLnkgDevSns,
                            mLnkgRuleDev.getDevId(), mLnkgType == CommLnkgData.TYPE_TRIGGER);
                }
            }

            // The current groups are replaced only by a non-empty result, so an empty lookup keeps
            // the groups already held.
            if (!SysUtils.Arrays.isEmpty(manifestCfgGroups)) {
                mManifestCfgGroups.clear();
                mManifestCfgGroups.addAll(manifestCfgGroups);
            }
        }
        return mLnkgDevUiInfo != null && checkEmpty;
    }

    @Override
    protected void initField() {
        // All keys are read without defaults, so a missing key gives 0 or false.
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");
        mLnkgType = mExtra.getByte("key.linkage.type");

        mLnkgAid = mExtra.getInt("key.linkage.aid");
        mFromScene = mExtra.getBoolean(KEY_FROM_SCENE);

        if (mShowTitle) {
            if (mLnkgType == CommLnkgData.TYPE_TRIGGER) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_trigger_condition));
            } else if (mLnkgType == CommLnkgData.TYPE_EXECUTER) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_executor_device));
            }
        }
        // The right title button confirms; it runs onClickMakeSure.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMakeSure();
            }
        });
        // 初始化其他头部控件
        mTextNextData = new CmtyLnkgTextNextData();
        mTextNextData.title = ThemeManager.getString(R.string.lnkg_trigger_device);
        mTextNextData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View v, BaseHolderData data) {
                showTriggerDeviceDialog();
            }
        };

        mUiTypeFactory = new CmtyUiTypeFactory(this);

        // The rule is taken from the cache by uid; onClickMakeSure adds devices to it for add
        // actions.
        mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
    }

    @Override
    protected void initView() {
        super.initView();
        // An expandable adapter is needed because refreshPageUi can produce group rows with child
        // rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理返回
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        // Each handled code reads the config name from "k.ui_type.config" and hands the value to
        // the shared listener, which stores it and refreshes the list.
        switch (requestCode) {
            case 240:
            case 242:
            case 244: {
                String cfgName = data.getStringExtra("k.ui_type.config");
                // Integer.MAX_VALUE is the marker for "no value returned", so nothing is applied
                // in that case.
                int cfgValue = data.getIntExtra("k.ui_type.single", Integer.MAX_VALUE);
                if (cfgValue != Integer.MAX_VALUE) {
                    mUiTypeItemListener.onSetValue(cfgName, cfgValue);
                }
                break;
            }
            case 241: {
                String cfgName = data.getStringExtra("k.ui_type.config");
                int cfgValue = data.getIntExtra("k.ui_type.single", Integer.MAX_VALUE);
                // The top byte carries an extra selector and the low 24 bits the value. For
                // example, 0x02000005 gives which 2 and value 5.
                int which = cfgValue >> 24 & 0xFF;
                if (cfgValue != Integer.MAX_VALUE) {
                    mUiTypeItemListener.onSetValue(cfgName, cfgValue & 0xFFFFFF, which);
                }
                break;
            }
            case 243:
            case 245:
            case 246:
            case 247: {
                String cfgName = data.getStringExtra("k.ui_type.config");
                // List results are passed as an int array; a missing list is ignored.
                ArrayList<Integer> devSubList = data.getIntegerArrayListExtra("k.ui_type.list");
                if (devSubList != null) {
                    mUiTypeItemListener.onSetValue(cfgName, SysUtils.Arrays.toIntArray(devSubList));
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Backing out reports RESULT_CANCELED, so the caller can tell it apart from a confirmed
     * result.
     */
    @Override
    public boolean onBackPressed() {
        // 通知上一页已取消
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    /**
     * Rebuilds all rows from the current model: header, optional relation row, then config items.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> datas = new ArrayList<>();
        mHeaderIconData.iconPath = mLnkgDevUiInfo.getIconPath();
        mHeaderIconData.title = mLnkgDevUiInfo.getName();
        // Only a non-scene edit lets the header open the device chooser.
        if (mLnkgAction == CommLnkgData.ACTION_EDIT && !mFromScene) {
            mHeaderIconData.mItemClickListener = mChoseDevListener;
        }
        datas.add(mHeaderIconData);

        if (isNeedShowRelation()) {
            // A true relation flag shows the "or" label, false shows "and".
            mTextNextData.desc = ThemeManager.getString(((LnkgRuleTrigDev) mLnkgRuleDev).getRelationFlag()
                    ? R.string.lnkg_trigger_device_or : R.string.lnkg_trigger_device_and);
            datas.add(mTextNextData);
        }

        // 多个分组时按分组显示，否则直接显示唯一分组的配置项
        if (mManifestCfgGroups.size() > 1) {
            int groupIndex = -1;
            for (LnkgManifestCfgGroup cfgGroup : mManifestCfgGroups) {
                // groupIndex counts every group, empty ones included, so the stored index matches
                // the group's position in mManifestCfgGroups.
                groupIndex++;
                // 分组下的配置项有效，才允许显示
                List<LnkgManifestCfgItemV2> cfgItemV2s = cfgGroup.getCfgItems();
                if (SysUtils.Arrays.isEmpty(cfgItemV2s)) {
                    continue;
                }
                CmtyUiTypeGroupData groupData = new CmtyUiTypeGroupData();
                groupData.extraObj = groupIndex;
                groupData.title = cfgGroup.getTitle();
                groupData.checked = cfgGroup.isChoosen();
                // The chosen group stays open and cannot collapse; the others stay collapsed, and
                // a click on them switches the chosen group.
                if (groupData.checked) {
                    groupData.setExpanded(true);
                    groupData.setSupportExpand(false);
                } else {
                    groupData.setExpanded(false);
                    groupData.setSupportExpand(true);
                    groupData.mGroupClickListener = groupClickListener;
                }
                // 构造子控件数据
                for (LnkgManifestCfgItemV2 cfgItem : cfgItemV2s) {
                    // The factory builds a row for the item, binds the selected serials and value
                    // listener, and seeds it with the item's array value; a null row is skipped.
                    CmtyUiTypeBaseChildData childData = mUiTypeFactory.manifestCfgItem(cfgItem)
                            .setSeltDevSns(mLnkgRuleDev.getSeltDevSn())
                            .setValueListener(mUiTypeItemListener)
                            .buildHolderData(cfgItem.getArrValue());
                    if (childData != null) {
                        groupData.addChildList(childData);
                    }
                }
                // A group whose items all failed to build a row is not shown.
                if (groupData.getChildCount() > 0) {
                    datas.add(groupData);
                }
            }
        } else if (!mManifestCfgGroups.isEmpty()) {
            // The single group is used whether or not it is marked chosen; its rows are added
            // straight to the list.
            LnkgManifestCfgGroup cfgGroup = mManifestCfgGroups.get(0);
            for (LnkgManifestCfgItemV2 cfgItem : cfgGroup.getCfgItems()) {
                CmtyUiTypeBaseChildData childData = mUiTypeFactory.manifestCfgItem(cfgItem)
                        .setSeltDevSns(mLnkgRuleDev.getSeltDevSn())
                        .setValueListener(mUiTypeItemListener)
                        .buildHolderData(cfgItem.getArrValue());
                if (childData != null) {
                    datas.add(childData);
                }
            }
        }
        updateListDatas(datas);
    }

    /**
     * Shared row callback that keeps the chosen group's items in step with user input, resolving
     * each row by its config name.
     */
    private CmtyUiTypeItemListener mUiTypeItemListener = new CmtyUiTypeItemListener() {

        @Override
        public boolean onCheckMutex(String devName, boolean force) {
            // 互斥检查：无冲突或绝对互斥返回true；条件冲突时提示并返回false
            List<LnkgManifestCfgItemV2> manifestCfgs = findCurrentManifestCfgs();
            // With no chosen group or no item of that name, false is returned before any mutex
            // lookup.
            if (SysUtils.Arrays.isEmpty(manifestCfgs)) {
                return false;
            }
            LnkgManifestCfgItemV2 currCfg = findCurrentManifestItem(manifestCfgs, devName);
            if (currCfg == null) {
                return false;
            }
            LnkgManifestMutexItem.ExcludeType excludeType = mCmntyInterface
                    .checkMutex(mLnkgRuleDev.getDevId(), manifestCfgs, currCfg, force);

            // The community interface decides the conflict. NONE and ABSOLUTE return true,
            // CONDITIONAL returns false after naming the item to set first, and any other value,
            // null included, returns false.
            if (excludeType == LnkgManifestMutexItem.ExcludeType.NONE) {
                return true;
            } else if (excludeType == LnkgManifestMutexItem.ExcludeType.CONDITIONAL) {
                // 条件冲突，提示先配置互斥项
                LnkgManifestCfgItemV2 excludeItem = currCfg.getExcludeItem();
                if (excludeItem != null) {
                    showAlert(SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_config_first), excludeItem.getTitle()));
                }
                return false;
            } else {
                return excludeType == LnkgManifestMutexItem.ExcludeType.ABSOLUTE;
            }
        }

        @Override
        public void onClickCheck(String devName, int checkState) {
            // Checking or unchecking applies to all items with the same index; the list is redrawn
            // only when that touched more than one.
            List<LnkgManifestCfgItemV2> manifestCfgs = findCurrentManifestCfgs();
            LnkgManifestCfgItemV2 currCfg = findCurrentManifestItem(manifestCfgs, devName);
            if (currCfg == null) {
                return;
            }

            if (syncCfgItemChooseState(manifestCfgs, currCfg.getIndex(), checkState == CmtyUiTypeBaseChildData.CHECK_OK)) {
                refreshPageUi();
            }
        }

        @Override
        public void onSetDefValue(String devName, int... value) {
            // 同步配置值并选中该配置项
            List<LnkgManifestCfgItemV2> manifestCfgs = findCurrentManifestCfgs();
            LnkgManifestCfgItemV2 currCfg = findCurrentManifestItem(manifestCfgs, devName);
            // One value goes to the int field; two or more go to the array field; an empty array
            // stores nothing but still marks the item chosen.
            if (currCfg != null && value != null) {
                if (value.length == 1) {
                    currCfg.setIntValue(value[0]);
                } else if (value.length > 0) {
                    currCfg.setArrValue(SysUtils.Arrays.asList(value));
                }
                syncCfgItemChooseState(manifestCfgs, currCfg.getIndex(), true);
            }
            // Called for its alert on a conditional conflict; the boolean result is not used here.
            onCheckMutex(devName, false);
        }

        @Override
        public void onSetValue(String devName, int... value) {
            // Same update as the default value, followed by a full redraw so linked rows show the
            // change.
            onSetDefValue(devName, value);
            // 用户设置值后刷新界面
            refreshPageUi();
        }
    };

    /**
     * Handles a tap on a collapsed group: it makes that group the only chosen one and redraws.
     */
    private IGroupClickListener<BaseGroupHolderData> groupClickListener = new IGroupClickListener<BaseGroupHolderData>() {

        @Override
        public void onGroupItemClick(View v, BaseGroupHolderData data) {
            // 设置当前分组成员选中
            if (data.extraObj instanceof Integer) {
                int groupIndex = (int) data.extraObj;
                for (LnkgManifestCfgGroup cfgGroup : mManifestCfgGroups) {
                    // The index counts down while walking the list, so only the group at the
                    // stored position sees zero. For example, with index 2 and three groups the
                    // states become false, false, true.
                    cfgGroup.setChoosed(groupIndex == 0);
                    groupIndex--;
                }
                refreshPageUi();
            }
        }
    };

    /**
     * 显示新增动作触发选择设备子页面
     */
    private IItemClickListener<BaseHolderData> mChoseDevListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View v, BaseHolderData data) {
            // Opens the device chooser with this page's action, type, uid and aid, so that page
            // works on the same cached rule and action.
            CmtyLnkgChoseDevFragment.showThisPage(CmtyLnkgActionConfigFragment.this, mLnkgAction, mLnkgType, mLnkgUid, mLnkgAid, (byte) 2);
        }
    };

}
