/*
 * Edits one timer-triggered custom linkage rule and saves it. The rule is read by uid from
 * LnkgCacheManager and edited in place. initField reads the bundle extras and creates the header
 * data, and initDatas then loads the rule and the community interface. refreshPageUi rebuilds the
 * whole list from the rule each time it runs: a header row, a timer group with a week choice and
 * time rows, and an action group. Dialogs and swipe deletes change the rule and then refresh the
 * list or one row. The save button checks permissions, may ask to confirm a module id change, and
 * then calls addLnkgRule or editLnkgRule. mTempWeek is the single local week value that every
 * timer config is encoded with.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgDelay;
import com.galmevo.lnkg.parse.LnkgLiteSmpRule;
import com.galmevo.lnkg.parse.LnkgManifestCfgItemV2;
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
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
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
import java.util.Comparator;
import java.util.List;

/**
 * Description : 定时联动规则的新增与编辑界面
 *
 */
public class CmtyLnkgTimerModifyFragment extends BaseListFragment{
    // 联动action, 1表示新增, 2表示编辑
    private byte mLnkgAction = 1;
    // 规则标识, 主页面传递过来的参数
    private long mLnkgUid = 0L;
    // 自定义规则
    private LnkgCustomRule mLnkgCustomRule;
    // 星期偏移
    private int mTempWeek = Integer.MIN_VALUE;
    // 原星期偏移
    private int mOrgCfgWeek = Integer.MIN_VALUE;
    // 小区设备联动接口
    private LnkgCmntyInterface mCmntyInterface;
    // 标题数据
    private CmtyLnkgModifyHeaderData mModifyHeaderData;
    // 右滑按钮位图
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    // 旧的规则JSON, 用于编辑规则时判断是否有改动
    private String mOldRuleJson = null;

