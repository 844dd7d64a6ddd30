package com.galmevo.cosensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.cosensor.dev.CoSensorSlave;
import com.galmevo.cosensor.ui.CoSensorTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J11 for the gateway's CO sensors: list, panel, pausing and resuming an alarm's detection (the
 * panel of every alarm sensor on the hmsensor base), and the Wuan sensor's inspection history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CoSensorJobTest {
    /** The gateway's CO sensor in the simulated home (stubs/home.json). */
    private static final int CO_HANDLE = 0x02003601;

    private static CoSensorSlave sensor(int handle) {
        Object dev = UiShareData.sApiFactory.getDev(handle);
        return dev instanceof CoSensorSlave ? (CoSensorSlave) dev : null;
    }

    /** The view under view whose text holds the part, or null. */
    private static TextView text(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), part);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelPausesAlarmAndWuanListsInspections() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor(CO_HANDLE) != null && sensor(CO_HANDLE).isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Kitchen CO sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof CoSensorTabFragment);
        assertEquals("Detected: carbon monoxide",
                ((TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_msg1)).getText().toString());

        // The pause button, shown while the sensor alarms, pauses detection for 15 minutes; the
        // sensor that the gateway then reports is paused.
        CoSensorSlave before = sensor(CO_HANDLE);
        View pause = ctrl.findViewById(R.id.hmsr_ctrl_check);
        assertEquals(View.VISIBLE, pause.getVisibility());
        pause.performClick();
        Pages.idle(500);
        assertEquals("15 minutes without alarms", ((TextView) ShadowDialog.getLatestDialog().getWindow()
                .getDecorView().findViewById(R.id.wheel_desp)).getText().toString());
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor(CO_HANDLE) != before && sensor(CO_HANDLE).getAlarmPauseState());
        Pages.idle(3000);
        TextView remain = (TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_pause_time);
        assertEquals(View.VISIBLE, remain.getVisibility());
        assertTrue(remain.getText().toString(), remain.getText().toString().startsWith("14:5"));
        assertEquals("Alarm paused", sensor(CO_HANDLE).getMajorDesc(ctrl).toString());

        // Pressed again, it resumes detection.
        CoSensorSlave paused = sensor(CO_HANDLE);
        pause.performClick();
        Pages.waitUntil(() -> sensor(CO_HANDLE) != paused && !sensor(CO_HANDLE).getAlarmPauseState());
        Pages.idle(3000);
        assertEquals(View.INVISIBLE, remain.getVisibility());

        // The Wuan sensor's history lists its inspections with the CO level found.
        Pages.clickText(main, "Boiler CO sensor");
        SimpleActivity wuan = Pages.openStarted();
        Pages.idle(500);
        Pages.clickText(wuan, "History");
        Pages.waitUntil(() -> text(wuan.getWindow().getDecorView(), "CO at 30 ppm") != null);
        assertNotNull(text(wuan.getWindow().getDecorView(), "CO normal"));
    }
}
