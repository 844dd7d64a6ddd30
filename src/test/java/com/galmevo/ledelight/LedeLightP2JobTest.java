package com.galmevo.ledelight;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.DeviceWifiChangeActivity;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.common.TimerEditActivity;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;
import com.galmevo.base.Pages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K12, P2's pages of the LED light (sub type 26, ext type 1) from P2's device list: its colour
 * panel turns it off, its scene list turns it on in the scene chosen. K3, its settings' Wi-Fi
 * change: the lamp joins the Wi-Fi that the phone is on. Its timers (added, switched, deleted)
 * and its settings (switch-on delay, state kept over a power cut).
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

    /** The lamp's timer tab: a timer added from the empty list, one from the title; one switched off in the list, the other deleted. */
    @Test
    public void timers() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), LAMP);
        LedeTabActivityV2 tab = P2Pages.openStarted(LedeTabActivityV2.class);
        SmartSocketTimerListActivity timers = P2Pages.openTab(tab, 2, SmartSocketTimerListActivity.class);
        ListView rows = timers.findViewById(R.id.lv_timer_list);
        // added from the empty list, then from the title's add button (the tab hands its click to the page in front)
        for (View add : new View[] {timers.findViewById(R.id.rel_no_content), tab.findViewById(R.id.img_custom_title_btn2)}) {
            int count = rows.getVisibility() == View.VISIBLE ? rows.getAdapter().getCount() : 0;
            timers.onClick(add);
            TimerEditActivity edit = P2Pages.openStarted(TimerEditActivity.class);
            P2Pages.click(edit, edit.getString(R.string.common_save));
            // the list comes back with the editor's result, as the system hands it
            assertTrue(edit.isFinishing());
            shadowOf(timers).callOnActivityResult(0xff, android.app.Activity.RESULT_CANCELED, null);
            P2Pages.returnTo(timers);
            Pages.waitUntil(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter().getCount() == count + 1);
        }
        assertTrue(stand().lampTimers[0].enable);
        P2Pages.printScreen("Lamp timers", timers);
        rows.getChildAt(0).findViewById(R.id.check_box).performClick();
        Pages.waitUntil(() -> java.util.Arrays.stream(stand().lampTimers).anyMatch(timer -> !timer.enable));
        // the lamp's answer lets the list show its timers again: the other's deletion shows
        rows.getChildAt(1).findViewById(R.id.rl_slide_container2).performClick();
        Pages.waitUntil(() -> stand().lampTimers.length == 1 && !stand().lampTimers[0].enable && rows.getAdapter().getCount() == 1);
    }

    /** The lamp's settings: its switch-on delay set high (the slider dragged to its end), its state kept over a power cut. */
    @Test
    public void settings() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), LAMP);
        LedeTabActivityV2 tab = P2Pages.openStarted(LedeTabActivityV2.class);
        LedeLightSettingsActivity settings = P2Pages.openTab(tab, 3, LedeLightSettingsActivity.class);
        com.ixnezo.view.CustomSeekBarSection delay = Pages.find(settings.getWindow().getDecorView(), com.ixnezo.view.CustomSeekBarSection.class);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            delay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, delay.getWidth() - 1, delay.getHeight() / 2f, 0));
        }
        Pages.waitUntil(() -> stand().delay_onoff == LedeLampInfo.POWER_DELAY_VALUE_HIGH);
        ListView rows = Pages.find(settings.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView title = rows.getChildAt(i).findViewById(R.id.txt_item_content);
            if (title != null && settings.getString(R.string.led_regain_setting).equals(title.getText().toString())) {
                rows.getChildAt(i).findViewById(R.id.chb_item_selected).performClick();
            }
        }
        Pages.waitUntil(() -> stand().on_stat.enable && stand().on_stat.type == 3);
    }

    /** The lamp as the stand-in holds it, read through the library's own call. */
    private static LedeLampInfo stand() {
        return (LedeLampInfo) CLib.ClUserGetInfo(LAMP).getMasterDeviceInfo().com_udp_info.device_info;
    }

    /** The lamp that also gives white light (stubs/home.json, p2): on, in colour. */
    static final int MAGIC_LAMP = 16781833;

    /** Taps, or drags along, the panel from the first point to the last, as a finger does. */
    private static void touch(LightPanelView panel, float[]... points) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now += 50, action, points[i][0], points[i][1], 0));
        }
        Pages.idle(100);
    }

    @Test
    public void magicLightWhite() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), MAGIC_LAMP);
        LedeTabActivityV2 tab = P2Pages.openStarted(LedeTabActivityV2.class);
        MagicLightPanelActivity page = P2Pages.openTab(tab, 0, MagicLightPanelActivity.class);
        LightPanelView panel = Pages.find(page.getWindow().getDecorView(), LightPanelView.class);
        Pages.waitUntil(() -> panel.getPowerStatus() == LightPanelView.POWER_STATUS_ON);

        // the panel's mode key: white light
        Rect mode = ReflectionHelpers.getField(panel, "rectPanelModeTouch");
        touch(panel, new float[]{mode.exactCenterX(), mode.exactCenterY()}, new float[]{mode.exactCenterX(), mode.exactCenterY()});
        Pages.waitUntil(() -> LedeLampInfo.findLampInfoByHandle(MAGIC_LAMP).isWcMode());
        Pages.waitUntil(() -> panel.getModeStatus() == LightPanelView.MODE_COLORT_SELECT);

        // the colour temperature dragged down the panel: warmer (from 20)
        Rect ctrl = ReflectionHelpers.getField(panel, "rectTouchCtrl");
        float x = ctrl.exactCenterX();
        touch(panel, new float[]{x, ctrl.exactCenterY()}, new float[]{x, ctrl.top + ctrl.height() * 0.7f},
                new float[]{x, ctrl.top + ctrl.height() * 0.9f}, new float[]{x, ctrl.top + ctrl.height() * 0.9f});
        Pages.waitUntil(() -> LedeLampInfo.findLampInfoByHandle(MAGIC_LAMP).cold > 50);
        assertEquals(50, LedeLampInfo.findLampInfoByHandle(MAGIC_LAMP).cold_l);
    }

    @Test
    public void wifiChange() throws InterruptedException {
        // the phone on another Wi-Fi than the lamp's (stubs/home.json: HomeWiFi)
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Garden WiFi");
        shadowOf(info).setFrequency(2437);
        shadowOf(wifi).setConnectionInfo(info);
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        // the magic lamp has no Wi-Fi of its own in the home: it joins the new one all the same
        for (int lamp : new int[]{LAMP, MAGIC_LAMP}) {
            P2Pages.clickDev(list, lamp);
            LedeTabActivityV2 tab = P2Pages.openStarted(LedeTabActivityV2.class);
            LedeLightSettingsActivity settings = P2Pages.openTab(tab, 3, LedeLightSettingsActivity.class);
            Pages.waitUntil(() -> Pages.findClickable(settings.getWindow().getDecorView(), settings.getString(R.string.dev_reset_wifi)) != null);
            Pages.findClickable(settings.getWindow().getDecorView(), settings.getString(R.string.dev_reset_wifi)).performClick();

            DeviceWifiChangeActivity change = P2Pages.openStarted(DeviceWifiChangeActivity.class);
            P2Pages.printScreen("Lamp Wi-Fi change", change);
            assertTrue(P2Pages.texts(change).contains("Garden WiFi"));
            ((EditText) change.findViewById(R.id.edt_pwd)).setText("garden-pass");
            change.findViewById(R.id.btn_change).performClick();
            Pages.waitUntil(change::isFinishing);
            assertEquals(change.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
            assertEquals("Garden WiFi", CLib.clLookupSlaveStatInfo(lamp).getSsidString());
            assertEquals("garden-pass", CLib.clLookupSlaveStatInfo(lamp).wifiPasswdString);
        }
    }
}
