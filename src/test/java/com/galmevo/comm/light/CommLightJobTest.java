package com.galmevo.comm.light;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.comm.light.impl.LightModeInterface;
import com.galmevo.yslt.dev.YsLightDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the light pages: a scene picked on the scene tab reaches the Wi-Fi light. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommLightJobTest {
    /** The colour and white light of the simulated home (stubs/home.json). */
    private static final int LIGHT_HANDLE = 0x01007101;

    /** The light's mode as the app has it now, or -1 while the light is not read. */
    private static int mode() {
        YsLightDev dev = YsLightDev.getDevByHandle(LIGHT_HANDLE);
        return dev == null ? -1 : dev.getLightImpl(LightModeInterface.class, null).getModeId();
    }

    @Test
    public void sceneTabSetsLightMode() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> mode() != -1);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Dining light");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertEquals(9, mode());

        Pages.clickText(ctrl, "Scene");
        Pages.idle(500);
        Pages.clickText(ctrl, "Reading");
        Pages.waitUntil(() -> mode() != 9);
        Pages.idle(3000);
        assertEquals(3, mode());
        View row = Pages.findClickable(ctrl.getWindow().getDecorView(), "Reading");
        assertTrue(((View) Pages.find(row, TextView.class).getParent()).isSelected());
    }
}