    // 添加/编辑定时的点击回调
    private IItemClickListener<BaseHolderData> mTimerClickListener =
            new IItemClickListener<BaseHolderData>() {
                // The add row opens the wheel at 0, which is 00:00. An existing timer row opens at
                // its stored time, converted to local. That same value is handed on as the old
                // time, which the edit path uses to find the config to change.
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    if (holderData instanceof CmtyLnkgAddItemData) {
                        // 添加定时
                        showTimeChoseDialog(holderData, 0);
                    } else if (holderData instanceof CmtyLnkgItemChildData
                            && holderData.extraObj instanceof LnkgCfgItemBase) {
                        // 编辑定时
                        LnkgCfgItemBase timerCfg = (LnkgCfgItemBase) holderData.extraObj;
                        // modifyIfConditionTimer converts this local value back to UTC and matches
                        // it against index 0 of each timer config's array value. A config is only
                        // found again if that round trip gives back the stored number.
                        int daytimeSec = SysUtils.Time.daytimeUtc2Local(timerCfg.getIntValue());
                        showTimeChoseDialog(holderData, daytimeSec);
                    }
                }
            };
    // 点击星期偏移
    private IGroupClickListener<BaseGroupHolderData> mWeekChoseListener =
            new IGroupClickListener<BaseGroupHolderData>() {
                // Only the timer group registers this listener (see refreshPageUi), so in this
                // list only a tap on the week group header opens the week chooser.
                @Override
                public void onGroupItemClick(View view, BaseGroupHolderData holderData) {
                    if(holderData instanceof CmtyLnkgItemGroupData) {
                        // The group row is passed on so the dialog can update its week text and
                        // redraw just that row, without rebuilding the whole list.
                        showWeekChoseDialog((CmtyLnkgItemGroupData) holderData);
                    }
                }
            };

    /**
     * One listener serves both timer rows (lnkgType 3) and action rows (lnkgType 2). Menu id 20 is
     * the delete entry that initField enables in mSwipeBitSet.
     */
    private OnSwipeMenuItemClickListener mSwipeMenuClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder, int position,
                                    int menuId, String menuText) {
            // The row is closed before anything else, so it also closes when one of the early
            // returns below skips the delete.
            swipeHolder.close(true);
            BaseHolderData holderData = swipeHolder.getBindData();
            if (menuId == 20 /* 删除 */ && holderData instanceof CmtyLnkgItemChildData) {
                // 根据不同的节点类型, 执行移除操作
                boolean doRemoveRet = false;
                byte lnkgType = ((CmtyLnkgItemChildData) holderData).lnkgType;
                // The config in extraObj is removed from whichever trigger belongs to the timer
                // device. List.remove(Object) matches it by equals, so the config objects must
                // still be the ones stored in the rule.
                if (lnkgType == 3) {
                    LnkgDevUiInfo timerDevUiInfo = mCmntyInterface.getCustomLnkgTimer();
                    if (timerDevUiInfo != null && holderData.extraObj instanceof LnkgCfgItemBase) {
                        LnkgRuleIfCondition ifConditions = mLnkgCustomRule.getIfConditions();
                        // With no conditions or no triggers there is nothing to remove, so it
                        // returns without refreshing the list.
                        if(ifConditions == null) return;

                        List<LnkgRuleTrigDev> triggers = ifConditions.getTriggers();
                        if (SysUtils.Arrays.isEmpty(triggers)) return;

                        for (LnkgRuleTrigDev trigDev : triggers) {
                            if (SysUtils.Text.equals(trigDev.getDevId(), timerDevUiInfo.getDeviceId())) {
                                // 移除选择的定时配置
                                ArrayList<LnkgCfgItemBase> modifyCfgItems = trigDev.getDevConfigs();
                                if (!SysUtils.Arrays.isEmpty(modifyCfgItems)
                                        && modifyCfgItems.remove(holderData.extraObj)) {
                                    doRemoveRet = true;
                                    // 移除该Dev
                                    if (SysUtils.Arrays.isEmpty(modifyCfgItems)) {
                                        // A timer trigger that is left with no configs is dropped
                                        // as well. The break that follows stops the for-each at
                                        // once, after the triggers list it is walking has just
                                        // been changed.
                                        triggers.remove(trigDev);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (lnkgType == 2) {
                    List<LnkgRuleAction> thenActions = mLnkgCustomRule.getThenActions();
                    if (!SysUtils.Arrays.isEmpty(thenActions) && holderData.extraObj instanceof LnkgRuleAction) {
                        // An action row is removed straight from thenActions by object.
                        // doRemoveRet is true only when that object was actually in the list.
                        doRemoveRet = thenActions.remove(holderData.extraObj);
                    }
                }
                // The list is rebuilt only when something really left the rule. A swipe on a row
                // that was not removed leaves the page as it is.
                if(doRemoveRet) {
                    // 更新界面
                    refreshPageUi();
                }
            }
        }
    };

    // 点击执行动作项的监听
    private IItemClickListener<BaseHolderData> mExecItemClickListener = new IItemClickListener<BaseHolderData>() {
        // A delay is edited in a dialog on this page. A scene or device action is cached in
        // LnkgCacheManager, and the uid returned is passed to the next page together with
        // mLnkgUid, so that page can find both the rule and the single action.
        @Override
        public void onItemClick(View view, BaseHolderData holderData) {
            if (holderData.extraObj instanceof LnkgDelay) {
                // 编辑延时
                LnkgUtils.showEditLnkgDelayDialog(
                        CmtyLnkgTimerModifyFragment.this, mCmntyInterface.getCustomLnkgDelayCfg(),
                        (CmtyLnkgItemChildData) holderData, (LnkgDelay) holderData.extraObj);
            } else if (holderData.extraObj instanceof LnkgScene) {
                // 编辑情景, 进入到修改执行情景动作界面
                LnkgScene scene = (LnkgScene) holderData.extraObj;
                int uid = LnkgCacheManager.getManager().cacheLnkgAction(scene);
                CmtyChoseSceneFragment.showThisPage(CmtyLnkgTimerModifyFragment.this,
                        mLnkgUid, uid, 2);
            } else if (holderData.extraObj instanceof LnkgRuleExecDev) {
                // 编辑设备, 进入到编辑执行动作界面
                LnkgRuleExecDev execDev = (LnkgRuleExecDev) holderData.extraObj;
                // A device action whose devices no longer exist is not opened for editing. An
                // alert is shown instead.
                if(LnkgUtils.hasExistDevices(execDev)) {
                    int uid = LnkgCacheManager.getManager().cacheLnkgAction(execDev);
                    CmtyLnkgActionConfigFragment.showThisPage(CmtyLnkgTimerModifyFragment.this,
                            mLnkgAction, (byte) 2, mLnkgUid, uid);
                } else {
                    showAlert(ThemeManager.getString(R.string.lnkg_not_exist_device));
                }
            }
        }
    };

    /**
     * 跳转到编辑定时规则的界面
     * @param fragment fragment对象
     * @param lnkgAction 动作, 1新增, 2编辑
     * @param oldLnkgUid 旧规则UID
     */
    public static void showThisPage(@NonNull BaseFragment fragment, byte lnkgAction, long oldLnkgUid) {
        // The keys written here are the ones initField reads back. The fragment runs inside
        // SimpleActivity, started from the caller's context.
        Bundle extras = new Bundle();
        extras.putBoolean("bf.k.st", true);
        extras.putByte("key.linkage.action", lnkgAction);
        extras.putLong("key.linkage.uid", oldLnkgUid);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgTimerModifyFragment.class, extras);
    }

    /**
     * Relies on initField having created mModifyHeaderData already. The title and the JSON
     * snapshot are filled only while empty, so a second call keeps the name the user typed and the
     * first snapshot.
     */
    @Override
    protected boolean initDatas() {
        if(mLnkgUid != 0L) {
            // 从缓存中获取自定义规则
            mLnkgCustomRule = (LnkgCustomRule) LnkgCacheManager.getManager().peekLnkgRule(mLnkgUid);
            if (mLnkgCustomRule != null && SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                mModifyHeaderData.title = mLnkgCustomRule.getModuleName();
            }
            if (mLnkgAction == CommLnkgData.ACTION_EDIT && mLnkgCustomRule != null
                    && SysUtils.Text.isEmpty(mOldRuleJson)) {
                // The snapshot is taken only in edit mode. hasChangedRules compares the rule's
                // current JSON against it to decide whether leaving the page needs confirmation.
                mOldRuleJson = mLnkgCustomRule.toJson();
            }
        }
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // 移除已被删除的场景动作
        LnkgUtils.removeDeletedSceneAction(mLnkgCustomRule, mCmntyInterface);
        // Returns false when the cached rule or the community interface is missing. Every later
        // method dereferences both of them without a null check.
        return mLnkgCustomRule != null && mCmntyInterface != null;
    }

    /**
     * Reads the add-or-edit action and the rule uid from the extras. It sets the matching bar
     * title, adds the save button, and enables the delete bit 20 that both swipe menus are built
     * from.
     */
    @Override
    protected void initField() {
        mLnkgAction = mExtra.getByte("key.linkage.action");
        mLnkgUid = mExtra.getLong("key.linkage.uid");

        // 如果显示标题, 则设置动作标题
        if(mShowTitle) {
            if(mLnkgAction == CommLnkgData.ACTION_ADD) {
                // 设置新增定时标题
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_timer_add_title));
            } else if(mLnkgAction == CommLnkgData.ACTION_EDIT) {
                // 设置编辑定时标题
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_timer_edit_title));
            }
        }

        // 添加右侧保存按钮
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, getBaseOnClickListener());

        // 删除按钮
        mSwipeBitSet.set(20);

        // 标题数据
        mModifyHeaderData = new CmtyLnkgModifyHeaderData();
        // Only the hint is set here. initDatas fills the title from the rule's module name when it
        // is still empty.
        mModifyHeaderData.hint = ThemeManager.getString(R.string.lnkg_timer_edit_name);
    }

    @Override
    protected void initView() {
        super.initView();
        // The adapter must be expandable because the timer and action sections are group rows with
        // child rows.
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    /**
     * Returns true to consume the back press while the confirm dialog is up. When nothing has
     * changed, it falls back to the default behaviour.
     */
    @Override
    public boolean onBackPressed() {
        if (hasChangedRules()) {
            DialogFactory.showSimpleTipsDialog(this,
                    ThemeManager.getString(R.string.lnkg_exit_edit),
                    ThemeManager.getString(R.string.lnkg_exit_edit_msg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the exit drops the cached rule, so the unsaved edits are
                            // thrown away together with this page.
                            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
                            finish();
                        }
                    });
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // In this class getBaseOnClickListener is attached only to the save button, so every base
        // click callback here means save.
        onClickSave();
    }

    /**
     * Rebuilds every row from mLnkgCustomRule in this order: header, timer group, action group.
     * The old rows are replaced completely through updateListDatas.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        List<BaseHolderData> holderDatas = new ArrayList<>();
        holderDatas.add(mModifyHeaderData);

        // 配置定时数据
        final CmtyLnkgItemGroupData timerCfgData = new CmtyLnkgItemGroupData();
        timerCfgData.title = ThemeManager.getString(R.string.lnkg_repeat_week);
        timerCfgData.setExpanded(true);
        timerCfgData.setSupportExpand(false);
        // Type 3 marks the timer section. The child rows carry the same value, and the swipe
        // handler checks it to choose the timer removal path.
        timerCfgData.mLnkgType = 3;
        timerCfgData.mGroupClickListener = mWeekChoseListener;
        holderDatas.add(timerCfgData);

        // 当前自定义规则添加定时节点
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition != null) {
            List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
            if (!SysUtils.Arrays.isEmpty(triggers)) {
                for (LnkgRuleTrigDev trigDev : triggers) {
                    List<LnkgCfgItemBase> devConfigs = trigDev.getDevConfigs();
                    if (!SysUtils.Arrays.isEmpty(devConfigs)) {
                        for (LnkgCfgItemBase cfgItem : devConfigs) {
                            CmtyLnkgItemChildData timerData = new CmtyLnkgItemChildData();
                            timerData.iconRid = R.drawable.bsvw_comm_tab_timer;
                            timerData.title = ThemeManager.getString(R.string.lnkg_timer_execute_time);
                            timerData.extraObj = cfgItem;

                            List<Integer> arrValues = cfgItem.getArrValue();
                            // A config with fewer than two values still gets a row, but no time is
                            // shown on it.
                            if (!SysUtils.Arrays.isEmpty(arrValues) && arrValues.size() >= 2) {
                                int daytimeSecUtc = arrValues.get(0);
                                if(mTempWeek == Integer.MIN_VALUE) {
                                    int weekValUtc = arrValues.get(1);
                                    // mTempWeek is set only while it still holds the MIN_VALUE
                                    // sentinel. It comes from the first config that has two
                                    // values. Later rebuilds keep the user's choice, and
                                    // mOrgCfgWeek records that first value as the baseline for
                                    // hasChangedRules.
                                    mTempWeek = SysUtils.Time.weekUtc2Local(daytimeSecUtc, weekValUtc);
                                    mOrgCfgWeek = mTempWeek;
                                }
                                // 显示时间
                                int daytimeSecLocal = SysUtils.Time.daytimeUtc2Local(daytimeSecUtc);
                                // The stored time is UTC, and the row shows it after converting it
                                // to local time.
                                timerData.rightDesc = SysUtils.Time.getFormatTime(daytimeSecLocal);
                            }
                            timerData.mItemClickListener = mTimerClickListener;
                            timerData.lnkgType = 3;
                            timerData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                                    mSwipeBitSet, mSwipeMenuClickListener));
                            timerCfgData.addChildList(timerData);
                        }
                    }
                }
            }
        }
        // 显示星期
        timerCfgData.desc = UiUtils.TimeEnh.getShortWeek(mTempWeek);
        if(SysUtils.Text.isEmpty(timerCfgData.desc)) {
            timerCfgData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
        }

        // 根据星期和时间点进行排序
        timerCfgData.sortChildList(new Comparator<BaseHolderData>() {
            @Override
            public int compare(BaseHolderData holderData1, BaseHolderData holderData2) {
                if(holderData1.extraObj instanceof LnkgCfgItemBase && holderData2.extraObj instanceof LnkgCfgItemBase) {
                    LnkgCfgItemBase cfgItem1 = (LnkgCfgItemBase) holderData1.extraObj;
                    LnkgCfgItemBase cfgItem2 = (LnkgCfgItemBase) holderData2.extraObj;

                    int daytimeSecUtc1 = 0;
                    int weekValUtc1 = 0;
                    List<Integer> arrValues1 = cfgItem1.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(arrValues1) && arrValues1.size() >= 2) {
                        daytimeSecUtc1 = arrValues1.get(0);
                        weekValUtc1 = arrValues1.get(1);
                    }

                    int daytimeSecUtc2 = 0;
                    int weekValUtc2 = 0;
                    List<Integer> arrValues2 = cfgItem2.getArrValue();
                    if (!SysUtils.Arrays.isEmpty(arrValues2) && arrValues2.size() >= 2) {
                        daytimeSecUtc2 = arrValues2.get(0);
                        weekValUtc2 = arrValues2.get(1);
                    }

                    if(weekValUtc1 == weekValUtc2) {
                        // 星期相同, 按时间排序
                        return daytimeSecUtc1 - daytimeSecUtc2;
                    }
                    if(weekValUtc1 == (weekValUtc2 << 1)) {
                        // weekValUtc1是否偏移了
                        return 1;
                    } else if(weekValUtc2 == (weekValUtc1 << 1)) {
                        // weekValUtc2是否偏移了
                        return -1;
                    }
                    return daytimeSecUtc1 - daytimeSecUtc2;
                }
                // Rows that do not carry a config compare as equal.
                return 0;
            }
        });

        // The add-time row is shown only while there are fewer than 20 timer rows, which caps how
        // many times can be added from this page.
        if (timerCfgData.getChildCount() < 20) {
            CmtyLnkgAddItemData addTimerData = new CmtyLnkgAddItemData();
            addTimerData.desc = ThemeManager.getString(R.string.lnkg_timer_add_time);
            addTimerData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addTimerData.mItemClickListener = mTimerClickListener;
            timerCfgData.addChildList(addTimerData);
        }

        // 添加执行节点
        CmtyLnkgItemGroupData execNode = parseLnkgExecItem();
        if (execNode != null) {
            holderDatas.add(execNode);
        }

        // 更新数据
        updateListDatas(holderDatas);
    }

    /**
     * 解析自定义规则的执行节点
     */
    private CmtyLnkgItemGroupData parseLnkgExecItem() {
        // Builds the action group with type 2, matching the child rows that the swipe handler
        // removes from thenActions. An action whose row cannot be built is skipped with continue.
        // This covers a scene with no resolvable name, a device whose type is unknown, and any
        // other action class. Such actions stay in the rule but are not shown.
        CmtyLnkgItemGroupData execGroup = new CmtyLnkgItemGroupData();
        execGroup.mLnkgType = 2;
        execGroup.title = ThemeManager.getString(R.string.lnkg_executor_then);
        execGroup.setExpanded(true);
        execGroup.setSupportExpand(false);
        // The sort button opens the sort page for this rule's uid. That page works on the same
        // cached rule.
        execGroup.mSortClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CmtyLnkgActionSortFragment.showThisPage(CmtyLnkgTimerModifyFragment.this, mLnkgUid);
            }
        };

        List<LnkgRuleAction> thenActions = mLnkgCustomRule.getThenActions();
        if (!SysUtils.Arrays.isEmpty(thenActions)) {
            for (LnkgRuleAction action : thenActions) {
                CmtyLnkgItemChildData childDat = new CmtyLnkgItemChildData();
                childDat.extraObj = action;
                childDat.mItemClickListener = mExecItemClickListener;
                childDat.lnkgType = 2;
                childDat.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                        mSwipeBitSet, mSwipeMenuClickListener));

                if (action instanceof LnkgDelay) {
                    // 延时
                    LnkgDelay delay = (LnkgDelay) action;
                    childDat.iconRid = R.drawable.bsvw_comm_tab_timer;
                    childDat.title = ThemeManager.getString(R.string.lnkg_delay_desc);
                    // The string resource is a format template, and the formatted delay duration
                    // is filled into it.
                    childDat.title = SysUtils.Text.format(childDat.title,
                            UiUtils.TimeEnh.durationFormatSecond(delay.getDelay()));
                } else if (action instanceof LnkgScene) {
                    LnkgScene scene = (LnkgScene) action;
                    List<Integer> execScenes = scene.getExecScenes();
                    if(SysUtils.Arrays.isEmpty(execScenes)) {
                        continue;
                    }
                    // 执行场景信息
                    String sceneName = "";
                    // The title comes from the first scene code in the list that resolves to a
                    // non-empty name.
                    for (int sceneCode : execScenes) {
                        // 通过sceneCode获取场景的名称
                        sceneName = LnkgShareData.sSceneManager.getSceneNameByRuleId(mCmntyInterface, sceneCode);
                        if (!SysUtils.Text.isEmpty(sceneName)) {
                            break;
                        }
                    }
                    if (!SysUtils.Text.isEmpty(sceneName)) {
                        childDat.iconRid = R.drawable.bsvw_comm_tab_scene;
                        childDat.title = sceneName;
                    } else {
                        continue;
                    }
                } else if (action instanceof LnkgRuleExecDev) {
                    LnkgRuleExecDev execDev = (LnkgRuleExecDev) action;
                    // 执行设备和命令
                    LnkgDevUiInfo uiInfo = mCmntyInterface.getCustomLnkgDevType(execDev.getDevId());
                    if(uiInfo == null) {
                        continue;
                    }
                    // With exactly one selected device, its own name is shown. With zero or
                    // several devices, the device type name is shown instead.
                    List<Long> devSns = execDev.getSeltDevSn();
                    // 如果执行设备数量不是一个, 显示设备类型名称
                    childDat.title = devSns.size() == 1 ? UiUtils.Dev.getDevShowName(devSns.get(0)) : uiInfo.getName();
                    childDat.iconPath = uiInfo.getIconPath();

                    // 解析执行动作的描述
                    childDat.rightDesc = LnkgActionParser.getParser().parseCustomItem(execDev);
                } else {
                    continue;
                }
                execGroup.addChildList(childDat);
            }
        }

        // 如果子节点数量未达到最大限制, 添加添加执行数据
        if (execGroup.getChildCount() < 128) {
            CmtyLnkgAddItemData addExecData = new CmtyLnkgAddItemData();
            addExecData.desc = ThemeManager.getString(R.string.lnkg_add_executor);
            addExecData.marginLeft = ThemeManager.getDimens(R.dimen.fmwk_dimen_86);
            addExecData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View view, BaseHolderData holderData) {
                    // 点击跳转到执行动作选择界面
                    CmtyChoseThenActionFragment.showThisPage(CmtyLnkgTimerModifyFragment.this, mLnkgAction, mLnkgUid);
                }
            };
            execGroup.addChildList(addExecData);
        }
        return execGroup;
    }

    /**
     * 添加定时条件
     */
    private boolean addIfConditionTimer(int daytimeSec) {
        // The local time is turned into UTC before comparing and storing. The method returns false
        // when there is no timer device or when any timer config already holds the same UTC time.
        // The caller shows the time-conflict toast in both cases.
        int daytimeSecUtc = SysUtils.Time.daytimeLocal2Utc(daytimeSec);

        LnkgDevUiInfo timerDev = mCmntyInterface.getCustomLnkgTimer();
        if(timerDev == null) {
            return false;
        }

        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition == null) {
            ifCondition = new LnkgRuleIfCondition();
            mLnkgCustomRule.setIfConditions(ifCondition);
        }

        List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
        if (!SysUtils.Arrays.isEmpty(triggers)) {
            // 是否与其它定时冲突
            for (LnkgRuleTrigDev triggerDev : triggers) {
                if (SysUtils.Text.equals(timerDev.getDeviceId(), triggerDev.getDevId())) {
                    for (LnkgCfgItemBase cfgItem : triggerDev.getDevConfigs()) {
                        List<Integer> arrValues = cfgItem.getArrValue();
                        if (SysUtils.Arrays.isEmpty(arrValues) || arrValues.size() < 2) continue;
                        // A duplicate is judged by time of day only. The week value at index 1 is
                        // not compared.
                        if (daytimeSecUtc == arrValues.get(0)) return false;
                    }
                }
            }
        }

        // 添加定时
        LnkgRuleTrigDev trigDev = new LnkgRuleTrigDev();
        // Each new time is added as a new trigger with a single config. Several timer triggers can
        // therefore exist, and the other methods loop over all of them.
        trigDev.setDevId(timerDev.getDeviceId());
        ArrayList<LnkgCfgItemBase> devConfigs = new ArrayList<>(1);
        LnkgManifestCfgItemV2 timerCfg = mCmntyInterface.getCustomLnkgTimerCfg();
        List<Integer> arrValues = new ArrayList<>(2);
        arrValues.add(0, daytimeSecUtc);
        // The week value stored with the time is worked out from the local time and the current
        // mTempWeek. syncCfgItemWeekValue later works it out the same way for every config.
        int weekValUtc = SysUtils.Time.weekLocal2Utc(daytimeSec, mTempWeek);
        arrValues.add(1, weekValUtc);
        timerCfg.setArrValue(arrValues);
        devConfigs.add(timerCfg);
        trigDev.setDevConfigs(devConfigs);
        ifCondition.addTriggers(trigDev);
        return true;
    }

    /**
     * 编辑定时配置
     */
    private boolean modifyIfConditionTimer(int oldDaytimeSec, int curDaytimeSec) {
        // Both times are converted to UTC. The config whose index 0 equals the old UTC time is the
        // one edited. A config already holding the new time is a conflict. The method returns
        // false on a conflict, when no config matches, or when there are no conditions or
        // triggers. For example, editing 08:00 to 09:30 passes 480 and 570, and the config holding
        // UTC(480) gets UTC(570) at index 0.
        int oldDaytimeUtc = SysUtils.Time.daytimeLocal2Utc(oldDaytimeSec);
        int curDaytimeUtc = SysUtils.Time.daytimeLocal2Utc(curDaytimeSec);

        LnkgDevUiInfo timerDev = mCmntyInterface.getCustomLnkgTimer();
        if(timerDev == null) {
            return false;
        }

        LnkgCfgItemBase modifyCfgItem = null;
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition != null) {
            List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
            if (!SysUtils.Arrays.isEmpty(triggers)) {
                // 是否与其它定时冲突
                boolean timeConflict = false;
                // The label lets a conflict leave both loops at once. Clearing modifyCfgItem there
                // stops a match found earlier from being applied.
                triggerSearch:
                for (LnkgRuleTrigDev trigDev : triggers) {
                    if (SysUtils.Text.equals(timerDev.getDeviceId(), trigDev.getDevId())) {
                        List<LnkgCfgItemBase> devConfigs = trigDev.getDevConfigs();
                        if(SysUtils.Arrays.isEmpty(devConfigs)) {
                            continue;
                        }
                        for (LnkgCfgItemBase cfgItem : devConfigs) {
                            List<Integer> arrValues = cfgItem.getArrValue();
                            if (SysUtils.Arrays.isEmpty(arrValues) || arrValues.size() < 2) continue;

                            int daytimeSecUtc2 = arrValues.get(0);
                            if (daytimeSecUtc2 == oldDaytimeUtc) {
                                modifyCfgItem = cfgItem;
                            } else if (daytimeSecUtc2 == curDaytimeUtc) {
                                // 存在与新的定时相同, 则退出所有遍历
                                modifyCfgItem = null;
                                timeConflict = true;
                                break triggerSearch;
                            }
                        }
                    }
                }

                if(timeConflict || modifyCfgItem == null) {
                    // 与其它定时配置存在冲突, 或者未找到需要编辑的定时配置
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        List<Integer> arrValues = modifyCfgItem.getArrValue();
        // Only the time at index 0 is replaced here. The week value at index 1 stays as it was
        // until the caller runs syncCfgItemWeekValue.
        arrValues.set(0, curDaytimeUtc);
        modifyCfgItem.setArrValue(arrValues);
        return true;
    }

    /**
     * 同步配置项的星期值
     */
    private void syncCfgItemWeekValue() {
        // Recomputes index 1 of every config with at least two values, in every trigger. It
        // converts each config's UTC time to local and pairs it with mTempWeek, so all configs
        // follow the single week choice. It runs after a week change and after a time edit.
        LnkgRuleIfCondition ifCondition = mLnkgCustomRule.getIfConditions();
        if (ifCondition != null) {
            List<LnkgRuleTrigDev> triggers = ifCondition.getTriggers();
            if (!SysUtils.Arrays.isEmpty(triggers)) {
                for (LnkgRuleTrigDev trigDev : triggers) {
                    List<LnkgCfgItemBase> devConfigs = trigDev.getDevConfigs();
                    if (!SysUtils.Arrays.isEmpty(devConfigs)) {
                        for (LnkgCfgItemBase cfgItem : devConfigs) {
                            List<Integer> arrValues = cfgItem.getArrValue();
                            if (!SysUtils.Arrays.isEmpty(arrValues) && arrValues.size() >= 2) {
                                // 按本地时间重新计算星期值
                                int daytimeSecUtc = arrValues.get(0);
                                int daytimeSecLocal = SysUtils.Time.daytimeUtc2Local(daytimeSecUtc);
                                arrValues.set(1, SysUtils.Time.weekLocal2Utc(daytimeSecLocal, mTempWeek));
                                cfgItem.setArrValue(arrValues);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否需要保存
     */
    private boolean hasChangedRules() {
        // In edit mode, a week that differs from the baseline counts as a change. Otherwise the
        // rule's JSON is compared with the snapshot taken in initDatas. In add mode, any of these
        // counts as a change: a typed name, a non-zero week, a relation flag, any trigger, or any
        // action.
        if (mLnkgAction == CommLnkgData.ACTION_EDIT) {
            if (mTempWeek != Integer.MIN_VALUE && mTempWeek != mOrgCfgWeek) {
                // 星期被改变过
                return true;
            } else {
                // 检查规则JSON是否被改变
                mLnkgCustomRule.setModuleName(mModifyHeaderData.title);
                String ruleJsonStr = mLnkgCustomRule.toJson();
                if (!SysUtils.Text.equals(mOldRuleJson, ruleJsonStr)) {
                    return true;
                }
            }
        } else if (mLnkgAction == CommLnkgData.ACTION_ADD) {
            if (!SysUtils.Text.isEmpty(mModifyHeaderData.title)) {
                return true;
            }
            // A new rule still has MIN_VALUE here when no timer has been read yet. Only a week set
            // to a non-zero value counts as a change.
            if (mTempWeek != Integer.MIN_VALUE && mTempWeek != 0) {
                return true;
            }
            LnkgRuleIfCondition ifConditions = mLnkgCustomRule.getIfConditions();
            if (ifConditions != null) {
                if (ifConditions.getRelationFlag()) {
                    return true;
                }
                if (!SysUtils.Arrays.isEmpty(ifConditions.getTriggers())) {
                    return true;
                }
            }
            List<LnkgRuleAction> thenActions = mLnkgCustomRule.getThenActions();
            if (!SysUtils.Arrays.isEmpty(thenActions)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 执行保存操作
     */
    private void onClickSave() {
        // 先判断权限是否有效
        if(mLnkgAction == CommLnkgData.ACTION_EDIT) {
            // The permission checked depends on the mode: the edit permission when editing, and
            // the add permission otherwise.
            if(!PermissionManager.checkPermission("cmty_linkage_rule_edit")) {
                return;
            }
        } else {
            if(!PermissionManager.checkPermission("cmty_linkage_rule_add")) {
                return;
            }
        }

        // 模块标识不同时先弹出提示
        int moduleId = mLnkgCustomRule.getModuleId();
        // A rule with any other module id is saved only after the confirm dialog. Confirming
        // clears the description of a lite rule and sets this module id on the rule before saving.
        if (moduleId != 1879048192) {
            LnkgUtils.showEditLiteRuleTipDialog(this, moduleId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移除描述
                    if (mLnkgCustomRule instanceof LnkgLiteSmpRule) {
                        LnkgLiteSmpRule liteSmpRule = (LnkgLiteSmpRule) mLnkgCustomRule;
                        liteSmpRule.setDesc(null);
                    }
                    // 重设模块标识
                    mLnkgCustomRule.setModuleId(1879048192);
                    // The save runs only after the rule has been changed inside the confirm
                    // callback.
                    doModifyCustomRule();
                }
            });
            // Returns here so nothing is saved before the user confirms. Cancelling leaves the
            // rule unsaved.
            return;
        }

        doModifyCustomRule();
    }

    /**
     * 修改自定义规则
     */
    private void doModifyCustomRule() {
        // An empty name stops the save with a toast. Otherwise the name is set, the old enable
        // periods are cleared, and the compat transform is run. The resulting JSON is sent through
        // add or edit depending on mLnkgAction.
        String ruleName = mModifyHeaderData.title;
        if (SysUtils.Text.isEmpty(ruleName)) {
            AlertToast.showAlert(getContext(),
                    ThemeManager.getString(R.string.lnkg_rule_name_none));
            return;
        }

        // The name is written onto the rule before toJson, so the saved JSON carries the header
        // title.
        mLnkgCustomRule.setModuleName(ruleName);
        // 清空旧的时间段限制
        mLnkgCustomRule.clearEnablePeriods();

        // 兼容处理
        LnkgUtils.doSlfCompatTrans(mLnkgCustomRule);

        // Starts at -1, so any action value other than add or edit goes to the failure alert.
        int ret = -1;
        String ruleJsonStr = mLnkgCustomRule.toJson();
        if(mLnkgAction == CommLnkgData.ACTION_ADD) {
            // 添加自定义规则
            ret = mCmntyInterface.addLnkgRule(ruleJsonStr);
        } else if(mLnkgAction == CommLnkgData.ACTION_EDIT) {
            ret = mCmntyInterface.editLnkgRule(mLnkgCustomRule.getRuleId(), ruleJsonStr);
        }
        Log.Tools.i("edit timer rule json = %s, ret = %d, action = %d.", ruleJsonStr, ret, mLnkgAction);

        if(ret == 0) {
            // 移除对应的缓存
            LnkgCacheManager.getManager().removeLnkgRule(mLnkgUid);
            if(mLnkgAction == CommLnkgData.ACTION_ADD) {
                // After an add, the activity hosting CmtyLnkgCreateListFragment is finished too.
                ActivityManager.getInstance().finishSingleFragmentActivity(
                        CmtyLnkgCreateListFragment.class);
            }
            finish();
        } else {
            showAlert(ThemeManager.getString(R.string.lnkg_save_rule_fail));
        }
    }

    /**
     * 显示时间选择弹窗
     *
     * @param holderData 持有数据
     * @param daytimeSec 定时的时间(分钟)
     */
    private void showTimeChoseDialog(final BaseHolderData holderData, final int daytimeSec) {
        // The wheel uses item ids 1 for hours and 3 for minutes. The value is treated as minutes
        // since midnight and split into wheel indexes. For example, 510 gives hour index 8 and
        // minute index 30.
        final WheelDialogFragment wheelDialog = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.lnkg_timer_execute_time), null);
        WheelDialogFragment.Item hours = WheelDialogFragment.buildItem(1);
        hours.label(ThemeManager.getString(R.string.fmwk_timeformat_hour)).currentIndex(daytimeSec / 60);
        hours.setDataSource(UiUtils.TimeEnh.getHours(true));
        wheelDialog.addItems(hours);

        WheelDialogFragment.Item mins = WheelDialogFragment.buildItem(3);
        mins.label(ThemeManager.getString(R.string.fmwk_timeformat_min)).currentIndex(daytimeSec % 60);
        mins.setDataSource(UiUtils.TimeEnh.getMinutes(true));
        wheelDialog.addItems(mins);

        wheelDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected indexes are read back as hour and minute and joined again. For
                // example, indexes 9 and 15 give 555.
                int curDaytime = wheelDialog.getSelectedIndex(1) * 60 +
                        wheelDialog.getSelectedIndex(3);

                // The add row always tries to add a time. An existing row is changed only when the
                // picked time differs, so confirming the same time just refreshes the list.
                if (holderData instanceof CmtyLnkgAddItemData) {
                    // 添加定时
                    if(!addIfConditionTimer(curDaytime)) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.lnkg_time_conflict));
                        return;
                    }
                } else if(daytimeSec != curDaytime) {
                    // 编辑定时
                    if(holderData instanceof CmtyLnkgItemChildData) {
                        if(!modifyIfConditionTimer(daytimeSec, curDaytime)) {
                            AlertToast.showAlert(getContext(),
                                    ThemeManager.getString(R.string.lnkg_time_conflict));
                            return;
                        }
                        // 同步配置项的星期偏移值
                        syncCfgItemWeekValue();
                    }
                }
                // 然后更新界面
                refreshPageUi();
            }
        });
        wheelDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        wheelDialog.show(this);
    }

    /**
     * 显示选择星期弹窗
     *
     * @param holderData 星期容器持有对象
     */
    private void showWeekChoseDialog(final CmtyLnkgItemGroupData holderData) {
        // 显示对话框
        final WeekChoseDialogFragment weekChoseDialog =
                DialogFactory.buildWeekChoseDialog(mTempWeek);
        weekChoseDialog.setTitle(
                ThemeManager.getString(R.string.lnkg_repeat_week));
        weekChoseDialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming stores the new week and re-encodes every config with it. Only this
                // group's text is then updated and redrawn, and the list is not rebuilt.
                mTempWeek = weekChoseDialog.getWeekValue();
                // 同步配置项的星期偏移值
                syncCfgItemWeekValue();

                holderData.desc = UiUtils.TimeEnh.getShortWeek(mTempWeek);
                if(SysUtils.Text.isEmpty(holderData.desc)) {
                    holderData.desc = ThemeManager.getString(R.string.lnkg_execute_once);
                }
                // 更新显示
                holderData.notifyDataChanged();
            }
        });
        // Cancelling leaves mTempWeek and all configs unchanged.
        weekChoseDialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        weekChoseDialog.show(this);
    }
}
