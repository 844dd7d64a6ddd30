/*
 * Covers the door magnet's panel end to end, and separately draws its lock view. The first test
 * starts the SDK and waits for valid magnet data. It then checks the panel's state strings, arms
 * the magnet through the switch listener, and reads the history. Next it turns on auto arm in
 * Settings and finds the versions on the device information page. After each action it waits on
 * the device held by the SDK factory or on the page's texts. The second test needs no SDK: it
 * measures, lays out and draws a CircleMagnetLockView on an 800 by 800 bitmap, and passes if
 * nothing throws.
 */
package com.galmevo.mcbdoormagnet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbdoormagnet.ui.DoorMagnetTabFragment;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's door magnet: list, panel guard switch, history, auto guard setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DoorMagnetJobTest {
    /** The gateway's door magnet in the simulated home (stubs/home.json). */
    private static final int MAGNET_HANDLE = 0x02002B01;

    /**
     * The device is looked up by handle on every call, so polling sees it once it exists. The
     * result is null until then, and for any other type.
     */
    private static DoorMagnetSlave magnet() {
        Object dev = UiShareData.sApiFactory.getDev(MAGNET_HANDLE);
        return dev instanceof DoorMagnetSlave ? (DoorMagnetSlave) dev : null;
    }

    /**
     * Matching follows findViewsWithText, which checks for the text inside a view's text, ignoring
     * case.
     */
    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelGuardHistoryAndAutoGuard() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> magnet() != null && magnet().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Balcony door magnet");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof DoorMagnetTabFragment);
        CircleMagnetLockView state = (CircleMagnetLockView) ctrl.findViewById(R.id.cmv_magnet_state);
        // The lock view exposes its status and action strings as text, so these reads show the
        // state before arming.
        assertEquals("Door magnet closed", state.getStatusStr());
        assertEquals("Not guarded", state.getActionStr());

        // The switch slid to its right (protected) side arms the door magnet.
        AnimSwitchView guard = (AnimSwitchView) ctrl.findViewById(R.id.asv_magnet_switch);
        // Calling the listener with true stands for sliding the switch to its protected side.
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        Pages.waitUntil(() -> magnet().isGuardState());
        Pages.idle(3000);
        // Three seconds of idle time let the view redraw from the device's new state before its
        // action string is read.
        assertEquals("Guarded", state.getActionStr());

        // History: the door's openings and closings.
        Pages.clickText(ctrl, "History");
        // History loads after the tab opens, so the test polls until an entry shows.
        Pages.waitUntil(() -> shows(ctrl, "Door opened"));

        // Settings: auto arm, kept by the gateway.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        // The Auto arm row is found by text, and the click goes to the CheckBox inside it rather
        // than to the row.
        Pages.find(Pages.findClickable(ctrl.getWindow().getDecorView(), "Auto arm"), CheckBox.class).performClick();
        Pages.waitUntil(() -> magnet().getAutoGuardOn().isEnable());
        // Enabling auto arm must leave the separate auto disarm setting off.
        assertTrue(!magnet().getAutoGuardOff().isEnable());

        // Device information: the versions that the gateway reports for the sub-device
        Pages.clickText(ctrl, "Device information");
        SimpleActivity info = Pages.openStarted();
        // Both version strings have to appear among the page's texts, and the wait ends only when
        // both do.
        Pages.waitUntil(() -> Pages.texts(info).contains("1.0") && Pages.texts(info).contains("1.0.6"));
    }

    /** The 2-in-1 panel with its lock closed and its panel open draws. */
    @Test
    public void twoInOnePanelOpenWithLockClosedDraws() {
        CircleMagnetLockView view = new CircleMagnetLockView(RuntimeEnvironment.getApplication());
        // EXACTLY specs fix the view's size at 800 by 800, so layout and draw work with known
        // bounds.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 800);
        // This is the state named in the method comment: lock closed, panel open.
        view.set2in1PanelShowStatus(false, true);
        // The test has no assertion: any exception thrown while drawing fails it.
        view.draw(new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)));
    }
}
