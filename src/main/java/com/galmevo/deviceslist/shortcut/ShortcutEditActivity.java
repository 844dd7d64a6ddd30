/*
 * Lets the user pick the devices, device groups and light groups that a shortcut acts on, and
 * stages their action configs in a custom rule held by LinkageManager under mConfigRuleId.
 * onCreate fills that staged rule from the shortcut found by mBoundRuleId, which takeBundleParams
 * must already have set. The base list then asks obtainSeletedSn and obtainSelectedGroup for its
 * preselection, and both read the rule's then_condition. Clicking an entry opens
 * ActionEditActivity on a new or existing config item, and onActivityResult commits that item. The
 * Next button turns the selections that the rule does not cover into JSON payloads and passes
 * them, with the rule id, to ShortcutEditNameAvtivity in the shared mBundle.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLHXSwitchDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgGwGroupExport;
import com.galmevo.linkage.datas.LnkgLightGroupShortcutHelper;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.linkage.label.LabelHelper;
import com.galmevo.linkagecustom.datas.LnkgCustomDevSn;
import com.galmevo.linkagecustom.datas.LnkgCustomManifestDeviceExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;
import com.galmevo.linkagecustom.uis.ActionEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 快捷方式配置.
 */

public class ShortcutEditActivity extends BaseSceneDevListActivity {

    /** 从设备项进入配置页面时使用的requestCode */
    private static final int REQUEST_CODE_ACTION_EDIT = 0xFDE8;

    /** 场景修改或创建的数据字节码 */
    private Bundle mBundle;
    /** 是否是添加新的 */
    private boolean isAddNew;
    /** 快捷方式绑定的主体ruleId, 为0说明不存在绑定的主体规则 */
    private int mBoundRuleId;
    /** 快捷方式绑定的原数据在列表中的下标, 为-1说明原数据不在列表中 */
    private int mRawIndex;

    /** 临时预选的设备sn, 在点击缓存数据的时候添加 */
    private List<Long> mPreSelectedSns = new ArrayList<>();
    /** 临时预选的灯组, 在点击缓存的时候添加 */
    private List<SceneLightGroup> mPreSselectedGroups = new ArrayList<>();

    /**
     * 已参与配置的设备, 结果产物, 用于返回上级列表.
     * {@link ShortcutEditNameAvtivity} 使用
     */
    private ArrayList<CheckDev> mCheckedItems = new ArrayList<>();

    /** 当前用户点击的设备, 编辑结束后更新到mCheckedItems */
    private DevInfo mCurEditDev;
    /** 如果当前用户点击的是组设备, 使用该字段保持 */
    private RFDevGroupInfo mCurEditGroup;
    /** 当前用户选点击的组设备 */
    private List<DevInfo> mCurEditDevs = new ArrayList<>();

    /** 使用规则Id进行配置时使用的规则Id */
    private long mConfigRuleId;
    /** 使用配置项Id进行配置时使用的配置项id */
    private long mConfigItemId;

    /** 快捷方式配置描述 */
    private HashMap<Long, SceneModeDevItem> mConfigDescMap = new HashMap<>();

    /**
     * When param is null, the fields keep their Java defaults: mBundle stays null, isAddNew is
     * false, and both mBoundRuleId and mRawIndex are 0. The -1 default for mRawIndex applies only
     * when a bundle is present but lacks the key.
     */
    @Override
    protected void takeBundleParams(Bundle param) {
        if (param != null) {
            mBundle = param;
            isAddNew = mBundle.getBoolean("is_add_new");
            mBoundRuleId = mBundle.getInt("bound_rule_id", 0);
            mRawIndex = mBundle.getInt("raw_data_index", -1);
        }
    }

    /**
     * The staged rule is released only when one exists, because mConfigRuleId stays 0 until
     * getExistedDevConfigDesc creates a rule.
     */
    @Override
    protected void onBackBtnClick() {
        // 如果规则Id不等于0就代表存在暂存的规则, 需要结束暂存的规则
        if (mConfigRuleId != 0L) {
            LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
        }
        super.onBackBtnClick();
    }

    /**
     * The staged rule is finished after the base class handles the back press, using whatever id
     * is current at that moment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LinkageManager.getInstance().finishCustomRule(mConfigRuleId);
    }

    /**
     * 获取快捷方式预设的支持设备列表.
     *
     * @return  设备列表.
     */
    @Override
    protected List<DevInfo> obtainShowDevs() {
        // The list of selectable devices comes entirely from SceneUtils, so which devices appear
        // is decided there and not in this class.
        return SceneUtils.getSceneSupportDevs();
    }

    /**
     * 获取编辑页的顶部提示.
     *
     * @return  信息.
     */
    @Override
    protected String obtainTopTips() {
        return getString(R.string.quick_btn_sel_dev_tips);
    }


