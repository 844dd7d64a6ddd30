package com.galmevo.ledelight;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * K12, P2's pages of the LED light (sub type 26, ext type 1) from P2's device list: its colour
 * panel turns it off, its scene list turns it on in the scene chosen.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LedeLightP2JobTest {
    /** The lamp of the simulated home (stubs/home.json, p2): on, blue, no scene. */
    static final int LAMP = 16781831;

    @Test
    public void panelAndScenes() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), LAMP);
        LedeTabActivityV2 tab = P2Pages.openStarted(LedeTabActivityV2.class);

        // the panel's power key, as a finger taps it
        LedePanelActivity panelPage = P2Pages.openTab(tab, 0, LedePanelActivity.class);
        LightPanelView panel = Pages.find(panelPage.getWindow().getDecorView(), LightPanelView.class);
        Pages.waitUntil(() -> panel.getPowerStatus() == LightPanelView.POWER_STATUS_ON);
        Rect key = ReflectionHelpers.getField(panel, "rectPanelPower");
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, key.exactCenterX(), key.exactCenterY(), 0));
        }
        Pages.waitUntil(() -> !LedeLampInfo.findLampInfoByHandle(LAMP).onoff);
        Pages.waitUntil(() -> panel.getPowerStatus() == LightPanelView.POWER_STATUS_OFF);

        // the third scene: the lamp on in that mode
        LedeScenceActivity scenes = P2Pages.openTab(tab, 1, LedeScenceActivity.class);
        String third = scenes.getResources().getStringArray(R.array.wlgt_light_scene)[2];
        P2Pages.printScreen("Lamp scenes", scenes);
        Pages.waitUntil(() -> Pages.findClickable(scenes.getWindow().getDecorView(), third) != null);
        Pages.findClickable(scenes.getWindow().getDecorView(), third).performClick();
        Pages.waitUntil(() -> LedeLampInfo.findLampInfoByHandle(LAMP).modeId == 3 && LedeLampInfo.findLampInfoByHandle(LAMP).onoff);
        assertEquals(255, LedeLampInfo.findLampInfoByHandle(LAMP).b);
    }
}
