package com.galmevo.yslt;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.yslt.dev.YsLightDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the Wi-Fi light: list, panel, power control through the light's own call. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class YsLightJobTest {
    /** The colour and white light of the simulated home (stubs/home.json). */
    private static final int LIGHT_HANDLE = 0x01007101;

    /** The light as the app has it now (rebuilt from each report of the SDK). */
    private static YsLightDev light() {
        return YsLightDev.getDevByHandle(LIGHT_HANDLE);
    }

    @Test
    public void panelSwitchesLightOn() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> light() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Dining light");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof LightTabFragment);
        LightControlView panel = Pages.find(ctrl.getWindow().getDecorView(), LightControlView.class);
        assertFalse(panel.isEnabled());

        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        Pages.waitUntil(() -> light().getPower());
        Pages.idle(3000);
        assertTrue(light().getPower());
        assertTrue(panel.isEnabled());
    }
}
