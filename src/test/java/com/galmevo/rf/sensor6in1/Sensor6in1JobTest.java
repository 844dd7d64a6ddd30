package com.galmevo.rf.sensor6in1;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.base.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K11: the gateway's air sensor (six in one) from P2's device list: its row opens its own panel, with its readings. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Sensor6in1JobTest {
    static final int AIR = 33559046;

    @Test
    public void rowOpensPanel() throws InterruptedException {
        Sensor6in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), AIR, Sensor6in1TabActivity.class);
        Sensor6in1PanelActivity panel = P2Pages.openTab(tab, 0, Sensor6in1PanelActivity.class);
        // its temperature (23 °C, in the app's °F) and humidity
        Pages.waitUntil(() -> P2Pages.texts(panel).contains("73") && P2Pages.texts(panel).contains("45"));
    }
}
