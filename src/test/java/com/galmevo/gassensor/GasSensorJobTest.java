/*
 * Drives the simulated home's gas sensor through the app's screens under Robolectric. The test
 * starts the SDK and waits until the sensor at its handle is known and has valid data. It then
 * opens the main page, taps the sensor's row, and checks the panel's fragment, its alarm text and
 * its hidden battery view. Last, it opens the settings and searches the whole window for a "Device
 * control" text.
 */
package com.galmevo.gassensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.gassensor.dev.GasSensorSlave;
import com.galmevo.gassensor.ui.GasSensorTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's gas sensor: list, its own panel (no battery), its settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class GasSensorJobTest {
    /** The gateway's gas sensor in the simulated home (stubs/home.json). */
    private static final int GAS_HANDLE = 0x02003201;

    @Test
    public void panelShowsGasSensorAndSettingsOpen() throws Exception {
        Pages.startSdk();
        // Both the type and isDataValid are polled, so the panel below opens only once the device
        // exists and reports data.
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(GAS_HANDLE) instanceof GasSensorSlave
                && ((GasSensorSlave) UiShareData.sApiFactory.getDev(GAS_HANDLE)).isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // The wait lets the main page lay out its device rows before a row's text is clicked.
        Pages.idle(2000);
        Pages.clickText(main, "Kitchen gas sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof GasSensorTabFragment);
        assertEquals("Nothing detected: combustible gas",
                ((TextView) ctrl.findViewById(R.id.hmsr_ctrl_alarm_msg1)).getText().toString());
        // A gas sensor runs on mains power: no battery shows.
        assertEquals(View.INVISIBLE, ctrl.findViewById(R.id.hmsr_ctrl_sbv).getVisibility());

        // The sensor's settings page opens from the panel, with its device control section.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        assertTrue(textShown(ctrl.getWindow().getDecorView(), "Device control"));
    }

    private static boolean textShown(View view, String text) {
        // contentEquals compares characters, so a styled or non-String CharSequence with the same
        // text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first walk. The loop condition stops at once for a view that is not a ViewGroup,
        // so a leaf without the text falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (textShown(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
