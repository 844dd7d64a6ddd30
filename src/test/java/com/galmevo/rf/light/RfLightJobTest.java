package com.galmevo.rf.light;

import android.widget.ImageView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.dianwei.LightSmartSwitchActivity;
import com.galmevo.rf.g1.G1PanelActivity;
import com.ixnezo.clib.RFLightState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * K10: the gateway's RF lights from P2's device list: a light's colour panel, a light switch's key,
 * and the light sensor's reading.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfLightJobTest {

    static RFLightState lamp(int handle) {
        return (RFLightState) RfPages.slave(handle).rfdev.dev_priv_data;
    }

    @Test
    public void lightPanelWhiteBrightnessThenPowerOff() throws InterruptedException {
        RFLightTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.LIGHT, RFLightTabActivity.class);
        RFLightControlActivity control = P2Pages.openTab(tab, 0, RFLightControlActivity.class);
        RFLightPanelView panel = Pages.find(control.getWindow().getDecorView(), RFLightPanelView.class);
        Pages.waitUntil(panel::getOnoffStatus);

        // the first quick key (25%): the light's white brightness
        RfPages.tapAt(panel, panel.getWidth() / 8f, (Float) ReflectionHelpers.callInstanceMethod(panel, "getQuickRowY"));
        Pages.waitUntil(() -> lamp(RfPages.LIGHT).getColdLight() == 25);

        // the power key in the panel's middle
        RfPages.tapAt(panel, (Float) ReflectionHelpers.callInstanceMethod(panel, "getCx"),
                (Float) ReflectionHelpers.callInstanceMethod(panel, "getCy"));
        Pages.waitUntil(() -> !lamp(RfPages.LIGHT).power);
        Pages.waitUntil(() -> !panel.getOnoffStatus());
        P2Pages.printScreen("RF light", control);
    }

    @Test
    public void lightSwitchOn() throws InterruptedException {
        LightSmartSwitchActivity page = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SMART_SWITCH, LightSmartSwitchActivity.class);
        ImageView status = page.findViewById(R.id.img_rf_light_sw_status);
        assertEquals(R.drawable.rf_light_sw_status_of, shadowOf(status.getDrawable()).getCreatedFromResId());

        RfPages.tap(page.findViewById(R.id.img_rf_light_sw_power));
        Pages.waitUntil(() -> lamp(RfPages.SMART_SWITCH).power);
        assertEquals(R.drawable.rf_light_sw_status_on, shadowOf(status.getDrawable()).getCreatedFromResId());
        P2Pages.printScreen("RF light switch", page);
    }

    @Test
    public void lightSensorReading() throws InterruptedException {
        G1PanelActivity page = P2Pages.openSlave(P2Pages.openDevList(), RfPages.G1, G1PanelActivity.class);
        android.widget.TextView reading = page.findViewById(R.id.txt_g1_down3);
        Pages.waitUntil(() -> page.getString(R.string.rf_g1_unit).replace("0", "320").equals(reading.getText().toString()));
        P2Pages.printScreen("RF light sensor", page);
    }
}
