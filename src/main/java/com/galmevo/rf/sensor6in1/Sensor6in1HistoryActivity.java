/*
 * Shows the filterable event history of a multi-sensor slave device. It builds the filter menu
 * from the sensor's reported hardware support and hands storage, SDK queries and filtering to a
 * Sensor6in1HistoryHelper. onCreate resolves the device, selects filter 0 and creates the helper.
 * onResume clears the helper's leave flag and starts a query for the current filter, onPause sets
 * that flag again, and onDestroy saves the histories and drops the helper. SDK callbacks either
 * re-resolve device state, start a new query when the summary changes, or pull fetched data and
 * redraw through refreshHistory, which filters the helper's data before the base class redraws.
 */
package com.galmevo.rf.sensor6in1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.LinearLayout;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.R;
import com.galmevo.history.CommHistoryUiItem;
import com.galmevo.history.filter.CommFilterHistoryActivity;
import com.galmevo.history.filter.HistoryFilterData;

import java.util.ArrayList;
import java.util.List;

public class Sensor6in1HistoryActivity extends CommFilterHistoryActivity {
    // 主设备信息
    private DevInfo mMasterDev;
    // 从设备（用于显示设备名称）
    private Slave mSlave;
    // 数据处理类
    public Sensor6in1HistoryHelper mSensor6in1HistoryHelper;

    /**
     * 加载数据
     * @return true: 加载数据完成；false: 异常情况，不需要继续显示界面
     */
    private boolean refreshData() {
        // 获取默认界面数据
        Obj wuSubDev = UserManager.getObjByHandle(mHandle, isPhoneUser);
        // 保存设备
        if (wuSubDev != null && wuSubDev.dev_info != null) {
            // If the object is missing or is not a Slave, the fields from an earlier call are left
            // as they were, so a later call can still return true with the old device.
            mMasterDev = wuSubDev.dev_info;
            if (wuSubDev instanceof Slave) {
                mSlave = (Slave)wuSubDev;
            }
        }

        // Both callers in this class ignore this result, so a missing slave does not close the
        // screen.
        if (mSlave == null) {
            // 没找到从机对象
            return false;
        }

        return true;
    }

