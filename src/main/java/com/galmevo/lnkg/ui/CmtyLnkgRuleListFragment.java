/*
 * Shows the community linkage rules as an expandable list in five groups: custom, timer, defence,
 * environment and other. Any group with no rules is hidden. On resume it registers for kit events
 * on the interface handle, and matching events call refreshPageUi. refreshPageUi sorts the rules
 * from LnkgCmntyInterface into five temp child lists on a worker thread under mSyncLock, then
 * hands them to the group headers on the main thread and pushes the non-empty groups to the list.
 * When the interface reports no rules, the page generator is asked to regenerate the linkage page
 * instead. Tapping a row runs its rule, and its swipe menu enables or disables, edits or deletes
 * it, with the menu items picked from two bit sets by the rule's enabled state.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.SimpleSubscriber;
import com.galmevo.wukit.tools.system.SysUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 社区联动模块入口界面
 */
public class CmtyLnkgRuleListFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Set only in initDatas, which returns false when the factory yields none; every later rule
     * call in this page goes through it.
     */
    private LnkgCmntyInterface mCmntyInterface;         // 社区联动回话接口
    /**
     * Guards the five mTemp*ChildList fields: divideRuleList rewrites them on a worker thread
     * while the refresh callback reads them on the main thread.
     */
    private final Object mSyncLock = new Object();      // 多线程构造behaver列表要同步
    private Handler mHandler = new Handler();
    /**
     * Refreshes still in flight: each is added in onSubscribe and removed when it completes, and
     * onCompatPause disposes any that are left.
     */
    private List<Disposable> mCurrentDisposables = Collections.synchronizedList(new LinkedList<>());

    private EnhBitSet mSwipeEnableBitSet = new EnhBitSet();         // 使能时的侧滑菜单集合
    private EnhBitSet mSwipeDisableBitSet = new EnhBitSet();        // 失能时的侧滑菜单集合

    // 五个数据组通用布局
    private CmtyModuleGroupData mModuleCustomData;
    private CmtyModuleGroupData mModuleTimerData;
    private CmtyModuleGroupData mModuleDefenceData;
    private CmtyModuleGroupData mModuleEnvData;
    private CmtyModuleGroupData mModuleOtherData;

    // 待填充的子数据
    private List<BaseHolderData> mTempCustomChildList = new LinkedList<>();
    private List<BaseHolderData> mTempTimerChildList = new LinkedList<>();
    private List<BaseHolderData> mTempDefenceChildList = new LinkedList<>();
    private List<BaseHolderData> mTempEnvChildList = new LinkedList<>();
    private List<BaseHolderData> mTempOtherChildList = new LinkedList<>();

    /**
     * Opens this page inside a SimpleActivity from the caller's context, with a bundle holding the
     * boolean key bf.k.st set to true.
     */
    public static void showThisPage(@NonNull BaseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgRuleListFragment.class, bundle);
    }

    /**
     * Fetches the community interface from the shared API factory and stores its handle in the
     * inherited mHandle, which onCompatResume uses to register for events; returns false when the
     * factory yields null, leaving both fields untouched.
     */
    @Override
    protected boolean initDatas() {
        boolean success = false;
        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface != null) {
            mHandle = cmntyInterface.getHandle();
            mCmntyInterface = cmntyInterface;
            success = true;
        }

        return success && mCmntyInterface != null;
    }

    /**
     * Builds the five group headers, each with its title, type icon and theme color, all
     * expandable and starting expanded, then fills the two swipe menu bit sets.
     */
    @Override
    protected void initField() {
        mModuleCustomData = new CmtyModuleGroupData(
                ThemeManager.getString(R.string.lnkg_custom), R.drawable.lnkg_type_custom,
                ThemeManager.getColor(R.color.lnkg_custom));
        mModuleCustomData.setSupportExpand(true);
        mModuleCustomData.setExpanded(true);

        mModuleTimerData = new CmtyModuleGroupData(
                ThemeManager.getString(R.string.lnkg_timer), R.drawable.lnkg_type_timer,
                ThemeManager.getColor(R.color.lnkg_timer));
        mModuleTimerData.setSupportExpand(true);
        mModuleTimerData.setExpanded(true);

        mModuleDefenceData = new CmtyModuleGroupData(
                ThemeManager.getString(R.string.lnkg_defence), R.drawable.lnkg_type_defence,
                ThemeManager.getColor(R.color.lnkg_defence));
        mModuleDefenceData.setSupportExpand(true);
        mModuleDefenceData.setExpanded(true);

        mModuleEnvData = new CmtyModuleGroupData(
                ThemeManager.getString(R.string.lnkg_environment), R.drawable.lnkg_type_env,
                ThemeManager.getColor(R.color.lnkg_environment));
        mModuleEnvData.setSupportExpand(true);
        mModuleEnvData.setExpanded(true);

        mModuleOtherData = new CmtyModuleGroupData(
                ThemeManager.getString(R.string.lnkg_other), R.drawable.lnkg_type_other,
                ThemeManager.getColor(R.color.lnkg_other));
        mModuleOtherData.setSupportExpand(true);
        mModuleOtherData.setExpanded(true);

        // The bit indexes are the menu ids switched on in mSwipeMenuItemClickListener, so a new
        // item here needs a matching case there; an enabled rule offers disable, edit and delete.
        mSwipeEnableBitSet.set(3);  // 禁用
        mSwipeEnableBitSet.set(17); // 编辑
        mSwipeEnableBitSet.set(20); // 删除

        // A disabled rule gets 2 in place of 3, so its menu offers enable rather than disable; 17
        // and 20 appear in both sets.
        mSwipeDisableBitSet.set(2);  // 启用
        mSwipeDisableBitSet.set(17); // 编辑
        mSwipeDisableBitSet.set(20); // 删除
    }

    @Override
    protected void initView() {
        // Uses the expandable adapter so each group header can fold its child rows; the empty text
        // shows until a refresh fills the list.
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
        SimpleItemDecoration divider = new SimpleItemDecoration(getContext());
        divider.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(divider);
        setEmptyListText(ThemeManager.getString(R.string.lnkg_rule_obtain));
    }

    /**
     * Stops event delivery and cancels every refresh still running, so no worker result rebuilds
     * the list after the page is paused.
     */
    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);

        // A disposed refresh does not reach onComplete, so the group lists are not rebuilt for a
        // paused page.
        for (Disposable disposable : mCurrentDisposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        mCurrentDisposables.clear();
        // A null token removes every callback and message still queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers for kit events on the interface handle in two id ranges, 500 to 699 and 700 to
     * 799, then regenerates the linkage page at once if no rule exists.
     */
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 700, 799);

        // 没有联动规则时重新生成联动页面
        if (!mCmntyInterface.hasLnkgRule()) {
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        }
    }

    /**
     * Events 501 and 502 either regenerate the page when no rule is left or refresh the list; 707
     * and 708 always refresh; other ids in the registered ranges are only logged.
     */
    @Override
    public void onKitEventReceived(int eventid, int mesgid, int result) {
        UiUtils.Dev.logKitEvent(this, eventid, mesgid, result);
        switch (eventid) {
            case 501:
            case 502:
                if (!mCmntyInterface.hasLnkgRule()) {
                    LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
                } else {
                    refreshPageUi();
                }
                break;

            case 707:
            case 708:
                refreshPageUi();
                break;

            default:
                break;
        }
    }

    /**
     * Sorts the rules off the main thread, then rebuilds the list on the main thread, ordering the
     * groups as custom, timer, defence, environment, other.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Each call runs divideRuleList on a new thread; the emitted empty string is never read,
        // and onComplete does all the work.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                divideRuleList();
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SimpleSubscriber<String>() {
                @Override
                public void onComplete() {
                    // This refresh has finished, so it no longer needs disposing on pause.
                    if (mCurrentDisposable != null) {
                        mCurrentDisposables.remove(mCurrentDisposable);
                    }
                    // The page may have gone inactive while the worker ran; the temp lists are
                    // then kept for the next refresh.
                    if (!isPageActive()) {
                        return;
                    }

                    // Taken so that a divideRuleList from another refresh cannot clear a temp list
                    // while it is being attached to its group.
                    synchronized (mSyncLock) {
                        List<BaseHolderData> dataList = new ArrayList<>();

                        // Example: with two timer rules and one defence rule, only the timer and
                        // defence groups pass the isChildEmpty checks, giving a two-element
                        // dataList.
                        mModuleCustomData.setChildList(mTempCustomChildList);
                        if (!mModuleCustomData.isChildEmpty()) {
                            dataList.add(mModuleCustomData);
                        }

                        mModuleTimerData.setChildList(mTempTimerChildList);
                        if (!mModuleTimerData.isChildEmpty()) {
                            dataList.add(mModuleTimerData);
                        }

                        mModuleDefenceData.setChildList(mTempDefenceChildList);
                        if (!mModuleDefenceData.isChildEmpty()) {
                            dataList.add(mModuleDefenceData);
                        }

                        mModuleEnvData.setChildList(mTempEnvChildList);
                        if (!mModuleEnvData.isChildEmpty()) {
                            dataList.add(mModuleEnvData);
                        }

                        mModuleOtherData.setChildList(mTempOtherChildList);
                        if (!mModuleOtherData.isChildEmpty()) {
                            dataList.add(mModuleOtherData);
                        }

                        updateListDatas(dataList);
                        Log.Fragment.i("refresh rule list page.");
                    }
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    super.onSubscribe(disposable);
                    // Registers the refresh so onCompatPause can cancel it before it completes.
                    mCurrentDisposables.add(disposable);
                }
            });
    }

    /**
     * Gate for list updates: ignored while the page is inactive, and replaced by a page
     * regeneration when the interface reports no rules, so an empty rule set is not shown as an
     * empty list.
     */
    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas, boolean checkEmpty) {
        if (!isPageActive()) {
            Log.Fragment.w("The Rule List page is invisible, ignore this update data!!");
            return;
        }
        if (!mCmntyInterface.hasLnkgRule()) {
            // 规则不存在, 需要重新生成出来
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(false);
        } else {
            super.updateListDatas(datas, checkEmpty);
        }
    }

    /**
     * 划分数据组全局数据
     */
    private void divideRuleList() {
        // Builds into local lists first, so the lock is held only for the short swap at the end
        // and readers never see a half-filled group.
        List<CmtyModuleChildData> customList = new LinkedList<>();
        List<CmtyModuleChildData> timerList = new LinkedList<>();
        List<CmtyModuleChildData> defenceList = new LinkedList<>();
        List<CmtyModuleChildData> envList = new LinkedList<>();
        List<CmtyModuleChildData> otherList = new LinkedList<>();

        // When the interface returns no rules, the loop is skipped and the swap below empties all
        // five temp lists, hiding every group.
        List<LnkgRuleBase> ruleBaseList = mCmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(ruleBaseList)) {
            for (LnkgRuleBase ruleBase : ruleBaseList) {
                // Custom rules go to the timer group when their type is TYPE_TIMER and to the
                // custom group otherwise; template rules go by type to defence, environment or
                // other.
                if (ruleBase instanceof LnkgCustomRule) {       // 自定义联动规则
                    LnkgCustomRule customRule = (LnkgCustomRule) ruleBase;
                    // 添加子数据
                    CmtyModuleChildData childData = new CmtyModuleChildData();
                    childData.showTry = true;
                    childData.title = customRule.getModuleName();
                    childData.extraObj = ruleBase;
                    childData.mItemClickListener = mItemClickListener;

                    // Disabled rows get grey icon and text and no last execution time; enabled
                    // rows get the time here and their group color below.
                    if (!customRule.isEnable()) {
                        childData.iconColor = ThemeManager.getColor(R.color.comm_black_40);
                        childData.textColor = ThemeManager.getColor(R.color.comm_black_60);
                    } else {
                        childData.lastExeTime = customRule.getExecTimestamp();
                    }

                    // 定时联动
                    if (customRule.getRuleType() == LnkgRuleType.TYPE_TIMER) {
                        // Example: a disabled timer rule keeps the grey colors set above, gets the
                        // timer icon and the menu from mSwipeDisableBitSet, and so offers enable,
                        // edit and delete.
                        childData.iconRid = R.drawable.lnkg_type_timer;
                        if (customRule.isEnable()) {
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_timer);
                            childData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                        }

                        childData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(customRule.isEnable() ? mSwipeEnableBitSet
                                                : mSwipeDisableBitSet, mSwipeMenuItemClickListener));
                        timerList.add(childData);
                    } else { // 自定义
                        childData.iconRid = R.drawable.lnkg_type_custom;
                        if (customRule.isEnable()) {
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_custom);
                            childData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                        }

                        childData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                .createSwipeMenuByBitSet(customRule.isEnable() ? mSwipeEnableBitSet
                                                : mSwipeDisableBitSet, mSwipeMenuItemClickListener));
                        customList.add(childData);
                    }
                } else if (ruleBase instanceof LnkgTemplateRule) {  // 模板联动规则
                    LnkgTemplateRule templateRule = (LnkgTemplateRule) ruleBase;
                    CmtyModuleChildData childData = new CmtyModuleChildData();
                    childData.showTry = true;
                    childData.mItemClickListener = mItemClickListener;
                    childData.title = templateRule.getModuleName();
                    childData.extraObj = ruleBase;

                    if (!templateRule.isEnable()) {
                        childData.iconColor = ThemeManager.getColor(R.color.comm_black_40);
                        childData.textColor = ThemeManager.getColor(R.color.comm_black_60);
                    } else {
                        childData.lastExeTime = templateRule.getExecTimestamp();
                    }

                    // Template rows also carry the rule's prime icon path, alongside the color
                    // chosen by type below.
                    childData.iconPath = templateRule.getPrimeIconPath();

                    // A template rule whose type matches none of the three cases is built but
                    // never added, so it does not appear in the list.
                    switch (templateRule.getRuleType()) {
                        case LnkgRuleType.TYPE_DEFENCE:    // 安防
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_defence);
                                childData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                            }

                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                    .createSwipeMenuByBitSet(templateRule.isEnable() ? mSwipeEnableBitSet
                                                    : mSwipeDisableBitSet, mSwipeMenuItemClickListener));
                            defenceList.add(childData);
                            break;

                        case LnkgRuleType.TYPE_ENV:    // 环境
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_environment);
                                childData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                            }

                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                    .createSwipeMenuByBitSet(templateRule.isEnable() ? mSwipeEnableBitSet
                                                    : mSwipeDisableBitSet, mSwipeMenuItemClickListener));
                            envList.add(childData);
                            break;

                        case LnkgRuleType.TYPE_OTHER:  // 其他
                            if (templateRule.isEnable()) {
                                childData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
                                childData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                            }

                            childData.setSwipeMenuItem(SwipeItemHelper.getInstance()
                                    .createSwipeMenuByBitSet(templateRule.isEnable() ? mSwipeEnableBitSet
                                                    : mSwipeDisableBitSet, mSwipeMenuItemClickListener));
                            otherList.add(childData);
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // Replaces each temp list's contents under the same lock the main thread callback takes.
        synchronized (mSyncLock) {
            mTempCustomChildList.clear();
            mTempCustomChildList.addAll(customList);
            mTempTimerChildList.clear();
            mTempTimerChildList.addAll(timerList);
            mTempDefenceChildList.clear();
            mTempDefenceChildList.addAll(defenceList);
            mTempEnvChildList.clear();
            mTempEnvChildList.addAll(envList);
            mTempOtherChildList.clear();
            mTempOtherChildList.addAll(otherList);
        }
    }

    /**
     * 侧滑菜单点击事件
     */
    private OnSwipeMenuItemClickListener mSwipeMenuItemClickListener = new OnSwipeMenuItemClickListener() {
        // Closes the swiped row first, then acts only when the row's bound data carries a rule.
        @Override
        public void onMenuItemClick(BaseSwipeHolder swipeHolder, int pos, int menuId, String menuTxt) {
            swipeHolder.close(true);
            BaseHolderData holderData = swipeHolder.getBindData();
            if (holderData != null && holderData.extraObj instanceof LnkgRuleBase) {
                LnkgRuleBase ruleBase = (LnkgRuleBase) holderData.extraObj;
                switch (menuId) {
                    // Both ids call enableLnkgRule, passing true only for 2; the call needs the
                    // matching permission, and its result is only logged.
                    case 2:      // 启用
                    case 3:      // 禁用
                        if (PermissionManager.checkPermission("cmty_linkage_rule_enabled")) {
                            int result = mCmntyInterface.enableLnkgRule(ruleBase.getRuleId(),
                                    menuId == 2);
                            Log.Fragment.d("control enable rule id : %d, result : %d",
                                    ruleBase.getRuleId(), result);
                        }
                        break;

                    case 20:      // 删除
                        // Delete first asks for confirmation; the rule is removed only from the
                        // dialog's positive button.
                        if (PermissionManager.checkPermission("cmty_linkage_rule_del")) {
                            showDeleteRuleDialog(ruleBase.getRuleId());
                        }
                        break;

                    case 17:    // 编辑
                        // A custom rule with module id 1879048194 is not opened for editing; it
                        // only shows a note, whose text depends on isSupportLnkgLite.
                        if (ruleBase instanceof LnkgCustomRule) {
                            LnkgCustomRule customRule = (LnkgCustomRule) ruleBase;
                            if (customRule.getModuleId() == 1879048194) {
                                // 不支持
                                String note = ShareData.sAppConfigHelper.isSupportLnkgLite() ?
                                        ThemeManager.getString(R.string.lnkg_rule_edit_scene_panel_tips,
                                        ThemeManager.getString(R.string.lnkg_rule_type_advance)) :
                                        ThemeManager.getString(R.string.lnkg_rule_not_support_rule);
                                AlertToast.showAlert(note);
                            } else {
                                // The rule is cached in LnkgCacheManager, and only its handle is
                                // passed, with byte 2, to the timer or normal modify page chosen
                                // by rule type.
                                long handle = LnkgCacheManager.getManager().cacheLnkgRule(customRule);
                                if (customRule.getRuleType() == LnkgRuleType.TYPE_TIMER) {
                                    CmtyLnkgTimerModifyFragment.showThisPage(CmtyLnkgRuleListFragment.this,
                                            (byte) 2, handle);
                                } else {
                                    CmtyLnkgNormalModifyFragment.showThisPage(CmtyLnkgRuleListFragment.this, (byte) 2, handle);
                                }
                            }
                        } else if (ruleBase instanceof LnkgTemplateRule) {
                            // Template rules open the trigger page with the rule object itself.
                            LnkgTemplateRule templateRule = (LnkgTemplateRule) ruleBase;
                            CmtyModuleTriggerFragment.showThisPage(CmtyLnkgRuleListFragment.this, templateRule);
                        }
                        break;
                }
            }
        }
    };

    /**
     * RecyveView 条目点击事件
     */
    private IItemClickListener<CmtyModuleChildData> mItemClickListener = new IItemClickListener<CmtyModuleChildData>() {
        // Runs the tapped row's rule: a disabled rule is ignored with no feedback, and an enabled
        // one is reported to analytics before the device check.
        @Override
        public void onItemClick(View v, CmtyModuleChildData cidata) {
            if (cidata.extraObj instanceof LnkgRuleBase) {
                LnkgRuleBase ruleBase = (LnkgRuleBase) cidata.extraObj;
                if (!ruleBase.isEnable()) {     // 规则被禁用不允许执行
                    return;
                }

                UserAnalysisAgent.Click.linkageExec(getContext());

                // Example: with exec devices, a result of 0 shows the success alert and any other
                // result shows the fail alert, with sound 1 played either way; without exec
                // devices only the try fail tip shows, with no sound.
                if (ruleBase.hasExecDevices()) {        // 只有应用到设备的联动才能执行
                    int result = mCmntyInterface.execLnkgRule(ruleBase.getRuleId());
                    // 控制执行联动提示、声音
                    if (result == 0) {
                        showAlert(ThemeManager.getString(R.string.cmty_scene_execute_success));
                    } else {
                        showAlert(ThemeManager.getString(R.string.cmty_scene_execute_fail));
                    }
                    // 播放声音
                    CommSoundHelper.getInstance().playSound(1);
                } else {
                    showAlert(ThemeManager.getString(R.string.lnkg_try_fail_tips));
                }
            }
        }
    };

    /**
     * 显示删除规则的弹窗
     */
    private void showDeleteRuleDialog(final int ruleId) {
        // Builds the confirmation dialog: cancel just closes it, while the positive button plays
        // sound 1, calls delLnkgRule with the captured ruleId and logs the result.
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.lnkg_delete_rule_msg), 0);
        dialog.setTitle(ThemeManager.getString(R.string.lnkg_delete_rule_title));
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommSoundHelper.getInstance().playSound(1);
                int result = mCmntyInterface.delLnkgRule(ruleId);
                Log.Fragment.d("control delete rule id : %d, result : %d.", ruleId, result);
            }
        });
        dialog.show(this);
    }
}
