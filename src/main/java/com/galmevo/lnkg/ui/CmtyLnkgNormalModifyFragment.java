/*
 * Edits one community linkage rule, either a new one or an existing one, that lives in
 * LnkgCacheManager under mLnkgUid rather than inside this fragment. initDatas peeks the cached
 * rule, and refreshPageUi turns it into list rows: the name header, the enable period, a trigger
 * group and an action group. Child pages get the uid and, for a chosen trigger or action, a cache
 * id made by caching that object, so they work on the same cached rule. Swipe deletion removes
 * entries from the rule's own lists and rebuilds the rows. Save checks permission, serializes the
 * rule to JSON and calls add or edit on the community interface; back press compares the rule with
 * a first-load snapshot or with add-mode defaults before it lets the page close.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgEnablePeriod;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgRuleAction;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgRuleIfCondition;
import com.galmevo.lnkg.parse.LnkgRuleTrigDev;
import com.galmevo.lnkg.parse.LnkgScene;
import com.galmevo.lnkg.ui.data.CmtyLnkgAddItemData;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemChildData;
import com.galmevo.lnkg.ui.data.CmtyLnkgItemGroupData;
import com.galmevo.lnkg.ui.data.CmtyLnkgModifyHeaderData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgActionParser;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.helper.LnkgUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区联动编辑分类
 *
 */

public class CmtyLnkgNormalModifyFragment extends BaseListFragment {
    /**
     * Fetched again on every initDatas run; used for device display info, delay config, scene
     * names and the final add or edit call.
     */
    private LnkgCmntyInterface mCmntyInterface;
    /**
     * Header row, created once in initField; its title holds the name the user types and is copied
     * into the rule only when checking for changes or saving.
     */
    private CmtyLnkgModifyHeaderData mModifyHeaderData;
    /**
     * Peeked from the cache, not owned here; the cache entry is removed only on a successful save
     * or a confirmed exit.
     */
    private LnkgCustomRule mLnkgCustomRule;
    /**
     * Compared against CommLnkgData.ACTION_ADD and ACTION_EDIT; the initial value is overwritten
     * from the extras in initField.
     */
    private byte mLnkgAction = 1;
    /**
     * Key of the rule in LnkgCacheManager; when it is 0, initDatas never loads a rule and returns
     * false.
     */
    private long mLnkgUid = 0;
    /**
     * JSON baseline for edit mode, taken once on the first load that finds a rule; hasChangedRules
     * compares against it.
     */
    private String mOldRuleJson = null;

    /**
     * 支持滑动删除的选项
     */
    private EnhBitSet mSwipeBitSet = new EnhBitSet();

