package com.galmevo.timer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowClib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Timers (J9) of the home's device (stubs/home.json: one timer at 07:30, at most two), on the
 * page that the device's control panel opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerJobTest {

    /** Starts the SDK and opens the device's timer list as its control panel does. */
    private static SimpleActivity openTimerList() throws InterruptedException {
        // The simulated home as stubs/home.json gives it, whatever an earlier test changed.
        ShadowClib.reset();
        Pages.startSdk();
        // The kit of an earlier test in this process reads the device again.
        ShareData.sDataManager.updateDevInfo(Pages.DEV_HANDLE);
        Pages.waitUntil(() -> timers().getTimers().size() == 1);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", Pages.DEV_HANDLE);
        extra.putByte("bf.k.style", (byte) 1);
        extra.putBoolean("bf.k.st", true);
        SimpleActivity list = Robolectric.buildActivity(SimpleActivity.class, SimpleActivity.buildIntent(
                RuntimeEnvironment.getApplication(), CommTimerListFragment.class.getName(), extra)).setup().get();
        Pages.idle(100);
        return list;
    }

    private static int rows(SimpleActivity list) {
        return ((RecyclerView) list.findViewById(R.id.fmwk_list_fragment_list)).getAdapter().getItemCount();
    }

    private static TimerInterface timers() {
        return ((TimerDev) UiShareData.sApiFactory.getDev(Pages.DEV_HANDLE)).getTimerInterface();
    }

    /** The dialog of the type that the page shows. */
    private static <T extends Fragment> T shown(SimpleActivity page, Class<T> type) {
        Pages.idle(100);
        for (Fragment shown : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(shown)) {
                return type.cast(shown);
            }
        }
        return null;
    }

    @Test
    public void addTimerUntilListIsFull() throws InterruptedException {
        final SimpleActivity list = openTimerList();
        assertEquals(1, rows(list));

        View add = list.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add);
        add.performClick();
        Pages.findClickable(shown(list, StripDialogFragment.class).getView(),
                ThemeManager.getString(R.string.cmtm_list_switch_timer)).performClick();
        final SimpleActivity edit = Pages.openStarted();
        Pages.clickText(edit, ThemeManager.getString(R.string.bsvw_comm_save));
        // The page closes once the device took the timer.
        Pages.waitUntil(() -> edit.isFinishing() && rows(list) == 2);
        assertEquals(2, timers().getTimers().size());

        // The device holds at most two timers.
        add.performClick();
        assertEquals(String.format(ThemeManager.getString(R.string.cmtm_list_max_timer_num), 2),
                ShadowToast.getTextOfLatestToast());
    }

    /** Turns the edit page's time row to the hour, at minute 0. */
    private static void setTime(SimpleActivity edit, String row, int hour) {
        Pages.clickText(edit, row);
        WheelDialogFragment wheel = shown(edit, WheelDialogFragment.class);
        wheel.notifyDataChanged(1, hour);
        wheel.notifyDataChanged(3, 0);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
    }

    @Test
    public void periodTimerOverMidnightMovesItsStartPastMidnight() throws InterruptedException {
        final SimpleActivity list = openTimerList();
        list.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        Pages.findClickable(shown(list, StripDialogFragment.class).getView(),
                ThemeManager.getString(R.string.cmtm_list_period_timer)).performClick();
        final SimpleActivity edit = Pages.openStarted();
        // 22:00 to the next day's 02:00, then the start moves to 01:00: one hour, that same day.
        setTime(edit, ThemeManager.getString(R.string.cmac_timer_end_desc), 2);
        setTime(edit, ThemeManager.getString(R.string.cmac_timer_start_desc), 22);
        setTime(edit, ThemeManager.getString(R.string.cmac_timer_start_desc), 1);
        Pages.clickText(edit, ThemeManager.getString(R.string.bsvw_comm_save));
        Pages.waitUntil(() -> edit.isFinishing() && timers().getTimers().size() == 2);
        ClibTimer period = timers().getTimers().get(1);
        assertEquals(1, period.getHour());
        assertEquals(60, period.getDuration());
    }

    @Test
    public void editAndDeleteTimer() throws InterruptedException {
        final SimpleActivity list = openTimerList();
        Pages.clickText(list, "07:30");
        SimpleActivity edit = Pages.openStarted();
        Pages.clickText(edit, ThemeManager.getString(R.string.cmtm_edit_time));
        WheelDialogFragment wheel = shown(edit, WheelDialogFragment.class);
        // The hour wheel turned to 8.
        wheel.notifyDataChanged(1, 8);
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.clickText(edit, ThemeManager.getString(R.string.bsvw_comm_save));
        Pages.waitUntil(() -> Pages.findClickable(list.getWindow().getDecorView(), "08:30") != null);
        assertEquals(8, timers().getTimer((short) 1).mHour);

        Pages.clickText(list, ThemeManager.getString(R.string.bsvw_swipe_menu_delete));
        assertEquals(ThemeManager.getString(R.string.cmtm_list_del_success), ShadowToast.getTextOfLatestToast());
        Pages.waitUntil(() -> rows(list) == 0 && timers().getTimers().isEmpty());
        // The device no longer has that timer.
        assertNotEquals(0, timers().timerDel((short) 1));
    }
}
