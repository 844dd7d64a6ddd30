/*
 * Exercises the app's light pages against the simulated SDK. One test deletes remote 3003 through
 * the Edit action of its row on the main page, then waits for McbLightRmtDev to stop returning it.
 * The other opens the light's control page, powers the light from the panel's centre tab, then
 * turns on segment switching in settings. Each check re-reads the light through light() instead of
 * holding a reference, and closePages runs after each test.
 */
package com.galmevo.mcblight;

import android.widget.CheckBox;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.community.ui.CmtyDevListJobTest;
import com.galmevo.mcblight.dev.McbLightRmtDev;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.view.custom.light.LightControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's lights: list, panel, power control, settings, and the lamp remotes bound to the gateway. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class McbLightJobTest {
    /** The gateway's light in the simulated home (stubs/home.json). */
    private static final int LIGHT_HANDLE = 0x02002201;

    /** The light as the app has it now (rebuilt from each report of the SDK). */
    private static McbLightSlave light() {
        return McbLightSlave.getSlaveByHandle(LIGHT_HANDLE);
    }

    /** The pages of a test end with it (see CmtyDevListJobTest). */
    @After
    public void closePages() {
        CmtyDevListJobTest.closeAllPages();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h10000dp")
    public void boundRemoteIsDeletedFromItsRow() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> McbLightRmtDev.getRmtDev(3003) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // The row is found by the nickname that the SDK's record gives remote 3003, not by a fixed
        // string.
        String name = McbLightRmtDev.getRmtDev(3003).getNickName().toString();
        Pages.swipeMenu(main, name, "Edit");
        // The Delete button is looked for in the most recently shown dialog, which the Edit action
        // is expected to have opened.
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        Pages.waitUntil(() -> McbLightRmtDev.getRmtDev(3003) == null);
    }

    @Test
    public void panelSwitchesLightOnAndSetsSegments() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> light() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Hall light");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof LightTabFragment);
        LightControlView panel = Pages.find(ctrl.getWindow().getDecorView(), LightControlView.class);
        // The panel starts disabled while the light is off; the same view must be enabled once the
        // light reports power.
        assertFalse(panel.isEnabled());

        // The centre tab of the panel is the control clicked to power the light on.
        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        Pages.waitUntil(() -> light().getPower());
        Pages.idle(3000);
        assertTrue(light().getPower());
        assertTrue(panel.isEnabled());

        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        assertFalse(light().isOpenFenduan());
        // The checkbox is searched for only inside the clickable row labelled "Segment switching",
        // so the click reaches that row's own box.
        Pages.find(Pages.findClickable(ctrl.getWindow().getDecorView(), "Segment switching"), CheckBox.class).performClick();
        Pages.waitUntil(() -> light().isOpenFenduan());
        Pages.idle(3000);
        // After the click, isOpenFenduan must be true while isOpenJiyi stays false, so only the
        // clicked option changed.
        assertTrue(light().isOpenFenduan() && !light().isOpenJiyi());
    }
}
