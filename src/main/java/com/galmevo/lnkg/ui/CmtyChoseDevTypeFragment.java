/*
 * Shows the device types that can be linked as a four-column grid and passes the chosen type on to
 * the device chooser. The caller first caches an empty LnkgRuleDev in LnkgCacheManager and passes
 * its key as the aid. Tapping a tile writes the type's device id into that cached object and opens
 * CmtyLnkgChoseDevFragment for a result. An OK result from that page is passed back up and this
 * page closes. Pressing back drops the cached action instead.
 */
package com.galmevo.lnkg.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.lnkg.parse.LnkgRuleDev;
import com.galmevo.lnkg.ui.data.CmtyDevTypeData;
import com.galmevo.lnkg.ui.helper.CommLnkgData;
import com.galmevo.lnkg.ui.helper.LnkgCacheManager;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择需要联动的设备类型
 */
public class CmtyChoseDevTypeFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {


    /**
     * Column count for the GridLayoutManager set in initView.
     */
    public static final byte LNKG_GRID_COLUMN_NUM = 4;
    /**
     * Replaced in initField from the extras; refreshPageUi compares it with
     * CommLnkgData.TYPE_TRIGGER to choose which type list to request.
     */
    private byte mLnkgType = 1;
    private long mLnkgUid = 0;
    /**
     * Key of the cached LnkgRuleDev: onItemClick peeks it and onBackPressed removes it.
     */
    private int mLnkgAid = 0;

    private LnkgCmntyInterface mCmntyInterface;

    /**
     * Builds the bundle with a first byte of 1 and the given sub type, then adds the uid and aid.
     * Starting the page with REQUEST_CODE_COMM_LNKG is what lets the caller's onActivityResult see
     * this page's result.
     */
    public static void showThisPage(BaseFragment fragment, byte subType, long uid, int aid) {
        Bundle args = CommLnkgData.buildLnkgBundle((byte) 1, subType);
        args.putLong("key.linkage.uid", uid);
        args.putInt("key.linkage.aid", aid);
        SimpleActivity.startFragmentForResult(fragment, CmtyChoseDevTypeFragment.class, args, CommLnkgData.REQUEST_CODE_COMM_LNKG);
    }


    @Override
    protected boolean initDatas() {
        mCmntyInterface = LnkgShareData.sLnkgApiFactory.getCmntyInterface();

        // False means there is no data source; refreshPageUi calls mCmntyInterface without a null
        // check of its own.
        return mCmntyInterface != null;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.lnkg_dev_type_title));

        // Bundle.getByte returns 0 when the key is absent, so a missing type never equals a
        // nonzero TYPE_TRIGGER.
        mLnkgType = mExtra.getByte("key.linkage.type");
        mLnkgUid = mExtra.getLong("key.linkage.uid", 0);
        mLnkgAid = mExtra.getInt("key.linkage.aid", 0);
    }

    @Override
    protected void initView() {
        super.initView();

        setLayoutManager(new GridLayoutManager(getContext(), LNKG_GRID_COLUMN_NUM));
        setAdapter(SimpleAdapterHelper.<BaseHolderData>recyclerAdapter());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled child page (0) leaves this page open for
        // another choice.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == CommLnkgData.REQUEST_CODE_COMM_LNKG) {
            // The child's Intent is returned unchanged, so a single OK closes every page in the
            // chain that forwards the same way.
            setResult(-1, data);
            finish();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Removes the half-built action so it does not stay in the cache after the user leaves; 0
        // is Activity.RESULT_CANCELED.
        LnkgCacheManager.getManager().removeLnkgAction(mLnkgAid);
        setResult(0, null);
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        if (!(data instanceof CmtyDevTypeData)) {
            return;
        }

        CmtyDevTypeData typeData = (CmtyDevTypeData) data;
        // Assumes the action cached under mLnkgAid is a LnkgRuleDev; if it is missing, the tap
        // does nothing.
        LnkgRuleDev ruleDev = (LnkgRuleDev) LnkgCacheManager.getManager().peekLnkgAction(mLnkgAid);
        if (ruleDev == null) {
            return;
        }
        // Changes the cached object in place, so the next page, which receives the same aid, sees
        // the chosen device id.
        ruleDev.setDevId(typeData.deviceId);
        CmtyLnkgChoseDevFragment.showThisPage(this, (byte) 1, mLnkgType, mLnkgUid
                , mLnkgAid, (byte) 1);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        List<BaseHolderData> datas = new ArrayList<>();

        // A null or empty list leaves datas empty, and updateListDatas then shows an empty grid.
        List<LnkgDevUiInfo> uiInfos = mCmntyInterface.getCustomLnkgDevTypes(mLnkgType == CommLnkgData.TYPE_TRIGGER);
        if (!SysUtils.Arrays.isEmpty(uiInfos)) {
            for (LnkgDevUiInfo uiInfo : uiInfos) {
                CmtyDevTypeData typeData = new CmtyDevTypeData();
                // Each tile calls back into this fragment's onItemClick.
                typeData.mItemClickListener = this;
                typeData.deviceId = uiInfo.getDeviceId();
                typeData.devName = uiInfo.getName();
                typeData.iconPath = uiInfo.getIconPath();
                datas.add(typeData);
            }
        }
        updateListDatas(datas);
    }
}
