package com.galmevo.airplug;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.MyUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.galmevo.airplug.P2Pages.click;
import static com.galmevo.airplug.P2Pages.clickInDialog;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * K7: the air plug from P2's device list: its control page (power, mode, temperature), its
 * timers (add, edit, delete, days), electricity (months, a month's days, the period cleared,
 * calibration), settings (child lock, LED, smart thermostat, temperature curve, parameter adjust)
 * and history, each through the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class AirPlugJobTest {
    static final int AIR_PLUG = 16777729;

    /** The air plug as the stand-in holds it, read through the library's own call. */
    static AirPlug stand() {
        return CLib.ClUserGetInfo(AIR_PLUG).getMasterDeviceInfo().airPlug;
    }

    /** A page that finished goes, and the page below it comes back with its result, as the system does. */
    static void back(Activity closed, Activity below, int requestCode, int resultCode) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        assertTrue(closed.isFinishing());
        system.callActivityOnPause(closed);
        shadowOf(below).callOnActivityResult(requestCode, resultCode, null);
        system.callActivityOnPause(below);
        system.callActivityOnResume(below);
        system.callActivityOnStop(closed);
        system.callActivityOnDestroy(closed);
        Pages.idle(100);
    }

    @Test
    public void controlAndTimers() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);
        P2Pages.printScreen("Air plug", tab);
        WuKongActivity ctrl = P2Pages.openTab(tab, 0, WuKongActivity.class);
        P2Pages.printScreen("Air plug control", ctrl);

        // power off, on, the temperature up and the mode on: each reaches the stand-in, the page shows it
        GridView grid = Pages.find(ctrl.getWindow().getDecorView(), GridView.class);
        grid.getChildAt(1).performClick();
        Pages.waitUntil(() -> !stand().onoff && P2Pages.texts(ctrl).contains("--"));
        grid.getChildAt(1).performClick();
        Pages.waitUntil(() -> stand().onoff);
        grid.getChildAt(4).performClick();
        Pages.waitUntil(() -> stand().temp == 27 && P2Pages.texts(ctrl).contains(String.valueOf(MyUtils.getDisplayTemp(ctrl, 27))));
        grid.getChildAt(2).performClick();
        Pages.waitUntil(() -> stand().mode == AirPlug.MODE_HUMIDITY);
        P2Pages.printScreen("Air plug control, changed", ctrl);

        // the timers: the list shows the plug's timer
        grid.getChildAt(0).performClick();
        SmartSocketTimerListActivity timers = P2Pages.openStarted(SmartSocketTimerListActivity.class);
        P2Pages.printScreen("Air plug timers", timers);
        // the plug's own timer switched off in the list: it keeps its times
        ((View) Pages.findClickable(timers.getWindow().getDecorView(), "07:30").getParent()).findViewById(R.id.check_box).performClick();
        Pages.waitUntil(() -> !stand().period_timers[0].enable);
        assertEquals(60, stand().period_timers[0].duration);
        timers.findViewById(R.id.img_custom_title_btn2).performClick();
        clickInDialog(timers.getString(R.string.appli_aper_timer_period));
        AirPlugPeriodExtTimerEditActivity edit = P2Pages.openStarted(AirPlugPeriodExtTimerEditActivity.class);
        P2Pages.printScreen("Air plug timer, new", edit);
        // on and off at the same time: refused
        click(edit, edit.getString(R.string.common_save));
        assertEquals(edit.getString(R.string.select_on_or_off_time), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // advanced: the temperature wheel's row below the plug's 27 °C (82 °F) saves 28 °C
        edit.findViewById(R.id.air_plug_ext_timer_advance).performClick();
        P2Pages.clickOnceShown(edit, edit.getString(R.string.appli_aircleaner_temper_desp));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        clickInDialog(edit.getString(R.string.common_ok));
        // on at 01:00, on Saturdays too
        click(edit, edit.getString(R.string.v3_electric_begin_time));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        clickInDialog(edit.getString(R.string.common_ok));
        click(edit, "Sat ");
        click(edit, edit.getString(R.string.common_save));
        assertTrue(edit.isFinishing());
        AirplugPeriodTimer added = (AirplugPeriodTimer) stand().period_timers[1];
        assertEquals(1, added.hour);
        assertEquals(23 * 60, added.duration);
        assertEquals(64, added.week & 64);
        assertEquals(28, added.temp);
        back(edit, timers, 255, 1);
        ListView rows = timers.findViewById(R.id.lv_timer_list);
        Pages.waitUntil(() -> rows.getAdapter().getCount() == 2);
        P2Pages.printScreen("Air plug timers, added", timers);

        // the first timer edited: off at 09:30
        click(timers, "07:30");
        edit = P2Pages.openStarted(AirPlugPeriodExtTimerEditActivity.class);
        P2Pages.printScreen("Air plug timer, edit", edit);
        click(edit, edit.getString(R.string.v3_electric_end_time));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        clickInDialog(edit.getString(R.string.common_ok));
        click(edit, edit.getString(R.string.common_save));
        back(edit, timers, 255, 1);
        Pages.waitUntil(() -> stand().period_timers[0].duration == 120);

        // deleted
        View row = (View) Pages.findClickable(timers.getWindow().getDecorView(), "07:30").getParent();
        row.findViewById(R.id.rl_slide_container2).performClick();
        Pages.waitUntil(() -> stand().period_timers.length == 1 && rows.getAdapter().getCount() == 1);
        P2Pages.printScreen("Air plug timers, one deleted", timers);
    }

    /** A launcher shortcut's look-up of the plug while the library reports it offline (SplashHelper): it stays offline with its own temperatures. */
    @Test
    public void offlinePlugStaysOfflineForItsShortcut() throws InterruptedException {
        P2Pages.openDevList();
        com.ixnezo.clib.DevInfo dev = CLib.ClUserGetInfo(AIR_PLUG).getMasterDeviceInfo();
        dev.is_online = false;
        int temp = dev.airPlug.temp;
        com.ixnezo.devtype.ShareData.getDevTypeCallback().getDevTypeClass(dev).buildDeviceData(dev, null);
        assertFalse(dev.is_online);
        assertEquals(temp, dev.airPlug.temp);
    }

    /** The plug switched to a window unit's panel from its settings. */
    @Test
    public void panelType() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);
        com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity.class);
        click(settings, settings.getString(R.string.v3_list_long_changtype));
        SwitchSocketTypeActivity type = P2Pages.openStarted(SwitchSocketTypeActivity.class);
        click(type, type.getString(R.string.socket_type_panel));
        Pages.waitUntil(() -> stand().current_pan_type == 1);
        assertTrue(type.isFinishing());
        // and back to the air conditioner's companion (the app keeps the plug's type for the class's other tests)
        click(settings, settings.getString(R.string.v3_list_long_changtype));
        SwitchSocketTypeActivity again = P2Pages.openStarted(SwitchSocketTypeActivity.class);
        click(again, again.getString(R.string.socket_type_companion));
        Pages.waitUntil(() -> stand().current_pan_type == 0);
        // the app's own copy too, once the library's reports of both changes have reached it
        java.util.function.BooleanSupplier appsCompanion = () -> com.ixnezo.utils.MyUtils.getDevByHandle(AIR_PLUG, false).airPlug.current_pan_type == 0;
        Pages.waitUntil(appsCompanion);
        Thread.sleep(1000);
        Pages.waitUntil(appsCompanion);
    }

    /** Clicks the last of the views showing the text (a settings row below its group's heading of the same text). */
    static void clickLast(Activity page, String text) {
        List<View> found = new ArrayList<>();
        collect(page.getWindow().getDecorView(), text, found);
        assertFalse(text, found.isEmpty());
        View view = found.get(found.size() - 1);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Pages.idle(100);
    }

    private static void collect(View view, String text, List<View> found) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            found.add(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The switch of the settings row with the title. */
    static android.widget.CompoundButton switchOf(Activity page, String title) {
        View row = Pages.findClickable(page.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        android.widget.CompoundButton found = null;
        for (View v = row; found == null && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            found = Pages.find(v, android.widget.CompoundButton.class);
        }
        return found;
    }

    @Test
    public void electricitySettingsHistory() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);

        // electricity: the months, this period's use cleared, a month's days
        AirPlugElecticMonthsInfoActivity elec = P2Pages.openTab(tab, 1, AirPlugElecticMonthsInfoActivity.class);
        ListView months = elec.findViewById(R.id.list_months);
        Pages.waitUntil(() -> months.getAdapter().getCount() == 12);
        P2Pages.printScreen("Air plug electricity", elec);
        elec.findViewById(R.id.rel_elec_info).performClick();
        Pages.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_clear_perio).performClick();
        Pages.waitUntil(() -> stand().period_elec.elec == 0);
        clickInDialog(elec.getString(R.string.positive_ok));
        months.getChildAt(1).performClick();
        com.galmevo.eplug.JnbInterElecMonthActivity month = P2Pages.openStarted(com.galmevo.eplug.JnbInterElecMonthActivity.class);
        P2Pages.printScreen("Air plug electricity, last month", month);

        // settings: child lock, the indicator light, smart temperature
        com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity.class);
        P2Pages.printScreen("Air plug settings", settings);
        click(settings, settings.getString(R.string.childlock_title));
        click(settings, settings.getString(R.string.childlock_desp_short_all));
        Pages.waitUntil(() -> stand().child_lock_value == 1);
        click(settings, settings.getString(R.string.v3_led_mode_ctl));
        click(settings, settings.getString(R.string.v3_led_mode_smart));
        Pages.waitUntil(() -> stand().air_led_smart_on_off == 2);
        switchOf(settings, settings.getString(R.string.smart_tempe)).performClick();
        Pages.waitUntil(() -> stand().tempCtrl.enable);
        P2Pages.printScreen("Air plug settings, changed", settings);

        // the smart thermostat: heating
        click(settings, settings.getString(R.string.smart_tempe));
        AirPlugSmartThermostatActivity thermostat = P2Pages.openStarted(AirPlugSmartThermostatActivity.class);
        P2Pages.printScreen("Air plug smart thermostat", thermostat);
        thermostat.findViewById(R.id.modeSwich).performClick();
        thermostat.findViewById(R.id.saveBtn).performClick();
        Pages.waitUntil(() -> stand().tempCtrl.mode == 1);
        assertTrue(thermostat.isFinishing());

        // the temperature curve: the page's curve saved and on
        click(settings, settings.getString(R.string.tempe_curve));
        AirPlugTemperSetActivity curve = P2Pages.openStarted(AirPlugTemperSetActivity.class);
        P2Pages.printScreen("Air plug temperature curve", curve);
        // heating (the row above cooling) picked on the mode wheel: the curve is sent in heating
        curve.findViewById(R.id.modeRl).performClick();
        Pages.idle(100);
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1);
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 10, wheel.getHeight() * 0.3f, 0));
        }
        for (int i = 0; i < 20; i++) {
            Pages.idle(50);
            wheel.computeScroll();
        }
        clickInDialog(curve.getString(R.string.common_ok));
        curve.findViewById(R.id.btn_temperset_save).performClick();
        Pages.waitUntil(() -> stand().tempCurve != null && stand().tempCurve.length == 1 && stand().tempCurve[0].enable);
        assertEquals(AirPlug.MODE_HOT, stand().tempCurve[0].curves[0].flag);
        assertTrue(curve.isFinishing());

        // electricity calibration: 1.1
        click(settings, settings.getString(R.string.elec_manage));
        EleAdjustActivity adjust = P2Pages.openStarted(EleAdjustActivity.class);
        P2Pages.printScreen("Air plug electricity calibration", adjust);
        click(adjust, adjust.getString(R.string.ele_adjust));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        clickInDialog(adjust.getString(R.string.common_ok));
        Pages.waitUntil(() -> stand().elec_ajust_value == 110);

        // parameters: fan speeds reversed
        clickLast(settings, settings.getString(R.string.parameter_adjust));
        ParaAdjustActivity para = P2Pages.openStarted(ParaAdjustActivity.class);
        P2Pages.printScreen("Air plug parameters", para);
        para.findViewById(R.id.wind_adjust_checkbox).performClick();
        Pages.waitUntil(() -> stand().ajust_info.is_fan_speed_opposite);
        // the room temperature calibrated a degree up: the page shows the plug's 29 °C
        para.findViewById(R.id.tempe_adjust_bar).performClick();
        Pages.idle(100);
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        clickInDialog(para.getString(R.string.common_ok));
        Pages.waitUntil(() -> String.valueOf(MyUtils.getDisplayTemp(para, 29))
                .equals(((android.widget.TextView) para.findViewById(R.id.tempe_desc)).getText().toString()));

        // history: the plug's records
        AirPlugHistoryActivity history = P2Pages.openTab(tab, 3, AirPlugHistoryActivity.class);
        String newest = " " + history.getString(R.string.airplug_alarm_timer);
        Pages.waitUntil(() -> P2Pages.texts(history).stream().anyMatch(t -> t.endsWith(newest)));
        P2Pages.printScreen("Air plug history", history);
    }

    /**
     * In Chinese (the app takes the phone's language): the ranking tab opens a ranking's share
     * page, the vendor's page of the plug, shared with the element that its server gives; the
     * electricity settings set the peak hours, and the valley takes the rest of the day.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-h2000dp")
    public void chineseShareAndPeakValley() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);

        // the ranking tab (control, electricity, settings, ranking, history): power use shared
        AirPlugRankActivity rank = P2Pages.openTab(tab, 3, AirPlugRankActivity.class);
        ListView ranks = Pages.find(rank.getWindow().getDecorView(), ListView.class);
        ranks.performItemClick(null, 0, 0);
        AirPlugShareActivity share = P2Pages.openStarted(AirPlugShareActivity.class);
        String page = shadowOf((android.webkit.WebView) share.findViewById(R.id.web_air_share)).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://www.cloud-service.example/share/weekElectricity.html?sn=200000001601&"));
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Pages.waitUntil(() -> share.findViewById(R.id.img_custom_title_btn2).getVisibility() == View.VISIBLE);
        share.findViewById(R.id.img_custom_title_btn2).performClick();
        android.content.Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("Living room air plug", send.getStringExtra(android.content.Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith(page));

        // the peak's start dragged on from 08:00, its end kept at 20:00: the valley takes the rest of the day
        com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity.class);
        click(settings, settings.getString(R.string.elec_manage));
        EleAdjustActivity adjust = P2Pages.openStarted(EleAdjustActivity.class);
        P2Pages.printScreen("Air plug electricity settings, Chinese", adjust);
        click(adjust, adjust.getString(R.string.v3_electric_hight));
        com.ixnezo.utils.wheel.WheelView start = ShadowDialog.getLatestDialog().findViewById(R.id.hour_selector_start);
        Pages.idle(500);
        long now = android.os.SystemClock.uptimeMillis();
        float y = start.getHeight() * 0.8f;
        for (float[] touch : new float[][]{{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 0.25f},
                {android.view.MotionEvent.ACTION_MOVE, 0.5f}, {android.view.MotionEvent.ACTION_UP, 0.5f}}) {
            start.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now += 50, (int) touch[0],
                    start.getWidth() / 2f, y - touch[1] * start.getHeight(), 0));
        }
        for (int i = 0; i < 20; i++) {
            Pages.idle(50);
            start.computeScroll();
        }
        int hour = start.getCurrentItems();
        assertTrue(hour > 8 && hour < 20);
        clickInDialog(adjust.getString(R.string.common_ok));
        Pages.waitUntil(() -> stand().elec_stat_info.peak_time.begin_minute == hour * 60
                && stand().elec_stat_info.peak_time.last_minute == (20 - hour) * 60
                && stand().elec_stat_info.valley_time.begin_minute == 20 * 60
                && stand().elec_stat_info.valley_time.last_minute == (4 + hour) * 60);
        String peak = String.format(java.util.Locale.ROOT, "%02d:00 - 20:00", hour);
        String valley = String.format(java.util.Locale.ROOT, "20:00 - %02d:00", hour);
        Pages.waitUntil(() -> P2Pages.texts(adjust).contains(peak) && P2Pages.texts(adjust).contains(valley));
    }
}
