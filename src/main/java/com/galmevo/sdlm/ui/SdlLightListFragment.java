/*
 * Lists the light slaves of the selected gateways and lets the user place each one on a row/column
 * grid that ZHLightHelper stores. initView reads the grid size from the helper and seeds the
 * last-used cell. initDatas loads the selected gateway serials, which refreshPageUi walks to
 * rebuild and sort the list. Tapping a light opens a row/column wheel dialog: its confirm button
 * saves the zero-based position and refreshes, and its neutral button toggles the light's power.
 * Going back re-applies the light group through ZHLightAllCtrlHelper.
 */
package com.galmevo.sdlm.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.sdlm.R;
import com.galmevo.sdlm.SdlModule;
import com.galmevo.sdlm.helper.ZHLightAllCtrlHelper;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.sdlm.ui.holder.SdlLightData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdlLightListFragment extends BaseListFragment implements View.OnClickListener,
        IItemClickListener<SdlLightData> {

    private List<SdlLightData> mDataSource;
    /**
     * Gateway serials loaded in initDatas and iterated by every refreshPageUi call.
     */
    private Long[] mCurSelectedGw;
    /**
     * The last confirmed row and column, 1-based once set from the dialog. They seed the default
     * cell for lights without a position.
     */
    private int mLastRow = 0;
    private int mLastCol = 0;

    /**
     * Grid size read in initView. Both values serve as modulus divisors when a light has a
     * negative row or column, so they must then be above zero.
     */
    private int mMaxRow = 0;
    private int mMaxCol = 0;

    public SdlLightListFragment() {
        mDataSource = new ArrayList<>();
    }

    private List<String> getColList() {
        // Builds the labels 1..mMaxCol; for example, mMaxCol 3 gives "1","2","3", and 0 gives an
        // empty list.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mMaxCol; i++) {
            list.add(String.valueOf(i+1));
        }
        return list;
    }

    private List<String> getRowList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mMaxRow; i++) {
            list.add(String.valueOf(i+1));
        }
        return list;
    }

    private void showRowColSelectDialog(final SdlLightData lightData) {
        final McbLightSlave curDev = (McbLightSlave) lightData.mOriData;
        // When the previous column was the last one, the default moves to the next row, wrapping
        // to row 1 after mMaxRow.
        boolean nextRow = (mLastCol + 1) > mMaxCol;
        // Unplaced lights default to the cell after the last confirmed one. For example, with 4
        // columns and 3 rows, a last pick of row 3, column 4 makes nextRow true, so the default
        // becomes column 4 % 4 + 1 = 1 and row 3 % 3 + 1 = 1.
        int curCol = lightData.devCol < 0 ? mLastCol % mMaxCol + 1 : lightData.devCol;
        int curRow = lightData.devRow < 0 ? (nextRow ? mLastRow % mMaxRow + 1 : mLastRow) : lightData.devRow;
        final WheelDialogFragment wdf=DialogFactory.buildWheelDialog(getStringSafely(R.string.sdl_light_set_row_col), null);
        // Wheel keys 1 and 3 are the ids that getSelectedValue reads back in the confirm handler.
        wdf.addItems(
                WheelDialogFragment.buildItem(1)
                        .addDataSource(SysUtils.Arrays.toArray(getRowList()))
                        .currentValue(String.valueOf(curRow))
                        .wheelDesc(getStringSafely(R.string.sdl_light_row)),
                WheelDialogFragment.buildItem(3)
                        .addDataSource(SysUtils.Arrays.toArray(getColList()))
                        .currentValue(String.valueOf(curCol))
                        .wheelDesc(getStringSafely(R.string.sdl_light_col)));

        wdf.setPositiveMsg(R.string.bsvw_comm_ok,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.Fragment.d("onclick wheel posit");
                wdf.dismiss();
                // The wheel values are 1-based strings. mLastRow and mLastCol keep them for the
                // next default, while configPosItem receives zero-based indices.
                mLastRow = Integer.valueOf(wdf.getSelectedValue(1));
                mLastCol = Integer.valueOf(wdf.getSelectedValue(3));
                int newRow = mLastRow - 1;
                int newCol = mLastCol - 1;
                ZHLightHelper.getInstance().configPosItem(newRow, newCol, lightData.devSn);
                refreshPageUi();
            }
        });
        wdf.setNegativeMsg(R.string.common_cancel,null);
        // The neutral label offers the opposite of the light's current power state.
        boolean powerOn = curDev.getPower();
        wdf.setNeutralMsg(powerOn ? R.string.cmlt_light_power_off : R.string.cmlt_light_power_on,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof TextView) {
                    // The power is re-read on each click, so repeated taps keep toggling and the
                    // label stays in step with the device state.
                    if (curDev.getPower()) {
                        curDev.setPower(false);
                        ((TextView)v).setText(R.string.cmlt_light_power_on);
                    } else {
                        curDev.setPower(true);
                        ((TextView)v).setText(R.string.cmlt_light_power_off);
                    }
                }
            }
        });
        wdf.show(SdlLightListFragment.this);
    }

    @Override
    protected void initField() {
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(ThemeManager.getString(R.string.sdl_light_relation_light));
        getBarHelper().addRightTextButton(R.string.mbgw_dev_name_gateway, this);
        mMaxRow = ZHLightHelper.getInstance().getMaxRow();
        mMaxCol = ZHLightHelper.getInstance().getMaxCol();
        // mLastCol starts one left of the middle, so the first default, mLastCol % mMaxCol + 1,
        // lands on the middle column; for example, 4 columns give mLastCol 1 and a default of
        // column 2.
        mLastRow = mMaxRow / 2;
        mLastCol = mMaxCol / 2 - 1;
        setEmptyListText(getStringSafely(R.string.sdl_light_click_chose_gateway));
    }

    @Override
    public boolean onBackPressed() {
        // Leaving the page re-applies the light group so that the position edits take effect.
        ZHLightAllCtrlHelper.setZhLightGroup();
        return super.onBackPressed();
    }

    @Override
    protected boolean initDatas() {
        // Returns true even when no gateway is selected, so the page still opens with its
        // empty-list prompt.
        mCurSelectedGw = ZHLightHelper.getInstance().getZHLightGateway();
        return true;
    }

    @Override
    public void onClick(View v) {
        // The right title button and the empty view both lead to gateway selection.
        onEmptyViewClick();
    }

    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        SdlSelectGateWayFragment.showThisPage(getContext());
    }

    @Override
    public void onItemClick(View v, SdlLightData data) {
        showRowColSelectDialog(data);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The list is rebuilt from scratch on each refresh, so removed slaves disappear and none
        // are duplicated.
        mDataSource.clear();
        ZHLightHelper configHelper = ZHLightHelper.getInstance();
        for (Long gwSn : mCurSelectedGw) {
            List<McbLightSlave> lightSlaves = SdlModule.getAllLightSlaveByGwSn(gwSn);
            for (McbLightSlave slave : lightSlaves) {
                SdlLightData lightData = new SdlLightData();
                lightData.devHandle = slave.getHandle();
                lightData.devSn = slave.getSn();
                lightData.devName = UiUtils.Dev.getDevShowName(slave);
                int[] devRowCol = configHelper.takePrimaryRowCol(slave.getSn());
                // Stored positions are zero-based; adding 1 gives the 1-based numbers that the
                // wheels show.
                lightData.devRow = devRowCol[0] + 1;
                lightData.devCol = devRowCol[1] + 1;
                lightData.devState = configHelper.takeDevState(slave.getSn());
                lightData.devIcon = slave.getIconRid();
                lightData.mOriData = slave;
                lightData.mItemClickListener = this;
                mDataSource.add(lightData);
            }
        }
        // Ordering follows SdlLightData's natural comparison.
        Collections.sort(mDataSource);
        updateListDatas(mDataSource);
    }

    public static void showThisPage(@NonNull Context context) {
        SimpleActivity.startFragment(context, SdlLightListFragment.class);
    }
}
