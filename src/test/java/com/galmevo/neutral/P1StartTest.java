package com.galmevo.neutral;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgMainTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.activity.SplashActivity;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.neutral.ui.NeutralSplashFragment;
import com.galmevo.wukit.ClibService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.util.List;

import static com.galmevo.base.Pages.printScreen;
import static com.galmevo.base.Pages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P1's start (J1), the README's start command: NeutralApplication's start, the launcher's splash,
 * the refused app-auth check keeping it there, and behind the check the program's main page with
 * the simulated home's family and devices. Prints the texts that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class P1StartTest {

    @Test
    public void splashStopsOnAuthRefusalAndMainPageShowsHome() throws InterruptedException {
        SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splashActivity.getRootFragment() instanceof NeutralSplashFragment);
        assertTrue(printScreen("Splash", splashActivity).contains(splashActivity.getString(R.string.app_name)));

        // the system creates the SDK service that the kit's module asked for; the family that the
        // splash waits for comes, but the refused check keeps the splash from the main page
        Robolectric.buildService(ClibService.class).create();
        CmntyApiFactory api = (CmntyApiFactory) UiShareData.sApiFactory;
        for (Instant end = Pages.deadline(); Pages.before(end) && api.getCurCmntyHandle() == 0; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(api.getCurCmntyHandle() != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(splashActivity.isFinishing());
        printScreen("Splash, stopped by the refused app-auth check", splashActivity);

        // behind the check: the main page, as the splash would open it
        UiShareData.sCmpgManager.gotoMainPage(splashActivity, null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CmpgMainTabFragment.class.getName(), intent.getStringExtra("ba.k.fn"));
        SimpleActivity main = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        String family = api.getLnkgInterface().getCmntyList().get(0).getName();
        for (Instant end = Pages.deadline(); Pages.before(end) && !texts(main).contains(family); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        List<String> home = printScreen("Main page, home tab", main);
        assertTrue(home.contains(family));
        // the home's devices, counted by kind
        String total = main.getString(R.string.cmty_stat_total_format).replace("%d", "[1-9][0-9]*");
        boolean devicesShown = false;
        for (String text : home) {
            devicesShown |= text.matches(total);
        }
        assertTrue(devicesShown);
    }
}
