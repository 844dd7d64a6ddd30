package com.galmevo.eplug;

import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.common.TimerEditActivity;
import com.galmevo.common.TimerListActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EPlug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galmevo.airplug.P2Pages.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** K7: the socket from P2's device list: its power, its timers and its indicator light, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class EPlugJobTest {
    static final int SOCKET = 16777730;
    static final int S8 = 16777733;

    /** The socket as the stand-in holds it, read through the library's own call. */
    static EPlug stand() {
        return stand(SOCKET);
    }

    static EPlug stand(int handle) {
        return CLib.ClUserGetInfo(handle).getMasterDeviceInfo().eplug;
    }

    @Test
    public void socketPowerTimersAndLight() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, SOCKET);
        WunengTabActivity tab = P2Pages.openStarted(WunengTabActivity.class);
        P2Pages.printScreen("Socket", tab);

        // power on
        EPlugCtrlNewActivity ctrl = P2Pages.openTab(tab, 0, EPlugCtrlNewActivity.class);
        P2Pages.printScreen("Socket control", ctrl);
        ctrl.findViewById(R.id.btn_new_power).performClick();
        Pages.waitUntil(() -> stand().on_off);
        P2Pages.printScreen("Socket control, on", ctrl);

        // its timer switched off, then deleted; a new one added from the empty list
        TimerListActivity timers = P2Pages.openTab(tab, 1, TimerListActivity.class);
        P2Pages.printScreen("Socket timers", timers);
        View row = (View) Pages.findClickable(timers.getWindow().getDecorView(), "18:00").getParent();
        row.findViewById(R.id.timer_enable).performClick();
        Pages.waitUntil(() -> !stand().timers[0].enable);
        row.findViewById(R.id.rl_slide_container2).performClick();
        Pages.waitUntil(() -> stand().timers.length == 0 && timers.findViewById(R.id.rl_timer_empty).getVisibility() == View.VISIBLE);
        timers.findViewById(R.id.rl_timer_empty_style_onoff).performClick();
        TimerEditActivity edit = P2Pages.openStarted(TimerEditActivity.class);
        P2Pages.printScreen("Socket timer, new", edit);
        // its time row opens the time wheel
        click(edit, edit.getString(R.string.record_set_time));
        P2Pages.clickInDialog(edit.getString(R.string.common_ok));
        click(edit, edit.getString(R.string.common_save));
        Pages.waitUntil(() -> stand().timers.length == 1 && stand().timers[0].enable);
        assertTrue(edit.isFinishing());

        // the indicator light off (the settings tab follows the records tab of a socket with notices)
        EPlugSmartSettingsActivity settings = P2Pages.openTab(tab, 3, EPlugSmartSettingsActivity.class);
        P2Pages.printScreen("Socket settings", settings);
        click(settings, settings.getString(R.string.v3_led_mode_ctl));
        click(settings, settings.getString(R.string.v3_led_mode_off));
        // the page shows the change once the socket's news reaches it
        Pages.waitUntil(() -> stand().led_onoff == 0 && P2Pages.texts(settings).contains(settings.getString(R.string.v3_led_mode_off)));
        P2Pages.printScreen("Socket settings, light off", settings);
    }

    /** A timer page opened for a socket that is no longer there says so and closes before it starts. */
    @Test
    public void timerPageOfAGoneSocketCloses() throws InterruptedException {
        P2Pages.openDevList();
        android.content.Intent it = new android.content.Intent().putExtra("handle", 12345);
        TimerEditActivity edit = org.robolectric.Robolectric.buildActivity(TimerEditActivity.class, it).create().get();
        assertTrue(edit.isFinishing());
    }

    /** The socket's settings: its relay light smart, its power kept after a cut, its notices off. */
    @Test
    public void socketSettings() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), SOCKET);
        WunengTabActivity tab = P2Pages.openStarted(WunengTabActivity.class);
        EPlugSmartSettingsActivity settings = P2Pages.openTab(tab, 3, EPlugSmartSettingsActivity.class);
        click(settings, settings.getString(R.string.v3_led_relay_ctl));
        click(settings, settings.getString(R.string.v3_led_mode_smart));
        Pages.waitUntil(() -> stand().led2_onoff == 2);
        click(settings, settings.getString(R.string.led_regain_setting));
        click(settings, settings.getString(R.string.eplug_power_keep));
        Pages.waitUntil(() -> stand().reboot_action_type == 1);
        android.widget.ListView rows = Pages.find(settings.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.txt_item_content);
            if (title != null && settings.getString(R.string.v3_smart_notice).equals(title.getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.chb_item_selected).performClick();
            }
        }
        Pages.waitUntil(() -> !stand().msg_config.onoff);
        java.util.List<String> shown = P2Pages.printScreen("Socket settings, changed", settings);
        assertTrue(shown.containsAll(java.util.Arrays.asList(settings.getString(R.string.v3_led_mode_smart), settings.getString(R.string.eplug_power_keep))));

        // its device info: the connected phones' row has no details; the Wi-Fi row's show
        com.galmevo.rf.RfPages.lastClickable(settings.getWindow().getDecorView(), settings.getString(R.string.dev_settings_info)).performClick();
        DevInfoActivity info = P2Pages.openStarted(DevInfoActivity.class);
        click(info, info.getString(R.string.v3_dev_advanced_info_phone_num));
        click(info, info.getString(R.string.intelcenter_ssid));
        assertEquals(info.getString(R.string.intelcenter_detail_info),
                org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The gateway's RF plug (ext 48) switched on; its 86 box (ext 124) on, and its month page's use from the box's records. */
    @Test
    public void rfPlugAndBoxOnAndBoxsMonth() throws InterruptedException {
        int plug = 33571586;
        int box = 33571587;
        MainDevListActivity list = P2Pages.openDevList();
        WunengTabActivity tab = P2Pages.openSlave(list, plug, WunengTabActivity.class);
        P2Pages.openTab(tab, 0, EPlugCtrlNewActivity.class).findViewById(R.id.btn_new_power).performClick();
        Pages.waitUntil(() -> ((com.ixnezo.clib.KateRfEPlug) com.galmevo.rf.RfPages.slave(plug).rfdev.dev_priv_data).stat.onoff);

        tab = P2Pages.openSlave(list, box, WunengTabActivity.class);
        P2Pages.openTab(tab, 0, EPlugCtrlNewActivity.class).findViewById(R.id.btn_new_power).performClick();
        Pages.waitUntil(() -> ((com.ixnezo.clib.RFWuneng86BoxInfo) com.galmevo.rf.RfPages.slave(box).rfdev.dev_priv_data).stat.switch_ctrl == 1);
        Wuneng86ElecMonthActivity month = P2Pages.openTab(tab, 1, Wuneng86ElecMonthActivity.class);
        // 1.2 + 1.5 + 0.8 kWh in December
        Pages.waitUntil(() -> com.ixnezo.utils.MyUtils.getPower(3.5f).equals(((android.widget.TextView) month.findViewById(R.id.txt_elec_total)).getText().toString()));
        P2Pages.printScreen("86 box's month", month);
        // redrawn by the system (no prepareToDraw between), its chart keeps the y axis's width, so the curve stays put
        com.ixnezo.view.CustomCurveChartView chart = org.robolectric.util.ReflectionHelpers.getField(month, "mCccvElecMonth");
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        int axis = org.robolectric.util.ReflectionHelpers.getField(chart, "mYAxisWidth");
        chart.draw(canvas);
        assertEquals(axis, (int) org.robolectric.util.ReflectionHelpers.getField(chart, "mYAxisWidth"));
    }

    /** The S8 socket: its own control page with the room's climate, its power, its indicator light's smart mode. */
    @Test
    public void s8PowerAndSmartLight() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, S8);
        WunengTabActivity tab = P2Pages.openStarted(WunengTabActivity.class);
        com.galmevo.eplug.s8.EPlugS8CtrlActivity ctrl = P2Pages.openTab(tab, 0, com.galmevo.eplug.s8.EPlugS8CtrlActivity.class);
        assertTrue(P2Pages.printScreen("S8 socket control", ctrl).contains("48%"));
        ctrl.findViewById(R.id.btn_new_power).performClick();
        Pages.waitUntil(() -> stand(S8).on_off);

        // its day's curve (more → 24-hour curve): the last two hours' humidity, 48 and 50 %, average 49
        tab.findViewById(R.id.img_custom_title_btn2).performClick();
        android.widget.ListView menu = (android.widget.ListView) org.robolectric.Shadows.shadowOf(
                org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Pages.findClickable(menu.getAdapter().getView(0, null, menu), tab.getString(R.string.curve_title)).performClick();
        com.galmevo.eplug.s8.EplugS8TemperHumActivity curve = P2Pages.openStarted(com.galmevo.eplug.s8.EplugS8TemperHumActivity.class);
        Pages.waitUntil(() -> {
            float[][] curves = org.robolectric.util.ReflectionHelpers.getField(curve.findViewById(R.id.chart_temperhum), "staticData");
            return curves[1] != null && curves[1][11] == 49f;
        });
        // the room's 24 °C in the app's °F
        assertEquals("75.2", ((android.widget.TextView) curve.findViewById(R.id.txt_temper)).getText().toString());
        curve.finish();

        EPlugSmartSettingsActivity settings = P2Pages.openTab(tab, 2, EPlugSmartSettingsActivity.class);
        click(settings, settings.getString(R.string.v3_led_mode_ctl));
        click(settings, settings.getString(R.string.v3_led_mode_smart));
        Pages.waitUntil(() -> stand(S8).led_onoff == 2);
        P2Pages.printScreen("S8 socket settings, smart light", settings);
    }

    /** Mode info, the page after a socket is added: the socket renamed, then its control page. */
    @Test
    public void modeInfoRenamesThenOpensControl() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        assertTrue(com.galmevo.airplug.smartconfig.SmartConfigHelper.gotoNextPage(list, SOCKET));
        EplugModInfoActivity info = P2Pages.openStarted(EplugModInfoActivity.class);
        P2Pages.printScreen("Socket mode info", info);
        android.widget.EditText name = info.findViewById(R.id.edit_socket_name);
        name.setText("");
        info.findViewById(R.id.btn_linkage_ok).performClick();
        assertEquals(info.getString(R.string.eplug_modinfo_nickname_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("Tea socket");
        info.findViewById(R.id.btn_linkage_ok).performClick();
        Pages.waitUntil(() -> "Tea socket".equals(CLib.ClUserGetInfo(SOCKET).getMasterDeviceInfo().nickname));
        P2Pages.openStarted(WunengTabActivity.class);
        assertTrue(info.isFinishing());
    }
}
