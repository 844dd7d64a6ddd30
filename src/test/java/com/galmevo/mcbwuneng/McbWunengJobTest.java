/*
 * Covers two gateway devices in one test: the 86 box's panel, timer, power tab, monthly page and
 * appliance type, then the plain switch's panel. openPanel opens a panel from the main page,
 * checks the type of its root fragment and that the power icon shows off, and returns that power
 * button. The 86 box's page is later reached again through the button's context. The main page
 * opened at the start is reused for the second panel. Readings come from the SDK, so each step
 * waits on the device state or on text found by shows.
 */
package com.galmevo.mcbwuneng;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbwuneng.dev.McbNormalWnSlave;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.ui.McbWnNormalTabFragment;
import com.galmevo.mcbwuneng.ui.McbWnTabFragment;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 for the gateway's 86 box (panel power, its electricity, its appliance type) and plain switch
 * (panel power).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbWunengJobTest {
    /** The gateway's 86 box and plain switch in the simulated home (stubs/home.json), both off. */
    private static final int BOX_HANDLE = 0x02007C01;
    private static final int SWITCH_HANDLE = 0x02007601;

    private static McbWunengSlave box() {
        Object dev = UiShareData.sApiFactory.getDev(BOX_HANDLE);
        // box() stays null until the box carries electricity info, so the start-up wait also
        // covers the readings on the Power tab.
        return dev instanceof McbWunengSlave && ((McbWunengSlave) dev).getWnElecInfo() != null ? (McbWunengSlave) dev : null;
    }

    private static McbNormalWnSlave plainSwitch() {
        Object dev = UiShareData.sApiFactory.getDev(SWITCH_HANDLE);
        // A missing handle or an object of another type both give null.
        return dev instanceof McbNormalWnSlave ? (McbNormalWnSlave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Matching ignores case and accepts text contained in a longer label.
        return !found.isEmpty();
    }

    /** Opens the device's panel from the main page's list; its power button, off. */
    private static ImageView openPanel(SimpleActivity main, String name, Class<?> page) {
        Pages.clickText(main, name);
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        // isInstance lets the caller pass the expected fragment class, because the two devices
        // open different tab fragments.
        assertTrue(page.isInstance(ctrl.getRootFragment()));
        ImageView power = (ImageView) ctrl.findViewById(R.id.imgv_wuneng_power);
        // Both panels use the imgv_wuneng_power id and the same power-off drawable, so one check
        // serves both devices.
        assertEquals(R.drawable.mbpg_dev_new_power_off, shadowOf(power.getDrawable()).getCreatedFromResId());
        return power;
    }

    @Test
    public void panelsSwitchPowerAndShowElectricity() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> box() != null && plainSwitch() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);

        ImageView power = openPanel(main, "Hall 86 box", McbWnTabFragment.class);
        power.performClick();
        Pages.waitUntil(() -> box().isPowerOn());
        Pages.idle(3000);
        // The icon is compared by its source resource only after the box reports power on and the
        // page has had time to redraw.
        assertEquals(R.drawable.mbpg_dev_new_power_on, shadowOf(power.getDrawable()).getCreatedFromResId());
        // Its timer; its electricity: the month's 12.5 kWh in total.
        SimpleActivity ctrl = (SimpleActivity) power.getContext();
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Timers").performClick();
        Pages.waitUntil(() -> shows(ctrl, "18:15"));
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Power").performClick();
        Pages.waitUntil(() -> shows(ctrl, "12.5"));
        // and its months, one page on
        ctrl.findViewById(R.id.imgv_elec_detail).performClick();
        // The monthly view opens as its own started page, while ctrl stays underneath and is used
        // again for its Settings tab.
        SimpleActivity months = Pages.openStarted();
        Pages.waitUntil(() -> shows(months, "Monthly electricity") && shows(months, "kWh"));
        // Its settings: the appliance type, chosen on its page, kept as the page is left.
        Pages.findClickable(Pages.find(ctrl.getWindow().getDecorView(), TabLayout.class), "Settings").performClick();
        Pages.idle(500);
        Pages.clickText(ctrl, "Appliance type");
        SimpleActivity equip = Pages.openStarted();
        // The appliance type is chosen by tapping its text on the newly started page.
        Pages.clickText(equip, "Desk lamp");
        equip.onBackPressed();
        // Index 1 is what choosing "Desk lamp" stores; the helper reads it back by the box's
        // handle once the page is left with back.
        assertEquals(1, new WnEquipTypeHelper.OnDefaultEquipType(BOX_HANDLE).getEquipTypeIndex());

        // The main page from the start of the test is reused, and this device is expected to open
        // McbWnNormalTabFragment rather than McbWnTabFragment.
        ImageView switchPower = openPanel(main, "Porch switch", McbWnNormalTabFragment.class);
        switchPower.performClick();
        // For the plain switch, only the device's reported power state is checked after the click.
        Pages.waitUntil(() -> plainSwitch().isPowerOn());
    }
}