    /**
     * Backs up the enable periods before opening the period list page, which receives only the uid
     * and so works on this same cached rule.
     */
    private IItemClickListener<BaseHolderData> mPeriodAddListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // 备份有效时段
            mLnkgCustomRule.backupEnablePeriods();
            // 跳转前备份一份有效时段
            CmtyEnablePeriodListFragment.showThisPage(
                    CmtyLnkgNormalModifyFragment.this, mLnkgUid);
        }
    };

    /**
     * 触发方式选择弹框
     */
    private IGroupClickListener<BaseGroupHolderData> mRelationDialogListener
            = new IGroupClickListener<BaseGroupHolderData>() {
        // Only CmtyLnkgItemGroupData rows carry the title the dialog rewrites; in this file only
        // the trigger group sets this listener.
        @Override
        public void onGroupItemClick(View view, BaseGroupHolderData data) {
            if (data instanceof CmtyLnkgItemGroupData) {
                showTriggerRelationDialog(((CmtyLnkgItemGroupData) data));
            }
        }
    };

    /**
     * 添加触发设备
     */
    private IItemClickListener<BaseHolderData> mAddTrigDevListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // A fresh, empty trigger is cached and its id passed on; it is not added to the rule's
            // trigger list here.
            LnkgRuleTrigDev ruleTrig = new LnkgRuleTrigDev();
            int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(ruleTrig);
            CmtyChoseDevTypeFragment.showThisPage(
                    CmtyLnkgNormalModifyFragment.this, (byte) 1,
                    mLnkgUid, cacheId);
        }
    };

    /**
     * 选中已经添加的设备
     */
    private IItemClickListener<BaseHolderData> mTriggerItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (data.extraObj instanceof LnkgRuleTrigDev) {
                // A trigger whose devices no longer exist gets an alert instead of the config
                // page.
                if (LnkgUtils.hasExistDevices(((LnkgRuleTrigDev) data.extraObj))) {
                    int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(((LnkgRuleTrigDev) data.extraObj));
                    // The second byte matches the row's lnkgType: 1 for triggers here and 2 for
                    // actions in mExecItemClickListener.
                    CmtyLnkgActionConfigFragment.showThisPage(
                            CmtyLnkgNormalModifyFragment.this, (byte) 2,
                            (byte) 1, mLnkgUid, cacheId);
                } else {
                    // 设备不存在提示
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };

    /**
     * 排序逻辑间执行逻辑
     */
    private View.OnClickListener mSortThenActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the uid is passed, so the sort page reorders the cached rule's actions, and the
            // next refresh shows the new order.
            CmtyLnkgActionSortFragment.showThisPage(
                    CmtyLnkgNormalModifyFragment.this, mLnkgUid);
        }
    };
    /**
     * 添加执行逻辑
     */
    private IItemClickListener<BaseHolderData> mAddThenActionListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // The current add/edit action and the uid are passed on, so the chosen action can be
            // attached to the same cached rule.
            CmtyChoseThenActionFragment.showThisPage(
                    CmtyLnkgNormalModifyFragment.this, mLnkgAction, mLnkgUid);
        }
    };

    /**
     * 执行逻辑列表点击
     */
    private IItemClickListener<BaseHolderData> mExecItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Dispatches on the action subtype; a delay is edited in a dialog on this page, while
            // scenes and devices open child pages. Any other subtype does nothing.
            if (data.extraObj instanceof LnkgDelay) {
                // 延时
                LnkgUtils.showEditLnkgDelayDialog(
                        CmtyLnkgNormalModifyFragment.this,
                        mCmntyInterface.getCustomLnkgDelayCfg(),
                        ((CmtyLnkgItemChildData) data), ((LnkgDelay) data.extraObj));
            } else if (data.extraObj instanceof LnkgScene) {
                // 情景
                int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(
                        ((LnkgScene) data.extraObj));
                // The scene page gets the uid and the cache id of the clicked LnkgScene, so it can
                // change that scene action in place.
                CmtyChoseSceneFragment.showThisPage(
                        CmtyLnkgNormalModifyFragment.this, mLnkgUid, cacheId,
                        2);
            } else if (data.extraObj instanceof LnkgRuleExecDev) {
                // Same existence check as for triggers; missing devices only produce an alert.
                if (LnkgUtils.hasExistDevices(((LnkgRuleExecDev) data.extraObj))) {
                    // 设备
                    int cacheId = LnkgCacheManager.getManager().cacheLnkgAction(
                            ((LnkgRuleExecDev) data.extraObj));
                    CmtyLnkgActionConfigFragment.showThisPage(
                            CmtyLnkgNormalModifyFragment.this, (byte) 2,
                            (byte) 2, mLnkgUid, cacheId);
                } else {
                    // 设备不存在提示
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };

    /**
     * 滑动删除菜单点击监听
     */
    private OnSwipeMenuItemClickListener mSwipeMenuClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder holder, int adapterPos, int menuPos, String menuKey) {
            // 关闭菜单
            holder.close(true);

            BaseHolderData data = holder.getBindData();
            // 20 is the one bit set in mSwipeBitSet in initField; other menu positions and
            // non-child rows are ignored.
            if (menuPos == 20
                    && (data instanceof CmtyLnkgItemChildData)) {
                boolean removed = false;
                // 删除当前内容
                int lnkgType = ((CmtyLnkgItemChildData) data).lnkgType;
                // lnkgType decides which list is edited: 1 removes from the if-condition's
                // triggers, 2 from the then-actions. List.remove matches by equals, so an entry
                // that is absent leaves removed false and skips the refresh.
                if (lnkgType == 1) {
                    LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
                    if (ifCondition != null && data.extraObj instanceof LnkgRuleTrigDev) {
                        List<LnkgRuleTrigDev> myTrigRule = ifCondition.getTriggers();
                        if (!SysUtils.Arrays.isEmpty(myTrigRule)) {
                            removed = myTrigRule.remove(data.extraObj);
                        }
                    }

                } else if (lnkgType == 2) {
                    List<LnkgRuleAction> myActions = mLnkgCustomRule.getThenActions();
                    if (!SysUtils.Arrays.isEmpty(myActions)
                            && data.extraObj instanceof LnkgRuleAction) {
                        removed = myActions.remove(data.extraObj);
                    }
                }
                if (removed) {
                    // Rebuilds the rows from the in-memory rule without re-reading the cache.
                    refreshPageUi();
                }
            }
        }
    };

    @Override
    protected void initField() {
        // Keys match those written by showThisPage.
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        // Only ADD and EDIT set a title; any other action byte leaves the title unchanged.
        if (mShowTitle) {
            if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_add_title));
            } else if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_edit_title));
            }
        }
        // 右侧显示保存菜单
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, getBaseOnClickListener());

        // Every swipeable trigger and action row builds its menu from this bit set, so bit 20
        // gives each of them the delete item handled in mSwipeMenuClickListener.
        mSwipeBitSet.set(20);

        // Created once rather than per refresh, so the typed name survives each rebuild of the
        // list.
        mModifyHeaderData = new CmtyLnkgModifyHeaderData();
        mModifyHeaderData.hint = ThemeManager.getString(R.string.lnkg_modify_name_hint);
    }

    @Override
    protected void initView() {
        super.initView();

        // An expandable adapter is needed because the trigger and action rows are groups holding
        // child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    protected boolean initDatas() {
        // 优先使用上一个页面的内容
        if (mLnkgUid != 0) {
            // peek leaves the rule in the cache; the cast assumes the uid holds an LnkgCustomRule.
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager()
                    .peekLnkgRule(mLnkgUid);
            // The rule's name fills the header only while the header is empty, so a reload does
            // not overwrite what the user typed.
            if (mLnkgCustomRule != null && SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                // 名称在上一个页面编辑过
                mModifyHeaderData.title = mLnkgCustomRule.getModuleName();
            }
            // The empty check keeps the first snapshot; later reloads, after child pages have
            // changed the rule, do not move the baseline.
            if (mLnkgAction == CommLnkgData.ACTION_EDIT
                    && mLnkgCustomRule != null
                    && SysUtils.Text.isEmpty(mOldRuleJson)) {
                mOldRuleJson = mLnkgCustomRule.toJson();
            }
        }

        // Read on every load, so the interface is current after each refresh command.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        // 移除无效的场景
        LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);
        // Both the rule and the interface must be present; a false result stops
        // refreshPageUi(boolean) before the base refresh.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    @Override
    public boolean onBackPressed() {
        // 判断规则是否修改过，如果有则显示提示
        if (hasChangedRules()) {
            // Confirming drops the cached rule and closes the page; returning true consumes the
            // back press so the page stays open until the user confirms.
            DialogFactory.showSimpleTipsDialog(
                    this, ThemeManager.getString(R.string.lnkg_exit_edit),
                    ThemeManager.getString(R.string.lnkg_exit_edit_msg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
                            finish();
                        }
                    }
            );
            return true;
        }

        // Unchanged rules fall through to default back handling, and the cache entry is left in
        // place.
        return super.onBackPressed();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // The save button added in initField uses the base click listener, which leads here.
        super.baseViewOnClickListerCallBack(v);
        // 保存联动规则
        onClickSave();
    }

    @Override
    protected void refreshPageUi(boolean isRefreshCmd) {
        // 重新读取数据
        if (isRefreshCmd && !initDatas()) {
            return;
        }

        super.refreshPageUi(isRefreshCmd);
    }

    @Override
    public void refreshPageUi() {
        // Rows are built in a fixed order: header, then the optional period row, the optional
        // trigger group and the action group, which is always added.
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();
        // 显示标题
        datas.add(mModifyHeaderData);

        // 生效时段显示
        List<LnkgEnablePeriod> periods = mLnkgCustomRule.getEnablePeriodV1();
        // V1 periods take priority; V2 is used only when V1 is empty.
        if (SysUtils.Arrays.isEmpty(periods)) {
            periods = mLnkgCustomRule.getEnablePeriodV2();
        }

        if (!SysUtils.Arrays.isEmpty(periods)) {
            // Only the first period fills this row; parseEnablePeriodDesc appends "..." when there
            // are more.
            LnkgEnablePeriod enablePeriod = periods.get(0);
            CmtyLnkgItemChildData periodData = new CmtyLnkgItemChildData();
            periodData.title = ThemeManager.getString(R.string.lnkg_effect_period);
            periodData.desc = UiUtils.TimeEnh.getShortWeek(enablePeriod.getLocalWeek());
            // An empty week string means no repeat days, so the row says the rule runs once.
            if (SysUtils.Text.isEmpty(periodData.desc)) {
                // 到星期为空则提示只执行一次
                periodData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
            }
            periodData.rightDesc = parseEnablePeriodDesc(periods);
            periodData.iconRid = R.drawable.bsvw_comm_tab_timer;
            periodData.mItemClickListener = mPeriodAddListener;

            datas.add(periodData);
        }

        // 触发设备
        CmtyLnkgItemGroupData triggerItemGroup = parseLnkgTriggerItem();
        if (triggerItemGroup != null) {
            datas.add(triggerItemGroup);
        }

        // 执行逻辑
        CmtyLnkgItemGroupData execItemGroup = parseLnkgExecItem();
        if (execItemGroup != null) {
            datas.add(execItemGroup);
        }

        updateListDatas(datas);
    }

    /**
     * 判断联动规则是否修改过
     */
    private boolean hasChangedRules() {
        // The header name is written into the rule before serializing, so a rename alone counts as
        // a change; note that this changes the cached rule.
        if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
            mLnkgCustomRule.setModuleName(mModifyHeaderData.title);
            String ruleJson = mLnkgCustomRule.toJson();
            if (!SysUtils.Text.equals(mOldRuleJson, ruleJson)) {
                return true;
            }
        } else if (mLnkgAction == CommLnkgData.ACTION_ADD) {
            // 添加界面有规则名称则表示修改过
            if (!SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                return true;
            }

            // 获取第一条生效时间
            List<LnkgEnablePeriod> periods = mLnkgCustomRule.getEnablePeriodV2();
            if (!SysUtils.Arrays.isEmpty(periods)) {
                LnkgEnablePeriod period = periods.get(0);
                // 如果已经设置了循环周期则表示修改过
                if (period.getLocalWeek() != LnkgEnablePeriod.DEF_WEEK_ALL) {
                    return true;
                }
                // 如果有修改时段也表示修改过
                int[] localPeriod = period.getLocalPeriod();
                // Worked case: [0, MAX_TIME_MINUTE] counts as unchanged; [0, 600], a null array or
                // an array whose length is not 2 each count as changed.
                if (localPeriod == null || localPeriod.length != 2) {
                    return true;
                }
                if (localPeriod[0] != 0 || localPeriod[1] != LnkgEnablePeriod.MAX_TIME_MINUTE) {
                    return true;
                }

            }

            // 获取判断条件
            LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
            if (ifCondition != null) {
                // A true relation flag is shown as "or" in parseLnkgTriggerItem, so it means the
                // user changed it from the default "and".
                if (ifCondition.getRelationFlag()) {
                    // 之前有修改过 （或条件为修改）
                    return true;
                }

                List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
                if (!SysUtils.Arrays.isEmpty(triggers)) {
                    return true;
                }
            }

            List<LnkgRuleAction> actions = mLnkgCustomRule.getThenActions();
            if (!SysUtils.Arrays.isEmpty(actions)) {
                return true;
            }

        }

        return false;
    }

    /**
     * 点击了保存菜单
     */
    private void onClickSave() {
        // Edit mode needs the edit permission; add mode, and any other action value, needs the add
        // permission.
        if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
            if (!PermissionManager.checkPermission("cmty_linkage_rule_edit")) {
                return;
            }
        } else if (!PermissionManager.checkPermission("cmty_linkage_rule_add")) {
            return;
        }

        // 非普通联动规则时显示编辑提示
        int moduleId = mLnkgCustomRule.getModuleId();
        // Any module id other than 1879048192 first shows a tip dialog. Only on confirmation is a
        // LnkgLiteSmpRule's desc cleared and the id set to 1879048192 before saving; otherwise
        // nothing is saved.
        if (moduleId != 1879048192) {
            LnkgUtils.showEditLiteRuleTipDialog(
                    this, moduleId, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 将描述置为空
                            if (mLnkgCustomRule instanceof LnkgLiteSmpRule) {
                                ((LnkgLiteSmpRule) mLnkgCustomRule).setDesc(null);
                            }
                            // 将联动ID修改为普通联动类型
                            mLnkgCustomRule.setModuleId(1879048192);
                            // Runs only after the rule has been switched to module id 1879048192
                            // in the callback above.
                            doModifyCustomRule();
                        }
                    });
        } else {
            doModifyCustomRule();
        }
    }

    /**
     * 实际修改或添加联动规则
     */
    private void doModifyCustomRule() {
        // An empty name blocks the save with a toast and changes nothing.
        String name = mModifyHeaderData.title;
        if (SysUtils.Text.isEmpty(name)) {
            AlertToast.showAlert(
                    getContext(), ThemeManager.getString(R.string.lnkg_rule_name_none));
            return;
        }

        // The name is set before the compatibility transform and serialization, so the saved JSON
        // carries it.
        mLnkgCustomRule.setModuleName(name);
        // 兼容性转换
        LnkgUtils.doSlfCompatTrans(mLnkgCustomRule);

        // 获取自定义联动规则的json字符串
        String rulesJson = mLnkgCustomRule.toJson();
        // ret stays -1 when the action is neither add nor edit, which leads to the failure alert.
        int ret = -1;
        if (mLnkgAction == CommLnkgData.ACTION_ADD) {
            ret = mCmntyInterface.addLnkgRule(rulesJson);
        } else if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
            ret = mCmntyInterface.editLnkgRule(mLnkgCustomRule.getRuleId(), rulesJson);
        }
        Log.Tools.i("edit custom rule json = %s, ret = %d, action = %d.",
                rulesJson, ret, mLnkgAction);

        // 0 is treated as success; only then is the cache entry removed and the page closed.
        if (ret == 0) {
            // 清理掉编辑缓存
            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
            // 修改或添加成功，则退出当前页面
            if (mLnkgAction == CommLnkgData.ACTION_ADD) {
                // After an add, the creation list activity is also finished, so the user does not
                // return to it.
                ActivityManager.getInstance().finishSingleFragmentActivity(
                        CmtyLnkgCreateListFragment.class);
            }
            finish();
        } else {
            // On failure the cache entry and the page stay, so the user can retry.
            showAlert(ThemeManager.getString(R.string.lnkg_save_rule_fail));
        }
    }

    /**
     * 触发关系选择弹窗
     * @param triggerItemGroup 需要刷新的对象
     */
    private void showTriggerRelationDialog(CmtyLnkgItemGroupData triggerItemGroup) {
        // Offers two options; the tapped title is matched against the same localized strings to
        // choose the relation.
        final StripDialogFragment fragment = DialogFactory.buildStripDialog(
                null, new String[]{
                        ThemeManager.getString(R.string.lnkg_trigger_and),
                        ThemeManager.getString(R.string.lnkg_trigger_or)
                }, null
        );
        fragment.setColorCancel(mMainColor);
        fragment.setColorDefault(mMainColor);
        // 设置item的点击
        fragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
                // Without an if-condition the tap changes nothing, neither the data nor the row.
                if (ifCondition != null) {
                    // 更新数据
                    if (ThemeManager.getString(R.string.lnkg_trigger_and).equals(title)) {
                        ifCondition.setTriggerRelation("and");
                    } else if (ThemeManager.getString(R.string.lnkg_trigger_or).equals(title)) {
                        ifCondition.setTriggerRelation("or");
                    }
                    // 更新界面
                    triggerItemGroup.title = title;
                    // Updates the group row in place instead of rebuilding the whole list.
                    triggerItemGroup.notifyDataChanged();
                }
            }
        });
        fragment.show(this);
    }

    /******************************** 构建数据项 begin ****************************/
    @Nullable
    private CmtyLnkgItemGroupData parseLnkgTriggerItem() {
        // With no if-condition there is no trigger group at all, and so no add-trigger row.
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition == null) {
            return null;
        }

        CmtyLnkgItemGroupData triggerItemGroup = new CmtyLnkgItemGroupData();
        triggerItemGroup.mLnkgType = 1;
        // Flag true shows "or", false shows "and", matching the choice written by
        // showTriggerRelationDialog.
        triggerItemGroup.title = ThemeManager.getString(ifCondition.getRelationFlag() ?
                R.string.lnkg_trigger_or : R.string.lnkg_trigger_and);
        triggerItemGroup.setExpanded(true);
        triggerItemGroup.setSupportExpand(false);
        triggerItemGroup.mGroupClickListener = mRelationDialogListener;

        List<LnkgRuleTrigDev> myTrigRule = ifCondition.getTriggers();
        if (!SysUtils.Arrays.isEmpty(myTrigRule)) {
            for (LnkgRuleTrigDev ruleTrig : myTrigRule) {
                // Each trigger row is swipeable and carries its LnkgRuleTrigDev in extraObj, so
                // delete and click handlers can find it.
                CmtyLnkgItemChildData triggerChild = new CmtyLnkgItemChildData();
                // 切换为可滑动的Holder
                triggerChild.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, mSwipeMenuClickListener));
                // 点击列表
                triggerChild.mItemClickListener = mTriggerItemClickListener;
                triggerChild.extraObj = ruleTrig;
                triggerChild.lnkgType = 1;

                // 获取到该设备的相关显示信息
                LnkgDevUiInfo lnkgDevUiInfo
                        = mCmntyInterface.getCustomLnkgDevType(ruleTrig.getDevId());
                // A trigger whose device type has no display info stays in the rule but gets no
                // row.
                if (lnkgDevUiInfo == null) {
                    continue;
                }

                List<Long> devSns = ruleTrig.getSeltDevSn();
                // With exactly one selected device the row shows that device's name; with none or
                // several it shows the type name.
                triggerChild.title = devSns.size() == 1 ?
                        UiUtils.Dev.getDevShowName(devSns.get(0)) : lnkgDevUiInfo.getName();
                triggerChild.iconPath = lnkgDevUiInfo.getIconPath();
                triggerChild.rightDesc = LnkgActionParser.getParser().parseCustomItem(ruleTrig);

                triggerItemGroup.addChildList(triggerChild);
            }
        }

        // 不超过上限显示添加触发方式
        if (triggerItemGroup.getChildCount() < 128) {
            CmtyLnkgAddItemData addIfData = new CmtyLnkgAddItemData();
            addIfData.desc = ThemeManager.getString(R.string.lnkg_add_trigger);
            addIfData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addIfData.mItemClickListener = mAddTrigDevListener;
            triggerItemGroup.addChildList(addIfData);
        }

        return triggerItemGroup;
    }

    private CmtyLnkgItemGroupData parseLnkgExecItem() {
        // Unlike the trigger group, this group is always returned, so the add-action row is
        // available even for a new rule.
        CmtyLnkgItemGroupData execItemGroup = new CmtyLnkgItemGroupData();
        execItemGroup.mLnkgType = 2;
        execItemGroup.title = ThemeManager.getString(R.string.lnkg_executor_then);
        execItemGroup.setExpanded(true);
        execItemGroup.setSupportExpand(false);
        // The group's sort button opens CmtyLnkgActionSortFragment for this uid.
        execItemGroup.mSortClickListener = mSortThenActionListener;

        List<LnkgRuleAction> myActions = mLnkgCustomRule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(myActions)) {
            for (LnkgRuleAction ruleAction : myActions) {
                CmtyLnkgItemChildData actionChild = new CmtyLnkgItemChildData();
                actionChild.extraObj = ruleAction;
                actionChild.lnkgType = 2;
                actionChild.mItemClickListener = mExecItemClickListener;
                actionChild.setSwipeMenuItem(SwipeItemHelper.getInstance()
                        .createSwipeMenuByBitSet(mSwipeBitSet, mSwipeMenuClickListener));

                // A delay row shows the delay, formatted by durationFormatSecond, inside the
                // localized delay text.
                if (ruleAction instanceof LnkgDelay) {
                    int delay = ((LnkgDelay) ruleAction).getDelay();
                    actionChild.iconRid = R.drawable.bsvw_comm_tab_timer;
                    actionChild.title = SysUtils.Text.format(
                            ThemeManager.getString(R.string.lnkg_delay_desc),
                            UiUtils.TimeEnh.durationFormatSecond(delay));
                } else if (ruleAction instanceof LnkgScene) {
                    // A scene action with no scene ids gets no row.
                    List<Integer> sceneIds = ((LnkgScene) ruleAction).getExecScenes();
                    if (SysUtils.Arrays.isEmpty(sceneIds)) {
                        continue;
                    }

                    // Uses the first non-empty name among the scene ids; if none has a name, the
                    // action is skipped.
                    String name = "";
                    for (int sceneId : sceneIds) {
                        name = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface, sceneId);
                        if (!SysUtils.Text.isEmpty(name)) {
                            break;
                        }
                    }

                    if (SysUtils.Text.isEmpty(name)) {
                        // 如果情景名称为空，则有可能是没有该情景，判断不显示
                        continue;
                    }
                    actionChild.iconRid = R.drawable.bsvw_comm_tab_scene;
                    actionChild.title = name;
                } else if (ruleAction instanceof LnkgRuleExecDev) {
                    // A device action uses the same naming rules as a trigger row: the device name
                    // when exactly one device is selected, otherwise the type name.
                    LnkgRuleExecDev ruleExecDev = (LnkgRuleExecDev) ruleAction;

                    // 获取到该设备的相关显示信息
                    LnkgDevUiInfo lnkgDevUiInfo =
                            mCmntyInterface.getCustomLnkgDevType(ruleExecDev.getDevId());
                    if (lnkgDevUiInfo == null) {
                        continue;
                    }

                    // 获取设备名称，如果存在子设备且只相关联了一个子设备，则显示该子设备
                    // 名称，否则仅显示设备类型名称
                    List<Long> devSns = ruleExecDev.getSeltDevSn();
                    actionChild.title = devSns.size() == 1 ?
                            UiUtils.Dev.getDevShowName(devSns.get(0)) : lnkgDevUiInfo.getName();
                    actionChild.iconPath = lnkgDevUiInfo.getIconPath();
                    actionChild.rightDesc = LnkgActionParser.getParser().parseCustomItem(ruleExecDev);
                } else {
                    // Any other action subtype is left in the rule but not shown.
                    continue;
                }

                execItemGroup.addChildList(actionChild);
            }
        }

        // Same 128-child limit as for triggers, counting only the action rows actually added.
        if (execItemGroup.getChildCount() < 128) {
            CmtyLnkgAddItemData addThenData = new CmtyLnkgAddItemData();
            addThenData.desc = ThemeManager.getString(R.string.lnkg_add_executor);
            addThenData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addThenData.mItemClickListener = mAddThenActionListener;
            execItemGroup.addChildList(addThenData);
        }

        return execItemGroup;
    }
