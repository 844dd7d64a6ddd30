/*
 * Drives the three-in-one sensor through the simulated home under Robolectric: starts the SDK,
 * waits for the sensor's data, opens the main page and then the sensor's panel, checks the smoke
 * alarm and mute button, mutes, and opens the history. The sensor's state is read straight from
 * the API factory by handle, so each step polls it until the gateway's reply has landed.
 */
package com.galmevo.multisensor3;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.multisensor3.ui.MulSensor3Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's three-in-one sensor: list, panel alarm and mute, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MultiSensor3JobTest {
    /** The gateway's three-in-one sensor in the simulated home (stubs/home.json), beeping on smoke. */
    private static final int SENSOR_HANDLE = 0x02007301;

    /**
     * Yields null until the SDK has loaded a device of this kind under the handle, so waits can
     * poll it without throwing.
     */
    private static Mcb3In1SensorSlave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof Mcb3In1SensorSlave ? (Mcb3In1SensorSlave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Any view under the window whose text contains the given text, ignoring case, counts
        // here, whether shown or not.
        return !found.isEmpty();
    }

    @Test
    public void panelAlarmMuteAndHistory() throws Exception {
        Pages.startSdk();
        // Later steps dereference the sensor and its info without checks, so both must exist
        // first.
        Pages.waitUntil(() -> sensor() != null && sensor().getSensorInfo() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Kitchen 3-in-1 sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof MulSensor3Tab);
        assertEquals("Smoke detected", ((TextView) ctrl.findViewById(R.id.mul3_tv_ws_alarm_msg1)).getText().toString());
        View mute = ctrl.findViewById(R.id.mul3_btn_mute);
        assertEquals(View.VISIBLE, mute.getVisibility());

        // Muting stops the beeper; the smoke alarm itself stays.
        mute.performClick();
        Pages.waitUntil(() -> !sensor().getSensorInfo().isBibi);
        // Gives the panel time to redraw from the new state before the button's visibility is
        // checked.
        Pages.idle(3000);
        assertEquals(View.GONE, mute.getVisibility());
        assertTrue(sensor().getSensorInfo().mDetectSmoke);

        // History: the sensor's alarms.
        Pages.clickText(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "Smoke alarm"));
    }
}
