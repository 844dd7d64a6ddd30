/*
 * Lists the RF light sub-devices of the chosen gateways and lets the user give each light a row
 * and column in a wheel dialog. onCreate reads the locked maximum row and column counts from
 * ZHLightHelper and sets a starting "last position". onStart fetches the selected gateways and
 * rebuilds the list. A confirmed pick is stored through configPosItem with 0-based values, and the
 * list is rebuilt. Leaving with the back button or back key calls
 * ZHLightAllCtrlHelper.setZhLightGroup. The title button and the empty view both open the gateway
 * list.
 */
package com.galmevo.rf.light.zh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.SimpleRecyclerActivity;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mLastRow and mLastCol hold the 1-based position picked last; showRowColSelectDialog proposes the
 * next position from them.
 */
public class ZHLightLightListActivity extends SimpleRecyclerActivity
        implements View.OnClickListener, IItemClickListener<ZHLightViewHolder.ZHLightData> {
    // 上一次选中的行列号.
    private int mLastRow = 0, mLastCol = 0;
    // 锁定的最大的行列数量.
    private int mMaxRow = 0, mMaxCol = 0;

    // 当前选网关列表.
    private Long[] mCurSelectedGw = null;
    // 数据源.
    private List<ZHLightViewHolder.ZHLightData> mDataSource = new ArrayList<>();

    /**
     * Builds the wheel labels "1" to mMaxCol; they are 1-based to match devRow and devCol.
     */
    private List<String> getColList() {
        List<String> result = new ArrayList<>();
        for (int i=0; i < mMaxCol; i++) {
            result.add(String.valueOf(i + 1));
        }
        return result;
    }

    private List<String> getRowList() {
        List<String> result = new ArrayList<>();
        for (int i=0; i < mMaxRow; i++) {
            result.add(String.valueOf(i + 1));
        }
        return result;
    }

    /**
     * Scans every slave that belongs to each selected gateway and keeps only those that
     * ZHLightHelper resolves to an RFLightDev.
     */
    private void initData() {
        mDataSource.clear();
        ZHLightHelper helper = ZHLightHelper.getInstance();
        // 循环所有绑定上来的网关.
        for (long snGw : mCurSelectedGw) {
            DevInfo bindDevInfo = UserManager.sharedUserManager().findDevBySn(snGw);
            // 查找设备.
            if (bindDevInfo != null && bindDevInfo.objs != null && bindDevInfo.objs.length > 0) {
                Obj[] objs = bindDevInfo.objs;
                // 循环解析该网关下所有的子设备.
                for (Obj obj : objs) {
                    // 判断是否为 RF 子设备.
                    if (obj instanceof Slave && obj.slaveBelongsGateway()) {
                        // A gateway with no device info or no objects adds nothing.
                        WuDev wudev = helper.getWudev((Slave) obj);
                        // 判断是否为RF灯设备.
                        if (wudev instanceof RFLightDev) {
                            ZHLightViewHolder.ZHLightData data = new ZHLightViewHolder.ZHLightData();
                            data.devHandle = obj.handle;
                            data.devSn = obj.sn;
                            data.devName = WuDev.getWuDevName((Slave) obj);
                            // 从信息记录库中获取行列号.
                            int[] rc = ZHLightHelper.getInstance().takePrimaryRowCol(obj.sn);
                            // Stored positions are 0-based; the +1 makes them the 1-based numbers
                            // that the wheel and the list text show.
                            data.devRow = rc[0] + 1;
                            data.devCol = rc[1] + 1;
                            // 获取设备状态.
                            data.devState = ZHLightHelper.getInstance().takeDevState(obj.sn);
                            data.devIcon = wudev.getDevBigIconNewRid();
                            data.mItemClickListener = this;
                            mDataSource.add(data);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the data source and then either shows the clickable empty view or the list sorted
     * by row, column and name.
     */
    private void refreshUI() {
        initData();
        // 没有可用的数据则显示空界面.
        if (mDataSource.isEmpty()) {
            mRlEmptyView.setVisibility(View.VISIBLE);
            mRlEmptyView.setOnClickListener(this);
            mTxtEmptyView.setVisibility(View.VISIBLE);
            mTxtEmptyView.setText(getString(R.string.zhlight_click_chose_gateway));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mTxtEmptyView.setVisibility(View.GONE);
            mRlEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Sorting uses ZHLightData.compareTo, so the list reads row by row and left to right
            // within a row.
            Collections.sort(mDataSource);
        }
        mSimpleReyAdapter.updateData(mDataSource);
        mSimpleReyAdapter.notifyDataSetChanged();
    }

    /**
     * Proposes a row and column, opens the wheel dialog, and on confirm saves the pick and
     * refreshes the list.
     */
    private void showRowColSelectDialog(final ZHLightViewHolder.ZHLightData lightData) {
        // 构造数据源.
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>(2);
        // 尝试自动寻找下一个行列的位置.
        // 列位移, 如果自动加1后, 超过最大列数, 则需要行位移.
        boolean needRowOffset = false;
        // The column wraps when the last one was the final column; for example, with mLastCol 30
        // and mMaxCol 30 the row must advance.
        if (mLastCol + 1 > mMaxCol) {
            needRowOffset = true;
        }
        // 使用自动偏移的值, 还是现有值.
        // 指定列.
        int col;
        if (lightData.devCol < 0) {
            // The automatic column is used only when the light has a negative column. With
            // mLastCol 14 and mMaxCol 30 it gives 15; with mLastCol 30 it gives 30 % 30 + 1 = 1.
            col = mLastCol % mMaxCol + 1;
        } else {
            col = lightData.devCol;
        }
        // 指定行.
        int row;
        if (lightData.devRow < 0) {
            if (needRowOffset) {
                // The row advances only when the column wrapped; for example, mLastRow 5 with
                // mMaxRow 20 gives 6, and mLastRow 20 wraps to 1.
                row = mLastRow % mMaxRow + 1;
            } else {
                row = mLastRow ;
            }
        } else {
            row = lightData.devRow;
        }
        // 行UI构建.
        items.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.zhlight_row))
                .addDataSource(getRowList()).currentValue(String.valueOf(row)).wheelIndex(0));
        // 列UI构建.
        items.add(CustomWheelViewHelper.buildWheelItem().label(getString(R.string.zhlight_col))
                .addDataSource(getColList()).currentValue(String.valueOf(col)).wheelIndex(1));

        // 显示滚轮弹窗.
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.zhlight_set_row_col),
                "", RFLightDev.getLightPower(lightData.devHandle)
                        ? getString(R.string.zhlight_close_light):getString(R.string.zhlight_open_light),
                items, CustomWheelViewHelper.WheelDialogStyle.WHITE,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onCenter(CustomSlidDialog dialog) {
                        // The neutral button toggles the light's power with setLightPower and
                        // relabels itself to the opposite action. Its first label is "close" when
                        // the light is on.
                        super.onCenter(dialog);
                        // 处理开关灯逻辑.
                        if (RFLightDev.getLightPower(lightData.devHandle)) {
                            dialog.setNeutralButton(getString(R.string.zhlight_open_light));
                            RFLightDev.setLightPower(lightData.devHandle, false, 0);
                        } else {
                            dialog.setNeutralButton(getString(R.string.zhlight_close_light));
                            RFLightDev.setLightPower(lightData.devHandle, true, 0);
                        }
                    }

                    @Override
                    public void onSure(String... changedStrings) {
                        // The wheel returns 1-based strings in wheel order, row first and then
                        // column; picking "3" and "7" stores 2 and 6 through configPosItem.
                        mLastRow = Integer.valueOf(changedStrings[0]);
                        mLastCol = Integer.valueOf(changedStrings[1]);
                        // 填充配置.
                        ZHLightHelper.getInstance().configPosItem(
                                mLastRow - 1, mLastCol - 1, lightData.devSn);
                        // 刷新界面.
                        refreshUI();
                    }
                });
    }

    @Override
    protected boolean initIntentData(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void onBackBtnClick() {
        super.onBackBtnClick();
        // The light group is set again whenever this screen is left by the title back button.
        ZHLightAllCtrlHelper.setZhLightGroup();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ZHLightAllCtrlHelper.setZhLightGroup();
    }

    @Override
    public void onClick(View v) {
        // 点击空页面, 跳转到选择网关列表.
        startActivity(new Intent(this, ZHLightGateWayListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 显示title.
        setTitleVisibility(true);
        setTitle(getString(R.string.zhlight_relation_light));
        // 添加按钮带入页面切换功能.
        addTitleButton(getString(R.string.rf_gateway), this);

        // 最大行列数量.
        mMaxRow = ZHLightHelper.getInstance().getMaxRow();
        mMaxCol = ZHLightHelper.getInstance().getMaxCol();
        // 设置默认最后一个
        mLastRow = mMaxRow / 2;
        // Starts near the middle; with 20 rows and 30 columns the last position is row 10, column
        // 14, so the first proposal for a new light is column 15.
        mLastCol = mMaxCol / 2 - 1;
    }

    @Override
    public void onItemClick(View view, ZHLightViewHolder.ZHLightData lightData) {
        // 弹窗显示行列数.
        showRowColSelectDialog(lightData);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 初始化数据源.
        mCurSelectedGw = ZHLightHelper.getInstance().getZHLightGateway();
        // 刷新界面.
        refreshUI();
    }
}
