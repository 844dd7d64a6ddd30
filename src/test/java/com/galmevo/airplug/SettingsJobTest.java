/*
 * Robolectric tests drive three settings flows on the app started against the simulated home: the
 * more menu's settings page (temperature unit, sound, about page), the record tab's history term
 * picked on a wheel dialog, and the gateway's own server address. Each flow reads its result back
 * from the Config singleton or from the library, so the asserts check what was stored as well as
 * what the screen shows. The two recursive helpers walk a view tree depth first, one to find a
 * text and one to find the edit box on screen.
 */
package com.galmevo.airplug;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.airplug.smartsettings.ServerAddressSettingActivity;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K5: the app's settings from the main page's more menu (temperature unit, sound, about), the
 * history settings from the record tab, and the server address of the gateway from its settings.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class SettingsJobTest {

    /** P2's start past the guide: the main page, with its first tab, the device list, open. */
    private static LinkageTabActivity openMainPage() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        // The device list tab is opened before returning, so each test starts from the main page
        // with its first tab already loaded.
        P2Pages.openDevList(main);
        return main;
    }

    @Test
    public void settingsFromMoreMenu() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LinkageTabActivity main = openMainPage();
        // The more menu's settings row opens the system settings page, which the next line takes
        // from the started intents.
        P2Pages.clickMenu(main, R.id.more_menu_footer_setting_ll);
        SystemSettingsActivity settings = P2Pages.openStarted(SystemSettingsActivity.class);
        P2Pages.printScreen("Settings", settings);

        // Tapping the Fahrenheit row must store unit 2 in Config and show the tick image of that
        // row.
        settings.findViewById(R.id.rel_temp_fah).performClick();
        assertEquals(2, Config.getInstance(app).getTempUnit());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_temp_fah_set).getVisibility());
        // The sound flag is read before the tap, so the test holds for either starting value; the
        // checkbox tap must flip it.
        boolean sound = Config.getInstance(app).getSoundEnable();
        settings.findViewById(R.id.cb_sound).performClick();
        assertEquals(!sound, Config.getInstance(app).getSoundEnable());

        // the about page shows the app's version and the library's
        settings.findViewById(R.id.rel_other_about_us).performClick();
        Intent about = P2Pages.waitForStarted();
        // Which about page opens depends on the Config flag is_new_app_about; since
        // AppAboutActivity fits in a Class of AppAboutNewActivity subclasses, one variable and one
        // cast cover both pages.
        Class<? extends AppAboutNewActivity> aboutClass = Config.getInstance(app).is_new_app_about
                ? AppAboutNewActivity.class : AppAboutActivity.class;
        assertEquals(aboutClass.getName(), about.getComponent().getClassName());
        AppAboutNewActivity aboutPage = Robolectric.buildActivity(aboutClass, about).setup().get();
        P2Pages.printScreen("About", aboutPage);
        // The version text is built as "V", local version, ".", version code, "(1)"; a local
        // version 2.1 with code 57 gives "V2.1.57(1)".
        assertTrue(P2Pages.texts(aboutPage).contains("V" + Config.getInstance(app).getLocalVersion() + "."
                + Config.getInstance(app).getVersionCode() + "(1)"));
    }

    @Test
    public void historySettingsFromRecordTab() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        LinkageTabActivity main = openMainPage();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // The record tab is chosen by its tag, the text of the gatelock_record string.
        tabHost.setCurrentTabByTag(main.getString(R.string.gatelock_record));
        Pages.idle(100);
        main.findViewById(R.id.img_custom_title_btn2).performClick();
        HistorySettingActivity page = P2Pages.openStarted(HistorySettingActivity.class);
        P2Pages.printScreen("History settings", page);
        page.findViewById(R.id.ll_history_setting_term).performClick();
        Pages.idle(100);
        // The latest dialog is the term picker that the row tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // once the dialog is laid out, a user taps the row above the kept 90 days (a row is 1.5
        // times the wheel's 22dp text): 60
        View wheel = dialog.findViewById(R.id.dialog_wheel1);
        // One wheel row in pixels: density times 22 times 1.5, so at density 2 a row is 66 px.
        float row = wheel.getResources().getDisplayMetrics().density * 22 * 1.5f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one time and one point, 10 px in and one row above the wheel's
            // middle, so the wheel sees a tap rather than a drag.
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, wheel.getHeight() / 2f - row, 0));
        }
        // Twenty rounds of 50 ms idling and computeScroll let the wheel's scroll settle, about a
        // second, before OK reads the chosen value.
        for (int i = 0; i < 20; i++) {
            Pages.idle(50);
            wheel.computeScroll();
        }
        View ok = Pages.findClickable(dialog.getWindow().getDecorView(), page.getString(R.string.common_ok));
        ok.performClick();
        Pages.idle(100);
        int term = Config.getInstance(app).getHisStoreTerm();
        assertEquals(60, term);
        assertTrue(P2Pages.texts(page).contains("60 " + page.getString(R.string.tmc_jnb_holiday_days)));
        // its size reckoned, the page's task is not kept
        Pages.waitUntil(() -> com.ixnezo.utils.thread.ThreadManager.getInstance().takeAllThread().stream()
                .allMatch(com.ixnezo.utils.thread.BaseThread::isRuning));
    }

    /** Whether a text view under view (itself included) shows the text. */
    private static boolean shows(View view, String text) {
        // Only a full, exact match of the text counts; a text that merely contains it does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop test doubles as the type check: for a view that is not a ViewGroup the loop
        // ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The edit box on screen (each settings row holds one, shown in an edit row only), or null. */
    private static EditText shownEdit(View view) {
        // isShown needs the view and all its parents visible, so edit boxes of rows not in edit
        // mode are skipped and the first shown one, depth first, is returned.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = shownEdit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void serverAddressOfTheGateway() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, RfPages.GATEWAY);
        RFGWTabActivity tab = P2Pages.openStarted(RFGWTabActivity.class);
        // The tab at index 1 of the gateway's tab page holds its smart settings.
        GatewaySmartSettingsActivity settings = P2Pages.openTab(tab, 1, GatewaySmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.server_address));
        ServerAddressSettingActivity page = P2Pages.openStarted(ServerAddressSettingActivity.class);
        P2Pages.printScreen("Server address", page);

        // the gateway reports to the built-in server; the user gives one of his own
        CheckBox custom = Pages.find(page.getWindow().getDecorView(), CheckBox.class);
        // By default the gateway uses the built-in server, so the custom box starts unchecked.
        assertFalse(custom.isChecked());
        custom.performClick();
        Pages.idle(100);
        EditText address = shownEdit(page.getWindow().getDecorView());
        // Checking the box shows the edit row, prefilled with the page's DF_IP_ADDRESS constant.
        assertEquals(ServerAddressSettingActivity.DF_IP_ADDRESS, address.getText().toString());

        // the app's task, as the system keeps it: the main page under the pages opened since
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(page, LinkageTabActivity.class);
        task.topActivity = new ComponentName(page, ServerAddressSettingActivity.class);
        // The shadow ActivityManager is given this single task, so code reading the running tasks
        // gets it instead of an empty list.
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // a wrong address is refused on leaving: the page stays to edit it
        address.setText("192.168.1.300");
        // The back button is where the address is checked; 300 is above 255, the largest value of
        // an IPv4 octet, so it is refused.
        page.findViewById(R.id.Button_custom_title_back).performClick();
        Pages.idle(100);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(shows(error.getWindow().getDecorView(), page.getString(R.string.server_address_ip_invalid)));
        // The dialog's rf_group_edit button sends the user back to editing, and the page must not
        // finish.
        P2Pages.clickInDialog(page.getString(R.string.rf_group_edit));
        assertFalse(page.isFinishing());

        address.setText("192.168.1.30");
        page.findViewById(R.id.Button_custom_title_back).performClick();
        Pages.idle(100);
        // A valid address lets back finish the page.
        assertTrue(page.isFinishing());
        // The library's record of the gateway now carries the new address in its doname field.
        assertEquals("192.168.1.30", CLib.clLookupSlaveStatInfo(RfPages.GATEWAY).doname);
    }
}