/******************************** 构建数据项 end****************************/

    /**
     * 解析有效时段
     * @param enablePeriods 有效时段
     * @return 字符串
     */
    private String parseEnablePeriodDesc(List<LnkgEnablePeriod> enablePeriods) {
        // Only the first period is shown. It counts as all day when it is null, shorter than 2,
        // when start equals end plus 1, or when it is [0, MAX_TIME_MINUTE]. Example: [600, 599] is
        // all day, while [1320, 360] gives start, "-", the next-day label and then end, because
        // start is greater than end.
        String timeHint;
        if (enablePeriods != null && !SysUtils.Arrays.isEmpty(enablePeriods)) {
            int[] localPeriod = enablePeriods.get(0).getLocalPeriod();

            if (localPeriod != null && localPeriod.length >= 2
                    && localPeriod[0] != localPeriod[1] + 1
                    && !(localPeriod[0] == 0 && localPeriod[1] == LnkgEnablePeriod.MAX_TIME_MINUTE)) {
                StringBuilder builder = new StringBuilder();

                builder.append(SysUtils.Time.getFormatTime(localPeriod[0]))
                        .append("-");
                if (localPeriod[0] > localPeriod[1]) {
                    builder.append(ThemeManager.getString(R.string.bsvw_comm_next_day));
                }
                builder.append(SysUtils.Time.getFormatTime(localPeriod[1]));
                // More than one period adds "..." after the first range.
                if (enablePeriods.size() > 1) {
                    builder.append("...");
                }

                timeHint = builder.toString();
            } else {
                timeHint = ThemeManager.getString(R.string.lnkg_time_all_day);
            }
        } else {
            timeHint = ThemeManager.getString(R.string.lnkg_time_all_day);
        }

        return timeHint;
    }

    /**
     * Packs the action and uid under the keys initField reads and starts this fragment inside
     * SimpleActivity.
     */
    public static void showThisPage(@NonNull BaseFragment page, byte lnkgAction, long lnkgUid) {
        Bundle bundle = new Bundle();
        // Sets a boolean flag under the base-fragment key "bf.k.st"; the flag's meaning depends on
        // code in the base classes.
        bundle.putBoolean("bf.k.st", true);
        bundle.putByte("key.linkage.action", lnkgAction);
        bundle.putLong("key.linkage.uid", lnkgUid);
        SimpleActivity.startFragment(page.getContext(),
                CmtyLnkgNormalModifyFragment.class, bundle);
    }

}
