package com.galmevo.heatvalve;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.McbHeatValveTabFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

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

    /** The dialog of the type shown among the fragments, or in their child fragments. */
    private static <T> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            T found = type.isInstance(f) ? type.cast(f) : shown(f.getChildFragmentManager().getFragments(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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
        // A day's heating temperature, picked in the shown unit (70.7 F), is sent as 21.5 degrees.
        Pages.clickText(ctrl, "Monday");
        Pages.idle(100);
        Pages.findClickable(shown(ctrl.getSupportFragmentManager().getFragments(), StripDialogFragment.class).getView(),
                "Temperature setting").performClick();
        Pages.idle(100);
        WheelDialogFragment temps = shown(ctrl.getSupportFragmentManager().getFragments(), WheelDialogFragment.class);
        temps.notifyDataChanged(1, 34);
        temps.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> valve().getHeatTemp() == 215);

        // Settings: open-window detection switched off.
        Pages.clickText(ctrl, "Settings");
        Pages.waitUntil(() -> Pages.findClickable(ctrl.getWindow().getDecorView(), "Open window detection") != null);
        Pages.find(Pages.findClickable(ctrl.getWindow().getDecorView(), "Open window detection"), CheckBox.class).performClick();
        Pages.waitUntil(() -> !valve().isWindowFun());

        // Back by hand, smart temperature kept at 70.7 F shows as that, not as 70.7 degrees Celsius.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Device control").performClick();
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.htvl_icon_mode).performClick();
        Pages.waitUntil(() -> valve().getMode() == 0);
        Pages.clickText(ctrl, "Settings");
        Pages.clickText(ctrl, "Smart temperature");
        SimpleActivity smart = Pages.openStarted();
        smart.findViewById(R.id.ll_smart_temp_temp).performClick();
        Pages.idle(100);
        WheelDialogFragment keep = shown(smart.getSupportFragmentManager().getFragments(), WheelDialogFragment.class);
        keep.notifyDataChanged(1, 33);
        keep.notifyDataChanged(3, 33);
        keep.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        assertEquals("70.7°F", ((TextView) smart.findViewById(R.id.txt_smart_temp_temp)).getText().toString());
    }
}
