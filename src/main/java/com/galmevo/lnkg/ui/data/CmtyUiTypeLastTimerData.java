/*
 * Lets the user pick a duration in seconds on up to three wheels and stores it in currentTime.
 * Tapping the row opens the dialog. A confirmed value inside the range is saved and reported
 * through invokeSetValue, then the row is refreshed. The row's description shows the formatted
 * duration only while the row is checked.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypeLastTimerData extends CmtyUiTypeTextData {

    /**
     * rangeMin, rangeMax and currentTime are all in seconds, because the confirmed hour, minute
     * and second values are summed into seconds and compared against this range.
     */
    public int rangeMin;

    public int rangeMax;

    public int rangeStep;

    public int currentTime;

    CmtyUiTypeLastTimerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    /**
     * The wheels use ids 1 to 3, and the OK handler reads them back by those ids. The starting
     * indexes split currentTime, so 3725 seconds gives hour 1, minute 2 and second 5.
     */
    private void showTempDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(1);
        item1.setDataSource(UiUtils.TimeEnh.getHours(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hour))
                .currentIndex(currentTime / 3600);
        WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(2);
        item2.setDataSource(UiUtils.TimeEnh.getMinutes(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_min))
                .currentIndex(currentTime / 60 % 60);
        WheelDialogFragment.Item item3 = WheelDialogFragment.buildItem(3);
        item3.setDataSource(UiUtils.TimeEnh.getSeconds(rangeMin, rangeMax, rangeStep, true))
                .label(ThemeManager.getString(R.string.fmwk_timeformat_second))
                .currentIndex(currentTime % 60);
        // A wheel whose source list is empty is left out of the dialog.
        if (item1.dataSize() > 0) {
            dialogFragment.addItems(item1);
        }
        if (item2.dataSize() > 0) {
            dialogFragment.addItems(item2);
        }
        if (item3.dataSize() > 0) {
            dialogFragment.addItems(item3);
        }
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(1));
                int min = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(2));
                int second = SysUtils.Format.formatInt(dialogFragment.getSelectedValue(3));
                // For example, 1 hour, 2 minutes and 5 seconds gives 3725 seconds.
                int seltTimer = hour * 3600 + min * 60 + second;
                // An out-of-range sum only shows a toast with the limits. currentTime stays
                // unchanged and nothing is reported.
                if (seltTimer < rangeMin || seltTimer > rangeMax) {
                    // 只有值有效的情况下才去保存并刷新控件
                    AlertToast.showAlert(mFragment,
                            SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_delay_limit), rangeMin, rangeMax));
                    return;
                }
                currentTime = seltTimer;
                invokeSetValue(currentTime);
                notifyDataChanged();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }

    /**
     * Requires a title because the dialog uses it as its heading.
     */
    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        return true;
    }

    @Override
    public void onClickItem(View view) {
        showTempDialog();
    }

    @Override
    protected void updateViewData() {
        super.updateViewData();
        // An unchecked row shows an empty description even if currentTime holds a value.
        this.desc = isChecked() ? UiUtils.TimeEnh.durationFormatSecond(currentTime) : "";
    }
}
