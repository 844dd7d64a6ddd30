package com.galmevo.heatvalve;

import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.McbHeatValveTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's heat valve: list, panel, closing the valve, switching to the auto mode's periods, open-window detection in Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbHeatValveJobTest {
    /** The gateway's heat valve in the simulated home (stubs/home.json): by hand, 21.5 degrees (70.7 F in English). */
    private static final int VALVE_HANDLE = 0x02003501;

    private static McbHeatValveSlave valve() {
        Object dev = UiShareData.sApiFactory.getDev(VALVE_HANDLE);
        return dev instanceof McbHeatValveSlave ? (McbHeatValveSlave) dev : null;
    }

    @Test
    public void panelClosesValveAndSwitchesMode() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> valve() != null && valve().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        // the panel's turning circle asks for frames without end: frames only as the clock goes on
        ShadowChoreographer.setPaused(true);
        Pages.clickText(main, "Study heat valve");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbHeatValveTabFragment);
        TextView setTemp = (TextView) ctrl.findViewById(R.id.txt_set_temp);
        assertEquals("70.7°F", setTemp.getText().toString());

        // The power button closes the valve: the manual temperature goes down to 4.5 degrees.
        ctrl.findViewById(R.id.ll_power).performClick();
        Pages.waitUntil(() -> valve().getManualTemp() == 45);
        Pages.idle(3000);
        assertEquals("Closed", setTemp.getText().toString());

        // The bar's mode button switches to the auto mode, which lists the day periods.
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.htvl_icon_mode).performClick();
        Pages.waitUntil(() -> valve().getMode() == 1);
        Pages.idle(3000);
        assertEquals("Auto", ((TextView) ctrl.findViewById(R.id.txt_dev_mode)).getText().toString());
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Monday"));

        // Settings: open-window detection switched off.
        Pages.clickText(ctrl, "Settings");
        Pages.waitUntil(() -> Pages.findClickable(ctrl.getWindow().getDecorView(), "Open window detection") != null);
        Pages.find(Pages.findClickable(ctrl.getWindow().getDecorView(), "Open window detection"), CheckBox.class).performClick();
        Pages.waitUntil(() -> !valve().isWindowFun());
    }
}
