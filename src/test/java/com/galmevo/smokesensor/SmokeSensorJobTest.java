/*
 * Waits until the SDK reports the smoke sensor with valid data, walks from the main page to its
 * control page, and checks the guarded texts. A tap on the circle view then swaps the same two
 * text views to the alarm texts, and back again once the two-second demo ends. The views are
 * looked up once and read again after each step.
 */
package com.galmevo.smokesensor;

import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.smokesensor.dev.SmokeSensorSlave;
import com.galmevo.smokesensor.ui.SmokeSensorTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's smoke sensor: list, its own panel, and the panel's alarm demo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SmokeSensorJobTest {
    /** The gateway's smoke sensor in the simulated home (stubs/home.json). */
    private static final int SMOKE_HANDLE = 0x02003801;

    @Test
    public void panelShowsSmokeSensorAndDemoesAnAlarm() throws Exception {
        Pages.startSdk();
        // getDev can return null or another type before the report arrives; the instanceof check
        // also keeps the cast inside from failing.
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(SMOKE_HANDLE) instanceof SmokeSensorSlave
                && ((SmokeSensorSlave) UiShareData.sApiFactory.getDev(SMOKE_HANDLE)).isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // Gives the main page time to list its devices before the sensor's name is searched for.
        Pages.idle(2000);
        Pages.clickText(main, "Hall smoke sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof SmokeSensorTabFragment);
        TextView title = (TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_title);
        TextView msg = (TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_msg1);
        assertEquals("Guarded", title.getText().toString());
        assertEquals("Nothing detected: smoke", msg.getText().toString());

        // A tap on the circle shows for two seconds how an alarm looks.
        ctrl.findViewById(R.id.hmsr_ctrl_cfv).performClick();
        assertEquals("Alarm", title.getText().toString());
        assertEquals("Detected: smoke", msg.getText().toString());
        // 2500 ms outlasts the two-second demo by half a second, so the guarded title is back.
        Pages.idle(2500);
        assertEquals("Guarded", title.getText().toString());
    }
}
