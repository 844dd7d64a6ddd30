/*
 * Screen that lets the user tick devices and device groups from a serialized CmtyTpDevSelectList
 * and returns the changed list on back. getUpdateListData builds three kinds of sections from the
 * same CmtyTpDevSelect objects: configured groups, one section for each community label that holds
 * any of the devices, and a final all-devices section. Each row writes its check state back into
 * its CmtyTpDevSelect, so onBackPressed can return the original lists when a check has changed. In
 * single mode, onChecked clears every section before applying the tap.
 */
package com.galmevo.lnkg.ui.module.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseGroupCheckListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyInterface;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelect;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelectList;
import com.galmevo.lnkg.ui.module.data.CmtyTpGroupSelect;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.ArrayList;
import java.util.List;

public class CmtyModDevSelectFragment extends BaseGroupCheckListFragment {

    /**
     * Argument key for single mode, which sets mHindCheckImg on label and all-devices headers and
     * makes a tap clear the other sections first.
     */
    private static final String KEY_TP_DEV_SELECT_SINGLE_TYPE = "com.tp.dev.select.type";
    /**
     * Used both for the argument and for the result bundle.
     */
    public static final String KEY_TP_DEV_LIST = "com.tp.dev.select.list";


    private ArrayList<CmtyTpDevSelect> mDevList;
    private ArrayList<CmtyTpGroupSelect> mGroupList;
    private boolean mSingleType;
    /**
     * Set by any check-state change and decides whether onBackPressed sets a result.
     */
    private boolean mHasChecked;

    private CmntyInterface mCmntyInterface;

