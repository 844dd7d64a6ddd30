/*
 * Walks the water valve's control page. The test waits for the valve and its state, opens the page
 * from the main list, and checks that the power icon changes on a click. It then visits the
 * Timers, History and Settings pages and changes the longest watering time through a wheel dialog.
 * Text checks go through shows, which scans the whole window, and each step waits on that text or
 * on the valve's reported state. valve() fetches the device again for every check.
 */
package com.galmevo.mcbwatervalve;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbwatervalve.dev.McbWaterValveSlave;
import com.galmevo.mcbwatervalve.ui.McbWaterValveTabFragment;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's water valve: list, panel power, timer, history, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WaterValveJobTest {
    /** The gateway's water valve in the simulated home (stubs/home.json), closed. */
    private static final int VALVE_HANDLE = 0x0200F701;

    private static McbWaterValveSlave valve() {
        // A missing handle or an object of another type both give null.
        Object dev = UiShareData.sApiFactory.getDev(VALVE_HANDLE);
        return dev instanceof McbWaterValveSlave ? (McbWaterValveSlave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text contained in a view, ignoring case, so any label that
        // includes the given text counts.
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelPowerAndSettings() throws Exception {
        Pages.startSdk();
        // The state object is awaited as well, since later checks call getWaterValveStat() and use
        // its result without testing for null.
        Pages.waitUntil(() -> valve() != null && valve().getWaterValveStat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Garden water valve");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbWaterValveTabFragment);
        ImageView power = (ImageView) ctrl.findViewById(R.id.imgv_water_valve_power);
        // The icon is identified through Robolectric's shadow by the drawable resource it was
        // created from, because the ImageView itself keeps no resource id.
        assertEquals(R.drawable.mwvl_power_off, shadowOf(power.getDrawable()).getCreatedFromResId());

        // The power button opens the valve.
        power.performClick();
        Pages.waitUntil(() -> valve().getWaterValveStat().isStateOn());
        Pages.idle(3000);
        assertEquals(R.drawable.mwvl_power_on, shadowOf(power.getDrawable()).getCreatedFromResId());

        // Its timer: watering at 05:30.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Timers").performClick();
        // The timer is matched by the time it shows, not by its position in a list.
        Pages.waitUntil(() -> shows(ctrl, "05:30"));

        // History: the valve's last watering, opened by the app and ended when it was done.
        Pages.clickText(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "Water on") && shows(ctrl, "Water off"));

        // Settings: its watering times; the longest watering turned from 10 to 30 minutes.
        Pages.clickText(ctrl, "Settings");
        // With the trailing space, "10 " needs a space after the digits, so a label such as "100"
        // does not satisfy the check.
        Pages.waitUntil(() -> shows(ctrl, "Watering time") && shows(ctrl, "10 "));
        Pages.clickText(ctrl, "Longest watering");
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CustomWheelView) wheel.findViewById(R.id.dialog_wheel2)).setContentValue("30");
        wheel.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        // 1800 is 30 minutes in seconds, so getWaterTime counts seconds while the page shows
        // minutes; both the device and the page must change.
        Pages.waitUntil(() -> valve().getWaterValveStat().getWaterTime() == 1800 && shows(ctrl, "30 "));
    }
}
