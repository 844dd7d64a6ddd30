package com.galmevo.rf.temphum;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

/** K11: the gateway's temperature and humidity sensor from P2's device list: its readings as they come. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class TemperHumJobTest {
    static final int SENSOR = 33554947;

    @Test
    public void readingsFollowTheSensor() throws InterruptedException {
        TemperHumControlActivity page = P2Pages.openSlave(P2Pages.openDevList(), SENSOR, TemperHumControlActivity.class);
        TextView temp = page.findViewById(R.id.txt_temper);
        TextView hum = page.findViewById(R.id.txt_hum);
        // 23 °C shown in the app's °F
        Pages.waitUntil(() -> "73".equals(temp.getText().toString()) && "45".equals(hum.getText().toString()));

        ShadowP2CLib.sensorMeasures(SENSOR, "cur_temp", 25);
        ShadowP2CLib.sensorMeasures(SENSOR, "cur_hum", 60);
        Pages.waitUntil(() -> "77".equals(temp.getText().toString()) && "60".equals(hum.getText().toString()));
    }
}
