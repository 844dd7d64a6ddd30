package com.galmevo.gesture;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.airplug.AdvertisementActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.SystemSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserInfoCache;
import com.galmevo.view.gesture.GestureLockViewGroup;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K5: the new-user guide of a first start, then the gesture lock: created from the settings, asked
 * for at the next start (a wrong gesture, then the right one), and turned off in its settings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class GestureJobTest {

    /** Draws through the dots (1 to 9, row by row) of the 3x3 pad. */
    private static void draw(GestureLockViewGroup pad, int... dots) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            float x = (pad.getWidth() - 3 * cell) / 2 + ((dot - 1) % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - 3 * cell) / 2 + ((dot - 1) / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        Pages.idle(600);
    }

    private static SystemSettingsActivity openSettings(LinkageTabActivity main) throws InterruptedException {
        P2Pages.clickMenu(main, R.id.more_menu_footer_setting_ll);
        return P2Pages.openStarted(SystemSettingsActivity.class);
    }

    @Test
    public void guideThenGestureCreatedCheckedAndTurnedOff() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Config config = Config.getInstance(app);
        // the account that the library logs in again was logged in on this phone before: the
        // login page kept its name
        LinkageManager.getInstance().setLastUserName("home");
        P2Pages.startService();

        // a first start shows the guide; each page plays as it comes, the last one enters the app
        Robolectric.buildActivity(SplashActivity.class).setup();
        NewGuideMainActivity guide = P2Pages.openStarted(NewGuideMainActivity.class);
        ViewPager pager = guide.findViewById(R.id.middle_pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            Pages.idle(1500);
        }
        View enter = Pages.findClickable(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn));
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertFalse(config.getShowGuide());
        LinkageTabActivity main = P2Pages.openStarted(LinkageTabActivity.class);
        P2Pages.openDevList(main);
        Pages.waitUntil(() -> !LnkgUserInfoCache.getLnkgUserEmail().isEmpty());
        String user = LinkageManager.getInstance().getUserName();
        assertEquals("home", user);

        // the settings' gesture row creates one: drawn twice alike
        SystemSettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.rel_app_gestures_).performClick();
        GestureCreateActivity create = P2Pages.openStarted(GestureCreateActivity.class);
        create.findViewById(R.id.gesture_create_button).performClick();
        Intent drawIntent = shadowOf(create).getNextStartedActivityForResult().intent;
        GestureDrawActivity drawPage = Robolectric.buildActivity(GestureDrawActivity.class, drawIntent).setup().get();
        GestureLockViewGroup pad = drawPage.findViewById(R.id.id_gestureLockViewGroup);
        draw(pad, 1, 2, 3, 6);
        draw(pad, 1, 2, 3, 6);
        Pages.idle(1000);
        assertTrue(drawPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drawPage).getResultCode());
        assertEquals("1,2,3,6", config.getGesture(user));
        assertTrue(config.getGestureStatus(user));
        shadowOf(create).receiveResult(drawIntent, Activity.RESULT_OK, null);
        assertTrue(create.isFinishing());

        // the next start asks for it, after the advert that the first start fetched has shown its
        // time: a wrong one counts down, the right one enters
        Robolectric.buildActivity(SplashActivity.class).setup();
        AdvertisementActivity advert = P2Pages.openStarted(AdvertisementActivity.class);
        Pages.waitUntil(advert::isFinishing);
        GestureAuthActivity auth = P2Pages.openStarted(GestureAuthActivity.class);
        pad = auth.findViewById(R.id.id_auth_gestureLockViewGroup);
        draw(pad, 1, 2, 3);
        assertEquals(1, config.getGestureAuthTime());
        assertEquals(auth.getString(R.string.app_gesture_auth_error, 4),
                ((TextView) auth.findViewById(R.id.id_gestureLock_draw_status)).getText().toString());
        draw(pad, 1, 2, 3, 6);
        assertEquals(0, config.getGestureAuthTime());
        assertTrue(auth.isFinishing());
        main = P2Pages.openStarted(LinkageTabActivity.class);

        // its settings turn it off, once it is drawn again
        settings = openSettings(main);
        assertTrue(P2Pages.texts(settings).contains(settings.getString(R.string.v3_app_sys_gesture_enable)));
        settings.findViewById(R.id.rel_app_gestures_).performClick();
        GestureSettingActivity gestureSettings = P2Pages.openStarted(GestureSettingActivity.class);
        ((CheckBox) gestureSettings.findViewById(R.id.cb_gesture_status)).performClick();
        drawIntent = shadowOf(gestureSettings).getNextStartedActivityForResult().intent;
        assertEquals("close", drawIntent.getStringExtra("methods"));
        drawPage = Robolectric.buildActivity(GestureDrawActivity.class, drawIntent).setup().get();
        draw(drawPage.findViewById(R.id.id_gestureLockViewGroup), 1, 2, 3, 6);
        Pages.idle(600);
        assertTrue(drawPage.isFinishing());
        assertFalse(config.getGestureStatus(user));
    }
}
