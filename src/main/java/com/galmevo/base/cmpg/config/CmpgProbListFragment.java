/*
 * Lists nearby directly connectable devices that can still be added, and offers a button to
 * continue to the smart-config flow. On refresh it closes the configuration-type page, takes the
 * probe results from ShareData.sDataManager and keeps only the devices that pass
 * isProbAddDirectDev. Each kept device is wrapped in a ProbeDev and given this fragment for its
 * list item. hasProbList uses the same filter, so callers can check whether the page would have
 * any entries.
 */
package com.galmevo.base.cmpg.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.data.ProbListData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ProbeDevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备-发现直连设备列表界面.
 *
 */
public class CmpgProbListFragment extends BaseListFragment {
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_prob_list);
    }
    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(R.string.bsvw_comm_new_dev);

        // 默认分割线
        SimpleItemDecoration itemDecoration = new SimpleItemDecoration(getContext());
        // An ARGB line color: black at about 15% opacity (0x26 out of 0xFF).
        itemDecoration.setLineColor(0x26000000);
        // Routes the continue button's clicks to baseViewOnClickListerCallBack below.
        setOnClickListener(findViewById(R.id.btn_new_scan_dev_continue));
        // 设置分割线
        setItemDecoration(itemDecoration);
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void refreshPageUi(boolean refresh) {
        super.refreshPageUi(refresh);

        if (refresh){
            // On each refresh the activity holding the configuration-type list is closed, so going
            // back skips it.
            ActivityManager.getInstance().finishSingleFragmentActivity(CmpgConfigTypeFragment.class);

            List<ProbeDevInfo> probeList = ShareData.sDataManager.getProbeInfo();
            List<ProbListData> probDatas = new ArrayList<>();
            // 获取当前可添加的直连设备类型
            for (ProbeDevInfo probeDevInfo : probeList) {
                if (isProbAddDirectDev(probeDevInfo)){
                    ProbListData probData = new ProbListData();
                    // Each matching probe result gets a new ProbeDev wrapper; items that do not
                    // pass the filter are left out, so the list can be empty.
                    probData.probeDev = new ProbeDev(probeDevInfo);
                    probData.mBaseFragment = this;

                    probDatas.add(probData);
                }
            }

            updateListDatas(probDatas);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v.getId() == R.id.btn_new_scan_dev_continue) {
            // Continue goes straight to the smart-config page, started from this fragment.
            CmpgSmartConfigFragment.showThisPageDirect(this);
        }
    }

    public static boolean hasProbList() {
        List<ProbeDevInfo> probeList = ShareData.sDataManager.getProbeInfo();
        // 获取当前可添加的直连设备类型
        for (ProbeDevInfo probeDevInfo : probeList) {
            // Returns on the first match; the same filter as refreshPageUi decides whether the
            // list would have any item.
            if (isProbAddDirectDev(probeDevInfo)){
                return true;
            }
        }

        return false;
    }

    private static boolean isProbAddDirectDev(ProbeDevInfo probeDevInfo) {
        if (probeDevInfo == null) {
            return false;
        }

        ClibDevDigest digest = probeDevInfo.getDigest();
        // A device counts only if it has a digest, its home id is 0, and the data manager accepts
        // its subtype, ext type and extra type as directly addable.
        return digest != null
                && probeDevInfo.getHomeId() == 0
                && ShareData.sDataManager.isProbAddDirectType(digest.getSubtype(), digest.getExttype(), digest.getExtratype());
    }

    /**
     * 界面入口函数.
     */
    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, CmpgProbListFragment.class);
    }

}
