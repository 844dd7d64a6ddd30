package com.galmevo.linkon;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.LinkonThermostatStat;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K12, the floor-heating controller (linkon) from P2's device list: its control (power, set
 * temperature, mode), its timers (a new one saved, one deleted), and its settings' smart
 * temperature and temperature curve.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LinkonJobTest {
    /** The controller of the simulated home (stubs/home.json, p2): on, heating to 22 °C, one timer. */
    static final int LINKON = 16781827;

    /** The controller's data as the app holds it, refreshed from the library's events. */
    static CommUdpInfo udp() {
        return MyUtils.getDevByHandle(LINKON, false).com_udp_info;
    }

    static LinkonThermostatStat stat() {
        return ((com.ixnezo.clib.LinkonThermostatInfo) udp().device_info).stat;
    }

    /** A set temperature (°C) as the page shows it, in the unit the settings give. */
    static String shown(Activity page, int celsius) {
        return MyUtils.getDisplayTemp(page, celsius) + MyUtils.getTempUintString(page);
    }

    @Test
    public void controlTimersAndSettings() throws InterruptedException {
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, LINKON);
        LinkonTabActivity tab = P2Pages.openStarted(LinkonTabActivity.class);

        // the control: off, one degree up, then cooling; the page shows each
        LinkonControlActivity control = P2Pages.openTab(tab, 0, LinkonControlActivity.class);
        P2Pages.printScreen("Floor heating", control);
        TextView temp = control.findViewById(R.id.tv_dev_ctrl_main);
        Button power = control.findViewById(R.id.btn_dev_ctrl_power);
        Button mode = control.findViewById(R.id.btn_dev_ctrl_mode);
        assertEquals(shown(control, 22), temp.getText().toString());
        power.performClick();
        Pages.waitUntil(() -> !stat().power && control.getString(R.string.cmac_power_turn_on).equals(power.getText().toString()));
        control.findViewById(R.id.btn_dev_ctrl_plus).performClick();
        Pages.waitUntil(() -> stat().const_temp == 230 && shown(control, 23).equals(temp.getText().toString()));
        mode.performClick();
        Pages.waitUntil(() -> stat().running_mode == 1 && control.getString(R.string.eq_air_btn_cold).equals(mode.getText().toString()));

        // the timers: a new switch timer saved on its page, then the first one deleted
        LinkonTimerListActivity timers = P2Pages.openTab(tab, 1, LinkonTimerListActivity.class);
        ListView rows = Pages.find(timers.findViewById(R.id.LinearLayout_main_page_content), ListView.class);
        Pages.waitUntil(() -> rows.getCount() == 1);
        timers.showStyleChooseDialog();
        P2Pages.clickOnceShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), timers.getString(R.string.linkon_switch));
        LinkonTimerEditActivity edit = P2Pages.openStarted(LinkonTimerEditActivity.class);
        P2Pages.printScreen("New timer", edit);
        // its temperature's wheel confirmed as it opens: the controller's 23 °C kept
        P2Pages.clickOnceShown(edit, edit.getString(R.string.timer_edit_choose_temp));
        P2Pages.clickInDialog(edit.getString(R.string.common_ok));
        P2Pages.clickOnceShown(edit, edit.getString(R.string.common_save));
        Pages.waitUntil(() -> udp().comm_timer.getTimerList().size() == 2 && edit.isFinishing());
        assertTrue(udp().comm_timer.getTimerList().stream().anyMatch(t -> ((com.ixnezo.clib.LkThermostatTimer) t).tmp == 230));
        shadowOf(timers).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        P2Pages.returnTo(timers);
        Pages.waitUntil(() -> rows.getCount() == 2);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Pages.waitUntil(() -> udp().comm_timer.getTimerList().size() == 1 && rows.getCount() == 1);

        // the settings: the smart temperature saved (and so on), then a temperature curve saved
        LinkonSettingActivity settings = P2Pages.openTab(tab, 2, LinkonSettingActivity.class);
        P2Pages.printScreen("Settings", settings);
        P2Pages.clickOnceShown(settings, settings.getString(R.string.smart_tempe));
        LinkonSmartTempActivity smart = P2Pages.openStarted(LinkonSmartTempActivity.class);
        // a lower bound scrolled to, then cancelled: the bounds shown are those saved
        smart.findViewById(R.id.temperatureRl).performClick();
        Pages.idle(100);
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(smart.getString(R.string.common_cancle));
        smart.findViewById(R.id.saveBtn).performClick();
        Pages.waitUntil(() -> udp().tac.enable && udp().tac.temp_min == 20 && udp().tac.temp_max == 24);
        assertTrue(smart.isFinishing());
        P2Pages.returnTo(settings);
        P2Pages.clickOnceShown(settings, settings.getString(R.string.tempe_curve));
        LinkonTempcurveActivity curve = P2Pages.openStarted(LinkonTempcurveActivity.class);
        curve.findViewById(R.id.btn_temperset_save).performClick();
        Pages.waitUntil(() -> udp().temp_curve != null && udp().temp_curve.length == 1 && udp().temp_curve[0].enable);
        assertEquals(11, udp().temp_curve[0].count);
        assertTrue(curve.isFinishing());
    }
}
