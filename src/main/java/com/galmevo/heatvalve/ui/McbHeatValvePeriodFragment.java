/*
 * Shows and edits one day's heating schedule for a heat-valve slave device. The page gets a device
 * handle and a zero-based period index, takes that entry from the device's period array, and lists
 * two heating and two economy slots as back-to-back time ranges. Tapping a slot opens an
 * hour/minute wheel dialog. The choice is checked against the previous slot's end, written into
 * the period object and redrawn. The control-bar OK button sends the edited period as day index+1
 * and closes the page on return code 0. Kit events received while resumed trigger an offline
 * check.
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
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbHeatValvePeriodFragment extends BaseListFragment
        implements IItemClickListener<BaseHolderData>, KitEventHandler {
    /**
     * Bundle key that showThisPage writes the period index under and initField reads it back from.
     */
    private static final String KEY_PERIOD_INDEX    = "pf.k.period.index";

    /**
     * Entry of getPeriods() chosen by mIndex; the dialog setters change it in place and the OK
     * button sends it, so unsent edits live only here. It is non-null whenever initDatas returned
     * true.
     */
    private ClibHeatValvePeriod mHeatValvePeriod    = null;
    private McbHeatValveSlave   mHeatValveSlave     = null;

    /**
     * Zero-based index into getPeriods(); stays 0 until initField reads the extra, and is sent as
     * a one-based day, e.g. index 2 becomes day 3.
     */
    private int mIndex = 0;

    /**
     * Packs the handle, a boolean flag set to true, the title and the index into the bundle, then
     * starts this fragment inside a SimpleActivity.
     */
    public static void showThisPage(BaseFragment fragment, int handle, String title, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString("bf.k.title", title);
        bundle.putInt(KEY_PERIOD_INDEX, index);
        SimpleActivity.startFragment(fragment.getContext(), McbHeatValvePeriodFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Fails when the handle does not resolve to a heat-valve slave, so every later use of
        // mHeatValveSlave can assume it is set.
        if (dev == null || !(dev instanceof McbHeatValveSlave)) {
            return false;
        }
        mHeatValveSlave = (McbHeatValveSlave) dev;
        ClibHeatValvePeriod[] periods = mHeatValveSlave.getPeriods();
        // An empty array or an index out of range leaves mHeatValvePeriod null and so returns
        // false; e.g. with 7 periods, index 7 fails while index 6 selects the last entry.
        if (!SysUtils.Arrays.isEmpty(periods)
                && mIndex >= 0
                && mIndex < periods.length) {
            mHeatValvePeriod = periods[mIndex];
        }
        return mHeatValvePeriod != null;
    }

    @Override
    protected void initField() {
        mIndex = mExtra.getInt(KEY_PERIOD_INDEX);

        if (mShowTitle) {
            mCtrlBarHelper.setTitle(mExtra.getString("bf.k.title"));
        }
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 执行设置
                ClibHeatValvePeriodParam param = new ClibHeatValvePeriodParam();
                // One-based day: mIndex 0 is sent as day 1.
                param.setDay((byte) (mIndex + 1));
                // Fills the parameter from the period as edited in the dialogs, so it carries
                // every change made since the page opened.
                param.updateHeatValvePeriod(mHeatValvePeriod);
                int ret = mHeatValveSlave.ctrlPeriod(param);
                Log.Tools.d("control heat valve period : " + ret);
                // Only return code 0 closes the page; any other code shows a failure alert and
                // keeps the edits so the user can retry.
                if (ret == 0) {
                    finish();
                    return;
                }
                showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();

        // Pairs with the registration in onCompatResume, so events reach this page only while it
        // is in the foreground.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();

        // Listens on both the slave's own handle and its master's handle with bounds 0 and 99, so
        // events from either can trigger the offline check.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHeatValveSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onItemClick(View view, BaseHolderData itemData) {
        // Only the four slot rows are SimpleNextData; their title text tells showPeriodDialog
        // which slot was tapped.
        if (itemData instanceof SimpleNextData) {
            showPeriodDialog(String.valueOf(((SimpleNextData) itemData).title));
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int error) {
        UiUtils.Dev.logKitEvent(this, event, handle, error);

        // Events 1 to 4 trigger the offline check; all other events are only logged.
        switch (event) {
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

        checkDevOffline(mHeatValveSlave);

        List<BaseHolderData> holderDatas = new ArrayList<>();
        // 采暖温度说明
        SimpleTextData holderTextData = new SimpleTextData();
        holderTextData.title = ThemeManager.getString(R.string.htvl_heat_temp_desc);
        holderDatas.add(holderTextData);

        // 采暖时段1
        SimpleNextData holderNextData = new SimpleNextData();
        holderNextData.title = ThemeManager.getString(R.string.htvl_group_heat_1);
        // Each slot row reads start~end, and the start is the previous slot's end, so the rows
        // chain from midnight. E.g. if heat 1 ends at 07:00 and economy 1 at 09:00, economy 1
        // shows 07:00~09:00.
        holderNextData.rightDesc = SysUtils.Time.getFormatTime(0, 0)
                + "~" + mHeatValvePeriod.getHotTime1Desc();
        holderNextData.mItemClickListener = this;
        holderDatas.add(holderNextData);
        // 节能时段1
        holderNextData = new SimpleNextData();
        holderNextData.title = ThemeManager.getString(R.string.htvl_group_economy_1);
        holderNextData.rightDesc = mHeatValvePeriod.getHotTime1Desc()
                + "~" + mHeatValvePeriod.getEconomyTime1Desc();
        holderNextData.mItemClickListener = this;
        holderDatas.add(holderNextData);
        // 采暖时段2
        holderNextData = new SimpleNextData();
        holderNextData.title = ThemeManager.getString(R.string.htvl_group_heat_2);
        holderNextData.rightDesc = mHeatValvePeriod.getEconomyTime1Desc()
                + "~" + mHeatValvePeriod.getHotTime2Desc();
        holderNextData.mItemClickListener = this;
        holderDatas.add(holderNextData);
        // 节能时段2
        holderNextData = new SimpleNextData();
        holderNextData.title = ThemeManager.getString(R.string.htvl_group_economy_2);
        holderNextData.rightDesc = mHeatValvePeriod.getHotTime2Desc()
                + "~" + mHeatValvePeriod.getEconomyTime2Desc();
        holderNextData.mItemClickListener = this;
        holderDatas.add(holderNextData);
        // 剩余时段
        if (!mHeatValvePeriod.isTimeFinish()) {
            holderTextData = new SimpleTextData();
            String value = mHeatValvePeriod.getEconomyTime2Desc()
                    + "~" + SysUtils.Time.getFormatTime(23, 59);
            holderTextData.title = SysUtils.Text.format(ThemeManager.getString(
                    R.string.htvl_remain_time_heat), value);
            holderDatas.add(holderTextData);
        }

        updateListDatas(holderDatas);
    }

    /**
     * Picks the slot by comparing the title with the four slot strings. A title that matches none
     * leaves the wheels at their defaults, leaves the tip unformatted, and on OK changes no field
     * before handleDatas and the redraw.
     */
    private void showPeriodDialog(final String title) {
        String tipText = ThemeManager.getString(R.string.htvl_dialog_time_tip);
        // Wheel ids 1 (hours) and 3 (minutes) must match the ids passed to getSelectedValue below.
        WheelDialogFragment.Item hItem = WheelDialogFragment.buildItem(1);
        hItem.setDataSource(UiUtils.TimeEnh.getHours(true)).label(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        WheelDialogFragment.Item mItem = WheelDialogFragment.buildItem(3);
        mItem.setDataSource(UiUtils.TimeEnh.getMinutes(true)).label(ThemeManager.getString(R.string.fmwk_timeformat_min));

        if (ThemeManager.getString(R.string.htvl_group_heat_1).equals(title)) {
            // The tip shows where this slot starts: midnight for heat 1, otherwise the previous
            // slot's end. The wheels open on the slot's current end hour and minute, passed as
            // indices.
            tipText = SysUtils.Text.format(tipText, "00:00");
            hItem.currentIndex(mHeatValvePeriod.getHeatHour1());
            mItem.currentIndex(mHeatValvePeriod.getHeatMinute1());
        } else if (ThemeManager.getString(R.string.htvl_group_economy_1).equals(title)) {
            tipText = SysUtils.Text.format(tipText, mHeatValvePeriod.getHotTime1Desc());
            hItem.currentIndex(mHeatValvePeriod.getEconomyHour1());
            mItem.currentIndex(mHeatValvePeriod.getEconomyMinute1());
        } else if (ThemeManager.getString(R.string.htvl_group_heat_2).equals(title)) {
            tipText = SysUtils.Text.format(tipText, mHeatValvePeriod.getEconomyTime1Desc());
            hItem.currentIndex(mHeatValvePeriod.getHeatHour2());
            mItem.currentIndex(mHeatValvePeriod.getHeatMinute2());
        } else if (ThemeManager.getString(R.string.htvl_group_economy_2).equals(title)) {
            tipText = SysUtils.Text.format(tipText, mHeatValvePeriod.getHotTime2Desc());
            hItem.currentIndex(mHeatValvePeriod.getEconomyHour2());
            mItem.currentIndex(mHeatValvePeriod.getEconomyMinute2());
        }

        final WheelDialogFragment dialogFragment
                = DialogFactory.buildWheelDialog(title + ThemeManager.getString(R.string.htvl_timer), tipText);
        dialogFragment.addItems(hItem, mItem);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected wheel texts are parsed as decimal bytes. h*60+m is computed in int,
                // so 23:59 gives 1439 without overflow.
                byte h = Byte.valueOf(dialogFragment.getSelectedValue(1));
                byte m = Byte.valueOf(dialogFragment.getSelectedValue(3));
                if (ThemeManager.getString(R.string.htvl_group_heat_1).equals(title)) {
                    // Each slot must end strictly after the previous one in minutes since
                    // midnight, and heat 1 after 00:00. E.g. heat 1 ends at 06:30 (390); choosing
                    // 06:00 (360) for economy 1 fails 360 <= 390, so a toast is shown and nothing
                    // is changed.
                    if (h * 60 + m <= 0) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setHeatHour1(h);
                    mHeatValvePeriod.setHeatMinute1(m);
                } else if (ThemeManager.getString(R.string.htvl_group_economy_1).equals(title)) {
                    // The economy 1 end must be later than the heat 1 end.
                    if (h * 60 + m <= mHeatValvePeriod.getHeat1Minutes()) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setEconomyHour1(h);
                    mHeatValvePeriod.setEconomyMinute1(m);
                } else if (ThemeManager.getString(R.string.htvl_group_heat_2).equals(title)) {
                    // The heat 2 end must be later than the economy 1 end.
                    if (h * 60 + m <= mHeatValvePeriod.getEconomy1Minutes()) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setHeatHour2(h);
                    mHeatValvePeriod.setHeatMinute2(m);
                } else if (ThemeManager.getString(R.string.htvl_group_economy_2).equals(title)) {
                    // The economy 2 end must be later than the heat 2 end.
                    if (h * 60 + m <= mHeatValvePeriod.getHeat2Minutes()) {
                        AlertToast.showAlert(getContext(),
                                ThemeManager.getString(R.string.htvl_end_time_tip));
                        return;
                    }
                    mHeatValvePeriod.setEconomyHour2(h);
                    mHeatValvePeriod.setEconomyMinute2(m);
                }
                // Runs after an accepted change, then redraws the rows; nothing reaches the device
                // until the page's OK button is pressed.
                mHeatValvePeriod.handleDatas();
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.common_cancel);

        dialogFragment.show(this);
    }
}
