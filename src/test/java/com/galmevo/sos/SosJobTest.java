package com.galmevo.sos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.sos.ui.SosTabFragment;
import com.galmevo.view.custom.CustomWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's SOS button: list, panel alarm stop, alarm push settings, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SosJobTest {
    /** The gateway's SOS button in the simulated home (stubs/home.json). */
    private static final int SOS_HANDLE = 0x02003901;

    /** The button as the app has it now (rebuilt from each report of the SDK). */
    private static SosSlave sos() {
        Object dev = UiShareData.sApiFactory.getDev(SOS_HANDLE);
        return dev instanceof SosSlave ? (SosSlave) dev : null;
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
    public void panelStopsAlarmAndSettingsSetPushPeriodAndMode() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sos() != null && sos().isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Bedside SOS button");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof SosTabFragment);
        TextView center = (TextView) ctrl.findViewById(R.id.hmsr_ctrl_text_center);
        assertEquals("SOS call", center.getText().toString());

        // The stop button, shown while the button alarms, stops the alarm.
        View stop = ctrl.findViewById(R.id.hmsr_ctrl_check);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        Pages.waitUntil(() -> !sos().getAlarmState());
        Pages.idle(3000);
        assertEquals("Safe", center.getText().toString());
        assertEquals(View.GONE, stop.getVisibility());

        // Settings: the push period is turned to 50 s; push once goes to the button, and the push
        // period (push always only) goes away.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Push period");
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CustomWheelView) wheel.findViewById(R.id.dialog_wheel2)).setContentValue("50");
        wheel.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sos().getAlarmPeroid() == 50);
        Pages.idle(3000);
        assertNotNull(text(ctrl.getWindow().getDecorView(), "50 second"));
        Pages.clickText(ctrl, "Alarm push");
        Pages.clickText(ctrl, "Push once");
        Pages.waitUntil(() -> sos().getAlarmMode() == 1);
        Pages.idle(3000);
        assertNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Push period"));

        // History: the button's records are listed.
        Pages.clickText(ctrl, "History");
        Pages.idle(1000);
        assertNotNull(text(ctrl.getWindow().getDecorView(), "The sensor raised an alarm"));
    }
}
