package com.galmevo.mcbbathheater;

import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbbathheater.ui.BthhControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's bath heater: list, panel, light; the fan stays on while it heats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BathHeaterJobTest {
    /** The gateway's bath heater in the simulated home (stubs/home.json): light off, fan on. */
    private static final int HEATER_HANDLE = 0x0200E401;

    private static ClibBathHeaterStat stat() {
        Object dev = UiShareData.sApiFactory.getDev(HEATER_HANDLE);
        return dev instanceof BathHeaterSlave ? ((BathHeaterSlave) dev).getBathHeaterStat() : null;
    }

    @Test
    public void panelSwitchesLightAndKeepsFanWhileHeating() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> stat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        // the panel's blinking fan icon asks for frames without end: frames only as the clock goes on
        ShadowChoreographer.setPaused(true);
        Pages.clickText(main, "Bathroom heater");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        assertTrue(panel.getRootFragment() instanceof BthhControlFragment);
        ImageView light = (ImageView) panel.findViewById(R.id.imgv_bath_heater_bottom);
        assertEquals(R.drawable.bthh_bath_light_off, shadowOf(light.getDrawable()).getCreatedFromResId());

        Pages.clickText(panel, "Light");
        Pages.waitUntil(() -> stat().mLight);
        Pages.idle(3000);
        assertEquals(R.drawable.bthh_bath_light_on, shadowOf(light.getDrawable()).getCreatedFromResId());

        // The fan stays on while the instant heat is on.
        Pages.clickText(panel, "Heat stage 1");
        Pages.waitUntil(() -> stat().mHeat1);
        Pages.idle(3000);

        Pages.clickText(panel, "Fan");
        Pages.idle(3000);
        assertEquals("The fan stays on while the instant heat is on", ShadowToast.getTextOfLatestToast());
        assertTrue(stat().mWind);
    }
}