    /**
     * super.onCreate runs first, so the base setup is complete before getExistedDevConfigDesc
     * creates or reuses the staged rule. The preselection queries below read that rule.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在创建页面的时候获取已存在的配置描述以及暂存规则Id,
        // 为初始化已配置的列表做准备
        getExistedDevConfigDesc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume refreshes the list and then clears the title buttons before adding them
        // again, so repeated resumes do not stack duplicate Next buttons.
        refreshUI();
        cleranTitleButton();
        // 设备列表不为空再添加下一步按钮
        if (!devListIsEmpty()) {
            // No Next button is added for an empty device list, so updateTitleBtnColor then
            // returns early when textBtn2 is null.
            addNextBtn();
        }
        // 必须放在最后
        updateTitleBtnColor();
    }

    /**
     * 添加下一步导航按钮.
     */
    private void addNextBtn() {
        // On click, the current selection becomes the payload for the naming page. Light groups
        // get configs first, then devices that the staged rule lacks, then single devices covered
        // by a chosen group are dropped. The selection also becomes the new preselection, so the
        // checks survive a return to this page.
        addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选择的设备和灯组
                SelectedSceneObj selectOk = getAllSelectedObjs();
                // An empty selection stops here with a toast, and mCheckedItems and mBundle stay
                // untouched.
                if (selectOk.isEmpty()) {
                    AlertToast.showShortAlert(ShortcutEditActivity.this,
                            getString(R.string.quick_btn_edit_no_sel_tips));
                    return;
                }

                // mCheckedItems is rebuilt on each press, so pressing Next again after returning
                // does not add duplicate payloads.
                mCheckedItems.clear();
                // 统一添加到mCheckedItems, 在返回列表页的时候会使用到
                // 为不在规则配置中的灯组创建配置项
                buildGroupOutOfRuleConfigs(selectOk.groups);

                // 过滤掉已存在于规则配置中的设备
                List<DevInfo> list = getDevsOutOfRuleConfigs(selectOk.devs);
                // Only devices with no entry in the staged rule get a JSON payload. Devices
                // already configured travel through the rule itself, whose id is put into mBundle
                // below.
                for (DevInfo devInfo : list) {
                    buildDevConfigItem(devInfo);
                }
                // 移除已被选中灯组包含的设备
                removeDuplicateLightConfig(selectOk.groups);

                // 以json形式传给下一级
                ArrayList<String> oldVerConfigs = new ArrayList<>();
                // Each CheckDev is serialized to a JSON string because the bundle carries strings
                // and not JSONObject instances.
                if (!mCheckedItems.isEmpty()) {
                    for (CheckDev checkDev : mCheckedItems) {
                        oldVerConfigs.add(checkDev.jsonObj.toJSONString());
                    }
                }
                // 从选中的内容中获取需要在设备列表中预选的项目
                getPreSelectedSns(selectOk.devs);
                // The preselection lists are replaced with exactly what is selected now.
                // Selections made here therefore win over anything that obtainSeletedSn or
                // obtainSelectedGroup loaded from the rule earlier.
                getPreSelectedGroups(selectOk.groups);

                // mBundle is the same object that onSceneDevClick filled for ActionEditActivity,
                // so its action, type and config_from_scene_edit keys also reach the naming page.
                mBundle.putLong("config_rule_id", mConfigRuleId);
                mBundle.putStringArrayList("old_ver_json_obj", oldVerConfigs);
                // 跳转到快捷方式命名页面
                UIHelper.showPage(ShortcutEditActivity.this,
                        ShortcutEditNameAvtivity.class, mBundle);
            }
        });

        // 调整右侧按钮容器的内边距
        setRightContainerPadding(0,
                0,
                getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size),
                0);
    }

    /**
     * Does nothing; the title buttons are built in onResume instead.
     */
    @Override
    protected void initTitleView(int index) {
    }

    /**
     * Going by the branches, isHeader decides between adding (true) and removing (false), and
     * isAddSel decides between acting on all children (true) and acting on the single item
     * (false). Only removal also strips entries from the staged rule. Adding changes the
     * preselection list alone.
     */
    @Override
    protected void onSceneDevCheck(boolean isAddSel, boolean isHeader, DevInfo item, List<DevInfo> children) {
        super.onSceneDevCheck(isAddSel, isHeader, item, children);
        Log.Activity.d("--debug onSceneDevCheck");
        // Adding goes through addToSelectedSns, so a serial number that is already present is not
        // stored twice.
        if (isHeader) {
            if (isAddSel) {
                // 把组内的设备全部添加
                if (!LnkgCustomUtils.isEmpty(children)) {
                    for (DevInfo info : children) {
                        addToSelectedSns(info.sn);
                    }
                }
            } else {
                // 添加单个设备
                addToSelectedSns(item.sn);
            }
        } else {
            // Besides dropping the preselection, each removed device also loses its sn from the
            // staged rule, and a config item left with no sn and no group is deleted.
            if (isAddSel) {
                // 把组内的设备全部移除
                if (!LnkgCustomUtils.isEmpty(children)) {
                    for (DevInfo info : children) {
                        removeFromSelectedSns(info.sn);
                        // 移除配置中存在的项目
                        removeFromConfiguredItem(info, mConfigRuleId);
                    }
                }
            } else {
                // 移除单个设备
                removeFromSelectedSns(item.sn);
                // 移除配置中存在的项目
                removeFromConfiguredItem(item, mConfigRuleId);
            }
        }
        // 无论何时都应该重新更新标题
        updateTitleBtnColor();
    }

    @Override
    protected boolean refreshOnStart() {
        // Returning false asks the base class not to refresh the list on start. onResume calls
        // refreshUI itself.
        return false;
    }

    @Override
    protected String obtainEmptyViewTips() {
        return getString(R.string.no_info_tip);
    }

    @Override
    protected int obtainEmptyViewIconRid() {
        // A value of 0 means no icon resource for the empty view.
        return 0;
    }

    @Override
    protected String obtainEmptyViewDesc() {
        return null;
    }

    @Override
    protected HashMap<Long, SceneModeDevItem> obtainSceneCusConfigDesc() {
        // The map is filled as a side effect of obtainSeletedSn, so it is empty until that method
        // has run.
        return mConfigDescMap;
    }

    /**
     * Merges serial numbers from the staged rule's type-2 items into mPreSelectedSns and returns
     * that live list, not a copy. Each sn is also mapped to its item's description. For example,
     * an entry with master 100 and slaves [5, 6] adds 100, 5 and 6, and all three map to the same
     * SceneModeDevItem.
     */
    @Override
    protected List<Long> obtainSeletedSn() {
        List<Long> selList = new ArrayList<>();
        // 查询已存在的规则
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        if (customRule != null
                && !LnkgCustomUtils.isEmpty(customRule.then_condition)) {
            // 如果配置存在则预选已经选择的项
            for (LnkgCustomRuleDeviceItemExport item : customRule.then_condition) {
                // Only items whose type is 2 take part. Every other item is ignored for
                // preselection.
                if (item.getItemType() != 2)
                    continue;

                // 如果设备配置描述为空则认为自身根本不存在执行配置
                if (item.getConfigDevice() == null
                        || LnkgCustomUtils.isEmpty(item.sn)) {
                    continue;
                }

                // The description is built once per item and is shared by every sn that the item
                // holds.
                SceneModeDevItem devItem = SceneUtils.getCusConfigDesc(item);
                // 得到相应设备sn并存储
                for (LnkgCustomDevSn customDevSn : item.sn) {
                    if (customDevSn.master_sn != 0L) {
                        selList.add(customDevSn.master_sn);
                        mConfigDescMap.put(customDevSn.master_sn, devItem);
                    }
                    if (customDevSn.existSlaveSn()) {
                        // The slave list is copied before use, so the sns added here come from a
                        // snapshot of the entry.
                        List<Long> tempList = new ArrayList<>(customDevSn.getSlave_sn());
                        selList.addAll(tempList);
                        for (Long sn : tempList) {
                            mConfigDescMap.put(sn, devItem);
                        }
                    }
                }
            }
            // Going through addToSelectedSns keeps mPreSelectedSns free of duplicates, even when
            // the rule lists one sn in several items.
            for (Long sn : selList) {
                addToSelectedSns(sn);
            }
            return mPreSelectedSns;
        } else {
            return mPreSelectedSns;
        }
    }

    /**
     * Like obtainSeletedSn, but for light groups. Each (gateway sn, gid) pair in a type-2 item is
     * added to mPreSselectedGroups, or has its description updated if already there, and the live
     * list is returned.
     */
    @Override
    protected List<SceneLightGroup> obtainSelectedGroup() {
        // 查询已存在的配置
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        if (customRule != null
                && !LnkgCustomUtils.isEmpty(customRule.then_condition)) {
            for (LnkgCustomRuleDeviceItemExport item : customRule.then_condition) {
                if (item.getItemType() != 2)
                    continue;

                if (item.getConfigDevice() == null
                        || LnkgCustomUtils.isEmpty(item.group)) {
                    continue;
                }

                SceneModeDevItem devItem = SceneUtils.getCusConfigDesc(item);
                // 记录灯组及其配置描述
                for (LnkgGwGroupExport gwGroup : item.group) {
                    for (int index = 0; index < gwGroup.gid.size(); index++) {
                        // An item listing gateway 300 with gids [1, 2] yields two selected groups,
                        // (300, 1) and (300, 2), and both carry that item's description.
                        addToSelectedGroups(gwGroup.gwsn, gwGroup.gid.get(index), devItem.getDesc());
                    }
                }
            }
            return mPreSselectedGroups;
        } else {
            return mPreSselectedGroups;
        }
    }

    /**
     * Data may come back null, for example when the edit page is cancelled, so the extras are read
     * defensively.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle bundle = data == null ? null : data.getExtras();

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 从产品编辑页返回
                case REQUEST_CODE_ACTION_EDIT:
                    // 需要移除原来的已选并重置已选
                    if (bundle != null) {
                        // The edited device, every device of the edited device group and the
                        // edited light group have their earlier entries removed from the payloads
                        // and from the staged rule before the returned config is committed.
                        if (mCurEditDev != null) {
                            removeFromCheckedItems(mCurEditDev.sn);
                            removeFromConfiguredItem(mCurEditDev, mConfigRuleId);
                        }

                        if (!LnkgCustomUtils.isEmpty(mCurEditDevs)) {
                            for (DevInfo info : mCurEditDevs) {
                                removeFromCheckedItems(info.sn);
                                removeFromConfiguredItem(info, mConfigRuleId);
                            }
                        }

                        if (mCurEditGroup != null) {
                            removeFromConfiguredItem(mCurEditGroup, mConfigRuleId);
                        }

                        // The rule id is taken back from the result, defaulting to 0. The edit
                        // page may hand back a different id, and later lookups must use it.
                        mConfigRuleId = bundle.getLong("config_rule_id", 0L);
                        long finishItemId = bundle.getLong("config_rule_item_id", 0L);

                        // Commits the config item edited on the child page into the rule whose id
                        // was just returned.
                        LinkageManager.getInstance().finishCustomConfig(mConfigRuleId, finishItemId);
                    }
                    break;

            }
        }
        // 无论是什么返回操作, 编辑项都需要置空
        mCurEditDev = null;
        // The edit targets are cleared on every return, including cancels and other request codes.
        // Otherwise onSceneDevGroupClick would keep adding to mCurEditDevs across visits.
        mCurEditDevs.clear();
        mCurEditGroup = null;
    }

    /**
     * Opens the action editor for one device or light group. If the staged rule already holds a
     * matching config, an editable copy is made with its sn list reset to the clicked device.
     * Otherwise a new config item is created with a device type taken from the manifest. Either
     * way the item id goes to ActionEditActivity through mBundle.
     */
    @Override
    protected void onSceneDevClick(DevLabelItem item, boolean isChecked) {
        super.onSceneDevClick(item, isChecked);
        // 保持当前点击设备
        LnkgCustomRuleDeviceItemExport findItem;
        if (item.isLightGroup) {
            // For a light group, extraData must be an RFDevGroupInfo. The existing config is
            // looked up by the gateway's sn and the group id, not by a device sn.
            mCurEditGroup = (RFDevGroupInfo) item.extraData;
            findItem = findDeviceConfigByGroupInfo(mCurEditGroup.masterDevInfo.sn, mCurEditGroup.group_id);
        } else {
            mCurEditDev = item.devInfo;
            findItem = findDeviceConfigBySn(item.devInfo.sn);
        }
        // 当查询到设备或灯组存在于已存在配置中时对配置进行二次编辑
        if (findItem != null) {
            // The existing config is renamed to the label shown in the list before it is copied
            // for editing.
            findItem.getConfigDevice().show_name = item.devName;

            // editCustomConfig returns the id of a working copy, and peekCustomConfig returns the
            // object that is changed in the following lines.
            mConfigItemId = LinkageManager.getInstance().editCustomConfig(findItem);
            LnkgCustomRuleDeviceItemExport editItem = LinkageManager.getInstance().peekCustomConfig(mConfigItemId);
            // 重置配置项中的sn为当前选中的设备
            if (editItem.sn == null) {
                editItem.sn = new ArrayList<>();
            } else {
                editItem.sn.clear();
            }

            LnkgCustomDevSn containSn;
            // A slave device is stored as its master with a one-element slave list. For example,
            // slave 7 under main 100 becomes (100, [7]), while a plain device 100 becomes (100)
            // alone.
            if (item.devInfo.is_slave) {
                containSn = new LnkgCustomDevSn(item.devInfo.main_sn,
                        new Long[]{item.devInfo.sn});
            } else {
                containSn = new LnkgCustomDevSn(item.devInfo.sn);
            }
            editItem.sn.add(containSn);
            // The configured variant of init is used here, while new items below use
            // initDefaultRuleDeviceItem.
            editItem.initConfiguredRuleDeviceItem();

        } else {
            // 新建配置项
            mConfigItemId = LinkageManager.getInstance().newCustomConfig(false, false);
            LnkgCustomRuleDeviceItemExport createItem = LinkageManager.getInstance().peekCustomConfig(mConfigItemId);
            // 进行配置的创建, 在存在多条同设备型数据的情况, 只取第一条
            List<LnkgCustomManifestDeviceExport> supportConfigs = LinkageManager.getInstance().getCustomExecuteDevices();
            // The first manifest entry that matches wins. See getManifestDeviceExport for how
            // light belts and plain lamps are told apart.
            LnkgCustomManifestDeviceExport findConfig = getManifestDeviceExport(item.devInfo, supportConfigs);

            // 找不到选中设备的匹配设备型的情况下不允许跳转下一级
            if (findConfig == null)
                return;

            // A light-group config uses the group icon and stores the target as (gateway sn, group
            // id) in group instead of sn.
            if (item.isLightGroup && item.extraData instanceof RFDevGroupInfo) {
                findConfig.icon = BitmapUtils.getInstance(this).buildRIDUri(R.drawable.group_icon_light);
                // 设置设备型
                LinkageManager.getInstance().configCustomDeviceType(mConfigItemId, findConfig);
                if (createItem.group == null) {
                    createItem.group = new ArrayList<>();
                }
                // 灯组状态, 选择了灯组Gid
                RFDevGroupInfo groupInfo = (RFDevGroupInfo) item.extraData;
                // group_id is boxed to Integer for the gid list of LnkgGwGroupExport.
                createItem.group.add(new LnkgGwGroupExport(groupInfo.masterDevInfo.sn, Integer.valueOf(groupInfo.group_id)));
            } else {
                // 设备状态, 选择了sn
                LinkageManager.getInstance().configCustomDeviceType(mConfigItemId, findConfig);
                // A device config stores its target in sn and then gets the same compatibility
                // conversion that findDeviceConfigBySn applies to existing items.
                if (createItem.sn == null) {
                    createItem.sn = new ArrayList<>();
                }
                LnkgCustomDevSn containSn;
                if (item.devInfo.is_slave) {
                    containSn = new LnkgCustomDevSn(item.devInfo.main_sn,
                            new Long[]{item.devInfo.sn});
                } else {
                    containSn = new LnkgCustomDevSn(item.devInfo.sn);
                }
                createItem.sn.add(containSn);
                // 处理创建配置项时的相关兼容问题
                LnkgCustomUtils.doSlfCompatTrans(createItem);
            }
            findConfig.show_name = item.devName;
            // New items are initialised with the default variant, unlike edits of existing ones.
            createItem.initDefaultRuleDeviceItem();
        }
        // These keys are written into the shared mBundle, so they stay there for later pages as
        // well as this launch.
        mBundle.putByte("action", (byte) 1);
        mBundle.putByte("type", (byte) 2);

        mBundle.putLong("config_rule_id", mConfigRuleId);
        mBundle.putLong("config_rule_item_id", mConfigItemId);

        // 和场景编辑公用页面，标记一下
        mBundle.putBoolean("config_from_scene_edit", true);

        // The result comes back in onActivityResult under REQUEST_CODE_ACTION_EDIT.
        gotoActionEditPage(mBundle);
    }

    /**
     * Configures a whole device group as a single item. The first child decides the device type
     * and the display name, and every child is written into the item's sn list. Nothing happens
     * for an empty group.
     */
    @Override
    protected void onSceneDevGroupClick(List<DevInfo> children, boolean isChecked) {
        super.onSceneDevGroupClick(children, isChecked);

        if (!LnkgCustomUtils.isEmpty(children)) {
            // The children are recorded, so that onActivityResult can remove each child's earlier
            // entries before committing the edited item.
            mCurEditDevs.addAll(children);
            DevInfo findValidDev = children.get(0);
            WuDev devObj = ShareData.getDevTypeCallback().getDevTypeClass(findValidDev);

            LnkgCustomRuleDeviceItemExport findItem;
            // For RFLHXSwitchDev groups, the existing config with the highest line_count_max among
            // the children is reused. Other types reuse the first child's config, if it has one.
            if (WuDev.isMyType(RFLHXSwitchDev.class, findValidDev.sub_type, findValidDev.ext_type)) {
                findItem = getMaxLineCountConfig(children);
            } else {
                findItem = findDeviceConfigBySn(findValidDev.sn);
            }

            if (findItem != null) {
                // 使用设备类型的分组标题作为显示名
                if (devObj != null) {
                    // The name comes from the device type's group title resource, not from any
                    // single child.
                    findItem.getConfigDevice().show_name = getString(devObj.getGroupTitleRid());
                }

                mConfigItemId = LinkageManager.getInstance().editCustomConfig(findItem);
                LnkgCustomRuleDeviceItemExport editItem = LinkageManager.getInstance().peekCustomConfig(mConfigItemId);
                // 重置配置项中的sn为当前选中的设备
                if (editItem.sn == null) {
                    editItem.sn = new ArrayList<>();
                } else {
                    editItem.sn.clear();
                }

                // The sn list is rebuilt from every child. For example, children 100 and slave 7
                // of 200 give entries (100) and (200, [7]).
                for (DevInfo temp : children) {
                    LnkgCustomDevSn containSn;
                    if (temp.is_slave) {
                        containSn = new LnkgCustomDevSn(temp.main_sn,
                                new Long[]{temp.sn});
                    } else {
                        containSn = new LnkgCustomDevSn(temp.sn);
                    }
                    editItem.sn.add(containSn);
                }
                editItem.initConfiguredRuleDeviceItem();

            } else {
                // 新建配置项
                mConfigItemId = LinkageManager.getInstance().newCustomConfig(false, false);
                LnkgCustomRuleDeviceItemExport createItem = LinkageManager.getInstance().peekCustomConfig(mConfigItemId);
                // 进行配置的创建, 在存在多条同设备型数据的情况, 只取第一条
                List<LnkgCustomManifestDeviceExport> supportConfigs = LinkageManager.getInstance().getCustomExecuteDevices();
                // The manifest lookup uses only the first child, so every child is assumed to
                // share that device type.
                LnkgCustomManifestDeviceExport findConfig = getManifestDeviceExport(findValidDev, supportConfigs);

                // 找不到选中设备的匹配设备型的情况下不允许跳转下一级
                if (findConfig == null)
                    return;

                // Without a type object, the manifest entry keeps its own show_name.
                if (devObj != null) {
                    findConfig.show_name = getString(devObj.getGroupTitleRid());
                }
                // The device type is set before the children's sns are added and before the
                // default init runs.
                LinkageManager.getInstance().configCustomDeviceType(mConfigItemId, findConfig);

                if (createItem.sn == null) {
                    createItem.sn = new ArrayList<>();
                }

                for (DevInfo temp : children) {
                    LnkgCustomDevSn containSn;
                    if (temp.is_slave) {
                        containSn = new LnkgCustomDevSn(temp.main_sn,
                                new Long[]{temp.sn});
                    } else {
                        containSn = new LnkgCustomDevSn(temp.sn);
                    }
                    createItem.sn.add(containSn);
                }
                // 处理创建配置项时的相关兼容问题
                LnkgCustomUtils.doSlfCompatTrans(createItem);
                // The compatibility conversion runs on the filled sn list before default init,
                // matching the single-device path.
                createItem.initDefaultRuleDeviceItem();
            }
            mBundle.putByte("action", (byte) 1);
            mBundle.putByte("type", (byte) 2);

            mBundle.putLong("config_rule_id", mConfigRuleId);
            mBundle.putLong("config_rule_item_id", mConfigItemId);

            // 和场景编辑公用页面，标记一下
            mBundle.putBoolean("config_from_scene_edit", true);

            // As in onSceneDevClick, the same mBundle carries the rule and item ids to
            // ActionEditActivity.
            gotoActionEditPage(mBundle);
        }
    }

    @Override
    protected void onSceneLightGroupCheck(boolean isChecked, RFDevGroupInfo groupInfo) {
        if (isChecked) {
            // Checking a group only adds it to the preselection, with an empty description. No
            // config is created until Next or an item click.
            addToSelectedGroups(groupInfo.masterDevInfo.sn, groupInfo.group_id);
        } else {
            removeFromSelectedGroups(groupInfo.masterDevInfo.sn, groupInfo.group_id);
            // Unchecking removes the group's gid from every group entry in the staged rule and
            // deletes items that are left empty.
            removeFromConfiguredItem(groupInfo, mConfigRuleId);
        }

        updateTitleBtnColor();
    }

