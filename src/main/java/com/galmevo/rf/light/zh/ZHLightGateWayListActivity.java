/*
 * Screen for choosing which online gateways take part in grouped light control. onStart rebuilds
 * the rows from online gateway-type devices and marks those found in ZHLightHelper's stored
 * gateway list. Each tap toggles a row and updates that gateway's positions in the helper at once,
 * asking first when checkGwSnConflict reports a conflict. onPause writes the chosen serials back
 * with setZHLightGateway, merging in the stored selection read during the last initData.
 */
package com.galmevo.rf.light.zh;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.SimpleRecyclerActivity;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 灯多选网关列表的activity
 */
public class ZHLightGateWayListActivity extends SimpleRecyclerActivity implements IItemClickListener<ZHGateWayViewHolder.ZHGateWayData> {
    private List<ZHGateWayViewHolder.ZHGateWayData> mDataSource = new ArrayList<>();
    /**
     * Snapshot of the stored selection, refreshed on each onStart; onPause uses it to keep
     * gateways that have no row.
     */
    private List<Long> mCurSelectGw = new ArrayList<>();

    @Override
    protected boolean initIntentData(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleVisibility(true);
        setTitle(getString(R.string.rf_select_title));
    }

    private void initData() {
        mCurSelectGw.clear();
        // Reading the helper's list on every onStart picks up whatever the previous onPause
        // stored.
        Long[] oldSelected = ZHLightHelper.getInstance().getZHLightGateway();
        mCurSelectGw.addAll(Arrays.asList(oldSelected));

        //获取所有设备
        List<DevInfo> devs = UserManager.getAllDevInfo(false);
        ZHLightHelper helper = ZHLightHelper.getInstance();
        mDataSource.clear();
        if (devs != null && !devs.isEmpty()) {
            for (DevInfo dev : devs) {
                // Only gateways that are fully online get a row, so offline ones cannot be toggled
                // here.
                if (dev != null && dev.isDevAllOnline() && helper.isGateWayType(dev)) {
                    ZHGateWayViewHolder.ZHGateWayData holderData = new ZHGateWayViewHolder.ZHGateWayData();
                    holderData.gwHandle = dev.handle;
                    holderData.gwSn = dev.sn;
                    holderData.gwName = helper.getDevName(dev);
                    holderData.mItemClickListener = this;
                    if (mCurSelectGw.contains(dev.sn)) {
                        holderData.isSelected = true;
                    }
                    mDataSource.add(holderData);
                }
            }
        }

        if (mDataSource.isEmpty()) {
            mRlEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRlEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Sorted by gateway name through ZHGateWayData.compareTo.
            Collections.sort(mDataSource);
        }

        mSimpleReyAdapter.updateData(mDataSource);
        mSimpleReyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, final ZHGateWayViewHolder.ZHGateWayData data) {
        // The flag flips before the conflict check, so the row already counts as selected while
        // the dialog is open and if onPause saves then.
        data.isSelected = !data.isSelected;
        if (data.isSelected) {
            if (ZHLightHelper.getInstance().checkGwSnConflict(data.gwSn)) {
                showConflictDialog(data);
            } else {
                // A plain selection passes true, as the dialog's override button does; only the
                // keep button passes false.
                ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, true);
                data.notifyDataChanged();
            }
        } else {
            ZHLightHelper.getInstance().disableGwSnPosition(data.gwSn);
            data.notifyDataChanged();
        }
    }

    //显示冲突对话框
    private void showConflictDialog(final ZHGateWayViewHolder.ZHGateWayData data) {
        final CustomSlidDialog dialog = CustomSlidDialog.msgDefualtDialog(this);
        dialog.setTitle(getString(R.string.zhlight_conflict_title));
        dialog.setMsg(getString(R.string.zhlight_conflict_msg));
        dialog.setPositiveButton(getString(R.string.zhlight_conflict_override), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, true);
                data.notifyDataChanged();
                dialog.dismiss();
            }
        });
        dialog.setNegativeButtonTextColor(getResources().getColor(R.color.comm_black_40));
        dialog.setNegativeButton(getString(R.string.zhlight_conflict_no_override), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZHLightHelper.getInstance().enableGwSnPosition(data.gwSn, false);
                data.notifyDataChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        storeSelectedGateway();
    }

    //存储被选择的网关，用于集中控制
    private void storeSelectedGateway() {
        List<Long> gwSns = new ArrayList<>();
        List<Long> rowSns = new ArrayList<>();
        // rowSns lists every shown gateway so a deselected row drops its serial; for stored [A, B]
        // with rows A deselected and C selected, the result is [C, B].
        for (ZHGateWayViewHolder.ZHGateWayData data : mDataSource) {
            rowSns.add(data.gwSn);
            if (data.isSelected) {
                gwSns.add(data.gwSn);
            }
        }
        // Keep stored selections of gateways that have no row (e.g. offline).
        for (Long sn : mCurSelectGw) {
            if (!rowSns.contains(sn) && !gwSns.contains(sn)) {
                gwSns.add(sn);
            }
        }
        Log.Activity.i("选择的网关列表：" + gwSns);
        ZHLightHelper.getInstance().setZHLightGateway(gwSns.toArray(new Long[gwSns.size()]));
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }
}
