package com.galmevo.airplug;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K5: the app's settings from the main page's more menu (temperature unit, sound, about), and the
 * history settings from the record tab.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class SettingsJobTest {

    /** P2's start past the guide: the main page, with its first tab, the device list, open. */
    static LinkageTabActivity openMainPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        P2Pages.startService();
        Config.getInstance(app).setShowGuide(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LinkageTabActivity main = P2Pages.openStarted(LinkageTabActivity.class);
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec firstTab = Shadow.extract(shadowOf(tabHost).getCurrentTabSpec());
        Robolectric.buildActivity(MainDevListActivity.class, firstTab.getContentAsIntent()).setup();
        return main;
    }

    /** Opens the main page's more menu and clicks its entry. */
    static void clickMenu(LinkageTabActivity main, int id) {
        main.findViewById(R.id.Button_custom_title_back).performClick();
        Pages.idle(100);
        main.findViewById(id).performClick();
        Pages.idle(100);
    }

    @Test
    public void settingsFromMoreMenu() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LinkageTabActivity main = openMainPage();
        clickMenu(main, R.id.more_menu_footer_setting_ll);
        SystemSettingsActivity settings = P2Pages.openStarted(SystemSettingsActivity.class);
        P2Pages.printScreen("Settings", settings);

        settings.findViewById(R.id.rel_temp_fah).performClick();
        assertEquals(2, Config.getInstance(app).getTempUnit());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_temp_fah_set).getVisibility());
        boolean sound = Config.getInstance(app).getSoundEnable();
        settings.findViewById(R.id.cb_sound).performClick();
        assertEquals(!sound, Config.getInstance(app).getSoundEnable());

        // the about page shows the app's version and the library's
        settings.findViewById(R.id.rel_other_about_us).performClick();
        Intent about = P2Pages.waitForStarted();
        Class<? extends AppAboutNewActivity> aboutClass = Config.getInstance(app).is_new_app_about
                ? AppAboutNewActivity.class : AppAboutActivity.class;
        assertEquals(aboutClass.getName(), about.getComponent().getClassName());
        AppAboutNewActivity aboutPage = Robolectric.buildActivity(aboutClass, about).setup().get();
        P2Pages.printScreen("About", aboutPage);
        assertTrue(P2Pages.texts(aboutPage).contains("V" + Config.getInstance(app).getLocalVersion() + "."
                + Config.getInstance(app).getVersionCode() + "(1)"));
    }

    @Test
    public void historySettingsFromRecordTab() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LinkageTabActivity main = openMainPage();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag(main.getString(R.string.gatelock_record));
        Pages.idle(100);
        main.findViewById(R.id.img_custom_title_btn2).performClick();
        HistorySettingActivity page = P2Pages.openStarted(HistorySettingActivity.class);
        P2Pages.printScreen("History settings", page);
        page.findViewById(R.id.ll_history_setting_term).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a user taps the row above the kept 90 days: 60
        View wheel = dialog.findViewById(R.id.dialog_wheel1);
        System.out.println("WHEEL0 " + ((com.galmevo.view.custom.CustomWheelView) wheel).getValue() + " w=" + wheel.getWidth() + " shown=" + wheel.isShown() + " en=" + wheel.isEnabled());
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, wheel.getHeight() * 0.3f, 0));
        }
        System.out.println("WHEEL1 state=" + ((com.galmevo.view.custom.CustomWheelView) wheel).getScrollState());
        for (int i = 0; i < 20; i++) {
            Pages.idle(50);
            System.out.println("WHEEL2 " + ((com.galmevo.view.custom.CustomWheelView) wheel).getValue() + " " + ((com.galmevo.view.custom.CustomWheelView) wheel).getScrollState());
            wheel.computeScroll();
        }
        System.out.println("WHEEL " + ((com.galmevo.view.custom.CustomWheelView) wheel).getContentValue() + " h=" + wheel.getHeight() + " ok=" + Pages.findClickable(dialog.getWindow().getDecorView(), page.getString(R.string.common_ok)));
        View ok = Pages.findClickable(dialog.getWindow().getDecorView(), page.getString(R.string.common_ok));
        ok.performClick();
        Pages.idle(100);
        int term = Config.getInstance(app).getHisStoreTerm();
        assertEquals(60, term);
        assertTrue(P2Pages.texts(page).contains("60 " + page.getString(R.string.tmc_jnb_holiday_days)));
    }
}