// ------------------ 内部工具方法 ------------------

    /**
     * 获取已存在的设备配置.
     */
    private void getExistedDevConfigDesc() {
        // 重新获取的规则缓存
        LnkgShortcutExport item = SceneUtils.getSceneModeByRuleId(mBoundRuleId);
        // 创建新的或更换规则缓存
        if (mConfigRuleId == 0L) {
            // A staged rule is created only once. Later calls reuse the existing id, and its
            // then_condition is cleared and refilled below.
            mConfigRuleId = LinkageManager.getInstance().newCustomRule();
        }
        // The staged rule must exist here. Its then_condition is emptied, so the shortcut's stored
        // configs fully replace earlier content.
        LnkgCustomRuleExport customRule = LinkageManager.getInstance().
                peekCustomRule(mConfigRuleId);
        // 清空缓存中的规则
        customRule.then_condition.clear();
        // 从item中复制快捷方式配置到缓存规则中
        if (item != null && !LnkgCustomUtils.isEmpty(item.devConfigs)) {
            // 记录已添加的sn, 保证不会创建重复的节点
            HashSet<Long> refSns = new HashSet<>();
            // For each stored config, the sn part is copied only if isRepeatConfig finds a new
            // key. A config that has group entries is added as well.
            for (LnkgCustomRuleDeviceItemExport temp : item.devConfigs) {
                // Items with an sn list are filtered through refSns. The first config to claim a
                // device keeps it, and later configs whose keys were all seen already are skipped.
                if (!LnkgCustomUtils.isEmpty(temp.sn)
                        && !isRepeatConfig(refSns, temp)) {
                    customRule.then_condition.add(temp);
                }
                if (!LnkgCustomUtils.isEmpty(temp.group)) {
                    customRule.then_condition.add(temp);
                }
            }
        }

        // The edited rule is registered again, and the returned id replaces mConfigRuleId, so
        // later lookups use the returned id.
        mConfigRuleId = LinkageManager.getInstance().editCustomRule(customRule);
    }

    /**
     * 判断配置项是否为重复配置.
     *
     * @param refSns    用于辅助判断配置存在的重复sn.
     * @param item      需要判断的配置项.
     *
     * @return  true or false;
     */
    private boolean isRepeatConfig(HashSet<Long> refSns, LnkgCustomRuleDeviceItemExport item) {
        // 检查到不存在于辅助容器中的sn时添加到辅助容器并立即返回false
        if (!LnkgCustomUtils.isEmpty(item.sn)) {
            // Returns false and records the key at the first sn entry whose key is unseen. The key
            // is master_sn for a plain entry and the first slave sn for a slave entry. For
            // example, after item {100}, an item {100} with no group returns true. An item {100,
            // 200} records only 100 before returning false.
            for (LnkgCustomDevSn sn : item.sn) {
                // 主设备sn
                if (!sn.existSlaveSn()) {
                    if (!refSns.contains(sn.master_sn)) {
                        refSns.add(sn.master_sn);
                        return false;
                    }
                }
                // 第一个从设备sn
                if (sn.existSlaveSn()) {
                    if (!refSns.contains(sn.getSlave_sn().get(0))) {
                        long snId = sn.getSlave_sn().get(0);
                        if (!refSns.contains(snId)) {
                            refSns.add(snId);
                            return false;
                        }
                    }
                }
            }
        }
        // sn都已存在时, 不包含灯组配置才算重复
        return LnkgCustomUtils.isEmpty(item.group);
    }

    /**
     * 创建并保存基础数据.
     *
     * @param info      配置dev.
     */
    private void buildDevConfigItem(DevInfo info) {
        // A null device or an unknown device type yields no payload, so that selection is silently
        // left out of mCheckedItems.
        if (info == null) return;

        WuDev baseDev = ShareData.getDevTypeCallback().getDevTypeClass(info);
        if (baseDev == null) return;

        JSONObject devObj = null;
        // Slaves are serialized from the Slave object found by sn. If the lookup fails, no payload
        // is added for that slave.
        if (info.is_slave) {
            Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(info.sn);
            if (slave != null) {
                devObj = baseDev.toJsonObject(slave);
            }
        } else {
            devObj = baseDev.toJsonObject(info);
        }

        if (devObj != null) {
            // The payload is keyed by the device's own sn, which removeFromCheckedItems and
            // removeDuplicateLightConfig match against.
            mCheckedItems.add(new CheckDev(devObj, info.sn));
        }
    }

    /**
     * 为不在规则配置中的灯组创建配置数据.
     * @param selectedGroups    选中的灯组
     */
    private void buildGroupOutOfRuleConfigs(List<SceneLightGroup> selectedGroups) {
        // Only groups the staged rule does not yet mention get a payload. Groups already
        // configured are carried by the rule itself.
        for (SceneLightGroup temp : selectedGroups) {
            // 存在已配置的对象
            if (foundInExistedDevConfigs(temp)) continue;
            if (foundGroupInRule(temp)) continue;
            // 创建灯组的配置数据
            WuDev baseDev = ShareData.getDevTypeCallback().getDevTypeClass(temp.referDev);
            // The payload is built from the group's reference device, so a group without a known
            // device type is skipped.
            if (baseDev == null) continue;

            JSONObject devObj = null;
            // The reference device is always looked up as a slave. If no slave is found, the group
            // gets no payload.
            Slave slave = UserManager.sharedUserManager().findPriorSlaveBySn(temp.referDev.sn);
            if (slave != null) {
                devObj = baseDev.toJsonObject(slave);
            }

            if (devObj != null) {
                // The per-device target is replaced with a group target, a JSON array holding one
                // (gateway sn, gid) entry.
                devObj.remove("then_sn");
                devObj.put("group",
                        LinkageDeviceStatusRevertHelper.buildJsonArray(new JSONObject[]{LnkgLightGroupShortcutHelper.buildGroupJson(temp.gwSn, temp.gid)}));
                // Group payloads use sn 0, so lookups by a real device sn in
                // removeFromCheckedItems and removeDuplicateLightConfig never match them.
                mCheckedItems.add(new CheckDev(devObj, 0L));
            }
        }
    }

    /**
     * 根据灯组信息查找到匹配的执行配置.
     *
     * @param gwSn  网关sn
     * @param gid   子设备灯组id
     * @return 执行配置, 找不到返回null
     */
    private LnkgCustomRuleDeviceItemExport findDeviceConfigByGroupInfo(long gwSn, int gid) {
        // 查询已存在的配置
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        // With no staged rule or no action items, no config can match, so the caller creates a new
        // one.
        if (customRule == null
                || LnkgCustomUtils.isEmpty(customRule.then_condition)) {
            return null;
        }

        // The first item containing the (gateway sn, gid) pair is returned, even if later items
        // also list it.
        for (LnkgCustomRuleDeviceItemExport item : customRule.then_condition) {
            if (LnkgCustomUtils.isEmpty(item.group)) continue;

            for (LnkgGwGroupExport gwGroup : item.group) {
                if (LnkgCustomUtils.isEmpty(gwGroup.gid)) continue;
                for (int i = 0; i < gwGroup.gid.size(); i++) {
                    int temp = gwGroup.gid.get(i);
                    if (gwSn == gwGroup.gwsn && gid == temp) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 根据sn来查找到匹配的执行配置.
     *
     * @param sn    设备sn, {@link LnkgCustomDevSn#containSlaveSn(long)}
     * @return  执行配置, 找不到返回null
     */
    private LnkgCustomRuleDeviceItemExport findDeviceConfigBySn(long sn) {
        // 查询已存在的配置
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        // Same early exit as the group lookup.
        if (customRule == null
                || LnkgCustomUtils.isEmpty(customRule.then_condition)) {
            return null;
        }

        for (LnkgCustomRuleDeviceItemExport item : customRule.then_condition) {

            if (LnkgCustomUtils.isEmpty(item.sn)) continue;

            boolean found = false;
            // A device matches an entry either as its master or as one of its slaves. For example,
            // entry (100, [7]) matches both 100 and 7.
            for (LnkgCustomDevSn devSn : item.sn) {
                if (!LnkgCustomUtils.isEmpty(item.sn)
                        && (devSn.master_sn == sn || devSn.containSlaveSn(sn))) {
                    found = true;
                    break;
                }
            }

            // 兼容slave_sn
            if (found) {
                // The compatibility conversion is applied to the matched item in place, so every
                // lookup also changes the staged rule entry.
                LnkgCustomUtils.doSlfCompatTrans(item);
                return item;
            }
        }

        return null;
    }

    /**
     * 从设备列表中移除包含于配置的设备
     * @param ownDevs   该类型的灯设备数据
     * @return      不包含于配置的设备
     */
    private List<DevInfo> getDevsOutOfRuleConfigs(List<DevInfo> ownDevs) {
        // Returns a new list and leaves ownDevs unchanged. A null or empty input gives an empty
        // list.
        List<DevInfo> devs = new ArrayList<>();
        if (!LnkgCustomUtils.isEmpty(ownDevs)) {
            for (DevInfo temp : ownDevs) {
                // 存在已配置的对象
                if (foundInRuleConfigs(temp.sn)) continue;
                devs.add(temp);
            }
        }
        return devs;
    }

    /**
     * 查询该sn的设备是否被执行配置所选中.
     *
     * @param sn    被查询的sn.
     * @return      true or false.
     */
    private boolean foundInRuleConfigs(long sn) {
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        if (customRule == null
                || LnkgCustomUtils.isEmpty(customRule.then_condition)) {
            return false;
        }

        for (LnkgCustomRuleDeviceItemExport item : customRule.then_condition) {
            if (LnkgCustomUtils.isEmpty(item.sn)) continue;

            for (LnkgCustomDevSn tempSn : item.sn) {
                // Unlike findDeviceConfigBySn, an entry with slaves matches only its slave sns and
                // not its master. For entry (100, [7]), 7 counts as configured but 100 does not.
                if (tempSn.existSlaveSn()) {
                    if (tempSn.getSlave_sn().contains(sn))
                        return true;
                } else {
                    if (sn == tempSn.master_sn)
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * 查找是否在配置中存在.
     * @param want      比较的目标值
     * @return          true or false
     */
    private boolean foundInExistedDevConfigs(SceneLightGroup want) {
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);

        // Delegates to foundInDeviceItems with the rule's action items.
        if (customRule != null) {
            return foundInDeviceItems(customRule.then_condition, want);
        }
        return false;
    }

    /**
     * 灯组是否存在于规则的灯组配置中.
     *
     * @param want  比较的目标值
     * @return      true or false
     */
    private boolean foundGroupInRule(SceneLightGroup want) {
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);

        if (customRule != null) {
            // Checks that the item list is non-empty before scanning, then delegates to the same
            // scan.
            return  !LnkgCustomUtils.isEmpty(customRule.then_condition)
                    && foundInDeviceItems(customRule.then_condition, want);
        }
        return false;
    }

    /**
     * 查询某个灯组是否存在于配置项列表的灯组配置中.
     *
     * @param devItems      目标对象列表
     * @param want          符合的组项
     * @return              true or false
     */
    private boolean foundInDeviceItems(List<LnkgCustomRuleDeviceItemExport> devItems, SceneLightGroup want) {
        // Scans every group entry of every item for the exact (gateway sn, gid) pair. The found
        // flag breaks out of all three loops at the first hit.
        boolean found = false;
        // 查询该组，是否在其中已经存在有配置
        for (int i = 0; i < devItems.size(); i++) {
            LnkgCustomRuleDeviceItemExport temp = devItems.get(i);
            if (LnkgCustomUtils.isEmpty(temp.group)) continue;

            for (int j = 0; j < temp.group.size(); j++) {
                LnkgGwGroupExport tempGroup = temp.group.get(j);
                for (int k = 0; k < tempGroup.gid.size(); k++) {
                    if (want.gwSn == tempGroup.gwsn && want.gid == tempGroup.gid.get(k)) {
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
            if (found) break;
        }

        return found;
    }

    /**
     * 根据选择状态更新下一步按钮的文字颜色.
     */
    private void updateTitleBtnColor() {
        // Without the Next button there is nothing to recolor.
        if (textBtn2 == null) return;

        int color = getResources().getColor(R.color.white);
        SelectedSceneObj devList = getAllSelectedObjs();
        // The button is shown dimmed at 60% white when nothing is selected, and plain white
        // otherwise. Clicking stays enabled either way, because the click handler shows its own
        // empty-selection toast.
        if (devList == null || devList.isEmpty()) {
            color = getResources().getColor(R.color.white_60);
        }

        textBtn2.setTextColor(color);
    }


    /**
     * 从选择的组列表中移除相应的组.
     *
     * @param gwSn  网关sn.
     * @param gid   相应的组id.
     */
    private void removeFromSelectedGroups(long gwSn, int gid) {
        // Only the first matching group is removed. addToSelectedGroups prevents duplicates, so
        // there is normally one.
        SceneLightGroup removeGroup = null;
        for (SceneLightGroup group : mPreSselectedGroups) {
            if (group.gwSn == gwSn && group.gid == gid) {
                removeGroup = group;
                break;
            }
        }

        if (removeGroup != null) {
            mPreSselectedGroups.remove(removeGroup);
        }
    }

    /**
     * 从已勾选的数据中移除相应sn的项.
     *
     * @param sn    设备sn.
     */
    private void removeFromCheckedItems(long sn) {
        // Only the first payload with this sn is removed. Group payloads keyed with 0 are never
        // matched by a real device sn.
        CheckDev removeItem = null;
        for (CheckDev checkDev : mCheckedItems) {
            if (checkDev.sn == sn) {
                removeItem = checkDev;
                break;
            }
        }

        if (removeItem != null) {
            mCheckedItems.remove(removeItem);
        }
    }

    /**
     * 移除配置中项.
     * 作用域：单个设备或者设备组合
     *
     * @param item          设备
     * @param configRuleId  规则Id
     */
    private void removeFromConfiguredItem(DevInfo item, Long configRuleId) {
        // Device-only form, so the group branch of the three-argument method is skipped.
        removeFromConfiguredItem(item, null, configRuleId);
    }
    /**
     * 移除配置中的项.
     * 作用域：单个同类型灯组
     *
     * @param group         灯组
     * @param configRuleId  规则Id
     */
    private void removeFromConfiguredItem(RFDevGroupInfo group, Long configRuleId) {
        // Group-only form, so the sn branch is skipped.
        removeFromConfiguredItem(null, group, configRuleId);
    }
    /**
     * 移除配置中项.
     *
     * @param item          设备
     * @param group         灯组
     * @param configRuleId  规则Id
     */
    private void removeFromConfiguredItem(DevInfo item, RFDevGroupInfo group, Long configRuleId) {
        // With neither target given there is nothing to remove.
        if (item == null && group == null)
            return;

        // The lookup uses the mConfigRuleId field.
        LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                .peekCustomRule(mConfigRuleId);
        // 如果存在配置项移除
        if (customRule != null
                && !LnkgCustomUtils.isEmpty(customRule.then_condition)) {

            // Items are deleted while looping, so the index is stepped back after each removal to
            // avoid skipping the next item.
            for (int i = 0; i < customRule.then_condition.size(); i++) {
                LnkgCustomRuleDeviceItemExport deviceItem = customRule.then_condition.get(i);
                // 设备不为空则隔离设备配置
                if (!LnkgCustomUtils.isEmpty(deviceItem.sn) && item != null) {
                    for (int j = 0; j < deviceItem.sn.size(); j++) {
                        LnkgCustomDevSn devSn = deviceItem.sn.get(j);
                        // 从设备: 从slave_sn中移除, 为空时移除整个sn项
                        if (item.is_slave
                                && devSn.master_sn == item.main_sn
                                && devSn.existSlaveSn()
                                && devSn.slave_sn.contains(item.sn)) {

                            // The sn is boxed, so List.remove(Object) removes it by value rather
                            // than treating it as an index.
                            devSn.slave_sn.remove(Long.valueOf(item.sn));
                            if (!devSn.existSlaveSn()) {
                                deviceItem.sn.remove(j--);
                            }
                        }
                        else if (item.sn == devSn.master_sn) {
                            // A device matching an entry's master_sn removes the whole entry,
                            // together with any slaves it lists.
                            deviceItem.sn.remove(j--);
                        }
                    }
                }
                // 灯组不为空则隔离灯组配置
                if (!LnkgCustomUtils.isEmpty(deviceItem.group) && group != null) {
                    // The gid is boxed to Integer, so the remove below deletes the value and not
                    // the element at that index.
                    Integer gid = (int) group.group_id;
                    for (int j = 0; j < deviceItem.group.size(); j++) {
                        LnkgGwGroupExport tempGroup = deviceItem.group.get(j);
                        // 如果存在相应的分组进行删除操作
                        if (tempGroup.gwsn == group.masterDevInfo.sn
                                && tempGroup.gid.contains(gid)) {
                            // 按值移除, 而不是按下标
                            tempGroup.gid.remove(gid);
                            // A gateway entry left with no gids is dropped, and j is stepped back
                            // so the next entry is not skipped.
                            if (tempGroup.gid.isEmpty())
                                deviceItem.group.remove(j--);
                        }
                    }
                }
                // 当设备和灯组都判断过后还是都为空则移除配置项
                if (LnkgCustomUtils.isEmpty(deviceItem.sn)
                        && LnkgCustomUtils.isEmpty(deviceItem.group)) {
                    // An item with neither sn nor group targets left is deleted from the rule.
                    customRule.then_condition.remove(deviceItem);
                    i--;
                }
            }
        }
    }

    /**
     * 移除已被选中灯组包含的设备项, 以及灯组内虚拟从设备的已有配置.
     *
     * @param selectedGroups    选中的灯组
     */
    private void removeDuplicateLightConfig(List<SceneLightGroup> selectedGroups) {
        // Runs in two passes. First, every member sn of each selected group has its single-device
        // payloads removed, and slaves with status 2 lose their configs. Second, every group
        // already in the staged rule is resolved to its members, and status-2 slaves among them
        // lose their configs too.
        if (!LnkgCustomUtils.isEmpty(selectedGroups)) {
            for (SceneLightGroup light : selectedGroups) {
                // Groups added through addToSelectedGroups have no member sns and are skipped in
                // this pass.
                if (light.sns == null || light.sns.length == 0) continue;
                // 在分组中存在则需要移除单个灯中存在相同的项
                for (int i = 0; i < light.sns.length; i++) {
                    long temp = light.sns[i];
                    for (int j = 0; j < mCheckedItems.size(); j++) {
                        CheckDev checkDev = mCheckedItems.get(j);
                        // Every payload with this sn is removed, and j is stepped back after each
                        // removal.
                        if (checkDev.sn == temp) {
                            mCheckedItems.remove(j--);
                        }
                    }
                    // 如果是虚拟设备还需要移除配置中存在的项
                    Slave slave = (Slave) LinkageManager.getInstance().findObjBySn(temp);
                    // The configs of slaves whose status is 2 are removed through a DevInfo built
                    // by LabelHelper, so that removeFromConfiguredItem can match them by main_sn
                    // and sn.
                    if (slave != null && slave.status == 2) {
                        DevInfo devInfo = LabelHelper.getInstance().buildVirturalRFSlave(slave);
                        // 移除配置中存在的项目
                        removeFromConfiguredItem(devInfo, mConfigRuleId);
                    }
                }
            }

            LnkgCustomRuleExport customRule = LinkageManager.getInstance()
                    .peekCustomRule(mConfigRuleId);
            // 如果存在配置项移除
            if (customRule != null
                    && !LnkgCustomUtils.isEmpty(customRule.then_condition)) {

                // Group entries are copied out first because removeFromConfiguredItem may delete
                // items from then_condition while these entries are being visited.
                List<LnkgGwGroupExport> allGroup = new ArrayList<>();
                for (LnkgCustomRuleDeviceItemExport temp : customRule.then_condition) {
                    if (!LnkgCustomUtils.isEmpty(temp.group)) {
                        allGroup.addAll(temp.group);
                    }
                }
                // 遍历每个灯组找到灯组中的灯, 移除其中虚拟设备的配置
                for (LnkgGwGroupExport group : allGroup) {
                    if (group.gid == null) continue;

                    for (Integer gid : group.gid) {
                        // Looks up the group's member list by the gateway device and gid, and
                        // reads dev_sn from the result.
                        RFDevGroupInfo groupInfo = RFDevGroupInfo.findGroupInfoById(
                                LinkageManager.getInstance().findDevBySn(group.gwsn), gid);

                        if (groupInfo.dev_sn != null) {
                            for (int i = 0; i < groupInfo.dev_sn.length; i++) {
                                long sn = groupInfo.dev_sn[i];
                                Slave slave = (Slave) LinkageManager.getInstance().findObjBySn(sn);
                                if (slave != null && slave.status == 2) {
                                    DevInfo devInfo = LabelHelper.getInstance().buildVirturalRFSlave(slave);
                                    // 移除配置中存在的项目
                                    removeFromConfiguredItem(devInfo, mConfigRuleId);
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * 从选择的分组列表中插入相应的组.
     *
     * @param gwSn  网关sn.
     * @param gid   相应的组id.
     */
    private void addToSelectedGroups(long gwSn, int gid) {
        // Records the group with an empty description.
        addToSelectedGroups(gwSn, gid, "");
    }
    /**
     * Adds the (gateway, gid) pair once. If the pair is already present, its description is
     * replaced, and only a null desc keeps the stored one.
     */
    private void addToSelectedGroups(long gwSn, int gid, String desc) {
        boolean contain = false;
        SceneLightGroup findGroup = null;
        for (SceneLightGroup group : mPreSselectedGroups) {
            if (group.gwSn == gwSn && group.gid == gid) {
                contain = true;
                findGroup = group;
                break;
            }
        }

        if (!contain) {
            // New entries have no reference device and no member sns. buildGroupOutOfRuleConfigs
            // and removeDuplicateLightConfig depend on referDev and sns being set, as
            // getPreSelectedGroups provides.
            mPreSselectedGroups.add(new SceneLightGroup(null, gwSn, gid, new long[0], desc));
        }

        if (findGroup != null) {
            findGroup.desc = desc == null ? findGroup.desc : desc;
        }
    }

    /**
     * 从选择的设备列表中移除相应的设备.
     *
     * @param sn  子设备sn.
     */
    private void removeFromSelectedSns(Long sn) {
        // The parameter is a Long, so List.remove(Object) removes by value. A primitive long here
        // would select remove(int index).
        mPreSelectedSns.remove(sn);
    }

    /**
     * 从选择的设备列表中插入相应的设备.
     *
     * @param sn  子设备sn.
     */
    private void addToSelectedSns(Long sn) {
        // Keeps mPreSelectedSns free of duplicates.
        if (!mPreSelectedSns.contains(sn)) {
            mPreSelectedSns.add(sn);
        }
    }

    /**
     * 查找对应的设备型配置.
     *
     * @param info              设备.
     * @param fullConfigList    所有可支持设备型配置的列表.
     * @return  查到的配置可能为null.
     */
    private LnkgCustomManifestDeviceExport getManifestDeviceExport(DevInfo info, final List<LnkgCustomManifestDeviceExport> fullConfigList) {
        // A missing device or an empty manifest list gives null, and callers then stop without
        // opening the editor.
        if (info == null || fullConfigList == null || fullConfigList.isEmpty())
            return null;

        LnkgCustomManifestDeviceExport findConfig = null;
        // A non-null light state marks the device as an RF light, which restricts matching to the
        // lamp manifest entries.
        RFLightState state = RFLightDev.getLightState(info);
        for (LnkgCustomManifestDeviceExport temp : fullConfigList) {
            // 检测过滤设备信息
            if (temp.subtype == null || temp.exttype == null) {
                continue;
            }

            // 检测是否是灯带?
            if (state != null) {
                // A light belt matches the first rflamp_belt entry without a type check. Any light
                // can match an rflamp entry of the same type, so a belt also matches an rflamp
                // entry that comes earlier in the list.
                if (state.isLightBelt() && temp.device.equals("rflamp_belt")) {
                    findConfig = temp;
                    break;
                } else if (temp.device.equals("rflamp")
                        && temp.isSameDeviceType(info.sub_type, info.ext_type)) {
                    findConfig = temp;
                    break;
                }
            } else if (temp.isSameDeviceType(info.sub_type, info.ext_type)) {
                findConfig = temp;
                break;
            }
        }
        return findConfig;
    }

    /**
     * 找到设备列表中已有配置里支持最多行数的配置.
     *
     * @param groups    设备列表
     *
     * @return  config.
     */
    private LnkgCustomRuleDeviceItemExport getMaxLineCountConfig(List<DevInfo> groups) {

        // Starting from 0 means configs whose line_count_max is null or not above 0 are never
        // chosen, and on a tie the earlier child wins. If none qualifies, null is returned and the
        // caller creates a new config.
        LnkgCustomRuleDeviceItemExport max = null;
        int lineMax = 0;

        for (DevInfo info : groups) {
            // Each lookup also runs the compatibility conversion on the config it finds.
            LnkgCustomRuleDeviceItemExport temp = findDeviceConfigBySn(info.sn);
            if (temp != null && temp.line_count_max != null
                    && temp.line_count_max > lineMax) {
                lineMax = temp.line_count_max;
                max = temp;
            }
        }

        return max;
    }

    private void gotoActionEditPage(Bundle bundle) {
        Intent intent = new Intent(this, ActionEditActivity.class);
        intent.putExtras(bundle);
        // The request code lets onActivityResult commit the edited config.
        startActivityForResult(intent, REQUEST_CODE_ACTION_EDIT);
    }

    /**
     * 设备的勾选数据里面重新选中已适配的数据.
     *
     * @param allSns    选中的设备
     */
    private void getPreSelectedSns(List<DevInfo> allSns) {
        // The list is replaced, not merged, and duplicate sns in the input are kept only once.
        mPreSelectedSns.clear();

        for (DevInfo info : allSns) {
            if (!mPreSelectedSns.contains(info.sn)) {
                mPreSelectedSns.add(info.sn);
            }
        }
    }

    /**
     * 灯组预选.
     *
     * @param allGroups 选中的灯组
     */
    private void getPreSelectedGroups(List<SceneLightGroup> allGroups) {
        // The given groups become the selection, and they keep their referDev and member sns for
        // the next Next press.
        mPreSselectedGroups.clear();
        // 将所有的灯组添加到选择项内
        if (!LnkgCustomUtils.isEmpty(allGroups)) {
            mPreSselectedGroups.addAll(allGroups);
        }
    }

// ------------------ 格式封装类 ------------------

    /**
     * 快捷方式名称页面和灯列表页面的勾选数据传输类
     */
    private class CheckDev {
        /**
         * Holds the JSON payload sent to the naming page, and the sn used to find and remove the
         * payload. Group payloads use sn 0.
         */
        JSONObject jsonObj;
        long sn;

        public CheckDev(JSONObject jsonObj, long sn) {
            this.jsonObj = jsonObj;
            this.sn = sn;
        }
    }

}
