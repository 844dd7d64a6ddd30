/*
 * Drives the air conditioner through the app's screens. Once the SDK is started and the device
 * reports valid data, the test opens the main page and taps the device's row. It then checks that
 * the control page's root fragment is the expected one and that its status text goes from "Off" to
 * "On" after a power click, before it reaches the settings page. The device is looked up again on
 * every poll rather than kept, so each check sees the object the factory holds at that moment.
 */
package com.galmevo.mcbheaircon;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.mcbheaircon.ui.HEAirconTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's integrated air conditioner: list, panel, power, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HEAirconJobTest {
    /** The gateway's air conditioner in the simulated home (stubs/home.json), off. */
    private static final int AIRCON_HANDLE = 0x02009501;
    /** The control list's power button: after the temperature wheel and the shortcut timer. */
    private static final int POWER_POSITION = 2;

    private static HEAirconSlave aircon() {
        // getDev's result is tested with instanceof, so a missing handle and an object of another
        // type both give null.
        Object dev = UiShareData.sApiFactory.getDev(AIRCON_HANDLE);
        return dev instanceof HEAirconSlave ? (HEAirconSlave) dev : null;
    }

    @Test
    public void panelPowersOn() throws Exception {
        Pages.startSdk();
        // The null test comes first in the &&, so checkDataValid is only reached once a device of
        // the right type exists.
        Pages.waitUntil(() -> aircon() != null && aircon().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Lounge air conditioner");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof HEAirconTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals("Off", stat.getText().toString());

        RecyclerView list = (RecyclerView) ctrl.findViewById(R.id.mhea_control_list);
        // The power row must already be laid out: findViewHolderForAdapterPosition returns null
        // for a row that isn't, and the click would then throw.
        list.findViewHolderForAdapterPosition(POWER_POSITION).itemView.performClick();
        Pages.waitUntil(() -> aircon().isPowerOn());
        Pages.idle(3000);
        // The status text is read only after the device reports power on and the idle has let the
        // page catch up.
        assertEquals("On", stat.getText().toString());

        Pages.clickText(ctrl, "Settings");
        Pages.waitUntil(() -> Pages.findClickable(ctrl.getWindow().getDecorView(), "Device information") != null);
    }
}
