/*
 * Shows a heat-valve slave's date and time as two list rows and lets the user change them with
 * wheel dialogs before sending them to the device. initDatas takes the slave from the handle and
 * uses its date record, or a new ClibHeatValveDate when none is stored or it is default data. The
 * dialogs change only that record, and refreshPageUi rebuilds the rows from it. The OK button in
 * the title bar, after an admin permission check, sends the record with ctrlDate and closes the
 * page when the result is 0. While the page is resumed, it listens for kit events on the slave's
 * handle and on its master's handle, and rechecks the offline state for event types 1 to 4.
 */
package com.galmevo.heatvalve.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地时间
 *
 */
public class McbHeatValveDevTimeFragment extends BaseListFragment implements
        IItemClickListener<BaseHolderData>, KitEventHandler {

    /** 当前的从机 */
    private McbHeatValveSlave mAirConSlave = null;
    /** 时间实例 */
    private ClibHeatValveDate mAirConDate = null;

    /** 年份取值最小值 */
    private static final int YEAR_MIN = 1901;
    /** 年份取值最大值 */
    private static final int YEAR_MAX = 2100;

    /**
     * 显示当前页面
     *
     * @param base 当前页面的fragment
     * @param handle 句柄
     */
    public static void showThisPage(BaseFragment base, int handle) {
        // The handle is the only device argument; initDatas resolves it to the slave.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(base.getContext(), McbHeatValveDevTimeFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev axBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Any device other than a McbHeatValveSlave, or none, makes this method return false and
        // leaves mAirConSlave unset.
        if (null == axBaseDev || !(axBaseDev instanceof McbHeatValveSlave) ) {
            return false;
        }
        mAirConSlave = (McbHeatValveSlave) axBaseDev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mAirConSlave));
        }

        mAirConDate = mAirConSlave.getHeatValveDate();
        // A null or default date record is replaced by a new ClibHeatValveDate, so the rows and
        // dialogs below always have a record to read.
        if (null == mAirConDate || mAirConDate.isDefaultData()) {
            mAirConDate = new ClibHeatValveDate();
        }

        return true;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is gated on admin level. ctrlDate returning 0 closes the page; any other
                // result keeps the edits on screen with a failure alert.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                if (mAirConSlave.ctrlDate(mAirConDate) != 0) {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        if (itemData instanceof SimpleNextData) {
            String title = String.valueOf(((SimpleNextData) itemData).title);
            // Rows are told apart by their title text, so these strings must stay the same as the
            // titles set in refreshPageUi.
            if (ThemeManager.getString(R.string.htvl_dev_date).equals(title)) {
                showDateDialog(title);
            } else if (ThemeManager.getString(R.string.htvl_dev_time).equals(title)) {
                showTimeDialog(title);
            }
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events from both the slave's handle and its master's handle are delivered here. The
        // registration lasts until onCompatPause removes it, so no events arrive while the page is
        // paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mAirConSlave.getMasterHandle(),
                0, 99);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int kitEventType, int eventId, int hand) {
        UiUtils.Dev.logKitEvent(this, kitEventType, eventId, hand);
        // Event types 1 to 4 only re-run the offline check. The edited date is not reloaded, so
        // unsaved changes on this page stay as they are.
        switch (kitEventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mAirConSlave);
        // The list is rebuilt from mAirConDate on every refresh, so the dialogs only need to
        // change the record and call refreshPageUi.
        List<BaseHolderData> data = new ArrayList<>();
        {
            SimpleNextData simpleNextData = new SimpleNextData();
            simpleNextData.title = ThemeManager.getString(R.string.htvl_dev_date);
            simpleNextData.rightDesc = mAirConDate.getDevDate();
            simpleNextData.mItemClickListener = this;
            data.add(simpleNextData);
        }

        {
            SimpleNextData simpleNextData = new SimpleNextData();
            simpleNextData.title = ThemeManager.getString(R.string.htvl_dev_time);
            simpleNextData.rightDesc = mAirConDate.getDevTime();
            simpleNextData.mItemClickListener = this;
            data.add(simpleNextData);
        }

        updateListDatas(data);
    }

    /**
     * 显示日期对话框
     *
     * @param title 标题
     */
    private void showDateDialog(String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);

        // The wheel ids are 1 for the year, 2 for the month and 3 for the day; the scroll listener
        // and the OK handler read values back by these ids. The year list runs from YEAR_MIN to
        // YEAR_MAX.
        WheelDialogFragment.Item dateDialogItemYear = WheelDialogFragment.buildItem(1);
        dateDialogItemYear.label(ThemeManager.getString(R.string.bsvw_comm_year))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(String.valueOf(mAirConDate.getYear()))
                .setDataSource(UiUtils.TimeEnh.getYears(YEAR_MIN, YEAR_MAX, "%d"));
        dialogFragment.addItems(dateDialogItemYear);

        WheelDialogFragment.Item dateDialogItemMonth = WheelDialogFragment.buildItem(2);
        // The current month is formatted with "%02d", e.g. 3 becomes "03", to match an entry in
        // the month list.
        dateDialogItemMonth.label(ThemeManager.getString(R.string.bsvw_comm_month))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getMonth()))
                .setDataSource(UiUtils.TimeEnh.getMonths(true));
        dialogFragment.addItems(dateDialogItemMonth);

        WheelDialogFragment.Item dateDialogItemDay = WheelDialogFragment.buildItem(3);
        dateDialogItemDay.label(ThemeManager.getString(R.string.bsvw_comm_day))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(String.valueOf(mAirConDate.getDay()))
                .setDataSource(UiUtils.TimeEnh.getDays(mAirConDate.getYear(), mAirConDate.getMonth(), "%d"));
        dialogFragment.addItems(dateDialogItemDay);

        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {

            @Override
            public void onScrollFinish(int id, String currentValue, int index) {
                // Only the year and month wheels affect the day list; a stop on the day wheel is
                // ignored.
                if (1 != id && 2 != id) {
                    return;
                }
                // Integer.valueOf accepts the zero-padded month text, e.g. "03" parses to 3.
                int selectYear = Integer.valueOf(dialogFragment.getSelectedValue(1));
                int selectMonth = Integer.valueOf(dialogFragment.getSelectedValue(2));
                dialogFragment.notifyDataChanged(3,
                        SysUtils.Arrays.toArray(UiUtils.TimeEnh.getDays(selectYear, selectMonth, "%d")));
            }

            @Override
            public void onScrolling(int id, String currentValue, String realValue) {

            }
        });

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String yearStr = dialogFragment.getSelectedValue(1);
                // The parsed values go only into the local record; the device is updated by the OK
                // button in the title bar. A year between 1901 and 2100 fits in a short.
                mAirConDate.setYear(Short.valueOf(yearStr));

                String monthStr = dialogFragment.getSelectedValue(2);
                mAirConDate.setMonth(Byte.valueOf(monthStr));

                String dayStr = dialogFragment.getSelectedValue(3);
                mAirConDate.setDay(Byte.valueOf(dayStr));

                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialogFragment.show(this);
    }

    /**
     * 显示时间对话框
     *
     * @param title 标题
     */
    private void showTimeDialog(String title) {
        final WheelDialogFragment dialogFragment  = DialogFactory.buildWheelDialog(title, null);

        WheelDialogFragment.Item timeDialogItemHour = WheelDialogFragment.buildItem(1);
        // The hour and minute are formatted with "%02d", e.g. 7 becomes "07", so they match
        // entries in the wheel lists.
        timeDialogItemHour.label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getHour()))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        dialogFragment.addItems(timeDialogItemHour);

        WheelDialogFragment.Item timeDialogItemMin = WheelDialogFragment.buildItem(3);
        timeDialogItemMin.label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .sizeText(R.dimen.bsvw_font_biggest)
                .currentValue(SysUtils.Text.format("%02d", mAirConDate.getMinute()))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        dialogFragment.addItems(timeDialogItemMin);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strHour = dialogFragment.getSelectedValue(1);
                // Byte.valueOf parses the zero-padded text, e.g. "07" gives 7. The values are
                // written to the local record, which reaches the device only through the title-bar
                // OK button.
                mAirConDate.setHour(Byte.valueOf(strHour));

                String strMin = dialogFragment.getSelectedValue(3);
                mAirConDate.setMinute(Byte.valueOf(strMin));

                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialogFragment.show(this);
    }

}
