/*
 * Robolectric tests that open the gateway's temperature and humidity sensor from the device list
 * and check that its pages follow the simulated device in both directions. The first test pushes
 * new readings through ShadowP2CLib and waits until the control page's text views and chart data
 * show them. The second ticks an alarm box on the settings tab and waits for the flag to reach the
 * device's private data. Each test opens the pages afresh from the device list.
 */
package com.galmevo.rf.temphum;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galmevo.rf.RfPages;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertTrue;

/** K11: the gateway's temperature and humidity sensor from P2's device list: its readings as they come. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class TemperHumJobTest {
    /**
     * One handle names the sensor for openSlave, ShadowP2CLib and RfPages.slave alike, so all
     * three must refer to the same device.
     */
    static final int SENSOR = 33554947;

    @Test
    public void readingsFollowTheSensor() throws InterruptedException {
        TemperHumTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), SENSOR, TemperHumTabActivity.class);
        TemperHumControlActivity page = P2Pages.openTab(tab, 0, TemperHumControlActivity.class);
        TextView temp = page.findViewById(R.id.txt_temper);
        TextView hum = page.findViewById(R.id.txt_hum);
        // 23 °C shown in the app's °F
        Pages.waitUntil(() -> "73".equals(temp.getText().toString()) && "45".equals(hum.getText().toString()));

        // Readings are fed in °C while the page shows °F.
        ShadowP2CLib.sensorMeasures(SENSOR, "cur_temp", 25);
        ShadowP2CLib.sensorMeasures(SENSOR, "cur_hum", 60);
        // 25 °C becomes 77 °F (25 × 9/5 + 32), and humidity passes through unchanged as 60.
        Pages.waitUntil(() -> "77".equals(temp.getText().toString()) && "60".equals(hum.getText().toString()));

        // its curve of the last hours: the humidity an hour ago (47 %) is the curve's point 11
        Pages.waitUntil(() -> {
            // Reflection reads the chart's private staticData; row 1 holds the humidity curve.
            float[][] curves = org.robolectric.util.ReflectionHelpers.getField(Pages.find(page.getWindow().getDecorView(),
                    com.galmevo.view.custom.ChartTemperHum.class), "staticData");
            // The null checks keep the condition false until the chart has loaded its data.
            return curves != null && curves[1] != null && curves[1][11] == 47f;
        });
    }

    @Test
    public void temperatureAlarmSwitchedOn() throws InterruptedException {
        TemperHumTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), SENSOR, TemperHumTabActivity.class);
        // Tab index 1 is the settings page.
        TemperHumSmartSettingActivity settings = P2Pages.openTab(tab, 1, TemperHumSmartSettingActivity.class);
        String alarm = settings.getString(R.string.temp_hum_temp_alarm_enable);
        RfPages.row(settings, alarm).findViewById(R.id.chb_item_selected).performClick();
        // Waits for the device model itself rather than the UI, so the click has to reach the
        // simulated sensor.
        Pages.waitUntil(() -> ((com.ixnezo.clib.HmTempHumInfo) RfPages.slave(SENSOR).rfdev.dev_priv_data).alarm_temp_enable);
        Pages.idle(1000);
        // The row is looked up again after the idle, so a list rebuilt on refresh must still show
        // the box ticked.
        assertTrue(RfPages.row(settings, alarm).<android.widget.CheckBox>findViewById(R.id.chb_item_selected).isChecked());
    }
}
