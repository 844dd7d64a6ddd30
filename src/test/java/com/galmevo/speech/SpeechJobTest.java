package com.galmevo.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.base.Pages;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.speech.SpeechListeningActivity;
import com.iflytek.cloud.SpeechRecognizer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K9: speech control from P2's start, in Chinese (the speech tab shows only there). A command
 * spoken to the speech stand-in goes through the program's own correction, semantic parsing and
 * ControllerSet to the device's native call, and the stand-in's socket turns on; a command that
 * names no device is answered as the feedback helper says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "zh-rCN-h2000dp")
public class SpeechJobTest {
    private static final int SOCKET = 0x01000202;

    @Test
    public void spokenCommandSwitchesTheNamedDeviceAndNoDeviceIsAnswered() throws InterruptedException {
        P2Pages.startService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        NewGuideMainActivity guide = P2Pages.openStarted(NewGuideMainActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Pages.idle(100);
        Pages.findClickable(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn)).performClick();
        LinkageTabActivity main = P2Pages.openStarted(LinkageTabActivity.class);
        SpeechListeningActivity speech = Robolectric.buildActivity(SpeechListeningActivity.class,
                tabIntent(main, R.string.speech_tab)).setup().get();
        Pages.waitUntil(() -> UserManager.sharedUserManager().findUserByHandle(SOCKET) != null);
        assertFalse(socketOn());

        // the user holds the microphone, says the command, and lets go
        say(speech, "打开Kitchen socket");
        Pages.waitUntil(() -> socketOn());
        // answered with one of the feedback helper's replies for a device turned on
        Pages.waitUntil(() -> {
            for (String reply : speech.getResources().getStringArray(R.array.power_on_ctrl_ok_feedback)) {
                if (P2Pages.texts(speech).contains(String.format(reply, "Kitchen socket"))) {
                    return true;
                }
            }
            return false;
        });
        P2Pages.printScreen("Speech, socket on", speech);

        // a command that names no device
        say(speech, "关闭阳台");
        Pages.waitUntil(() -> P2Pages.texts(speech).contains(speech.getString(R.string.speech_feedback_sorry)));
        P2Pages.printScreen("Speech, no device", speech);
        assertTrue(socketOn());

        // the air conditioners to 24 degrees: the RF paster's air conditioner on, at 24
        say(speech, "空调调到24度");
        Pages.waitUntil(() -> {
            com.ixnezo.clib.RfWukongStat paster = ((com.ixnezo.clib.RfWukongInfo) com.galmevo.rf.RfPages.slave(0x0200120f).rfdev.dev_priv_data).stat;
            return paster.temp == 24 && paster.onoff == 1;
        });
        P2Pages.printScreen("Speech, air conditioners", speech);

        // the hall light to full brightness, said in digits
        say(speech, "Hall light亮度100");
        Pages.waitUntil(() -> ((com.ixnezo.clib.RFLightState) com.galmevo.rf.RfPages.slave(com.galmevo.rf.RfPages.LIGHT).rfdev.dev_priv_data).l == 100);
        // the controlled devices are titled once, however often the talk was shown
        assertEquals(1, P2Pages.texts(speech).stream().filter(t -> t.startsWith(speech.getString(R.string.speech_ctrl_devs))).count());
    }

    private static boolean socketOn() {
        UserInfo user = CLib.ClUserGetInfo(SOCKET);
        return user.getMasterDeviceInfo().eplug.on_off;
    }

    private static void say(Activity page, String words) {
        SpeechRecognizer.setSpokenText(words);
        // held at the mic's centre, through the window, as a finger holds it
        View mic = page.findViewById(R.id.rl_speech_input_btn);
        int[] at = new int[2];
        mic.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mic.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + mic.getWidth() / 2f, at[1] + mic.getHeight() / 2f, 0));
            Pages.idle(100);
        }
    }

    /** The intent of the main page's tab with the title. */
    static Intent tabIntent(LinkageTabActivity main, int title) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabHost).getSpecByTag(main.getString(title)));
        return tab.getContentAsIntent();
    }
}
