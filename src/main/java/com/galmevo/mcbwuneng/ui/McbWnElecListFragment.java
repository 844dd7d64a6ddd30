/*
 * Lists the last twelve months of energy for a McbWunengSlave, newest first. initDatas resolves
 * the device and its energy info. refreshPageUi steps a calendar back one month at a time from
 * now, reads each month's total from the monthly array by zero-based month, and marks a month as
 * openable when it lies in the recent detail window and its total is positive. Clicking an
 * openable month opens McbWnElecDetailFragment with its year, month and total; other months show
 * an alert. Event handling matches the detail page.
 */
package com.galmevo.mcbwuneng.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.ui.data.McbWnMonthEleData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class McbWnElecListFragment extends BaseListFragment implements IItemClickListener<BaseHolderData>, KitEventHandler {

    private McbWunengSlave mWunengSlave = null;
    private ClibMcbWnElecInfo mMcbWnElecInfo = null;
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * The index is the zero-based calendar month and is used directly as the array position; an
     * out-of-range or invalid entry gives 0. The result is in thousandths, e.g. 2500 gives 2.5.
     */
    private float getMonthEle(int index) {
        ClibMcbWnElecItem[] items = mMcbWnElecInfo.getMonthEle();
        float eleValue = 0;
        if (index >= 0 && index < items.length && items[index].isValid()) {
            eleValue = items[index].getEle();
        }

        return eleValue / 1000F;
    }

    /**
     * True when the month index lies between the month 122 days ago and the current month. In the
     * same year the range is inclusive, e.g. January (0) to May (4). Across a year boundary it
     * wraps, e.g. October (9) to February (1) covers October through February. Only the month
     * index is compared, not the year.
     */
    private boolean hasDetailEle(int index) {
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH);
        calendar.add(Calendar.DATE, - 122);
        int oldYear = calendar.get(Calendar.YEAR);
        int oldMonth = calendar.get(Calendar.MONTH);
        if (curYear == oldYear) {
            return index >= oldMonth && index <= curMonth;
        } else {
            return index >= oldMonth || index <= curMonth;
        }
    }

    /**
     * Passes only the handle; year and month are worked out later from the current time in
     * refreshPageUi.
     */
    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(fragment.getContext(), McbWnElecListFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof McbWunengSlave)) {
            return false;
        }

        mWunengSlave = (McbWunengSlave) baseDev;
        mMcbWnElecInfo = mWunengSlave.getWnElecInfo();
        return mMcbWnElecInfo != null;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbpg_elec_title_month));
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Needs mWunengSlave from initDatas and also subscribes to the master handle's events.
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onItemClick(View itemView, BaseHolderData itemData) {
        if (itemData instanceof McbWnMonthEleData) {
            McbWnMonthEleData wnMonthEleData = (McbWnMonthEleData) itemData;
            // hasDetail was set in refreshPageUi; the year, month (1 to 12) and total are passed
            // unchanged to the detail page.
            if (wnMonthEleData.hasDetail) {
                McbWnElecDetailFragment.showThisPage(this, 
                        mHandle, wnMonthEleData.year, 
                        wnMonthEleData.month, 
                        wnMonthEleData.eleValue);
            } else {
                showAlert(ThemeManager.getString(R.string.mbpg_elec_no_detail));
            }
        }
    }

    @Override
    public void onKitEventReceived(int kwhat, int arg1, int arg2) {
        UiUtils.Dev.logKitEvent(this, kwhat, arg1, arg2);
        switch (kwhat) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;

            case 4:
                refreshPageUi(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        checkDevOffline(mWunengSlave);
        // Reset to now on each refresh because the loop below moves the calendar back twelve
        // months.
        mCalendar.setTimeInMillis(System.currentTimeMillis());

        List<BaseHolderData> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            McbWnMonthEleData monthEleData = new McbWnMonthEleData();
            int month = mCalendar.get(Calendar.MONTH);
            // Stored as 1 to 12, matching the detail page, which subtracts 1 again.
            monthEleData.month = month + 1;
            monthEleData.year = mCalendar.get(Calendar.YEAR);
            monthEleData.eleValue = getMonthEle(month);
            // A month needs both the date window and a positive total before it can open details.
            monthEleData.hasDetail = hasDetailEle(month) && monthEleData.eleValue > 0;
            monthEleData.mItemClickListener = this;
            list.add(monthEleData);
            // Calendar rolls the year as it goes, e.g. from January to December of the previous
            // year.
            mCalendar.add(Calendar.MONTH, -1);
        }

        updateListDatas(list);
    }

    @Override
    protected void refreshPageUi(boolean fromRecv) {
        // Event-driven refreshes reload the device and its info first and give up if either is
        // missing.
        if (fromRecv) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(fromRecv);
    }
}
