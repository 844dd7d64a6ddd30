package com.galmevo.yinsulight;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.base.Pages;
import com.galmevo.ledelight.LightPanelView;
import com.ixnezo.clib.YinsuLampState;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * K12, the Wi-Fi light (sub type 113, ext type 2) from P2's device list: its tab page's colour
 * panel, the light turned off with the panel's power key, as the panel then shows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class YinsuLightJobTest {
    /** The light of the simulated home (stubs/home.json, p2): on, orange. */
    static final int LIGHT = 16781829;

    static YinsuLampState lamp() {
        return (YinsuLampState) MyUtils.getDevByHandle(LIGHT, false).com_udp_info.device_info;
    }

    @Test
    public void panelTurnsTheLightOff() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), LIGHT);
        YinsuLightTabActivity tab = P2Pages.openStarted(YinsuLightTabActivity.class);
        YinsuLightControlActivity control = P2Pages.openTab(tab, 0, YinsuLightControlActivity.class);
        LightPanelView panel = Pages.find(control.getWindow().getDecorView(), LightPanelView.class);
        Pages.waitUntil(() -> panel.getPowerStatus() == LightPanelView.POWER_STATUS_ON);

        // a finger on the panel's power key
        Rect key = ReflectionHelpers.getField(panel, "rectPanelPower");
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.exactCenterX(), key.exactCenterY(), 0));
        }
        Pages.waitUntil(() -> !lamp().power);
        Pages.waitUntil(() -> panel.getPowerStatus() == LightPanelView.POWER_STATUS_OFF);
        assertEquals(255, lamp().r);
    }
}
