/*
 * Drives the thermostat's page in Robolectric against the simulated home. It starts the SDK and
 * waits until the device has reported a status. Then it opens the main list and the thermostat's
 * tab page and checks the mode and the 26-degree reading. It switches the device off with a touch
 * on the control grid's power item and waits out the panel's post-control delay before reading
 * "Off". Last, it opens Settings.
 */
package com.galmevo.xyaircon;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.xyaircon.dev.XyAirconDev;
import com.galmevo.xyaircon.ui.XyAirconTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the thermostat air conditioner: list, panel power, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class XyAirconJobTest {
    /** The thermostat in the simulated home (stubs/home.json): on, constant 26 degrees. */
    private static final int XY_HANDLE = 0x01005401;

    /**
     * Yields null both when the handle maps to another type and while mInfo.mStat is still null,
     * so the wait at the test's start lasts until the first status has arrived.
     */
    private static XyAirconDev thermostat() {
        Object dev = UiShareData.sApiFactory.getDev(XY_HANDLE);
        return dev instanceof XyAirconDev && ((XyAirconDev) dev).mInfo.mStat != null ? (XyAirconDev) dev : null;
    }

    /**
     * Walks the whole window's view tree; a TextView matches when its text contains the given
     * string, ignoring case, so "Off" also matches longer texts that contain it.
     */
    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelPowerAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> thermostat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study thermostat");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof XyAirconTabFragment);
        TextView temp = (TextView) ctrl.findViewById(R.id.xyac_temp_tv);
        assertTrue(shows(ctrl, "Constant temperature"));
        // The expected text comes from the app's own formatter, so the check does not depend on
        // how the unit or decimals are written.
        assertEquals(UiUtils.TempHum.getCentTempDesc(26, 0), temp.getText().toString());

        // A tap on the power button (second of the grid) switches the thermostat off.
        RecyclerView grid = (RecyclerView) ctrl.findViewById(R.id.xyac_control_list);
        // Position 1 is the power item; the view holder is null unless the grid has laid that
        // position out.
        View power = grid.findViewHolderForAdapterPosition(1).itemView;
        long now = SystemClock.uptimeMillis();
        // A down/up pair at point (5, 5) inside the item, with equal timestamps, gives a touch
        // listener a complete tap.
        power.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        power.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        Pages.waitUntil(() -> !thermostat().isPowerOn());
        // the panel shows the reported state once its 5 s wait after a control ends
        Pages.idle(5500);
        // The 5500 ms idle is the 5 s wait plus 500 ms of margin; read earlier, the text could
        // still show the temperature.
        assertEquals("Off", temp.getText().toString());

        // Settings: the device's information.
        Pages.clickText(ctrl, "Settings");
        // Polled rather than asserted, since the tab's content can appear after the click returns.
        Pages.waitUntil(() -> shows(ctrl, "Device information"));
    }
}
