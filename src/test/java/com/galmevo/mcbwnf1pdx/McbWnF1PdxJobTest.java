/*
 * Drives the F1 power box's control page. The test waits for a box whose voltage is above zero,
 * opens the page, and checks the voltage label and the off icon. It powers the relay on, visits
 * the Timers, History, Power and Settings tabs in turn, and finally clears the load limit. Tabs
 * are switched through clickTab and text is found through shows, which searches every view in the
 * window. The device is re-read through box() on each poll.
 */
package com.galmevo.mcbwnf1pdx;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxTabFragment;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's F1 power box: list, panel power and readings, timers, history, electricity, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbWnF1PdxJobTest {
    /** The gateway's power box in the simulated home (stubs/home.json), off, at 220 V. */
    private static final int BOX_HANDLE = 0x0200B701;

    private static McbWnF1PdxSlave box() {
        Object dev = UiShareData.sApiFactory.getDev(BOX_HANDLE);
        // A box that reports zero volts is treated like no box, so the first wait also lasts until
        // a voltage reading exists for the 220V label.
        return dev instanceof McbWnF1PdxSlave && ((McbWnF1PdxSlave) dev).getVoltage() > 0 ? (McbWnF1PdxSlave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matching ignores case and accepts text contained in a longer label.
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void clickTab(SimpleActivity page, String name) {
        // The tab label is looked for only inside the TabLayout, so a "Power" or "Settings" text
        // elsewhere on the page is not clicked by mistake.
        Pages.findClickable(Pages.find(page.getWindow().getDecorView(), TabLayout.class), name).performClick();
        // The short idle gives the page time to show the chosen tab before the next lookup.
        Pages.idle(500);
    }

    @Test
    public void panelPowerTimersAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> box() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Workshop power box");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof WnF1PdxTabFragment);
        // The reading is expected as "220V", with no space between the number and the unit.
        assertTrue(shows(ctrl, "220V"));
        ImageView power = (ImageView) ctrl.findViewById(R.id.imgv_eplug_power);
        assertEquals(R.drawable.wnf1_pdx_ctrl_off, shadowOf(power.getDrawable()).getCreatedFromResId());

        // The power button closes the relay.
        power.performClick();
        Pages.waitUntil(() -> box().isPowerOn());
        Pages.idle(3000);
        // The icon is compared by the drawable resource it was created from, after the device has
        // reported power on.
        assertEquals(R.drawable.wnf1_pdx_ctrl_on, shadowOf(power.getDrawable()).getCreatedFromResId());

        // Its timer, then its settings: the load limit, switched off.
        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> shows(ctrl, "06:45"));
        // Its history: switched on by its timer, then its power over the limit; its electricity,
        // a day's 2.5 kWh, from the same records.
        clickTab(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "(timer)") && shows(ctrl, "Power over the limit"));
        clickTab(ctrl, "Power");
        Pages.waitUntil(() -> shows(ctrl, "2.5"));
        clickTab(ctrl, "Settings");
        Pages.waitUntil(() -> shows(ctrl, "Load over the limit"));
        // The clickable label's parent is taken as the row, so the checkbox found inside it
        // belongs to the load limit row.
        View loadLimit = (View) Pages.findClickable(ctrl.getWindow().getDecorView(), "Load over the limit").getParent();
        Pages.find(loadLimit, CheckBox.class).performClick();
        // Success is read from the device's state, with isLoadThresholdEnable turning false, not
        // from the checkbox.
        Pages.waitUntil(() -> !box().getF1PdxState().isLoadThresholdEnable());
    }
}
