package com.galmevo.immersionsensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.immersionsensor.dev.McbImsnSlave;
import com.galmevo.immersionsensor.ui.ImsnTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's water sensor: list, panel, pausing and resuming detection, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ImsnJobTest {
    /** The gateway's water sensor in the simulated home (stubs/home.json). */
    private static final int IMSN_HANDLE = 0x02003301;

    /** The sensor as the app has it now (rebuilt from each report of the SDK). */
    private static McbImsnSlave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(IMSN_HANDLE);
        return dev instanceof McbImsnSlave ? (McbImsnSlave) dev : null;
    }

    /** The view under view showing the text, or null. */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelPausesAndResumesDetectionAndListsHistory() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Kitchen water sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof ImsnTabFragment);
        assertEquals("Water detected!", ((TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_msg1)).getText().toString());

        // The button shown while water is detected pauses the detection for the minutes chosen
        // (15 unless turned); the panel then counts the pause down.
        ctrl.findViewById(R.id.hmsr_ctrl_check).performClick();
        Pages.idle(500);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().getAlarmPauseState());
        Pages.idle(3000);
        TextView pauseTime = (TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_pause_time);
        assertEquals(View.VISIBLE, pauseTime.getVisibility());
        assertTrue(pauseTime.getText().toString(), pauseTime.getText().toString().startsWith("14:5"));

        // Pressed again, it resumes the detection.
        ctrl.findViewById(R.id.hmsr_ctrl_check).performClick();
        Pages.waitUntil(() -> !sensor().getAlarmPauseState());
        Pages.idle(3000);
        assertEquals(View.INVISIBLE, pauseTime.getVisibility());

        Pages.clickText(ctrl, "History");
        Pages.idle(1000);
        assertNotNull(text(ctrl.getWindow().getDecorView(), "The sensor raised an alarm"));
    }
}
