/*
 * Lets a user pick which devices, device branches and light groups a community scene rule acts on,
 * and what each one does, before the rule goes on to the naming page. The rule's then-actions are
 * split into one action per device or group and kept in mSeltSceneRuleMaps. Each entry is keyed by
 * a master serial plus a slave serial or group id. When the list is rebuilt, each row takes its
 * checked state and description from that map, and the check and click listeners add, remove or
 * replace entries. Tapping a row caches one action under mLnkgAid and opens the action config
 * page; the edited action comes back through onActivityResult and is split into the map again. The
 * Next button merges the map back into then-actions on mLnkgSceneRule, then passes the cached rule
 * id to the naming page.
 */
package com.galmevo.lnkg.ui.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Group;
import com.galmevo.base.api.GroupMaster;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.LabelBranchStrategy;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgMcbSn;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleGroup;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.CmtyLnkgActionConfigFragment;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgActionParser;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.lnkg.ui.scene.data.SceneDevChildData;
import com.galmevo.lnkg.ui.scene.data.SceneDevGroupData;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.protocol.lnkg.SceneDev;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 社区场景编辑页面
 */
public class CmtySceneEditFragment extends BaseListFragment {
    /**
     * Rows shown in the list, cleared and refilled by prepareListData on each refreshPageUi:
     * light-group rows first, then one row per device or branch; branch children are added to
     * their group row rather than to this list.
     */
    private List<BaseHolderData> mListData = new ArrayList<>();
    /**
     * Passed to branchDevs to decide how devices are gathered into BranchDev rows.
     */
    private LabelBranchStrategy mSceneStrategy = new LabelBranchStrategy();
    private LnkgCmntyInterface mCmntyInterface;
    /**
     * Rule being edited. initLnkgScene loads it by id or builds a default, and
     * margeSceneRuleThenActions overwrites its then-actions before the naming page opens.
     */
    private LnkgSceneRule mLnkgSceneRule;
    /**
     * Zero means a new rule: initField derives isAddNew from it, and initLnkgScene then builds a
     * default rule instead of loading one.
     */
    private int mRuleId = 0;
    /**
     * Scene index received from the caller; it is only passed on to the naming page.
     */
    private int mRawIndex;
    private boolean isAddNew = false;
    /**
     * Cache id of mLnkgSceneRule. It stays 0 until the rule is cached, which keeps initLnkgScene
     * from loading and caching the rule more than once.
     */
    private long mLnkgUid = 0;
    /**
     * Cache id of the action last sent to the config page, read back in onActivityResult to fetch
     * the edited action.
     */
    private int mLnkgAid = 0;
    /**
     * Selected actions, each covering one device or one group. addSeltDev, removeSeltDev and
     * peekSeltDev scan the keys and compare master serial and first slave serial, so any LnkgMcbSn
     * with master 200 and first slave 7 finds the entry (200, 7). A plain device uses slave 0, a
     * device under a master uses its own serial, and a light group uses its group id.
     */
    private Map<LnkgMcbSn, LnkgRuleExecDev> mSeltSceneRuleMaps = new HashMap<>();
    /**
     * Branch id to expand key, filled by getExpandKey so a branch keeps the same key across list
     * rebuilds.
     */
    private Map<String, Integer> mExpandKeyMaps = new HashMap<>();
    /**
     * Tint of the right title button when at least one action is selected; mUnselColor is used
     * while the map is empty.
     */
    private int mSelColor;
    private int mUnselColor;

    /**
     * Bundle keys written by showThisPage and read back in initField.
     */
    static final String KEY_RULE_ID = "k.sef.ri";
    static final String KEY_RAW_INDEX = "k.sef.index";

    /**
     * 显示本页面。
     * @param ruleId 传递过来的联动规则id，新增为0
     * @param index 对应的场景索引
     * */
    public static void showThisPage(Context context, int ruleId, int index) {
        // Rule id and index travel as fragment arguments; SimpleActivity hosts this fragment and
        // initField reads them from mExtra.
        Bundle bd = new Bundle(new Bundle());
        bd.putInt(KEY_RULE_ID, ruleId);
        bd.putInt(KEY_RAW_INDEX, index);
        SimpleActivity.startFragment(context, CmtySceneEditFragment.class, bd);
    }

