/*
 * Drives the air sensor's tabbed pages under Robolectric. Each test opens the same slave from the
 * device list and then one tab by index: the readings panel (0), the history (1) or the settings
 * (2). Tests check two things: the page's rendered texts, through P2Pages.texts, and the device
 * data the library holds. They poll with Pages.waitUntil because both update after the simulated
 * device answers. One test overrides the qualifiers with a Chinese locale so the panel raises its
 * weather-city picker.
 */
package com.galmevo.rf.sensor6in1;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.RFMultiSensorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K11: the gateway's air sensor (six in one) from P2's device list: its row opens its own panel, with its readings; its vibration alarm switched on. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Sensor6in1JobTest {
    /**
     * Handle every test here passes to P2Pages.openSlave and RfPages.slave to reach this sensor.
     */
    static final int AIR = 33559046;

    /**
     * Waits on both readings at once because the panel fills only after the sensor's data arrives;
     * 23 °C gives 23 × 9/5 + 32 = 73.4, so "73" is the text looked for.
     */
    @Test
    public void rowOpensPanel() throws InterruptedException {
        Sensor6in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), AIR, Sensor6in1TabActivity.class);
        Sensor6in1PanelActivity panel = P2Pages.openTab(tab, 0, Sensor6in1PanelActivity.class);
        // its temperature (23 °C, in the app's °F) and humidity
        Pages.waitUntil(() -> P2Pages.texts(panel).contains("73") && P2Pages.texts(panel).contains("45"));
    }

    /** On a phone in Chinese the panel shows the weather's city: the gateway has none yet, and the picker's first city is set. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN-h2000dp")
    public void weatherCityPicked() throws InterruptedException {
        Sensor6in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), AIR, Sensor6in1TabActivity.class);
        Sensor6in1PanelActivity panel = P2Pages.openTab(tab, 0, Sensor6in1PanelActivity.class);
        // Both checks are needed: getLatestDialog is null before any dialog exists, and a dialog
        // already dismissed would not be showing.
        Pages.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // OK is pressed without choosing a city, so the picker's preselected first entry is what
        // gets set.
        P2Pages.clickInDialog(panel.getString(R.string.common_ok));
        Pages.waitUntil(() -> P2Pages.texts(panel).contains("广州"));
        // The same handle is asked of both the library and CityPickerHelper, so the pick must
        // reach both stores, not only the panel's text.
        assertEquals("广州", com.ixnezo.clib.CLib.ClEmGetCity(16777731));
        // and the app keeps it for the gateway
        assertEquals("广州", com.galmevo.citypicker.CityPickerHelper.getInstance().getLocCity(16777731));
    }

    /**
     * The vibration row is found by its label on the settings tab, and its checkbox is read from
     * inside that row.
     */
    @Test
    public void vibrationAlarmSwitchedOn() throws InterruptedException {
        Sensor6in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), AIR, Sensor6in1TabActivity.class);
        Sensor6in1SettingActivity settings = P2Pages.openTab(tab, 2, Sensor6in1SettingActivity.class);
        android.widget.CheckBox vibrate = RfPages.row(settings, settings.getString(R.string.rf_6in1_setting_vibrate_alarm))
                .findViewById(R.id.chb_item_selected);
        // Starting unchecked is the precondition that lets the later check prove the click changed
        // something.
        Pages.waitUntil(() -> !vibrate.isChecked());

        vibrate.performClick();
        // The device's reported flag is awaited first, so the switch is confirmed by the library
        // and not only by the checkbox toggling itself.
        Pages.waitUntil(() -> ((RFMultiSensorInfo) RfPages.slave(AIR).rfdev.dev_priv_data).shock_detector_alarm_onoff);
        // After idling, the row is looked up again rather than reusing the earlier checkbox, so
        // the check reads whatever the settings list shows once the device update has been
        // applied.
        Pages.idle(1000);
        Pages.waitUntil(() -> RfPages.row(settings, settings.getString(R.string.rf_6in1_setting_vibrate_alarm))
                .<android.widget.CheckBox>findViewById(R.id.chb_item_selected).isChecked());
    }

    /**
     * The history tab must first show both record kinds; the PM2.5 filter must then drop the
     * presence record and keep the alarm.
     */
    @Test
    public void historyFilter() throws InterruptedException {
        Sensor6in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), AIR, Sensor6in1TabActivity.class);
        Sensor6in1HistoryActivity history = P2Pages.openTab(tab, 1, Sensor6in1HistoryActivity.class);
        // all its records: someone seen, and an alarm (PM2.5)
        String seen = history.getString(R.string.rf_6in1_history_item_title_induction);
        String alarm = history.getString(R.string.rf_6in1_history_item_title_danger);
        Pages.waitUntil(() -> P2Pages.texts(history).contains(seen) && P2Pages.texts(history).contains(alarm));
        P2Pages.printScreen("Air sensor history", history);

        // the filter: PM2.5 alarms only
        history.findViewById(R.id.his_head_filter_rl).performClick();
        // The filter opens in a PopupWindow, reached through the application shadow's latest
        // popup; its content view is the ListView of filter items.
        android.widget.ListView items = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        String pm25 = history.getString(R.string.rf_6in1_history_filter_item_pm25);
        // Each adapter row is built with getView and searched for the PM2.5 label; a row without
        // it is skipped, and any row that has it is clicked.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.View item = items.getAdapter().getView(i, null, items);
            if (Pages.findClickable(item, pm25) != null) {
                Pages.findClickable(item, pm25).performClick();
            }
        }
        // The PM2.5 label must still be among the page's texts as well, alongside the alarm record
        // and without the presence record.
        Pages.waitUntil(() -> P2Pages.texts(history).contains(alarm) && !P2Pages.texts(history).contains(seen)
                && P2Pages.texts(history).contains(pm25));
        P2Pages.printScreen("Air sensor history, PM2.5 only", history);
    }
}
