package com.galmevo.rf.watersensor;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CommDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's water sensor from P2's device list: its alarm on the panel, paused; its alarm settings. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class WaterSensorJobTest {
    static final int WATER = 33559044;

    @Test
    public void waterAlarmPaused() throws InterruptedException {
        WaterSensorTab tab = P2Pages.openSlave(P2Pages.openDevList(), WATER, WaterSensorTab.class);
        WaterSensorPanelActivity panel = P2Pages.openTab(tab, 0, WaterSensorPanelActivity.class);
        TextView title = panel.findViewById(R.id.txtv_ws_alarm_title);
        Pages.waitUntil(() -> panel.getString(R.string.is_guard_open).equals(title.getText().toString()));

        // the sensor finds water: the panel alarms
        ShadowP2CLib.detectorAlarms(WATER);
        Pages.waitUntil(() -> panel.getString(R.string.slave_rf_water_alarm).equals(title.getText().toString()));

        // its button pauses the alarm for the time the dialog offers first
        panel.findViewById(R.id.btn_check).performClick();
        P2Pages.clickInDialog(panel.getString(R.string.common_ok));
        Pages.waitUntil(() -> ((CommDetector) RfPages.slave(WATER).rfdev.dev_priv_data).stat.is_pause_alarm
                && panel.findViewById(R.id.txtv_ws_alarm_time).getVisibility() == View.VISIBLE);

        // its settings tab: the alarm's settings
        com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity settings = P2Pages.openTab(tab, 2,
                com.galmevo.airplug.smartsettings.AlarmSlaveSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.alarm_setting));
        P2Pages.openStarted(com.galmevo.common.CommSmartSettingActivity.class);
    }
}
