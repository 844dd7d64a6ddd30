package com.galmevo.thermost;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.ThermostSmartSettingsActivity;
import com.galmevo.base.Pages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K12, the thermostat (sub type 96, ext type 8) from P2's device list: its tab page's control,
 * off, one degree up, and the next mode, each shown on the page; its timer switched off and
 * deleted, one added for two weekdays and one edited; its child lock.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class ThermostJobTest {
    /** The thermostat of the simulated home (stubs/home.json, p2): on, heating to 22 °C. */
    static final int THERMOST = 16781828;

    /** Each test starts as a new start of the app does, from the simulated home as its file holds it. */
    @After
    public void freshHome() throws InterruptedException {
        P2Pages.endProcess();
    }

    static KxmThermost thermost() {
        return (KxmThermost) MyUtils.getDevByHandle(THERMOST, false).com_udp_info.device_info;
    }

    /** A set temperature (°C) as the page shows it, in the unit the settings give. */
    static String shown(Activity page, int celsius) {
        return MyUtils.getDisplayTemp(page, celsius) + MyUtils.getTempUintString(page);
    }

    @Test
    public void controlFromTheList() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), THERMOST);
        ThermostTabActivity tab = P2Pages.openStarted(ThermostTabActivity.class);
        VRVCtrlActivity control = P2Pages.openTab(tab, 0, VRVCtrlActivity.class);
        P2Pages.printScreen("Thermostat", control);
        TextView temp = control.findViewById(R.id.tv_dev_ctrl_main);
        Button power = control.findViewById(R.id.btn_dev_ctrl_power);
        Button mode = control.findViewById(R.id.btn_dev_ctrl_mode);
        assertEquals(shown(control, 22), temp.getText().toString());
        assertEquals(control.getString(R.string.thermost_btn_hot), mode.getText().toString());

        power.performClick();
        Pages.waitUntil(() -> !thermost().onoff && control.getString(R.string.cmac_power_turn_on).equals(power.getText().toString()));
        control.findViewById(R.id.btn_dev_ctrl_plus).performClick();
        Pages.waitUntil(() -> thermost().setting_temp == 23 && shown(control, 23).equals(temp.getText().toString()));
        mode.performClick();
        Pages.waitUntil(() -> thermost().mode == 1 && control.getString(R.string.eq_air_btn_cold).equals(mode.getText().toString()));
    }

    /** The thermostat's timer tab: one of its timers switched off in the list, then the other deleted. */
    @Test
    public void timerSwitchedAndDeleted() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), THERMOST);
        ThermostTabActivity tab = P2Pages.openStarted(ThermostTabActivity.class);
        SmartSocketTimerListActivity timers = P2Pages.openTab(tab, 1, SmartSocketTimerListActivity.class);
        P2Pages.printScreen("Thermostat timers", timers);
        View row = (View) Pages.findClickable(timers.getWindow().getDecorView(), "06:45").getParent();
        row.findViewById(R.id.check_box).performClick();
        Pages.waitUntil(() -> !timerInfo().timers[0].enable);
        // the thermostat's answer lets the list show its timers again: the other's deletion shows
        ((View) Pages.findClickable(timers.getWindow().getDecorView(), "22:30").getParent()).findViewById(R.id.rl_slide_container2).performClick();
        android.widget.ListView rows = timers.findViewById(R.id.lv_timer_list);
        Pages.waitUntil(() -> timerInfo().timers.length == 1 && rows.getAdapter().getCount() == 1);
    }

    /** The thermostat's timer tab: a timer added from the title's "+" for two weekdays, the 22:30 one moved to 23:30 from its row. */
    @Test
    public void timerAddedAndEdited() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), THERMOST);
        ThermostTabActivity tab = P2Pages.openStarted(ThermostTabActivity.class);
        SmartSocketTimerListActivity timers = P2Pages.openTab(tab, 1, SmartSocketTimerListActivity.class);
        android.widget.ListView rows = timers.findViewById(R.id.lv_timer_list);
        // the title's "+" (the tab hands its click to the page in front): Monday and Wednesday from the repeat row's days
        timers.onClick(tab.findViewById(R.id.img_custom_title_btn2));
        SmartSocketAddTimerActivity add = P2Pages.openStarted(SmartSocketAddTimerActivity.class);
        // only the repeat row shows the week picker's title
        assertEquals(1, java.util.Collections.frequency(P2Pages.printScreen("Thermostat timer editor", add), add.getString(R.string.time_repeat)));
        add.findViewById(R.id.tv_mon).performClick();
        add.findViewById(R.id.tv_wedn).performClick();
        save(add, timers);
        Pages.waitUntil(() -> timerInfo().timers.length == 3 && rows.getAdapter().getCount() == 3
                && timerInfo().timers[2].week == 0b1010 && P2Pages.texts(timers).contains(TimeUtils.getWeek(0b1010, timers)));
        P2Pages.click(timers, "22:30");
        SmartSocketAddTimerActivity edit = P2Pages.openStarted(SmartSocketAddTimerActivity.class);
        P2Pages.click(edit, edit.getString(R.string.record_set_time));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(edit.getString(R.string.common_ok));
        save(edit, timers);
        Pages.waitUntil(() -> timerInfo().timers[1].hour == 23 && Pages.findClickable(timers.getWindow().getDecorView(), "23:30") != null);
        P2Pages.printScreen("Thermostat timers, added and edited", timers);
    }

    /** Saves the editor's timer; the list comes back with the editor's result, as the system hands it. */
    static void save(Activity edit, Activity timers) {
        P2Pages.click(edit, edit.getString(R.string.common_save));
        assertTrue(edit.isFinishing());
        shadowOf(timers).callOnActivityResult(255, Activity.RESULT_CANCELED, null);
        P2Pages.returnTo(timers);
    }

    /** The thermostat's settings: its child lock set to lock all keys. */
    @Test
    public void childLock() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), THERMOST);
        ThermostTabActivity tab = P2Pages.openStarted(ThermostTabActivity.class);
        ThermostSmartSettingsActivity settings = P2Pages.openTab(tab, 2, ThermostSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.childlock_title));
        P2Pages.click(settings, settings.getString(R.string.childlock_desp_short_all));
        Pages.waitUntil(() -> CLib.ClUserGetInfo(THERMOST).getMasterDeviceInfo().com_udp_info.child_lock_value == 1
                && P2Pages.texts(settings).contains(settings.getString(R.string.childlock_desp_short_all)));
        P2Pages.printScreen("Thermostat settings, child lock", settings);
    }

    /** The thermostat's timers as the stand-in holds them, read through the library's own call. */
    static com.ixnezo.clib.TimerInfo timerInfo() {
        return CLib.ClUserGetInfo(THERMOST).getMasterDeviceInfo().com_udp_info.timer_info;
    }
}
