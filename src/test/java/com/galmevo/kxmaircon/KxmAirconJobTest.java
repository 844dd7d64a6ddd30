package com.galmevo.kxmaircon;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.ui.KxmAirconTabFragment;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the thermostat: list, panel power and mode, its timers, its settings' smart temperature. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class KxmAirconJobTest {
    /** The thermostat of the simulated home (stubs/home.json), off, cooling, one timer at 18:00; a BS one beside it. */
    private static final int HANDLE = 0x01006001;
    /** The control buttons: the temperature wheel, shortcut, power, energy saving, timer, mode, wind. */
    private static final int SHORTCUT = 1;
    private static final int POWER = 2;
    private static final int MODE = 5;

    private static KxmAirconDev thermostat() {
        Object dev = UiShareData.sApiFactory.getDev(HANDLE);
        return dev instanceof KxmAirconDev && ((KxmAirconDev) dev).getAirconStat() != null ? (KxmAirconDev) dev : null;
    }

    private static View button(SimpleActivity page, int position) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.kmac_control_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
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

    @Test
    public void panelPowersOnAndChangesMode() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> thermostat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        // The BS thermostat has no panel.
        Pages.clickText(main, "Lobby thermostat");
        assertEquals(ThemeManager.getString(R.string.kmac_tip_disable_control), ShadowToast.getTextOfLatestToast());
        Pages.clickText(main, "Hall thermostat");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof KxmAirconTabFragment);
        // Off: the mode button is disabled.
        assertFalse(button(ctrl, MODE).isEnabled());

        // The page changes its copy at once; the device's report brings its state back.
        button(ctrl, POWER).performClick();
        Pages.idle(3000);
        Pages.waitUntil(() -> thermostat().getAirconStat().isOnoff() && button(ctrl, MODE).isEnabled());

        // Cooling, then fan heating.
        button(ctrl, MODE).performClick();
        Pages.idle(3000);
        Pages.waitUntil(() -> thermostat().getAirconStat().getWorkMode() == 2);

        // The shortcut: the thermostat keeps a countdown to switch itself off.
        button(ctrl, SHORTCUT).performClick();
        Pages.waitUntil(() -> thermostat().getShortcutPower() != null && thermostat().getShortcutPower().mEnable
                && !thermostat().getShortcutPower().mOnOff && thermostat().getShortcutPower().mRemainTime > 0);

        clickTab(ctrl, ThemeManager.getString(R.string.bsvw_tab_timer));
        Pages.waitUntil(() -> shows(ctrl, "18:00"));
        // Settings: smart temperature switched on.
        clickTab(ctrl, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        Pages.waitUntil(() -> shows(ctrl, ThemeManager.getString(R.string.cmac_smart_temp)));
        View row = Pages.findClickable(ctrl.getWindow().getDecorView(), ThemeManager.getString(R.string.cmac_smart_temp));
        Pages.find(row, CheckBox.class).performClick();
        Pages.idle(3000);
        Pages.waitUntil(() -> thermostat().getCmacInfo().getSmartTempCtrl().isEnable());

        // Its page: the range, 24~27 °C shown in °F, the lowest a step up, then the highest; each keeps the other.
        row.performClick();
        SimpleActivity smartTemp = Pages.openStarted();
        smartTemp.findViewById(R.id.ll_smart_temp_temp).performClick();
        Pages.idle(100);
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel3));
        ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        smartTemp.findViewById(R.id.btn_smart_temp_save).performClick();
        Pages.waitUntil(() -> thermostat().getCmacInfo().getSmartTempCtrl().getMin() == 25);
        assertEquals(28, thermostat().getCmacInfo().getSmartTempCtrl().getMax());
    }
}
