package com.galmevo.wuneng;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.electric.ui.CommElecDetailFragment;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wuneng.dev.WunengBranchDev;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengS8Dev;
import com.galmevo.wuneng.ui.WunengNewControlFragment;
import com.galmevo.wuneng.ui.WunengTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;

import simhome.ShadowClib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 for the Wi-Fi plugs: the plug's list row, panel power, history, timers, settings,
 * electricity; the S8's and F1's panels; the plugs' branch page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WunengJobTest {
    /** The plug of the simulated home (stubs/home.json), off. */
    private static final int PLUG_HANDLE = 0x01001501;
    /** The S8 plug, its panel showing power and voltage. */
    private static final int S8_HANDLE = 0x01001502;
    /** The F1 power box, on. */
    private static final int F1_HANDLE = 0x01001503;
    /** The plug beside the kitchen plug, offline. */
    private static final int PORCH_HANDLE = 0x01001505;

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

    /** A later test's main page starts from the application, not from a page left open here. */
    @After
    public void closePages() {
        ActivityManager.getInstance().finishAllActivity();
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

        // Its history: switched on by its timer.
        clickTab(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "(timer)"));
        // Its timer, then its settings: the indicator light, switched from off to always on.
        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> shows(ctrl, "22:30"));
        clickTab(ctrl, "Settings");
        Pages.waitUntil(() -> shows(ctrl, "Indicator light"));
        Pages.clickText(ctrl, "Indicator light");
        Pages.clickText(ctrl, "Always on");
        Pages.waitUntil(() -> plug().getLedOnOff() == 1);

        // Its electricity: the period's 3.5 kWh, cleared from the statistics dialog.
        clickTab(ctrl, "Power");
        Pages.waitUntil(() -> shows(ctrl, "3.5kWh"));
        ctrl.findViewById(R.id.rl_elec_month_top).performClick();
        Pages.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_elec_clear_power).performClick();
        Pages.waitUntil(() -> plug().getElectricInterface().getPeriod().getElec() == 0 && shows(ctrl, "0kWh>>"));
        // and this month's days, one page on.
        ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        String month = ctrl.getResources().getStringArray(R.array.elec_month_list)[
                Calendar.getInstance().get(Calendar.MONTH)];
        Pages.clickText(ctrl, month);
        assertTrue(Pages.openStarted().getRootFragment() instanceof CommElecDetailFragment);

        // The S8 plug's and the F1 power box's own panels, with their readings; the S8's panel
        // display gains the temperature; the F1's power is cut.
        SimpleActivity s8 = openFromList(main, "Bedroom S8 plug");
        assertTrue(shows(s8, "55%"));
        clickTab(s8, "Settings");
        Pages.clickText(s8, "Panel display");
        SimpleActivity lcd = Pages.openStarted();
        Pages.clickText(lcd, "Temperature");
        Pages.clickText(lcd, "Save");
        Pages.waitUntil(() -> ((WunengS8Dev) UiShareData.sApiFactory.getDev(S8_HANDLE)).getLcdMask() == 0b1011);
        SimpleActivity f1 = openFromList(main, "Garage power box");
        assertTrue(shows(f1, "220V"));
        f1.findViewById(R.id.imgv_eplug_power).performClick();
        Pages.waitUntil(() -> !((WunengDev) UiShareData.sApiFactory.getDev(F1_HANDLE)).isPowerOn());
    }

    /** The plugs' branch page, opened on the kitchen plug (off) while the porch plug is on. */
    @Test
    public void branchPageShowsAndSwitchesTheBranch() throws Exception {
        JSONObject home = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/home.json")), StandardCharsets.UTF_8));
        for (Object dev : home.getJSONArray("devices")) {
            if (((JSONObject) dev).getIntValue("handle") == PORCH_HANDLE) {
                ((JSONObject) dev).put("online", true);
                ((JSONObject) dev).put("state", JSON.parseObject("{\"mEplug\": {\"mIsValid\": true, \"mOnoff\": true}}"));
            }
        }
        Path file = Files.createTempFile("home", ".json");
        Files.write(file, home.toJSONString().getBytes(StandardCharsets.UTF_8));
        file.toFile().deleteOnExit();
        System.setProperty("simhome.file", file.toString());
        ShadowClib.reset();
        Pages.startSdk();
        System.clearProperty("simhome.file");
        Pages.waitUntil(() -> plug() != null && ((WunengDev) UiShareData.sApiFactory.getDev(PORCH_HANDLE)).isPowerOn());
        Bundle extra = new Bundle();
        extra.putInt(BaseFragment.KEY_HANDLE, PLUG_HANDLE);
        extra.putString(BaseFragment.KEY_BRANCH_ID, WunengBranchDev.sBranchId);
        SimpleActivity page = Robolectric.buildActivity(SimpleActivity.class, SimpleActivity.buildIntent(
                RuntimeEnvironment.getApplication(), WunengNewControlFragment.class.getName(), extra)).setup().get();
        Pages.idle(500);
        // The branch is on: its button says so, and turns the branch off.
        ImageView power = (ImageView) page.findViewById(R.id.imgv_wuneng_power);
        assertEquals(R.drawable.wung_dev_new_power_on, shadowOf(power.getDrawable()).getCreatedFromResId());
        power.performClick();
        Pages.waitUntil(() -> !((WunengDev) UiShareData.sApiFactory.getDev(PORCH_HANDLE)).isPowerOn());
    }

    private static SimpleActivity openFromList(SimpleActivity main, String name) {
        Pages.clickText(main, name);
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof WunengTabFragment);
        return ctrl;
    }
}
