package com.galmevo.lhaircon;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.lhaircon.ui.McbLHAirconTabFragment;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's heat-pump aircon: list, panel power, settings' smart temperature and timers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbLHAirconJobTest {
    /** The gateway's heat-pump aircon in the simulated home (stubs/home.json), off. */
    private static final int HANDLE = 0x0200EE01;
    /** The control buttons: the temperature wheel, timed on, power, timed off. */
    private static final int POWER = 2;

    private static McbLHAirconSlave aircon() {
        Object dev = UiShareData.sApiFactory.getDev(HANDLE);
        return dev instanceof McbLHAirconSlave && ((McbLHAirconSlave) dev).getMcbLHAirconInfo().mStat != null
                ? (McbLHAirconSlave) dev : null;
    }

    /** Whether the page shows the text on screen. */
    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void panelPowerAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> aircon() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study heat pump");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbLHAirconTabFragment);
        String powerOff = ThemeManager.getString(R.string.cmac_power_off);
        assertTrue(shows(ctrl, powerOff));

        // The page changes its copy at once; the aircon's report brings its state back.
        RecyclerView buttons = (RecyclerView) ctrl.findViewById(R.id.lhac_control_list);
        buttons.findViewHolderForAdapterPosition(POWER).itemView.performClick();
        Pages.idle(3000);
        Pages.waitUntil(() -> aircon().isPowerOn() && !shows(ctrl, powerOff));

        // Settings: its smart temperature page saves the setting to the aircon, which switches it on.
        String smartTemp = ThemeManager.getString(R.string.cmac_smart_temp);
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        Pages.waitUntil(() -> shows(ctrl, smartTemp));
        Pages.clickText(ctrl, smartTemp);
        SimpleActivity smartTempPage = Pages.openStarted();
        // Its range, 20~22 °C shown in °F: the lowest a step up, then the highest; each keeps the other.
        smartTempPage.findViewById(R.id.ll_smart_temp_temp).performClick();
        Pages.idle(100);
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel3));
        ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.clickText(smartTempPage, ThemeManager.getString(R.string.cmac_save));
        Pages.waitUntil(() -> aircon().getSmartTempCtrl().isEnable());
        assertEquals("21~23", aircon().getSmartTempCtrl().getMin() + "~" + aircon().getSmartTempCtrl().getMax());

        // Settings: its timers list the morning timer, whose edit page saves it to the aircon.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_dev_setting_timer));
        SimpleActivity timers = Pages.openStarted();
        Pages.waitUntil(() -> shows(timers, "07:30"));
        Pages.clickText(timers, "07:30");
        SimpleActivity edit = Pages.openStarted();
        Pages.clickText(edit, "Save");
        Pages.waitUntil(edit::isFinishing);
    }
}