    public static void showThisPage(BaseFragment from, CmtyTpDevSelectList list,
            boolean singleType, int requestCode) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_TP_DEV_SELECT_SINGLE_TYPE, singleType);
        args.putSerializable(KEY_TP_DEV_LIST, list);
        SimpleActivity.startFragmentForResult(from, CmtyModDevSelectFragment.class, args, requestCode);
    }

    /**
     * Top-level entries from the last build, kept for the single-mode reset in onChecked.
     */
    private List<BaseGroupHolderData> mHolderDataList;


    @Override
    protected List<BaseGroupHolderData> getUpdateListData() {
        // 构建列表
        List<BaseGroupHolderData> buildList = new ArrayList<>();
        // 第一 配置了分组信息的
        // 遍历分组
        if (mGroupList != null && mGroupList.size() > 0) {
            // Groups whose member list gives no rows are left out of the list.
            for (CmtyTpGroupSelect select : mGroupList) {
                List<CmtyModDevChildData> devDataList = buildDevDataList(select.getGroupList());
                if (devDataList.size() == 0) {
                    continue;
                }
                CmtyModDevGroupData groupData = new CmtyModDevGroupData();
                // Configured group headers always get mHindCheckImg true, whatever the mode.
                groupData.mHindCheckImg = true;
                groupData.mIconRes = select.getIconId();
                groupData.mTitle = select.getMasterName();
                groupData.addChildList(devDataList);
                buildList.add(groupData);
            }
        }

        // 第二 按标签分组
        List<ClibCmntyLabel> labels = mCmntyInterface.getLabels();
        if (labels != null) {
            for (ClibCmntyLabel label : labels) {
                // A device held by several labels appears under each, and every row wraps the same
                // CmtyTpDevSelect.
                List<CmtyModDevChildData> devDataList = buildLabelDev(mDevList, label);
                // 表示 当前标签内没有设备
                if (devDataList.size() == 0) {
                    continue;
                }
                CmtyModDevGroupData groupData = new CmtyModDevGroupData();
                groupData.mHindCheckImg = mSingleType;
                groupData.mIconRes = R.drawable.bsvw_icon_label;
                groupData.mTitle = label.getName();
                groupData.addChildList(devDataList);
                buildList.add(groupData);
            }
        }

        // 第三 最后所有设备
        if (mDevList != null && mDevList.size() > 0) {
            CmtyModDevGroupData groupData = new CmtyModDevGroupData();
            groupData.mHindCheckImg = mSingleType;
            groupData.mIconRes = R.drawable.bsvw_icon_label;
            groupData.mTitle = getStringSafely(R.string.lnkg_modl_all_dev);
            groupData.addChildList(buildDevDataList(mDevList));
            buildList.add(groupData);
        }

        mHolderDataList = buildList;
        return buildList;
    }

    private List<CmtyModDevChildData> buildDevDataList(ArrayList<CmtyTpDevSelect> devDatas) {
        List<CmtyModDevChildData> devList = new ArrayList<>();
        if (devDatas == null) {
            return devList;
        }


        for (CmtyTpDevSelect select : devDatas) {
            CmtyModDevChildData cmtyModDevChildData = new CmtyModDevChildData();
            // Entries flagged as groups use the group name and the light group icon, plain devices
            // their display name and image path.
            cmtyModDevChildData.mTitle = select.isGroup() ?
                    select.getGroupName() : UiUtils.Dev.getDevShowName(select.getDev());
            if (select.isGroup()) {
                cmtyModDevChildData.mIconRes = R.drawable.lnkg_light_group;
            }
            else {
                cmtyModDevChildData.mIconPath = select.getImgPath();
            }

            cmtyModDevChildData.mIconTintColor = mMainColor;
            cmtyModDevChildData.mShowCircleBg = false;
            cmtyModDevChildData.mOriData = select;
            // Starts the row from the stored selection; through CmtyModDevChildData.setChecked
            // this also writes the same value back into select.
            cmtyModDevChildData.setChecked(select.isSelected());
            devList.add(cmtyModDevChildData);
        }
        return devList;
    }

    private List<CmtyModDevChildData> buildLabelDev(
            ArrayList<CmtyTpDevSelect> allDev, ClibCmntyLabel label) {
        List<CmtyModDevChildData> devList = new ArrayList<>();

        if (allDev == null || label == null) {
            return devList;
        }

        for (CmtyTpDevSelect select : allDev) {
            // Only devices whose serial number the label contains are kept; unlike
            // buildDevDataList, every entry is treated as a plain device.
            if (!label.containSn(select.getDevSn())) {
                continue;
            }

            CmtyModDevChildData cmtyModDevChildData = new CmtyModDevChildData();
            cmtyModDevChildData.mTitle = UiUtils.Dev.getDevShowName(select.getDev());
            cmtyModDevChildData.mIconPath = select.getImgPath();
            cmtyModDevChildData.mIconTintColor = mMainColor;
            cmtyModDevChildData.mShowCircleBg = false;
            cmtyModDevChildData.mOriData = select;
            cmtyModDevChildData.setChecked(select.isSelected());
            devList.add(cmtyModDevChildData);
        }
        return devList;
    }


    @Override
    protected boolean initDatas() {
        // Assumes the shared api factory is a CmntyApiFactory; the cast fails otherwise.
        CmntyApiFactory factory = (CmntyApiFactory)UiShareData.sApiFactory;
        CmntyInterface cmntyInterface = factory.getCmntyInterface();
        if (cmntyInterface != null) {
            this.mCmntyInterface = cmntyInterface;
        }
        // Relies on initField having read the lists; fails when neither list was passed or no
        // community interface is available.
        return (mDevList != null || mGroupList != null) && mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        mSingleType = mExtra.getBoolean(KEY_TP_DEV_SELECT_SINGLE_TYPE, false);
        CmtyTpDevSelectList list = (CmtyTpDevSelectList) mExtra.getSerializable(KEY_TP_DEV_LIST);
        if (list != null) {
            mDevList = list.getList();
            mGroupList = list.getGroupList();
        }
        setTitle(R.string.lnkg_modl_choose_dev);
    }

    @Override
    public boolean onBackPressed() {
        // Without any change no result is set, so the caller receives no list.
        if (mHasChecked) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Wraps mDevList and mGroupList, whose entries now carry the flags written by the
            // rows.
            bundle.putSerializable(KEY_TP_DEV_LIST ,
                    new CmtyTpDevSelectList(mDevList, mGroupList));

            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        return super.onBackPressed();
    }

    @Override
    protected void onCheckStateChanged(List<BaseGroupHolderData> data) {
        mHasChecked = true;
    }


    @Override
    public void onChecked(@NonNull ICheckStateSet set) {
        // Tapping a fully checked set unchecks it; any other state, partial included, checks it
        // fully.
        set.setChecked(set.getChecked() == CheckState.ALL_CHECKED ?
                CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED);
        if (mHolderDataList == null) {
            return;
        }

        boolean check = set.getChecked() == CheckState.ALL_CHECKED;
        // In single mode every top-level entry is first set to ALL_UNCHECKED, then the tapped set
        // gets its new state back.
        if (mSingleType) {
            for (BaseGroupHolderData holderData : mHolderDataList) {
                ICheckStateSet   checkStateSet = (ICheckStateSet) holderData;
                checkStateSet.setChecked(CheckState.ALL_UNCHECKED);
            }
            set.setChecked(check ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
        }
        refreshGroupList();
    }


}