    @Override
    protected void CallbackHandler(int who, int what, int err_no) {
        // 父类处理
        super.CallbackHandler(who, what, err_no);

        // Callbacks can arrive before onCreate creates the helper or after onDestroy clears it. In
        // either case, or while finishing, only the base class handling runs.
        if (isFinishing() || mSensor6in1HistoryHelper == null) {
            return;
        }

        switch (who) {
            // 设备及房间状态变化时刷新数据
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshData();
                // checkStatus gets the event code and the master device after the fields are
                // refreshed, so it sees the latest device info.
                checkStatus(who, what, mMasterDev);
                break;
            // 历史摘要变化
            case 1294: {
                Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化, err_no = " + err_no);
                if (mSensor6in1HistoryHelper != null) {
                    // The record agent is set up again for this handle before querying, and err_no
                    // carries the history type whose summary changed. For example, with filter 3
                    // selected a change for type 3 queries type 3, while a change for type 4 is
                    // ignored. With filter 0 every change is queried.
                    mSensor6in1HistoryHelper.initHistoryRecordAgent(mHandle);
                    // 调用sdk
                    if (getCurrFilterType() == 0) {
                        mSensor6in1HistoryHelper.queryAllNewestHistoryItem(err_no, true);
                    } else {
                        // 类别一致，查询该类的最新
                        if (err_no == getCurrFilterType()) {
                            mSensor6in1HistoryHelper.startQueryHistory(err_no, true);
                        }
                    }
                }
                break;
            }
            // 数据查询成功
            case 2409:{
                Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功，err_no = " + err_no);
                // Fetched records must be pulled from the SDK before refreshHistory filters and
                // redraws them, so these two calls must stay in this order.
                if (mSensor6in1HistoryHelper != null) {
                    // 轮询处理一次sdk的数据
                    mSensor6in1HistoryHelper.obtainHisFromSDK();
                    // 刷新界面
                    refreshHistory();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected List<List<CommHistoryUiItem>> getChildData() {
        // The helper must exist here: this throws NullPointerException if the base class asks for
        // data before onCreate creates the helper or after onDestroy clears it.
        return mSensor6in1HistoryHelper.getChildData();
    }

    /** 获取筛选图标的点击监听 */
    @Override
    protected PopMenuItemClickListener getFilterClickListener() {
        return new PopMenuItemClickListener() {
            @Override
            public void onItemClick(String desc) {
                // A null description, or picking the entry that is already active, does nothing.
                // Otherwise the filter is switched first, so getCurrFilterType returns the new id
                // for the query below.
                if (desc != null && !desc.equals(getCurrFilterDesc())) {
                    setFilterDesc(desc);
                    // 筛选类型改变， 从SDK拿数据
                    if (mSensor6in1HistoryHelper != null) {
                        // 从SDK拿历史数据
                        mSensor6in1HistoryHelper.startQueryHistory(getCurrFilterType(), false);
                        // The helper's own type is set after the query starts. Its getAllHistories
                        // reads that type to choose which stored records to list.
                        mSensor6in1HistoryHelper.setCurrHcType(getCurrFilterType());
                    }

                    // 刷新显示
                    refreshHistory();

                    // 回到顶部
                    backToTop();
                }
            }
        };
    }

    @Override
    @NonNull
    protected List<HistoryFilterData> getFilters() {
        // Filter ids are passed to the helper as history types. The entries 0 (all), 1, 3 and 4
        // are always listed. The others appear only when the sensor reports valid hardware info
        // and supports the matching capability index.
        List<HistoryFilterData> ret = new ArrayList<>();
        // 所有
        ret.add(new HistoryFilterData(
                0,
                getString(R.string.rf_6in1_history_filter_item_all)));
        // 人体感应
        ret.add(new HistoryFilterData(
                1,
                getString(R.string.rf_6in1_history_filter_item_induction)));
        // 水浸报警
        ret.add(new HistoryFilterData(
                3,
                getString(R.string.rf_6in1_history_filter_item_water)));
        // 振动报警
        ret.add(new HistoryFilterData(
                4,
                getString(R.string.rf_6in1_history_filter_item_vibrate)));

        // Capability indexes are not filter ids: isTypeSupport(5) adds three entries, 13, 14 and
        // 17, and isTypeSupport(0) adds 8. Without valid hardware info the menu holds only the
        // four base entries.
        RFMultiSensorInfo sensorInfo = RFMultiSensorInfo.getDevInfo(mHandle);
        if (sensorInfo != null && sensorInfo.hw_info_valid) {
            // 噪声报警
            if (sensorInfo.isTypeSupport(4)) {
                // 噪声报警
                ret.add(new HistoryFilterData(
                        16,
                        getString(R.string.rf_6in1_history_filter_item_noise)));
            }

            // 火灾报警
            if (sensorInfo.isTypeSupport(5)) {
                // 烟雾报警
                ret.add(new HistoryFilterData(
                        13,
                        getString(R.string.rf_6in1_history_filter_item_smoke)));
                // 气体报警
                ret.add(new HistoryFilterData(
                        14,
                        getString(R.string.rf_6in1_history_filter_item_burning_gas)));
                // 一氧化碳报警
                ret.add(new HistoryFilterData(
                        17,
                        getString(R.string.rf_6in1_history_filter_item_co)));
            }

            // 甲醛报警
            if (sensorInfo.isTypeSupport(2)) {
                // 甲醛报警
                ret.add(new HistoryFilterData(
                        6,
                        getString(R.string.rf_6in1_history_filter_item_ch2o)));
            }

            // CO2报警
            if (sensorInfo.isTypeSupport(3)) {
                // co2报警
                ret.add(new HistoryFilterData(
                        10,
                        getString(R.string.rf_6in1_history_filter_item_co2)));
            }

            // TVOC报警
            if (sensorInfo.isTypeSupport(1)) {
                // TVOC报警
                ret.add(new HistoryFilterData(
                        12,
                        getString(R.string.rf_6in1_history_filter_item_tvoc)));
            }

            // PM2.5报警
            if (sensorInfo.isTypeSupport(0)) {
                // PM2.5报警
                ret.add(new HistoryFilterData(
                        8,
                        getString(R.string.rf_6in1_history_filter_item_pm25)));
            }
        }

        return ret;
    }

    @Override
    protected List<Integer> getGroupData() {
        // Like getChildData, this reads the helper's filtered result and needs the helper to
        // exist.
        return mSensor6in1HistoryHelper.getGroupData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device is resolved before the helper is created. The filter is reset to 0, so the
        // first query in onResume covers all types.
        refreshData();

        setFilterType(0);

        // 设置标题栏背景色透明
        setTitleBackgroudColor(Color.TRANSPARENT);
        getBaseView().setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shape_sensor_6in1_panel_bg));

        // 设置父View背景色透明，查看更多时与title背景色一致
        mVParent.setBackgroundColor(Color.TRANSPARENT);
        // 获取父View布局参数
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) mVParent.getLayoutParams();
        // 设置透明的bottom margin，使底部不接触边缘，显示出背景色
        params.bottomMargin = (int)getResources().
                getDimension(R.dimen.custom_tab_size);

        // 数据处理辅助类的初始化
        mSensor6in1HistoryHelper = new Sensor6in1HistoryHelper(getApplicationContext(), mHandle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Counts are cleared and histories saved before the helper is dropped. Nulling it makes
        // later callbacks and refreshes return early.
        if (mSensor6in1HistoryHelper != null) {
            // 清空计数
            mSensor6in1HistoryHelper.clearRemainCount();
            // 保存数据
            mSensor6in1HistoryHelper.saveAllHistories();
            mSensor6in1HistoryHelper = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 离开历史页面的标志
        if (mSensor6in1HistoryHelper != null) {
            // Paired with the false value set in onResume.
            mSensor6in1HistoryHelper.setLeaveHistoryPage(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 初始化标题栏
        setTitle(WuDev.getWuDevName(mSlave));

        // Here checkStatus gets event 0 and the handle as its second argument, while the callback
        // path passes the SDK's own values.
        checkStatus(0, mHandle, mMasterDev);

        // 恢复查询
        if (mSensor6in1HistoryHelper != null) {
            // back on the history page (onPause marks leaving it): the helper queries again
            mSensor6in1HistoryHelper.setLeaveHistoryPage(false);
            // 不是查询最新状态
            mSensor6in1HistoryHelper.setQueryNewestState(false);
            // 启动加载
            mSensor6in1HistoryHelper.startQueryHistory(getCurrFilterType(), false);
        }
    }

    @Override
    protected void refreshHistory() {
        // The helper's data is filtered into UI lists before the base class redraws, because
        // getGroupData and getChildData read the helper's filtered result.
        if (mSensor6in1HistoryHelper != null) {
            // 过滤
            mSensor6in1HistoryHelper.filterAllHistory2UiData(getCurrFilterType());
        }

        super.refreshHistory();
    }
}
