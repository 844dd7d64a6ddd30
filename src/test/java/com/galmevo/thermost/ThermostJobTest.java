package com.galmevo.thermost;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * K12, the thermostat (sub type 96, ext type 8) from P2's device list: its tab page's control,
 * off, one degree up, and the next mode, each shown on the page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class ThermostJobTest {
    /** The thermostat of the simulated home (stubs/home.json, p2): on, heating to 22 °C. */
    static final int THERMOST = 16781828;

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
}
