/*
 * Shows a two-row list of a device's peak and valley power periods and lets an admin edit them
 * through a time-range dialog. refreshPageUi rebuilds both rows from the device. onItemClick opens
 * ElecPeakVallyDialog on the tapped period. The dialog's confirm handler writes both periods to
 * the device and patches the rows in place. Peak and valley are treated as complements of one day:
 * whichever is edited, the other starts where it ends and fills the remaining minutes. Kit events
 * for the page's handle trigger a rebuild while the page is resumed.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.helper.ElectricUtils;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class CommPeakValleyFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {
    /**
     * Page title from the launch extras; replaced by the device display name when empty.
     */
    private String mTitle = null;
    private ElectricDev mElectricDev = null;
    private ElecPeakVallyDialog mPeakVallyDialog = null;
    /**
     * True when the open dialog edits the peak period, false for valley; set in onItemClick and
     * read later by the dialog's confirm handler, so it must be set before the dialog is shown.
     */
    private boolean mPeakValleyFlag = false;
    /**
     * Row objects currently in the list; refreshPageUi replaces them and notifyItemChanged edits
     * them in place, so they must be the same objects passed to updateListDatas.
     */
    private SimpleNextData mItemPeakData = null;
    private SimpleNextData mItemValleyData = null;

    /**
     * 设置峰谷电Item的值
     *
     * @param bestData 修改峰/谷电数据
     * @param otherData 修改谷/峰电数据
     * @param start 峰/谷时间(分钟)
     * @param end 峰/谷时间(分钟)
     */
    private void notifyItemChanged(SimpleNextData bestData, SimpleNextData otherData,
                                   int start, int end) {
        // Rows stay null until refreshPageUi has built the list.
        if(bestData == null || otherData == null) {
            return;
        }
        // 峰/谷电时间
        int srtHour = (start/60)%24;
        int endHour = (end/60)%24;
        int srtMin = start%60;
        int endMin = end%60;
        bestData.rightDesc = BsLogicUtils.Business.formatPeriodTime(srtHour, srtMin, endHour, endMin);
        bestData.notifyDataChanged();
        // 谷/峰电时间
        otherData.rightDesc = BsLogicUtils.Business.formatPeriodTime(endHour, endMin, srtHour, srtMin);
        otherData.notifyDataChanged();
    }

    /**
     * Packs the handle, the flag and the title into extras and opens this fragment inside
     * SimpleActivity using the caller's context.
     */
    public static void showThisPage(BaseFragment bsPage, String title, int handle, boolean hasConfigSingle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        extra.putBoolean("bf.k.st", hasConfigSingle);
        extra.putString("bf.k.title", title);
        SimpleActivity.startFragment(bsPage.getContext(), CommPeakValleyFragment.class.getName(), extra);
    }

    @Override
    protected boolean initDatas() {
        // Looks up the device by mHandle on every call; a missing device or one that is not an
        // ElectricDev makes the caller stop.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev == null || !(baseDev instanceof ElectricDev)) {
            return false;
        }
        mElectricDev = (ElectricDev) baseDev;

        // The title falls back to the device display name only when none came in the extras.
        if(SysUtils.Text.isEmpty(mTitle)) {
            mTitle = UiUtils.Dev.getDevShowName(baseDev);
        }
        mCtrlBarHelper.setTitle(mTitle);

        return true;
    }

    @Override
    protected void initField() {
        // Read under the same key that showThisPage writes.
        mTitle = mExtra.getString("bf.k.title");
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onItemClick(View v, BaseHolderData dataBean) {
        // Only SimpleNextData rows carry a title to match; other items are ignored.
        if (!(dataBean instanceof SimpleNextData)) {
            return;
        }
        SimpleNextData simpleNextData = (SimpleNextData)dataBean;
        CharSequence itemTitle = simpleNextData.title;

        ElectricInfo electricInfo = mElectricDev.getElectricInterface();
        ClibElecDayPeriod dayPeriod = null;
        if(electricInfo == null) {
            return;
        }

        String title = null;
        // The row is identified by comparing its title with the themed peak and valley labels, the
        // same strings refreshPageUi assigns; a row matching neither leaves dayPeriod null and no
        // dialog opens.
        if (ThemeManager.getString(R.string.elec_peak_power).equals(itemTitle)) {
            dayPeriod = electricInfo.getPeak();
            title = ThemeManager.getString(R.string.elec_peak_manager);
            mPeakValleyFlag = true;
        } else if (ThemeManager.getString(R.string.elec_valley_power).equals(itemTitle)) {
            dayPeriod = electricInfo.getValley();
            title = ThemeManager.getString(R.string.elec_valley_manager);
            mPeakValleyFlag = false;
        }
        if (dayPeriod != null) {
            // 峰/谷电的开始时间(分钟)
            short peakBeginTime = dayPeriod.getBeginMinute();
            // Stored minutes become the dialog's initial hour and minute, with hours wrapped to
            // 0-23; a begin of 1500 minutes opens at 1:00.
            int hour = peakBeginTime/60;
            int minute = peakBeginTime%60;
            int beginHour = hour%24;
            int beginMinute = minute;
            // 峰/谷电的结束时间(分钟)
            short peakFinishTime = dayPeriod.getFinishMinute();
            hour = peakFinishTime/60;
            minute = peakFinishTime%60;
            int finishHour = hour%24;
            int finishMinute = minute;
            mPeakVallyDialog = ElecPeakVallyDialog.buildElecPeakValleyDialog(CommPeakValleyFragment.this, title,
                    beginHour, beginMinute, finishHour, finishMinute, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without admin permission the click returns before anything is
                            // written.
                            if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                return;
                            }

                            ElecCtrlInterface elecCtrlInterface = mElectricDev.getElecCtrlInterface();
                            // A missing dialog or control interface shows a failure alert instead
                            // of sending anything.
                            if(mPeakVallyDialog == null || elecCtrlInterface == null) {
                                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                                return;
                            }

                            // dialog选择的结束时间
                            int selectFinishMin = mPeakVallyDialog.getEndTime();
                            // dialog选择的开始时间
                            int selectBeginMin = mPeakVallyDialog.getStartTime();
                            // Duration is finish minus begin, wrapped over midnight: begin 22:00
                            // (1320) and finish 06:00 (360) give -960, and adding 1440 makes 480.
                            // Equal times give 0.
                            short durationMin = (short) (selectFinishMin - selectBeginMin);
                            if(durationMin < 0) {
                                // 经过午夜的峰电/谷电，duration需要加一天的时长
                                durationMin += 24 * 60;
                            }
                            // The edited period gets the begin time and the duration. The other
                            // period starts at the finish time and lasts the rest of the day. With
                            // the example it lasts 960 minutes, so the two add up to 1440.
                            if(mPeakValleyFlag) {
                                elecCtrlInterface.setPeakTime((short) selectBeginMin, durationMin);
                                elecCtrlInterface.setValleyTime((short) selectFinishMin, (short) (24 * 60 - durationMin));
                                // Rows are updated locally from the chosen times right after the
                                // set calls, without waiting for a device refresh.
                                notifyItemChanged(mItemPeakData, mItemValleyData, selectBeginMin, selectFinishMin);
                            } else {
                                elecCtrlInterface.setValleyTime((short) selectBeginMin,durationMin);
                                elecCtrlInterface.setPeakTime((short) selectFinishMin, (short) (24 * 60 - durationMin));
                                notifyItemChanged(mItemValleyData, mItemPeakData, selectBeginMin, selectFinishMin);
                            }
                        }
            });
            mPeakVallyDialog.show(this);
        }
    }

    @Override
    public void onKitEventReceived(int what, int arg1, int arg2) {
        // Event codes 1 through 4 rebuild the list; other codes are ignored.
        switch (what) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered in onResume and removed here, so events reach the page only while it is
        // resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes for this device's handle, passing 0 and 99 as the range to the dispatcher.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open dialog when the page leaves the screen.
        if(mPeakVallyDialog != null) {
            mPeakVallyDialog.dismiss();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // Re-resolves the device first; without a valid ElectricDev the list is left as it was.
        if(!initDatas()) {
            return;
        }
        List<BaseHolderData> datas = new ArrayList<>(2);
        // 峰电信息
        mItemPeakData = new SimpleNextData();
        mItemPeakData.title = ThemeManager.getString(R.string.elec_peak_power);
        // Descriptions come from the device's stored periods through ElectricUtils, with true for
        // peak and false for valley.
        mItemPeakData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, true);
        mItemPeakData.showArrow = true;
        mItemPeakData.mItemClickListener = this;
        datas.add(mItemPeakData);
        // 谷电数据
        mItemValleyData = new SimpleNextData();
        mItemValleyData.title = ThemeManager.getString(R.string.elec_valley_power);
        mItemValleyData.rightDesc = ElectricUtils.getPeakValleyDesc(mElectricDev, false);
        mItemValleyData.showArrow = true;
        mItemValleyData.mItemClickListener = this;
        datas.add(mItemValleyData);

        updateListDatas(datas);
    }

    @Override
    protected void refreshPageUi(boolean noDataOfDevExpired) {
        // Rebuilds only when the flag is true; a false flag does nothing.
        if(noDataOfDevExpired) {
            refreshPageUi();
        }
    }
}
