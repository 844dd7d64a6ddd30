/*
 * Lets the user pick the devices that carry out each action of a linkage template rule, then saves
 * the rule. The rule arrives as a serialized copy in the arguments. refreshPageUi pairs each
 * executor entry with an image path by index and builds one selectable group per usable entry
 * through CmtyTpSelectDevData. It also marks each header image as active or inactive. Activity
 * results and the final check go through the groups kept in mSelectDevs, and onClickComplete sends
 * the rule as JSON to add or edit it before closing the pages.
 */
package com.galmevo.lnkg.ui.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.parse.LnkgCfgItemBase;
import com.galmevo.lnkg.parse.LnkgTemplateDev;
import com.galmevo.lnkg.parse.LnkgTemplateRule;
import com.galmevo.lnkg.parse.LnkgTemplateRuleExecDev;
import com.galmevo.lnkg.ui.CmtyLnkgCreateListFragment;
import com.galmevo.lnkg.ui.module.data.CmtyTpHeaderData;
import com.galmevo.lnkg.ui.module.data.CmtyTpListDataHelper;
import com.galmevo.lnkg.ui.module.data.CmtyTpSelectDevData;
import com.galmevo.lnkg.ui.module.data.CmtyTpSpaceData;
import com.galmevo.view.recyview.BaseExpandableAdapter;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CmtyModuleExecutorFragment extends BaseListFragment {

    private LnkgTemplateRule mLnkgModuleRule;
    private BaseExpandableAdapter mAdapter;
    private List<CmtyTpSelectDevData> mSelectDevs;
    private CmtyTpHeaderData mHeaderData;

    /**
     * Stores a copy of the rule, made with SysUtils.Clone.serializeDeepCopy, under the key
     * initDatas reads, and opens this fragment in the caller's task.
     */
    public static void showThisPage(@NonNull BaseFragment fragment, LnkgTemplateRule lnkgModuleRule) {
        Bundle args = new Bundle();
        args.putSerializable("key.linkage.extra", SysUtils.Clone.serializeDeepCopy(lnkgModuleRule));
        SimpleActivity.startFragmentInSameTask(fragment, CmtyModuleExecutorFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        // Without a rule in the arguments the page is not initialised.
        mLnkgModuleRule = (LnkgTemplateRule) mExtra.getSerializable("key.linkage.extra");
        return mLnkgModuleRule != null;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_modl_set_executor));
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickComplete();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = SimpleAdapterHelper.recyclerExpandableAdapter();
        setAdapter(mAdapter);
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通知所有界面的结果
        if (mSelectDevs != null && mSelectDevs.size() != 0) {
            // Each group gets the result in turn; the first one returning true takes it and the
            // rest are not asked.
            for (CmtyTpSelectDevData selectDev : mSelectDevs) {
                if (selectDev.onActivityResult(requestCode, resultCode, data)) {
                    break;
                }
            }
        }
    }

    @Override
    protected void refreshPageUi(boolean refreshUi) {
        super.refreshPageUi(refreshUi);
        if (!refreshUi) {
            return;
        }
        List<BaseHolderData> list = new ArrayList<>();

        // The header must exist before refreshDevList runs, because that method adds image paths
        // to it.
        mHeaderData = new CmtyTpHeaderData();
        mHeaderData.mHasEditView = false;
        mHeaderData.mTitle = mLnkgModuleRule.getThenDesc();
        list.add(mHeaderData);

        List<LnkgTemplateDev> execDevs = new ArrayList<>();
        ArrayList<LnkgTemplateRuleExecDev> mlnkgTpExecDevs = mLnkgModuleRule.getExecDevs();
        if (mlnkgTpExecDevs != null) {
            execDevs.addAll(mlnkgTpExecDevs);
        }

        List<String> imgPaths = mLnkgModuleRule.getThenImagePath();
        // Executors and images are paired by index, so only the shorter count is used: with three
        // executors and two images, the third executor is ignored.
        int minTotal = Math.min(execDevs.size(), imgPaths.size());

        boolean hasExecDev = mLnkgModuleRule.hasQualifiedExecDev();
        if (minTotal > 0 && hasExecDev) {
            List<BaseHolderData> devList = refreshDevList(execDevs, imgPaths);
            if (!devList.isEmpty()) {
                list.add(new CmtyTpSpaceData());
                list.addAll(devList);
            } else {
                list.add(CmtyTpListDataHelper.buildEmptyData(execDevs, imgPaths));
                // 没有被控制设备，完成按钮置灰
                getBarHelper().setRightButtonTintColor(0, 0x99ffffff);
            }
        } else {
            // With no pairs or no qualifying executor, every paired image is shown as inactive and
            // an empty placeholder replaces the device list.
            for (int i = 0; i < minTotal; i++) {
                mHeaderData.addImagePath(imgPaths.get(i), false);
            }
            list.add(CmtyTpListDataHelper.buildEmptyData(execDevs, imgPaths));
            // 没有被控制设备，完成按钮置灰
            getBarHelper().setRightButtonTintColor(0, 0x99ffffff);
        }

        updateListDatas(list);
    }

    private List<BaseHolderData> refreshDevList(List<LnkgTemplateDev> execDevs, List<String> imgPaths) {
        List<BaseHolderData> result = new ArrayList<>();
        List<CmtyTpSelectDevData> selectDevs = new ArrayList<>();
        for (int i = 0; i < Math.min(execDevs.size(), imgPaths.size()); i++) {
            LnkgTemplateRuleExecDev itemExecDev = (LnkgTemplateRuleExecDev) execDevs.get(i);
            // Each group is created with its index i and packaged before the filter below runs.
            CmtyTpSelectDevData selectDev = new CmtyTpSelectDevData(this, i);
            selectDev.mImgPath = imgPaths.get(i);
            List<BaseHolderData> itemDatas = selectDev.packageExecData(itemExecDev, mAdapter);

            // 过滤没有执行结果或没有设备的项
            ArrayList<LnkgCfgItemBase> thenResult = itemExecDev.getThenResult();
            // A filtered entry still gets its header image, marked inactive, so the header keeps
            // one image per paired executor.
            if (SysUtils.Arrays.isEmpty(thenResult) || selectDev.getDevNum() <= 0) {
                mHeaderData.addImagePath(imgPaths.get(i), false);
                continue;
            }
            mHeaderData.addImagePath(imgPaths.get(i), true);
            // Spacers go only between kept groups; the one before the first group is added by
            // refreshPageUi.
            if (result.size() > 0) {
                result.add(new CmtyTpSpaceData());
            }
            result.addAll(itemDatas);
            selectDevs.add(selectDev);
        }
        // Replaced with only the kept groups, so activity results and the completion check see
        // just what is on screen.
        mSelectDevs = selectDevs;
        return result;
    }

    private void onClickComplete() {
        // With no selectable group the button does nothing.
        if (mSelectDevs == null || mSelectDevs.size() == 0) {
            return;
        }
        boolean verify = false;
        for (CmtyTpSelectDevData selectDev : mSelectDevs) {
            if (selectDev.hasSelectedDev()) {
                verify = true;
                break;
            }
        }
        if (!verify) {
            showAlert(getStringSafely(R.string.lnkg_modl_choose_one));
            return;
        }

        // 提交规则
        String modifyStr = mLnkgModuleRule.toJson();
        if (modifyStr == null) {
            Log.Fragment.e("modify rule is null");
            return;
        }

        LnkgCmntyInterface cmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        int ret = 0;
        // A rule id of 0 means the rule is new and is added; otherwise the existing rule is
        // edited.
        if (mLnkgModuleRule.getRuleId() == 0) {
            ret = cmntyInterface.addLnkgRule(modifyStr);
        } else {
            ret = cmntyInterface.editLnkgRule(mLnkgModuleRule.getRuleId(), modifyStr);
        }
        // The return code is only logged; the create-list page and this task are closed in either
        // case.
        Log.Fragment.d("modify rule=" + modifyStr + ", ret=" + ret);

        ActivityManager.getInstance().finishSingleFragmentActivity(CmtyLnkgCreateListFragment.class);
        finishTask();
    }
}
