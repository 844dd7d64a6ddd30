package com.galmevo.wuneng;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.ui.WunengTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the Wi-Fi plugs: the plug's list row, panel power, timers, settings; the S8's and F1's panels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WunengJobTest {
    /** The plug of the simulated home (stubs/home.json), off. */
    private static final int PLUG_HANDLE = 0x01001501;

    private static WunengDev plug() {
        Object dev = UiShareData.sApiFactory.getDev(PLUG_HANDLE);
        return dev instanceof WunengDev && ((WunengDev) dev).checkDataValid() ? (WunengDev) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void clickTab(SimpleActivity page, String name) {
        Pages.findClickable(Pages.find(page.getWindow().getDecorView(), TabLayout.class), name).performClick();
        Pages.idle(500);
    }

    @Test
    public void panelPowerTimersAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> plug() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Kitchen plug");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof WunengTabFragment);
        ImageView power = (ImageView) ctrl.findViewById(R.id.imgv_wuneng_power);
        assertEquals(R.drawable.wung_dev_new_power_off, shadowOf(power.getDrawable()).getCreatedFromResId());

        // The power button switches the plug on.
        power.performClick();
        Pages.waitUntil(() -> plug().isPowerOn());
        Pages.idle(3000);
        assertEquals(R.drawable.wung_dev_new_power_on, shadowOf(power.getDrawable()).getCreatedFromResId());

        // Its timer, then its settings: the indicator light, switched from off to always on.
        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> shows(ctrl, "22:30"));
        clickTab(ctrl, "Settings");
        Pages.waitUntil(() -> shows(ctrl, "Indicator light"));
        Pages.clickText(ctrl, "Indicator light");
        Pages.clickText(ctrl, "Always on");
        Pages.waitUntil(() -> plug().getLedOnOff() == 1);

        // The S8 plug's and the F1 power box's own panels, with their readings.
        assertTrue(shows(openFromList(main, "Bedroom S8 plug"), "55%"));
        assertTrue(shows(openFromList(main, "Garage power box"), "220V"));
    }

    private static SimpleActivity openFromList(SimpleActivity main, String name) {
        Pages.clickText(main, name);
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof WunengTabFragment);
        return ctrl;
    }
}
