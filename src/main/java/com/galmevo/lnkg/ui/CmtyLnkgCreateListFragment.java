/*
 * Shows the choices for creating a linkage rule: a header, custom and timer entries that create a
 * new rule when clicked, and defence, environment and other groups listing module templates. The
 * custom and timer clicks build a default rule, cache it in LnkgCacheManager and open an editor
 * with the returned cache id; template rows open the trigger page for their template.
 * refreshPageUi refills the three template groups through divideModuleTypes on every refresh.
 * Between resume and pause the page listens for events 500–699 on mHandle; events 501 and 502
 * either regenerate the linkage home page or reload this list. List updates are ignored while the
 * page is not active.
 */
package com.galmevo.lnkg.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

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
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.ui.data.CmtyModuleChildData;
import com.galmevo.lnkg.ui.data.CmtyModuleGroupData;
import com.galmevo.lnkg.ui.data.CmtyModuleHeaderData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.lnkg.ui.module.CmtyModuleTriggerFragment;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 创建联动列表页面.
 *
 */
public class CmtyLnkgCreateListFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Set to true only by showThisPage; when the page is opened without it, existing linkage rules
     * cause the linkage home page to be generated instead of refreshing here.
     */
    private static final String     KEY_SHOW_SINGLE_PAGE = "k.show_single_page";

    private LnkgCmntyInterface      mCmntyInterface;

    private CmtyModuleHeaderData    mModuleHeaderData;
    /**
     * The group objects are created once in initField and reused; divideModuleTypes only replaces
     * their child lists, so initField has to run before any refresh.
     */
    private CmtyModuleGroupData     mModuleCustomData;
    private CmtyModuleGroupData     mModuleTimerData;
    private CmtyModuleGroupData     mModuleDefenceData;
    private CmtyModuleGroupData     mModuleEnvData;
    private CmtyModuleGroupData     mModuleOtherData;
    private boolean                 mShowSinglePage = false;

    public static void showThisPage(@NonNull BaseFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);

        bundle.putBoolean(KEY_SHOW_SINGLE_PAGE, true);
        SimpleActivity.startFragment(fragment.getContext(), CmtyLnkgCreateListFragment.class, bundle);
    }

    /**
     * Builds one row per module template and sorts it into the defence, environment or other group
     * by rule type; rows of any other type are built and then dropped. Each group's child list is
     * replaced on every call, so with no templates all three groups become empty rather than
     * keeping old rows.
     */
    private void divideModuleTypes() {
        List<LnkgTemplateRule> rules = mCmntyInterface.getLnkgModules();
        List envData = new LinkedList<>();
        List defenceData = new LinkedList<>();
        List otherData = new LinkedList<>();
        if (!SysUtils.Arrays.isEmpty(rules)) {
            int color;
            for (final LnkgTemplateRule rule : rules) {
                CmtyModuleChildData itemData = new CmtyModuleChildData();
                itemData.title = rule.getModuleName();
                itemData.extraObj = rule;
                // These two colors are defaults only: textColor is always overwritten below, and
                // iconColor is overwritten for each of the three grouped types.
                itemData.textColor = ThemeManager.getColor(R.color.comm_black_85);
                itemData.iconColor = ThemeManager.getColor(R.color.lnkg_other);
                // The listener reads the template back from the clicked row's extraObj, so the row
                // data, not the loop variable, decides which template opens.
                itemData.mItemClickListener = new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View view, BaseHolderData itemData) {
                        LnkgTemplateRule rule = (LnkgTemplateRule) itemData.extraObj;
                        CmtyModuleTriggerFragment.showThisPage(CmtyLnkgCreateListFragment.this, rule);
                    }
                };
                boolean hasQualifiedDev = rule.hasQualifiedDev();
                itemData.mHasQualifiedDev = hasQualifiedDev;
                itemData.mPrimeTrigDev = rule.getPrimTrigDev();
                itemData.iconPath = rule.getPrimeIconPath();
                // Rows whose template has no qualified device get the dimmer 60% black text
                // instead of 85% black.
                color = ThemeManager.getColor(hasQualifiedDev ? R.color.comm_black_85 : R.color.comm_black_60);
                itemData.textColor = color;

                switch (rule.getRuleType()) {
                    case LnkgRuleType.TYPE_DEFENCE:
                        color = ThemeManager.getColor(R.color.lnkg_defence);
                        itemData.iconColor = color;
                        defenceData.add(itemData);
                        break;

                    case LnkgRuleType.TYPE_ENV:
                        color = ThemeManager.getColor(R.color.lnkg_environment);
                        itemData.iconColor = color;
                        envData.add(itemData);
                        break;

                    case LnkgRuleType.TYPE_OTHER:
                        color = ThemeManager.getColor(R.color.lnkg_other);
                        itemData.iconColor = color;
                        otherData.add(itemData);
                        break;

                    default: break;
                }

                // Applied after the switch, so for templates without a qualified device this fixed
                // color replaces the group's icon color.
                if (!hasQualifiedDev) {
                    itemData.iconColor = 0x66000000;
                }
            }
        }

        // The order inside each group comes from the child data's own comparison.
        Collections.sort(envData);
        Collections.sort(defenceData);
        Collections.sort(otherData);

        mModuleEnvData.setChildList(envData);
        mModuleDefenceData.setChildList(defenceData);
        mModuleOtherData.setChildList(otherData);
    }

    /**
     * Also stores the interface's handle in mHandle, which onCompatResume uses when registering
     * for events. A null lookup leaves any earlier interface in place, so once one was found this
     * keeps returning true.
     */
    @Override
    protected boolean initDatas() {
        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        if (cmntyInterface != null) {
            mHandle = cmntyInterface.getHandle();
            mCmntyInterface = cmntyInterface;
        }
        return mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_create_linkage));
        }

        // Pages started without this extra default to false.
        mShowSinglePage = mExtra.getBoolean(KEY_SHOW_SINGLE_PAGE, false);

        mModuleHeaderData = new CmtyModuleHeaderData();
        mModuleCustomData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_custom),
                R.drawable.lnkg_type_custom,
                ThemeManager.getColor(R.color.lnkg_custom));
        // Custom and timer entries never expand; a click on the group row itself creates the rule.
        mModuleCustomData.setSupportExpand(false);
        mModuleCustomData.setExpanded(false);
        mModuleCustomData.expandable = false;
        mModuleCustomData.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
            @Override
            public void onGroupItemClick(View view, BaseGroupHolderData groupData) {
                // The custom entry passes false to buildDefaultRule and the timer entry passes
                // true; the cache id returned below is how the editor finds the new rule.
                LnkgCustomRule customRule = LnkgCustomRule.buildDefaultRule(false);
                long id = LnkgCacheManager.getManager().cacheLnkgRule(customRule);
                CmtyLnkgNormalModifyFragment.showThisPage(
                        CmtyLnkgCreateListFragment.this,
                        (byte) 1, id);
            }
        };

        mModuleTimerData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_timer),
                R.drawable.lnkg_type_timer,
                ThemeManager.getColor(R.color.lnkg_timer));
        mModuleTimerData.setSupportExpand(false);
        mModuleTimerData.setExpanded(false);
        mModuleTimerData.expandable = false;
        mModuleTimerData.mGroupClickListener = new IGroupClickListener<BaseGroupHolderData>() {
            @Override
            public void onGroupItemClick(View view, BaseGroupHolderData groupData) {
                LnkgCustomRule customRule = LnkgCustomRule.buildDefaultRule(true);
                long id = LnkgCacheManager.getManager().cacheLnkgRule(customRule);
                CmtyLnkgTimerModifyFragment.showThisPage(
                        CmtyLnkgCreateListFragment.this,
                        (byte) 1, id);
            }
        };

        mModuleDefenceData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_defence),
                R.drawable.lnkg_type_defence,
                ThemeManager.getColor(R.color.lnkg_defence));
        // The three template groups stay expandable but start collapsed.
        mModuleDefenceData.setExpanded(false);
        mModuleEnvData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_environment),
                R.drawable.lnkg_type_env,
                ThemeManager.getColor(R.color.lnkg_environment));
        mModuleEnvData.setExpanded(false);
        mModuleOtherData = new CmtyModuleGroupData(ThemeManager.getString(R.string.lnkg_other),
                R.drawable.lnkg_type_other,
                ThemeManager.getColor(R.color.lnkg_other));
        mModuleOtherData.setExpanded(false);
    }

    @Override
    protected void initView() {
        super.initView();
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_black_20));
        setItemDecoration(decoration);
        setBackgroundColor(ThemeManager.getColor(R.color.lnkg_group_normal));
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Pairs with the registration in onCompatResume, so events are handled only while the page
        // is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 500, 699);

        // When the page was not opened as a standalone page and rules already exist, the linkage
        // home page is generated at once.
        if (!mShowSinglePage && mCmntyInterface.hasLnkgRule()) {
            // 立即生成联动首页
            LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int error, int clientId) {
        UiUtils.Dev.logKitEvent(this, eventId, error, clientId);
        switch (eventId) {
            // For events 501 and 502, the same home-page check comes first; if it does not apply,
            // the list is rebuilt with reInit so the interface and handle are fetched again.
            case 501:
            case 502:
                if (!mShowSinglePage && mCmntyInterface.hasLnkgRule()) {
                    // 立即生成联动首页
                    LnkgShareData.sLnkgPageGenerator.generateLnkgPage(true);
                    return;
                }
                refreshPageUi(true);
                break;

            default: break;
        }
    }

    @Override
    public void refreshPageUi() {
        // The header and the custom and timer entries are always listed first; the template groups
        // follow after divideModuleTypes has refilled them.
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();
        datas.add(mModuleHeaderData);
        datas.add(mModuleCustomData);
        datas.add(mModuleTimerData);
        divideModuleTypes();
        datas.add(mModuleDefenceData);
        datas.add(mModuleEnvData);
        datas.add(mModuleOtherData);
        updateListDatas(datas);
    }

    @Override
    protected void refreshPageUi(boolean reInit) {
        // On reInit a failed initDatas stops the refresh, leaving the current list shown.
        if (reInit && !initDatas()) {
            return;
        }
        super.refreshPageUi(reInit);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas, boolean notifyDataChanged) {
        // Updates that arrive while the page is not active are logged and discarded rather than
        // applied.
        if (!isPageActive()) {
            Log.Fragment.w("The Rule Create page is invisible, ignore this update data!!");
            return;
        }
        super.updateListDatas(datas, notifyDataChanged);
    }
}
