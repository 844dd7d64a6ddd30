/*
 * Shows the community's linkage rules as an expandable, checkable list in five groups (custom,
 * timer, defence, environment, other) and hands the chosen rule ids either back to the caller as a
 * result or on to a follow-up page. refreshPageUi runs divideRuleList on a worker thread, which
 * builds the child rows and copies them into the five temp lists under mSyncLock. A main-thread
 * runnable then takes the same lock, attaches those lists to the group rows, recomputes each
 * group's check state and passes the non-empty groups to the adapter. The group listener, the
 * child listener and the item-click listener keep mChoseRules, a synchronized set of rule ids, in
 * step with the rows. The toolbar button reads that set to finish. initField seeds mChoseRules
 * from the extras and creates the group rows that the refresh runnable fills.
 */
package com.galmevo.lnkg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgRuleType;
import com.galmevo.lnkg.parse.LnkgCustomRule;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.thread.BaseThread;
import com.galmevo.wukit.thread.ThreadManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CmtyLnkgRuleChoseFragment extends BaseListFragment {
    /**
     * Name given to the background task that parses and groups the rules on every refresh.
     */
    private static final String THREAD_REFRESH_RULE_NAME = "Thread_Refresh_Rule";

    /**
     * Bundle key for the flag that lets the user confirm with nothing selected. It is written by
     * both showThisPage overloads, read in initField and checked when the toolbar button is
     * pressed.
     */
    private static final String KEY_RESULT_ALLOW_EMPTY = "rcf.k.allow_empty";
    // 跳转的下一个页面
    private static final String KEY_NEXT_FRAGMENT = "rcf.k.next_fragment";

    // 互斥锁
    private final Object mSyncLock = new Object();

    // 主线线程的handler
    private Handler mHandler = new Handler();
    // 在线程中能缓存的数据
    private List<BaseHolderData> mTempCustomChildList = new LinkedList<>();
    /**
     * Each temp list is cleared and refilled by divideRuleList on the worker thread and read by
     * the posted main-thread runnable, always inside mSyncLock. The same list objects are passed
     * to setChildList on every refresh.
     */
    private List<BaseHolderData> mTempTimerChildList = new LinkedList<>();
    private List<BaseHolderData> mTempDefenceChildList = new LinkedList<>();
    private List<BaseHolderData> mTempEnvChildList = new LinkedList<>();
    private List<BaseHolderData> mTempOtherChildList = new LinkedList<>();

    /* UI side */
    private CmtyModuleGroupData mModuleCustomData;
    /**
     * Group rows are created once in initField with the group listener set and already expanded.
     * The refresh only swaps their child lists and check state.
     */
    private CmtyModuleGroupData mModuleTimerData;
    private CmtyModuleGroupData mModuleDefenceData;
    private CmtyModuleGroupData mModuleEnvData;
    private CmtyModuleGroupData mModuleOtherData;

    /**
     * When false, pressing the toolbar button with an empty selection shows an alert and neither
     * finishes nor moves on.
     */
    private boolean mAllowEmpty;
    // 跳转的下一个页面
    private String mNextFragment;

    // 设备接口
    private LnkgCmntyInterface mCmntyInterface;
    // 已选择不可重复
    private Set<Integer> mChoseRules = Collections.synchronizedSet(new HashSet<Integer>());
    // 数据源
    private List<CmtyModuleGroupData> mDataSource = new LinkedList<>();

    // 分组
    private ICheckListener mGroupCheckListener = new ICheckListener() {
        // The group listener fires when a whole group's state changes. It does not use the group's
        // own state. It walks the children and adds or removes each child's rule id according to
        // that child's current state, so the set follows whatever state the children hold when it
        // is called.
        @Override
        public void onChecked(@NonNull ICheckStateSet data) {
            // 更新子选中状态
            if (data instanceof CmtyModuleGroupData) {
                CmtyModuleGroupData parentData = (CmtyModuleGroupData) data;
                // 更新子选中
                if (!parentData.isChildEmpty()) {
                    for (BaseHolderData childData : parentData.getChildList()) {
                        // Only children that hold a check state and carry an Integer rule id in
                        // extraObj affect the set. Other children are neither counted nor
                        // refreshed.
                        if (childData instanceof ICheckStateSet && childData.extraObj instanceof Integer) {
                            ICheckStateSet sBase = (ICheckStateSet) childData;
                            // 已选中
                            if (sBase.getChecked() == CheckState.ALL_CHECKED) {
                                mChoseRules.add((Integer) childData.extraObj);
                            } else {
                                mChoseRules.remove(childData.extraObj);
                            }
                            childData.notifyDataChanged();
                        }
                    }
                }
                // The group row is redrawn after its children so its own tri-state display matches
                // them.
                parentData.notifyDataChanged();
            }
        }
    };

    // 子
    private ICheckListener mChildCheckListener = new ICheckListener() {
        // Keeps the set in step with one child. Because mChoseRules is a set, checking a row whose
        // id is already present adds no duplicate, and unchecking an absent id does nothing.
        @Override
        public void onChecked(@NonNull ICheckStateSet data) {
            if (data instanceof CmtyModuleChildData) {
                CmtyModuleChildData childData = (CmtyModuleChildData) data;
                if (childData.extraObj instanceof Integer) {
                    // 已选中
                    if (childData.getChecked() == CheckState.ALL_CHECKED) {
                        mChoseRules.add((Integer) childData.extraObj);
                    } else {
                        mChoseRules.remove(childData.extraObj);
                    }
                }
                // The row is redrawn even when extraObj is not an Integer and the set was left
                // unchanged.
                childData.notifyDataChanged();
            }
        }
    };

    // item 点击
    private IItemClickListener<BaseHolderData> mChildClickListener = new IItemClickListener<BaseHolderData>() {
        // Tapping a row toggles it. ALL_CHECKED becomes ALL_UNCHECKED, and any other state,
        // including HAS_CHECKED, becomes ALL_CHECKED. The child listener is then called directly
        // so the set is updated the same way as with a checkbox change.
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (data instanceof CmtyModuleChildData) {
                CmtyModuleChildData childData = (CmtyModuleChildData) data;
                // 切换为相反的
                childData.setChecked(childData.getChecked() == CheckState.ALL_CHECKED ?
                        CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
                mChildCheckListener.onChecked(childData);
            }
        }
    };

    /**
     * 分组规则
     */
    private void divideRuleList() {
        // The rows are first collected in local lists so the shared temp lists are touched only
        // inside the lock at the end, which keeps the locked section short.
        List<BaseHolderData> customList = new LinkedList<>();
        List<BaseHolderData> timerList = new LinkedList<>();
        List<BaseHolderData> defenceList = new LinkedList<>();
        List<BaseHolderData> envList = new LinkedList<>();
        List<BaseHolderData> otherList = new LinkedList<>();

        CmtyModuleChildData childData;
        // The rules are fetched again on every refresh. If the list is reported empty, all five
        // temp lists end up cleared and every group drops out of the page.
        List<LnkgRuleBase> rules = mCmntyInterface.getLnkgRules();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            for (LnkgRuleBase rule : rules) {
                // Custom rules are split by type. TYPE_TIMER goes to the timer group and any other
                // type goes to the custom group.
                if (rule instanceof LnkgCustomRule) {
                    LnkgCustomRule customRule = (LnkgCustomRule) rule;
                    childData = new CmtyModuleChildData();
                    childData.title = customRule.getModuleName();
                    int ruleId = customRule.getRuleId();
                    // 是否有选中
                    childData.setChecked(mChoseRules.contains(ruleId) ? CheckState.ALL_CHECKED :
                            CheckState.ALL_UNCHECKED);
                    childData.extraObj = ruleId;
                    childData.setCheckListener(mChildCheckListener);
                    childData.mItemClickListener = mChildClickListener;
                    // view
                    if (customRule.getRuleType() == LnkgRuleType.TYPE_TIMER) {
                        childData.iconRid = R.drawable.lnkg_type_timer;
                        childData.iconColor = ThemeManager.getColor(R.color.lnkg_timer);
                        timerList.add(childData);
                    } else {
                        childData.iconRid = R.drawable.lnkg_type_custom;
                        childData.iconColor = ThemeManager.getColor(R.color.lnkg_custom);
                        customList.add(childData);
                    }
                } else if (rule instanceof LnkgTemplateRule) {
                    LnkgTemplateRule templateRule = (LnkgTemplateRule) rule;
                    childData = new CmtyModuleChildData();
                    childData.title = templateRule.getModuleName();
                    int ruleId = templateRule.getRuleId();
                    // 是否有选中
                    childData.setChecked(mChoseRules.contains(ruleId) ? CheckState.ALL_CHECKED :
                            CheckState.ALL_UNCHECKED);
                    childData.extraObj = ruleId;
                    childData.setCheckListener(mChildCheckListener);
                    childData.mItemClickListener = mChildClickListener;

                    // Template rules whose type is not defence, environment or other match no case
                    // and are not shown. The same happens to rules that are neither custom nor
                    // template rules.
                    switch (templateRule.getRuleType()) {
                        case LnkgRuleType.TYPE_DEFENCE:
                            childData.iconRid = R.drawable.lnkg_type_defence;
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_defence);
                            defenceList.add(childData);
                            break;
                        case LnkgRuleType.TYPE_ENV:
                            childData.iconRid = R.drawable.lnkg_type_env;
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_environment);
                            envList.add(childData);
                            break;
                        case LnkgRuleType.TYPE_OTHER:
                            childData.iconRid = R.drawable.lnkg_type_other;
                            childData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
                            otherList.add(childData);
                            break;
                    }
                }
            }
        }

        // 同步
        synchronized (mSyncLock) {
            // Each list is replaced as a whole under the lock, so the main-thread runnable never
            // sees a list partly rebuilt.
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
     * 显示页面
     *
     * @param baseFragment Fragment
     * @param choseList    选中的列表
     * @param allowEmpty   是否允许为空
     * @param extra        extra数据
     * @param reqCode      请求code
     */
    public static void showThisPage(@NonNull BaseFragment baseFragment, @Nullable ArrayList<Integer> choseList,
                                    boolean allowEmpty, Bundle extra, int reqCode) {
        // The caller's extras are copied first, so the fixed keys below overwrite any same-named
        // keys in extra.
        Bundle bundle = new Bundle();
        if (extra != null) {
            bundle.putAll(extra);
        }
        // 是否为跳转到SimpleActivity
        bundle.putBoolean("bf.k.st", true);
        // 已选中的
        if (!SysUtils.Arrays.isEmpty(choseList)) {
            // A null or empty choice list is simply not stored, and initField then starts with no
            // selection.
            bundle.putIntegerArrayList("k.rule.list", choseList);
        }
        bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
        // This overload stores no next-fragment key, so the toolbar button reads "complete" and
        // returns the ids as the result for reqCode.
        SimpleActivity.startFragmentForResult(baseFragment, CmtyLnkgRuleChoseFragment.class, bundle, reqCode);
    }

    /**
     * 显示页面
     *
     * @param baseFragment Fragment
     * @param choseList    选中的列表
     * @param allowEmpty   是否允许为空
     * @param extra        extra数据
     * @param nextFrament  下一个页面
     */
    public static void showThisPage(@NonNull BaseFragment baseFragment, @Nullable ArrayList<Integer> choseList,
                                    boolean allowEmpty, Bundle extra, @NonNull String nextFrament) {
        Bundle bundle = new Bundle();
        if (extra != null) {
            bundle.putAll(extra);
        }
        // 是否为跳转到SimpleActivity
        bundle.putBoolean("bf.k.st", true);
        // 已选中的
        if (!SysUtils.Arrays.isEmpty(choseList)) {
            bundle.putIntegerArrayList("k.rule.list", choseList);
        }
        // With a next fragment set, the toolbar button reads "next" and opens that page instead of
        // returning a result.
        bundle.putString(KEY_NEXT_FRAGMENT, nextFrament);
        bundle.putBoolean(KEY_RESULT_ALLOW_EMPTY, allowEmpty);
        // This page is started without a request code, so the caller receives no result from it.
        SimpleActivity.startFragment(baseFragment.getContext(), CmtyLnkgRuleChoseFragment.class, bundle);
    }

    /***
     * 更新选择状态
     * @param groupData 分组数据
     */
    private void updateCheckState(CmtyModuleGroupData groupData) {
        // Derives the group's tri-state from its children. With 3 children: 0 checked gives
        // ALL_UNCHECKED, 3 gives ALL_CHECKED and 1 or 2 gives HAS_CHECKED. It is only called for
        // groups with children, since an empty group would also give 0 == 0.
        int checkCount = groupData.getCheckedCount();
        groupData.setChecked(checkCount == 0? CheckState.ALL_UNCHECKED : checkCount == groupData.getChildCount() ?
                CheckState.ALL_CHECKED : CheckState.HAS_CHECKED);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The empty check is made before anything is built, so a forbidden empty choice leaves the
        // page open.
        if (!mAllowEmpty && mChoseRules.isEmpty()) {
            showAlert(ThemeManager.getString(R.string.lnkg_chose_rule_empty));
            return;
        }
        // The set is copied into a list, so the order follows the set's iteration, not the order
        // in which rows were checked or listed.
        ArrayList<Integer> list = new ArrayList<>(mChoseRules.size());
        list.addAll(mChoseRules);
        // 转到下一个
        if (SysUtils.Text.isEmpty(mNextFragment)) {
            // The result carries this page's extras plus the ids under "k.rule.list", the same key
            // used for input, so a caller can pass the result straight back into showThisPage.
            Intent intent = new Intent();
            intent.putExtras(mExtra);
            intent.putIntegerArrayListExtra("k.rule.list", list);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            // The next page gets a copy of this page's extras with the chosen ids added under the
            // same key.
            Bundle bundle = new Bundle(mExtra);
            bundle.putIntegerArrayList("k.rule.list", list);
            SimpleActivity.startFragment(getContext(), mNextFragment, bundle);
        }
    }

    @Override
    protected boolean initDatas() {
        // The result is false when the factory yields no community interface. divideRuleList calls
        // this interface without a null check.
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        return mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        // 已选中的
        ArrayList<Integer> arrayList = mExtra.getIntegerArrayList("k.rule.list");
        // Seeds the selection from the extras before any rows exist, so divideRuleList can mark
        // them checked when it builds them.
        if (!SysUtils.Arrays.isEmpty(arrayList)) {
            for (Integer value : arrayList) {
                mChoseRules.add(value);
            }
        }
        // If the keys are absent, the flag defaults to false and the next fragment to null, which
        // selects the "complete" button and the result path.
        mAllowEmpty = mExtra.getBoolean(KEY_RESULT_ALLOW_EMPTY);
        mNextFragment = mExtra.getString(KEY_NEXT_FRAGMENT);

        // 标题
        if (mShowTitle) {
            // A title passed under "bf.k.title" takes precedence over the default rule-choosing
            // title.
            String title = mExtra.getString("bf.k.title", ThemeManager.getString(R.string.lnkg_chose_rule));
            mCtrlBarHelper.setTitle(title);
        }
        // 右边
        mCtrlBarHelper.addRightTextButton(SysUtils.Text.isEmpty(mNextFragment)?
                R.string.common_complete : R.string.bsvw_comm_next, getBaseOnClickListener());

        // The group rows use the same icons and colors as the child rows that divideRuleList
        // assigns to them.
        mModuleCustomData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_custom),
                R.drawable.lnkg_type_custom, ThemeManager.getColor(R.color.lnkg_custom));
        mModuleCustomData.setCheckListener(mGroupCheckListener);
        mModuleCustomData.setExpanded(true);

        mModuleTimerData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_timer),
                R.drawable.lnkg_type_timer, ThemeManager.getColor(R.color.lnkg_timer));
        mModuleTimerData.setCheckListener(mGroupCheckListener);
        mModuleTimerData.setExpanded(true);

        mModuleDefenceData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_defence),
                R.drawable.lnkg_type_defence, ThemeManager.getColor(R.color.lnkg_defence));
        mModuleDefenceData.setCheckListener(mGroupCheckListener);
        mModuleDefenceData.setExpanded(true);

        mModuleEnvData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_environment),
                R.drawable.lnkg_type_env, ThemeManager.getColor(R.color.lnkg_environment));
        mModuleEnvData.setCheckListener(mGroupCheckListener);
        mModuleEnvData.setExpanded(true);

        mModuleOtherData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_other),
                R.drawable.lnkg_type_other, ThemeManager.getColor(R.color.lnkg_other));
        mModuleOtherData.setCheckListener(mGroupCheckListener);
        mModuleOtherData.setExpanded(true);
    }

    @Override
    protected void initView() {
        super.initView();
        // 适配器
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        itemDecoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(itemDecoration);
    }

    @Override
    public boolean onBackPressed() {
        // The result is set to cancelled before the default back handling runs, so a caller
        // waiting on reqCode receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, null);
        return super.onBackPressed();
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Parsing the rules runs off the main thread. Only the list update below touches the
        // views.
        ThreadManager.getInstance().execute(new BaseThread(THREAD_REFRESH_RULE_NAME) {
            @Override
            public void doTask() throws Exception {
                // 解析规则
                divideRuleList();
                // The adapter update has to happen on the main thread, so it is posted through the
                // handler created with this fragment.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The page may have been closed while the rules were being parsed, so the
                        // update is skipped for an inactive page.
                        if (!isPageActive()) {
                            return;
                        }
                        synchronized (mSyncLock) {
                            // The data source is rebuilt from scratch in a fixed order: custom,
                            // timer, defence, environment, other. Groups without children are left
                            // out, so the adapter never shows an empty group.
                            mDataSource.clear();
                            // 自定义
                            mModuleCustomData.setChildList(mTempCustomChildList);
                            if (!mModuleCustomData.isChildEmpty()) {
                                updateCheckState(mModuleCustomData);
                                mDataSource.add(mModuleCustomData);
                            }
                            // 计时
                            mModuleTimerData.setChildList(mTempTimerChildList);
                            if (!mModuleTimerData.isChildEmpty()) {
                                updateCheckState(mModuleTimerData);
                                mDataSource.add(mModuleTimerData);
                            }
                            // 防区
                            mModuleDefenceData.setChildList(mTempDefenceChildList);
                            if (!mModuleDefenceData.isChildEmpty()) {
                                updateCheckState(mModuleDefenceData);
                                mDataSource.add(mModuleDefenceData);
                            }
                            // 环境
                            mModuleEnvData.setChildList(mTempEnvChildList);
                            if (!mModuleEnvData.isChildEmpty()) {
                                updateCheckState(mModuleEnvData);
                                mDataSource.add(mModuleEnvData);
                            }
                            // 其他
                            mModuleOtherData.setChildList(mTempOtherChildList);
                            if (!mModuleOtherData.isChildEmpty()) {
                                updateCheckState(mModuleOtherData);
                                mDataSource.add(mModuleOtherData);
                            }
                            // This runs inside the lock so the worker thread cannot refill the
                            // temp lists while they are being handed to the adapter.
                            updateListDatas(mDataSource);
                        }
                    }
                });
            }
        });
    }
}
