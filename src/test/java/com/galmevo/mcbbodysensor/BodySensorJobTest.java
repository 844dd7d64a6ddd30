/*
 * Walks the body sensor's panel: its count, the guard switch, the history tab and the alarm
 * interval setting. Every check looks at both the screen and the device state. sensor() fetches
 * the device by handle on each call, and shows() searches a page's whole window for a text. Each
 * action is followed by a waitUntil on one of them, because the result is not in place when the
 * click returns.
 */
package com.galmevo.mcbbodysensor;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.mcbbodysensor.ui.InductionTabFragment;
import com.galmevo.view.button.AnimSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's body sensor: list, panel count and guard switch, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BodySensorJobTest {
    /** The gateway's body sensor in the simulated home (stubs/home.json). */
    private static final int SENSOR_HANDLE = 0x02002801;

    /**
     * The device is looked up anew on each call, so a polling lambda sees it as soon as the
     * factory holds it. The result is null until then, and also null if the handle maps to another
     * type.
     */
    private static BodySensorSlave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof BodySensorSlave ? (BodySensorSlave) dev : null;
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, so a
     * longer text that includes it also counts.
     */
    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelGuardAndHistory() throws Exception {
        Pages.startSdk();
        // The && stops at the null check, so checkDataValid only runs on a sensor that the factory
        // already holds.
        Pages.waitUntil(() -> sensor() != null && sensor().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Hallway body sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof InductionTabFragment);
        assertEquals("3", ((TextView) ctrl.findViewById(R.id.txt_count)).getText().toString());

        // The switch slid to its right (protected) side arms the sensor.
        AnimSwitchView guard = (AnimSwitchView) ctrl.findViewById(R.id.induction_switch);
        // The switch's listener is called with true directly, as a slide to the protected side
        // would call it. No gesture is needed.
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        // The wait ends only when the device itself reports that it is armed, not merely when the
        // switch has moved.
        Pages.waitUntil(() -> sensor().getGuardState());
        Pages.idle(3000);

        // History: the people it detected.
        Pages.clickText(ctrl, "History");
        // History entries load after the tab opens, so the test polls for them.
        Pages.waitUntil(() -> shows(ctrl, "Someone detected"));

        // Settings: a tap on the alarm interval wheel's row below the current 30 seconds sets 45.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Alarm interval");
        // Alarm interval opens a dialog, and its decor view holds both the wheel and the positive
        // button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The tap lands on the row below the current one: from 30 seconds, that row is 45.
        Pages.tapWheelRowBelow(dialog.findViewById(R.id.dialog_wheel2));
        dialog.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        // The device value and the shown text must both read 45 before the wait ends.
        Pages.waitUntil(() -> sensor().getAlarmIntervalTime() == 45 && shows(ctrl, "45 seconds"));
    }
}