    /**
     * Returns false, so the page has no data to show, when the factory gives no community
     * interface or the rule cannot be obtained.
     */
    @Override
    protected boolean initDatas() {
        // Shared factory set up elsewhere; a null interface stops initialisation here.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if(mCmntyInterface != null) {
            return initLnkgScene();
        }
        return false;
    }

    /**
     * 联动数据缓存
     * @return true 缓存成功，否则失败
     */
    private boolean initLnkgScene() {
        // Runs only while nothing is cached, so a repeated initDatas call keeps the current map
        // and cached rule as they are.
        if(mLnkgUid == 0) {
            if (mCmntyInterface != null && mRuleId != 0) {
                //获取联动规则
                mLnkgSceneRule = (LnkgSceneRule) mCmntyInterface.getLnkgRule(mRuleId);
                // A non-zero id the interface cannot resolve leaves the rule null, so the method
                // returns false.
                if(mLnkgSceneRule != null) {
                    //将then动作按设备、群组再次分割
                    ArrayList<LnkgRuleAction> actions = mLnkgSceneRule.getThenActions();
                    if(!SysUtils.Arrays.isEmpty(actions)) {
                        for(LnkgRuleAction thenAction : actions) {
                            if(thenAction instanceof LnkgRuleExecDev) {
                                divideLnkgRuleExecDevs((LnkgRuleExecDev) thenAction);
                            }
                        }
                    }
                }
            } else {
                //不存在 建立新的规则
                mLnkgSceneRule = LnkgSceneRule.buildDefaultRule();
            }

            //缓存联动规则
            mLnkgUid = LnkgCacheManager.getManager().cacheLnkgRule(mLnkgSceneRule);
        }
        return mLnkgSceneRule != null;
    }

    /**
     * 根据SN来，拆分有SN也有GroupId的动作
     * */
    private void divideLnkgRuleExecDevs(LnkgRuleExecDev thenAction) {
        //独立动作
        ArrayList<Object> sns = thenAction.getSn();
        // Each Long serial and each slave of an LnkgMcbSn becomes its own entry. Every entry
        // starts as a serialized deep copy of the whole action, so editing one entry's lists
        // cannot reach another's. Its group list is emptied so it stands for that device alone.
        // Example: serials [100, LnkgMcbSn(200, [7, 8])] give entries keyed (100, 0), (200, 7) and
        // (200, 8).
        if(!SysUtils.Arrays.isEmpty(sns)) {
            for(Object obj : sns) {
                if(obj instanceof Long) {
                    long sn = (long) obj;
                    //原类深copy
                    LnkgRuleExecDev seltAction = SysUtils.Clone.serializeDeepCopy(thenAction);
                    //只保留该SN
                    ArrayList<Object> objs = new ArrayList<>(1);
                    objs.add(sn);
                    seltAction.setSeltDevSns(objs);
                    //清空组信息，避免影响条件判断
                    seltAction.setMcbGroup(new ArrayList<LnkgRuleGroup>(0));
                    //添加动作
                    addSeltDev(sn, 0, seltAction);
                } else if(obj instanceof LnkgMcbSn) {
                    //副设备
                    LnkgMcbSn mcbSn = (LnkgMcbSn) obj;
                    long masterSn = mcbSn.getMasterSn();
                    List<Long> slaves = mcbSn.getSlaves();
                    // A master with no slaves adds no entry.
                    if(!SysUtils.Arrays.isEmpty(slaves)) {
                        for(Long slaveSn : slaves) {
                            //原类深copy
                            LnkgRuleExecDev seltAction = SysUtils.Clone.serializeDeepCopy(thenAction);
                            //只保留该SN
                            ArrayList<Object> objs = new ArrayList<>(1);
                            objs.add(new LnkgMcbSn(masterSn, slaveSn));
                            seltAction.setSeltDevSns(objs);
                            //清空组信息，避免影响条件判断
                            seltAction.setMcbGroup(new ArrayList<LnkgRuleGroup>(0));
                            addSeltDev(masterSn, slaveSn, seltAction);
                        }
                    }
                }
            }
        }

        //查询组
        List<LnkgRuleGroup> groups = thenAction.getMcbGroup();
        // Each group id becomes its own entry keyed (gateway serial, group id) with the device
        // selection cleared; e.g. group (200, [3, 5]) adds keys (200, 3) and (200, 5). An entry
        // already under the same key is replaced by addSeltDev.
        if(!SysUtils.Arrays.isEmpty(groups)) {
            for(LnkgRuleGroup group : groups) {
                List<Integer> ids = group.getGroupId();
                if(!SysUtils.Arrays.isEmpty(ids)) {
                    for(int gid : ids) {
                        LnkgRuleExecDev seltAction = SysUtils.Clone.serializeDeepCopy(thenAction);
                        ArrayList<LnkgRuleGroup> objs = new ArrayList<>(1);
                        objs.add(new LnkgRuleGroup(group.getMcbGwSn(), gid));
                        seltAction.setMcbGroup(objs);
                        //清空独立选择的设备，避免影响条件判断
                        seltAction.setSeltDevSns(null);
                        addSeltDev(group.getMcbGwSn(), gid, seltAction);
                    }
                }
            }
        }
    }

    @Override
    protected void initField() {
        mRuleId = mExtra.getInt(KEY_RULE_ID);
        mRawIndex = mExtra.getInt(KEY_RAW_INDEX);

        // isAddNew picks between the add and edit titles in initView.
        isAddNew = mRuleId == 0;
    }

    @Override
    protected void initView() {
        super.initView();
        String str = ThemeManager.getString(isAddNew ? R.string.cmty_scene_title_add
                : R.string.cmty_scene_title_edit);
        mCtrlBarHelper.setTitle(str);

        // Item divider; set once here, since refreshPageUi only replaces the data.
        setItemDecoration(new SimpleItemDecoration(getContext()));

        //右上角文字按钮颜色
        mSelColor = ThemeManager.getColor(R.color.comm_white);
        mUnselColor = ThemeManager.getColor(R.color.comm_white_60);

        // Expandable adapter so BranchDev rows can show their children; light-group and
        // single-device rows switch expansion off.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        // Shown when prepareListData adds no rows at all.
        setEmptyListText(ThemeManager.getString(R.string.cmty_scene_no_dev_support));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The list is rebuilt from the map on every refresh, so a map change shows only after this
        // call, or after a row is updated by hand as the light-group and single-device check
        // branches do.
        prepareListData();
        updateListDatas(mListData);

        //添加右上文字按钮
        if(!SysUtils.Arrays.isEmpty(mListData)) {
            // The Next button is added only when at least one row exists.
            addTitleBtn();
        }
        // Dims the Next button while nothing is selected, even when rows exist.
        updateTitleBtnColor();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //来自子页面带回的结果处理
        if(requestCode == CommLnkgData.REQUEST_CODE_COMM_LNKG && resultCode == Activity.RESULT_OK) {
            // mLnkgAid still names the action sent from a click listener; the config page may have
            // changed the action stored under that id.
            LnkgRuleExecDev action = (LnkgRuleExecDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
            if(action != null) {
                // Splitting puts one entry per device or group of the returned action into the
                // map, replacing entries under the same keys; the cached copy is then dropped and
                // the rows are rebuilt.
                divideLnkgRuleExecDevs(action);
                LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
                refreshPageUi();
            }
        }
    }

    /**
     * 更新标题栏按钮颜色
     */
    private void updateTitleBtnColor() {
        int color = mSeltSceneRuleMaps.isEmpty() ? mUnselColor : mSelColor;
        mCtrlBarHelper.setRightButtonTintColor(0, color);
    }

    /**
     * Light groups from handleGroupData come first, then devices that are online, authorized,
     * implement SceneDev and support scenes. If no device passes, only the light-group rows
     * remain. A row is checked when peekSeltDev finds an entry for its key, and then its
     * description is the parsed action instead of the device label.
     */
    private void prepareListData() {
        mListData.clear();

        //单、群组亮灯设备
        handleGroupData();

        //获取全部设备
        List<BaseDev> allDevs = UiShareData.sApiFactory.getDevs();

        //设备类型过滤
        List<BaseDev> devs = new LinkedList<>();
        if(!SysUtils.Arrays.isEmpty(allDevs)) {
            for (BaseDev dev : allDevs) {
                if(dev.isOnline() && dev instanceof SceneDev && ((SceneDev) dev).isSupportScene()
                        && dev.isAuthorized()) {
                    devs.add(dev);
                }
            }
        }
        if(SysUtils.Arrays.isEmpty(devs)) {
            return;
        }


        //设备归纳到组里
        devs = UiShareData.sApiFactory.branchDevs(devs, mSceneStrategy);

        // branchDevs may return BranchDev rows holding several devices, or plain devices that each
        // get one non-expandable row.
        for(BaseDev dev : devs) {
            if(dev instanceof BranchDev) {
                BranchDev branchDev = (BranchDev) dev;
                SceneDevGroupData gpData = new SceneDevGroupData();
                gpData.mTitle = UiUtils.Dev.getDevShowName(dev);
                gpData.mDesc = branchDev.getGroupDesc(getContext());
                gpData.mIconColor = mMainColor;
                gpData.mGroupClickListener = mGroupClickListener;
                gpData.mIconRid = dev.getIconRid();
                gpData.setCheckListener(mCheckListener);
                // The expand key comes from the branch id, so a branch keeps its key across
                // rebuilds; expansion is still reset to collapsed each time.
                int expandKey = getExpandKey(branchDev.branchId());
                gpData.setGroupHolderDataKey(expandKey);
                gpData.setExpanded(false);

                gpData.extraObj = branchDev;
                mListData.add(gpData);

                //子设备
                List<BaseDev> devList = branchDev.getDevList();
                if(!SysUtils.Arrays.isEmpty(devList)) {
                    int selCount = 0;
                    int size = devList.size();
                    for(int i = 0; i < size; i++) {
                        BaseDev devItem = devList.get(i);
                        SceneDevChildData chiData = new SceneDevChildData();
                        chiData.mTitle = UiUtils.Dev.getDevShowName(devItem);
                        chiData.mIconRid = devItem.getIconRid();
                        chiData.mIconColor = mMainColor;
                        chiData.mItemClickListener = mChildClickListener;
                        chiData.setCheckListener(mCheckListener);
                        chiData.extraObj = devItem;
                        chiData.mGroupLastItem = (i == size - 1);

                        // Key rule shared with the single-device branch below: a device with a
                        // master is keyed (master serial, own serial), otherwise (own serial, 0).
                        Master tryMaster = UiShareData.sApiFactory.tryGetMaster(devItem);
                        if(tryMaster != null) {
                            chiData.masterSn = tryMaster.getSn();
                            chiData.slaveSnOrGid = devItem.getSn();
                        } else {
                            chiData.masterSn = devItem.getSn();
                            chiData.slaveSnOrGid = 0;
                        }

                        // One map scan per child, since peekSeltDev matches keys by value.
                        LnkgRuleDev peekAction = peekSeltDev(chiData.masterSn, chiData.slaveSnOrGid);
                        if(peekAction != null) {
                            chiData.setChecked(CheckState.ALL_CHECKED);
                            chiData.mDesc = LnkgActionParser.getParser().parseSceneItem(peekAction);
                            selCount ++;
                        } else {
                            chiData.mDesc = devItem.getLabelDesc(getContext());
                        }
                        gpData.addChildList(chiData);
                    }
                    // Example: with 3 children, 1 found in the map gives HAS_CHECKED, 3 give
                    // ALL_CHECKED and 0 give ALL_UNCHECKED. A branch with no children gets no
                    // checked state set here.
                    CheckState gpState = selCount == size ? CheckState.ALL_CHECKED
                            : ((selCount == 0) ? CheckState.ALL_UNCHECKED : CheckState.HAS_CHECKED);
                    gpData.setChecked(gpState);
                }
            } else {
                SceneDevGroupData gpData = new SceneDevGroupData();
                gpData.mTitle = UiUtils.Dev.getDevShowName(dev);
                gpData.mIconColor = mMainColor;
                gpData.mGroupClickListener = mGroupClickListener;
                gpData.mIconRid = dev.getIconRid();
                // Not expandable, so this row itself is the checkbox for its one device.
                gpData.setSupportExpand(false);
                gpData.setExpanded(false);
                long masterSn; long slaveSn = 0;
                Master tryMaster = UiShareData.sApiFactory.tryGetMaster(dev);
                if(tryMaster != null) {
                    masterSn = tryMaster.getSn();
                    slaveSn = dev.getSn();
                } else {
                    masterSn = dev.getSn();
                }
                gpData.masterSn = masterSn;
                gpData.slaveSnOrGid = slaveSn;
                LnkgRuleDev seltAction = peekSeltDev(gpData.masterSn, gpData.slaveSnOrGid);
                if(seltAction != null) {
                    gpData.setChecked(CheckState.ALL_CHECKED);
                    gpData.mDesc = LnkgActionParser.getParser().parseSceneItem(seltAction);
                } else {
                    gpData.setChecked(CheckState.ALL_UNCHECKED);
                    gpData.mDesc = dev.getLabelDesc(getContext());
                }
                gpData.setCheckListener(mCheckListener);

                gpData.extraObj = dev;
                mListData.add(gpData);
            }
        }
    }

    /**
     * 设备及群组的选择动作监听
     */
    private ICheckListener mCheckListener = new ICheckListener() {
        // Dispatches on the row type: branch child, branch row, light group or single device. A
        // newly checked row gets a default action converted by fastjson from the device's scene
        // data, and an unchecked row's entry is removed. If the scene data is missing or does not
        // convert, an alert is shown and the row returns to unchecked.
        @Override
        public void onChecked(@NonNull ICheckStateSet checkable) {
            if(checkable instanceof SceneDevChildData) {
                //终端子设备
                SceneDevChildData childData = (SceneDevChildData) checkable;
                if(childData.extraObj instanceof SceneDev && childData.extraObj instanceof BaseDev) {
                    SceneDev sceneDev = (SceneDev) childData.extraObj;
                    boolean changed = false;
                    if(childData.isChecked()) {
                        //选中事件
                        SceneDevJson sceneData = sceneDev.getSceneData();
                        if(sceneData != null) {
                            // The converted LnkgRuleExecDev becomes this device's default action
                            // in the map.
                            LnkgRuleExecDev seltDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            if(seltDev != null) {
                                addSeltDev(childData.masterSn, childData.slaveSnOrGid, seltDev);
                                changed = true;
                            }
                        }

                    } else {
                        //取消选中事件
                        removeSeltDev(childData.masterSn, childData.slaveSnOrGid);
                        changed = true;
                    }
                    // On success the whole list is rebuilt, so the parent branch's mixed state and
                    // this row's description follow the map.
                    if(changed) {
                        refreshPageUi();
                    } else {
                        //恢复选择状态
                        childData.setChecked(CheckState.ALL_UNCHECKED);
                        childData.notifyDataChanged();
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
            }
            else if(checkable instanceof SceneDevGroupData) {
                SceneDevGroupData groupData = (SceneDevGroupData) checkable;

                // Checking the branch adds a default action only for children not already checked,
                // so their edited actions are kept; unchecking removes the entry of every checked
                // child. The rebuild at the end recomputes every row from the map, so a child
                // whose scene data did not convert shows as unchecked again even though it was set
                // checked here.
                if(groupData.extraObj instanceof BranchDev) {
                    //设备群组
                    List<BaseHolderData> childList = groupData.getChildList();
                    if(SysUtils.Arrays.isEmpty(childList)) {
                        return;
                    }

                    //根据群组的选择状态 改变 下面子项的选择状态
                    for(BaseHolderData child : childList) {
                        if(child instanceof SceneDevChildData && child.extraObj instanceof SceneDev) {
                            SceneDevChildData teChild = (SceneDevChildData) child;
                            SceneDev teDev = (SceneDev) child.extraObj;
                            if(groupData.isChecked() && !teChild.isChecked()) {
                                //全选
                                teChild.setChecked(CheckState.ALL_CHECKED);
                                SceneDevJson sceneData;
                                if((sceneData = teDev.getSceneData()) != null) {
                                    LnkgRuleExecDev seltDev = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                    if(seltDev != null) {
                                        addSeltDev(teChild.masterSn, teChild.slaveSnOrGid, seltDev);
                                    }
                                }
                            } else if(!groupData.isChecked() && teChild.isChecked()) {
                                //取消全选
                                if(teChild.isChecked()) {
                                    removeSeltDev(teChild.masterSn, teChild.slaveSnOrGid);
                                }
                            }
                        }
                    }
                    refreshPageUi();
                }
                else if(groupData.extraObj instanceof Group) {
                    //灯组
                    boolean isOk = true;
                    Group group = (Group) groupData.extraObj;
                    if(groupData.isChecked()) {
                        List<BaseDev> devList = group.getDevList();
                        if(!SysUtils.Arrays.isEmpty(devList)) {
                            SceneDev sceneDev = null;
                            for(Object o : devList) {
                                //取一个 有效设备
                                if(o instanceof SceneDev) {
                                    sceneDev = (SceneDev) o;
                                    break;
                                }
                            }
                            if(sceneDev != null) {
                                //有效设备
                                SceneDevJson sceneData = sceneDev.getSceneData();
                                if(sceneData != null) {
                                    LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                    if(seltAction != null) {
                                        //清空设备选择
                                        seltAction.setSeltDevSns(null);
                                        //选择当前群组
                                        ArrayList<LnkgRuleGroup> seltGroup = new ArrayList<>(1);
                                        seltGroup.add(new LnkgRuleGroup(groupData.masterSn, group.getGroupId()));
                                        seltAction.setMcbGroup(seltGroup);

                                        //添加
                                        addSeltDev(groupData.masterSn, group.getGroupId(), seltAction);
                                        groupData.mDesc = LnkgActionParser.getParser().parseSceneItem(seltAction);
                                    } else isOk = false;
                                } else isOk = false;
                            } else isOk = false;
                        } else isOk = false;
                    } else {
                        // slaveSnOrGid holds the group id for these rows, as set in
                        // handleGroupData, so this removes the same key the check added.
                        removeSeltDev(groupData.masterSn, groupData.slaveSnOrGid);
                        groupData.mDesc = group.getGroupDesc(getContext());
                    }

                    //选择失败，不调用对应刷新接口，此处手动设置为未选择
                    if(!isOk) {
                        groupData.setChecked(CheckState.ALL_UNCHECKED);
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }

                    // No rebuild here: only this row and the title tint are updated, which is why
                    // the description is set by hand above.
                    groupData.notifyDataChanged();
                    updateTitleBtnColor();
                }
                else if(groupData.extraObj instanceof BaseDev
                        && groupData.extraObj instanceof SceneDev) {
                    //单灯
                    SceneDev sceneDev = (SceneDev) groupData.extraObj;
                    BaseDev baseDev = (BaseDev) groupData.extraObj;
                    boolean isOk = true;
                    if(groupData.isChecked()) {
                        //选中事件
                        SceneDevJson sceneData = sceneDev.getSceneData();
                        if(sceneData != null) {
                            LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            if(seltAction != null) {
                                addSeltDev(groupData.masterSn, groupData.slaveSnOrGid, seltAction);
                                groupData.mDesc = LnkgActionParser.getParser().parseSceneItem(seltAction);
                            } else isOk = false;
                        } else isOk = false;
                    } else {
                        //取消选中事件
                        removeSeltDev(groupData.masterSn, groupData.slaveSnOrGid);
                        //更新Desc
                        groupData.mDesc = baseDev.getLabelDesc(getContext());
                    }

                    //选择失败，不调用对应刷新接口，此处手动设置为未选择
                    if(!isOk) {
                        groupData.setChecked(CheckState.ALL_UNCHECKED);
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                    }

                    groupData.notifyDataChanged();
                    updateTitleBtnColor();
                }
            }
        }
    };

    /**
     * 终端子设备的点击事件监听
     */
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        // Opens the config page for a branch child. It uses the child's stored action if one is
        // selected; otherwise it builds a fresh default from the scene data, which is not put in
        // the map. Either way the action is cached and its id kept in mLnkgAid for
        // onActivityResult.
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if(data instanceof SceneDevChildData && data.extraObj instanceof SceneDev) {
                SceneDevChildData childData = (SceneDevChildData) data;
                //已选择，取出旧的，没选择，生成新的
                LnkgRuleDev peekAction = peekSeltDev(childData.masterSn, childData.slaveSnOrGid);
                if(peekAction == null) {
                    //终端子设备
                    SceneDev sceneDev = (SceneDev) data.extraObj;
                    SceneDevJson sceneData = sceneDev.getSceneData();
                    if(sceneData != null) {
                        LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                        if(seltAction != null) {
                            peekAction = seltAction;
                        }
                    }
                }
                if(peekAction != null) {
                    //缓存选中的联动动作，供子页面使用
                    mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(peekAction);
                    CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
                } else {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        }
    };

    /**
     * 群组设备（单灯、群组亮灯、终端）的点击设备信息
     */
    private IGroupClickListener<BaseGroupHolderData> mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
        // Opens the config page for a top-level row. Each branch finds or builds one action,
        // caches it and falls through to showThisPage at the end. A failure alerts and returns,
        // and other row types return without opening anything.
        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData groupData) {
            if(groupData instanceof SceneDevGroupData) {
                SceneDevGroupData gdata = (SceneDevGroupData) groupData;
                if(gdata.extraObj instanceof Group) {
                    //灯组
                    Group group = (Group) gdata.extraObj;
                    // A selected light group reuses its stored action. Otherwise one is built as
                    // in the check listener, from the first SceneDev of the group, but it is not
                    // put in the map.
                    LnkgRuleDev peekAction = peekSeltDev(gdata.masterSn, gdata.slaveSnOrGid);
                    if(peekAction == null) {
                        List<BaseDev> devList = group.getDevList();
                        if(!SysUtils.Arrays.isEmpty(devList)) {
                            SceneDev sceneDev = null;
                            for(Object o : devList) {
                                //取一个 有效设备
                                if (o instanceof SceneDev) {
                                    sceneDev = (SceneDev) o;
                                    break;
                                }
                            }
                            if(sceneDev != null) {
                                //有效设备
                                SceneDevJson sceneData = sceneDev.getSceneData();
                                if(sceneData != null) {
                                    LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                    if(seltAction != null) {
                                        //选择当前群组
                                        ArrayList<LnkgRuleGroup> seltGroup = new ArrayList<>(1);
                                        seltGroup.add(new LnkgRuleGroup(gdata.masterSn, group.getGroupId()));
                                        seltAction.setMcbGroup(seltGroup);
                                        //清空设备选择
                                        seltAction.setSeltDevSns(null);

                                        peekAction = seltAction;
                                    }
                                }
                            }
                        }
                    }
                    if(peekAction == null) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        return;
                    }
                    mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(peekAction);
                }
                else if(gdata.extraObj instanceof BranchDev) {
                    //终端设备群组
                    LnkgRuleDev peekAction = null;
                    List<BaseHolderData> childList = gdata.getChildList();
                    // When some child is selected, a copy of the first checked child's stored action
                    // is extended with every child's key. The config page then edits one action for
                    // the whole branch, which is split per device again on return.
                    if(!SysUtils.Arrays.isEmpty(childList) && gdata.getChecked() != CheckState.ALL_UNCHECKED) {
                        //存在子设备被选中
                        for(BaseHolderData child : childList) {
                            if(child instanceof SceneDevChildData) {
                                SceneDevChildData teChild = (SceneDevChildData) child;
                                if(teChild.isChecked() && teChild.extraObj instanceof SceneDev) {
                                    LnkgRuleDev stored = peekSeltDev(teChild.masterSn, teChild.slaveSnOrGid);
                                    // If the first checked child has no map entry, nothing is
                                    // copied and the code below builds a new action from the
                                    // device list instead.
                                    peekAction = stored != null
                                            ? SysUtils.Clone.serializeDeepCopy((LnkgRuleExecDev) stored) : null;
                                    break;
                                }
                            }
                        }
                        //将剩余的子设备SN，选择进联动动作
                        if(peekAction != null) {
                            for(BaseHolderData child : childList) {
                                if(child instanceof SceneDevChildData) {
                                    SceneDevChildData teChild = (SceneDevChildData) child;
                                    peekAction.addSn(teChild.masterSn, teChild.slaveSnOrGid);
                                }
                            }
                        }
                    }
                    // The template comes from the first SceneDev child with convertible scene
                    // data. Every device of the branch is then added: a WifiDev always as (serial,
                    // 0), any other device as (master serial, serial) when a master is found, else
                    // as (serial, 0).
                    if(peekAction == null) {
                        //没获取到，新建联动动作
                        List<BaseDev> devList = ((BranchDev) gdata.extraObj).getDevList();
                        if(!SysUtils.Arrays.isEmpty(devList)) {
                            //从子设备获取模板
                            for(BaseDev baseDev : devList) {
                                if(baseDev instanceof SceneDev) {
                                    SceneDev sceneDev = (SceneDev) baseDev;
                                    SceneDevJson sceneData = sceneDev.getSceneData();
                                    if(sceneData == null) {
                                        continue;
                                    }
                                    LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                                    if(seltAction != null) {
                                        peekAction = seltAction;
                                        break;
                                    }
                                }
                            }
                            //选择所有子设备
                            if(peekAction != null) {
                                for(BaseDev baseDev : devList) {
                                    if(!(baseDev instanceof WifiDev)) {
                                        //组网设备
                                        Master tryMaster = UiShareData.sApiFactory.tryGetMaster(baseDev);
                                        if(tryMaster != null) {
                                            //添加设备SN信息
                                            peekAction.addSn(tryMaster.getSn(), baseDev.getSn());
                                            continue;
                                        }
                                    }
                                    peekAction.addSn(baseDev.getSn(), 0);
                                }
                            }
                        }
                    }
                    if(peekAction == null) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        return;
                    }
                    mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(peekAction);
                }
                else if(gdata.extraObj instanceof SceneDev) {
                    //单灯
                    LnkgRuleDev peekAction = peekSeltDev(gdata.masterSn, gdata.slaveSnOrGid);
                    if(peekAction == null) {
                        //单灯设备
                        SceneDev sceneDev = (SceneDev) gdata.extraObj;
                        SceneDevJson sceneData = sceneDev.getSceneData();
                        if(sceneData != null) {
                            LnkgRuleExecDev seltAction = JSON.toJavaObject(sceneData, LnkgRuleExecDev.class);
                            if(seltAction != null) {
                                peekAction = seltAction;
                            }
                        }
                    }
                    if(peekAction == null) {
                        showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        return;
                    }
                    mLnkgAid = LnkgCacheManager.getManager().cacheLnkgAction(peekAction);
                } else {
                    // Other row types do not open the config page.
                    return;
                }
                // mLnkgAid was set by whichever branch ran, so onActivityResult can find the
                // edited action under it.
                CmtyLnkgActionConfigFragment.showThisPage(CmtySceneEditFragment.this, mLnkgUid, mLnkgAid);
            }
        }
    };

    /**
     * Hands out a new key the first time a branch id is seen. The counter is static, so keys stay
     * distinct across every instance of this fragment in the process; e.g. the first two branches
     * seen in a fresh process get 255 and 256.
     */
    private int getExpandKey(String branchId) {
        Integer key = mExpandKeyMaps.get(branchId);
        if(key == null) {
            key = sKeyIdValue ++;
            mExpandKeyMaps.put(branchId, key);
        }
        return key;
    }

    /**
     * Process-wide source of expand keys; only getExpandKey advances it.
     */
    private static int sKeyIdValue = 255;
    /**
     * Replaces the action under the first key matching master serial and first slave serial,
     * keeping that key object, or else adds the new key LnkgMcbSn(masterSn, slaveSn). Entries
     * added here therefore never share a master and first slave pair; e.g. adding (200, 7) twice
     * leaves one entry holding the second action.
     */
    private void addSeltDev(long masterSn, long slaveSn, LnkgRuleExecDev action) {
        LnkgMcbSn curSn = null;
        for (LnkgMcbSn makSn : mSeltSceneRuleMaps.keySet()) {
            //找到 之前认为相同的SN
            if(masterSn == makSn.getMasterSn() && makSn.getFirstSlaveSn() == slaveSn) {
                curSn = makSn; break;
            }
        }
        if(curSn == null) {
            //不存在相同的SN，使用新的SN
            curSn = new LnkgMcbSn(masterSn, slaveSn);
        }
        mSeltSceneRuleMaps.put(curSn, action);
    }

    /**
     * Removes at most one entry, the first whose master and first slave match; with no match the
     * map is unchanged.
     */
    private void removeSeltDev(long masterSn, long firstSlaveSn) {
        LnkgMcbSn tempMac = null;
        for (LnkgMcbSn tM : mSeltSceneRuleMaps.keySet()) {
            if(masterSn == tM.getMasterSn() && firstSlaveSn == tM.getFirstSlaveSn()) {
                tempMac = tM;
                break;
            }
        }
        if(tempMac != null) {
            mSeltSceneRuleMaps.remove(tempMac);
        }
    }

    /** 此方法影响性能，建议不要频繁调用 */
    @Nullable
    private LnkgRuleDev peekSeltDev(long masterSn, long firstSlaveSn) {
        // Returns null when no key matches, which callers read as "not selected".
        LnkgRuleDev model = null;
        for (LnkgMcbSn tM : mSeltSceneRuleMaps.keySet()) {
            if(masterSn == tM.getMasterSn() && firstSlaveSn == tM.getFirstSlaveSn()) {
                model = mSeltSceneRuleMaps.get(tM);
                break;
            }
        }
        return model;
    }

    /** 判断两个动作是同样的动作设备 */
    private boolean sameTypeRuleExecDev(LnkgRuleExecDev model0, LnkgRuleExecDev model1) {
        //类型相同
        if(!SysUtils.Text.equals(model0.getDevId(), model1.getDevId())) {
            return false;
        }

        // Besides the device id, the maximum line count must also be equal for two actions to
        // count as the same kind.
        if(!BsLogicUtils.Business.equals(model0.getSlfLineCountMax(), model1.getSlfLineCountMax())) {
            return false;
        }

        // A null config list counts as empty, so two actions without configs match when id and
        // line count do.
        List<LnkgCfgItemBase> devConfigs0 = model0.getDevConfigs();
        if(devConfigs0 == null) {
            devConfigs0 = new ArrayList<>(1);
        }
        List<LnkgCfgItemBase> devConfigs1 = model1.getDevConfigs();
        if(devConfigs1 == null) {
            devConfigs1 = new ArrayList<>(1);
        }
        //动作相同
        if(!SysUtils.Arrays.sizeEqual(devConfigs0, devConfigs1)) {
            return false;
        }

        //排序
        Comparator<LnkgCfgItemBase> actComparator = new Comparator<LnkgCfgItemBase>() {
            @Override
            public int compare(LnkgCfgItemBase o1, LnkgCfgItemBase o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };
        // Sorting both lists by name pairs the items up before comparing, so item order does not
        // matter: configs [b, a] and [a, b] with equal values match.
        Collections.sort(devConfigs0, actComparator);
        Collections.sort(devConfigs1, actComparator);

        //逐个比较
        for (int i = 0; i < devConfigs0.size(); i++) {
            LnkgCfgItemBase lci0 = devConfigs0.get(i);
            LnkgCfgItemBase lci1 = devConfigs1.get(i);
            if(!SysUtils.Text.equals(lci0.getName(), lci1.getName())) {
                return false;
            }
            List<Integer> arrV0 = lci0.getArrValue();
            List<Integer> arrV1 = lci1.getArrValue();
            if(!SysUtils.Arrays.sizeEqual(arrV0, arrV1)) {
                return false;
            }
            // Values are compared position by position with equals, so [1, 2] and [2, 1] differ.
            for (int j = 0; j < arrV0.size(); j++) {
                if(!arrV0.get(j).equals(arrV1.get(j))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Adds one non-expandable row per group of every group master. Each row is keyed (master
     * serial, group id), the same key the light-group check stores. When the map has that key, the
     * row is checked and described by the parsed action.
     */
    private void handleGroupData() {
        List<GroupMaster> groupMasters = UiShareData.sApiFactory.getGroupMasters();
        if(SysUtils.Arrays.isEmpty(groupMasters)) {
            return;
        }

        for(GroupMaster gm : groupMasters) {
            long masterSn = gm.getSn();
            List<Group> allGroup = gm.getAllGroups();
            if(SysUtils.Arrays.isEmpty(allGroup)) {
                continue;
            }
            for(Group group : allGroup) {
                SceneDevGroupData sceneGpData = new SceneDevGroupData();
                //组名
                sceneGpData.mTitle = group.getGroupName();
                //组描述
                sceneGpData.mDesc = group.getGroupDesc(getContext());
                sceneGpData.mIconColor = mMainColor;
                sceneGpData.mGroupClickListener = mGroupClickListener;
                sceneGpData.mIconRid = R.drawable.lnkg_selt_light_group;
                sceneGpData.setCheckListener(mCheckListener);
                sceneGpData.masterSn = masterSn;
                sceneGpData.slaveSnOrGid = group.getGroupId();

                LnkgRuleDev peek = peekSeltDev(masterSn, group.getGroupId());
                if(peek == null) {
                    sceneGpData.setChecked(CheckState.ALL_UNCHECKED);
                } else {
                    sceneGpData.setChecked(CheckState.ALL_CHECKED);
                    //更新desc
                    sceneGpData.mDesc = LnkgActionParser.getParser().parseSceneItem(peek);
                }
                sceneGpData.setSupportExpand(false);
                sceneGpData.setExpanded(false);

                sceneGpData.extraObj = group;
                mListData.add(sceneGpData);
            }
        }
    }

    /**
     * 处理设备群组亮灯的情况，将选择的动作个数减少
     */
    private void handleDevLightGroup(@NonNull List<LnkgRuleExecDev> lnkgRuleExecDevs) {
        // Reverses the per-slave split for masters that are GroupMasters. Groups are tried largest
        // first, and a group is added to the action when every BaseDev member is among the entry's
        // slaves; those members then leave the remaining slave list. Remaining slaves replace the
        // entry's slaves, and if none remain the entry is removed from the action's serial list.
        for (LnkgRuleExecDev action : lnkgRuleExecDevs) {
            List<Object> sn = action.getSn();
            if(SysUtils.Arrays.isEmpty(sn)) {
                continue;
            }

            Iterator<Object> iterator = sn.iterator();
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                if(obj instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbSn = (LnkgMcbSn) obj;
                    //查询设备
                    BaseDev dev = UiShareData.sApiFactory.getDev(mcbSn.getMasterSn());
                    // An entry whose master is not a GroupMaster, or has no groups, keeps its
                    // slaves unchanged.
                    if(dev instanceof GroupMaster) {
                        GroupMaster groupMaster = (GroupMaster) dev;
                        List<Group> allGroups = groupMaster.getAllGroups();
                        if(SysUtils.Arrays.isEmpty(allGroups)) {
                            continue;
                        }
                        //注意，由于可能存在一个设备隶属于两个群组，所以就有可能出现一个子设备被选择了n次
                        //所以此处未对allGroup进行优化处理，如果以一个设备多个群组的情况，应为组大小由大到小排列
                        Collections.sort(allGroups, new Comparator<Group>() {
                            @Override
                            public int compare(Group o1, Group o2) {
                                // Descending by device count; e.g. groups of sizes 2, 5 and 3 are
                                // tried as 5, 3, 2.
                                return o2.getDevSize() - o1.getDevSize();
                            }
                        });
                        // Membership is tested against the original slaves, not against seltSns,
                        // which is how overlapping groups can both match as noted above.
                        List<Long> slaveSns = mcbSn.getSlaves();
                        List<Long> seltSns = new ArrayList<>();
                        seltSns.addAll(slaveSns);

                        for (Group group : allGroups) {
                            List<BaseDev> devList = group.getDevList();
                            if(SysUtils.Arrays.isEmpty(devList)) {
                                continue;
                            }

                            //缓存组SN，后续判断满足条件
                            // 则加入 LnkgRuleExecDev.mcbGroup 并从 seltSns 中移除
                            List<Long> seltGroupSns = new ArrayList<>();
                            //遍历组所有子设备
                            for(Object obj1 : devList) {
                                if(!(obj1 instanceof BaseDev)) {
                                    continue;
                                }
                                BaseDev baseDev = (BaseDev) obj1;
                                long divSn = baseDev.getSn();
                                seltGroupSns.add(divSn);
                                //如果seltSns包括该SN，就代表该灯也被动作选择了
                                if(!slaveSns.contains(divSn)) {
                                    //如果选择的联动设备中不含该设备，则此组不满足条件
                                    seltGroupSns.clear();
                                    break;
                                }
                            }

                            // A group whose device list holds no BaseDev collects no serials and
                            // is not added.
                            if(!SysUtils.Arrays.isEmpty(seltGroupSns)) {
                                //存在，则从seltSns中移除这些设备
                                seltSns.removeAll(seltGroupSns);
                                //添加该组
                                action.addMcbGroup(mcbSn.getMasterSn(), group.getGroupId());
                            }
                        }
                        //如果选择列表为空 就 移除
                        if(!SysUtils.Arrays.isEmpty(seltSns)) {
                            //当对应的子设备SN
                            mcbSn.setSlaveSn(seltSns);
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Keys are sorted by master serial and then by first slave serial; e.g. (200, 8), (100, 0),
     * (200, 3) become (100, 0), (200, 3), (200, 8). Each entry then joins the first earlier merged
     * action of the same kind, or starts a new merged action. The result replaces the rule's
     * then-actions.
     */
    private void margeSceneRuleThenActions() {
        //将群组 还原（整理）
        List<LnkgMcbSn> mcbSns = new ArrayList<>(mSeltSceneRuleMaps.keySet());
         /* 数据格式一致性 统一排序
         * 排序后 mcb从小到大、副设备sn从小到大
         * */
        Collections.sort(mcbSns, new Comparator<LnkgMcbSn>() {
            @Override
            public int compare(LnkgMcbSn o1, LnkgMcbSn o2) {
                long sn0;
                long sn1;
                //主设备相同 使用 副设备SN
                if(o1.getMasterSn() == o2.getMasterSn()) {
                    sn0 = o1.getFirstSlaveSn();
                    sn1 = o2.getFirstSlaveSn();
                } else {
                    sn0 = o1.getMasterSn();
                    sn1 = o2.getMasterSn();
                }
                // Long.compare gives the int result directly; the difference of two long serials
                // would not fit in an int.
                return Long.compare(sn0, sn1);
            }
        });

        // Merged actions, each a deep copy of the first entry of its kind.
        List<LnkgRuleExecDev> mergeList = new LinkedList<>();
        for (LnkgMcbSn mcbSn : mcbSns) {
            LnkgRuleExecDev exeDev = mSeltSceneRuleMaps.get(mcbSn);
            if(exeDev == null) {
                continue;
            }
            //如果此设备与之前的一条规则相同则 将其移到 组规则，形成 一次性多次动作
            boolean isFound = false;
            boolean isSame = false;
            LnkgRuleExecDev oldRuleExecDev = exeDev;
            // Only the first earlier action of the same kind is used. The first action of each
            // kind is a copy of the object held in mSeltSceneRuleMaps, so later entries are added
            // into that copy.
            for (LnkgRuleExecDev red : mergeList) {
                if(sameTypeRuleExecDev(exeDev, red)) {
                    //触发的设备 为NULL 即群组时合并
                    isSame = SysUtils.Arrays.isEmpty(exeDev.getSeltDevSn());
                    oldRuleExecDev = red;
                    isFound = true;
                    break;
                }
            }
            if(isFound) {
                if(isSame) {
                    oldRuleExecDev.addMcbGroup(mcbSn.getMasterSn(), (int) mcbSn.getFirstSlaveSn());
                } else {
                    oldRuleExecDev.addSn(mcbSn.getMasterSn(), mcbSn.getFirstSlaveSn());
                }
            } else {
                //新增
                mergeList.add(SysUtils.Clone.serializeDeepCopy(exeDev));
            }
        }

        // Runs after merging, so groups found among slaves are added to the merged actions.
        handleDevLightGroup(mergeList);

        // The merged list replaces every then-action of the rule.
        mLnkgSceneRule.setThenActions(mergeList);
        //处理兼容性
        LnkgUtils.doSlfCompatTrans(mLnkgSceneRule);
    }

    /**
     * 添加编辑（下一步 按钮
     */
    private void addTitleBtn() {
        // Earlier right buttons are cleared, so repeated refreshes leave a single Next button.
        mCtrlBarHelper.clearRightAdded();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入场景命名
                gotoEditNamePage();
            }
        };
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_next, listener);
    }

    /**
     * With nothing selected, a tip is shown and the page stays. Otherwise the then-actions are
     * merged into mLnkgSceneRule before navigation; the naming page gets the rule id, index and
     * cache id mLnkgUid, not the rule object.
     */
    private void gotoEditNamePage() {
        if(SysUtils.Arrays.isEmpty(mSeltSceneRuleMaps)) {
            showAlert(ThemeManager.getString(R.string.cmty_scene_edit_no_sel_tips));
            return;
        }

        margeSceneRuleThenActions();
        //跳转命名页面
        CmtySceneEditNameFragment.showThisPage(this, mRuleId, mRawIndex, mLnkgUid);
    }
}
