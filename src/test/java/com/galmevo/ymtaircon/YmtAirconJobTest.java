package com.galmevo.ymtaircon;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;
import com.galmevo.ymtaircon.ui.YmtAirconTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the central air conditioning: list, panel power, timers, the settings' child lock; the floor and fresh air units. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class YmtAirconJobTest {
    /** The central air unit of the simulated home (stubs/home.json): off, cooling at 24 degrees. */
    private static final int YMT_HANDLE = 0x01006601;
    /** Its floor heating (one mode) and fresh air units. */
    private static final int FLOOR_HANDLE = 0x01006602;
    private static final int FRESH_HANDLE = 0x01006603;
    /** The control buttons: the temperature wheel, shortcut, power, energy saving, timer, mode, wind. */
    private static final int POWER = 2;
    private static final int MODE = 5;

    private static YmtAirconDev aircon() {
        return aircon(YMT_HANDLE);
    }

    private static YmtAirconDev aircon(int handle) {
        Object dev = UiShareData.sApiFactory.getDev(handle);
        return dev instanceof YmtAirconDev && ((YmtAirconDev) dev).getAirconStat() != null ? (YmtAirconDev) dev : null;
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
    public void panelPowerTimersAndChildLock() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> aircon() != null && aircon(FLOOR_HANDLE) != null && aircon(FRESH_HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Office central air");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof YmtAirconTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());

        // The power button switches it on: the panel shows the set temperature in place of "Off".
        RecyclerView buttons = (RecyclerView) ctrl.findViewById(R.id.kmac_control_list);
        buttons.findViewHolderForAdapterPosition(POWER).itemView.performClick();
        Pages.idle(5500);
        Pages.waitUntil(() -> aircon().getAirconStat().isOnoff() && stat.getVisibility() == View.INVISIBLE);

        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> shows(ctrl, "08:15"));
        // its edit page saves it to the unit
        Pages.clickText(ctrl, "08:15");
        SimpleActivity edit = Pages.openStarted();
        Pages.clickText(edit, "Save");
        Pages.waitUntil(edit::isFinishing);
        // Settings: the child lock locks every key of the unit.
        clickTab(ctrl, "Settings");
        Pages.clickText(ctrl, "Child lock");
        Pages.clickText(ctrl, "Lock all");
        Pages.waitUntil(() -> ((ClibYmtAirconStat) aircon().getAirconStat()).isChildLock());

        // The floor heating unit has one mode: its mode button takes no tap.
        ctrl.finish();
        Pages.clickText(main, "Study floor heating");
        SimpleActivity floor = Pages.openStarted();
        Pages.idle(500);
        assertFalse(((RecyclerView) floor.findViewById(R.id.kmac_control_list)).findViewHolderForAdapterPosition(MODE).itemView.isEnabled());
        // The fresh air unit's panel shows its PM2.5 target.
        floor.finish();
        Pages.clickText(main, "Lobby fresh air");
        SimpleActivity fresh = Pages.openStarted();
        Pages.idle(500);
        assertEquals("50", ((TextView) fresh.findViewById(R.id.bsvw_tv_temp)).getText().toString());
    }

    /** A fresh air unit without a PM2.5 sensor reports 0x8000 in its 16-bit reading: it shows no reading. */
    @Test
    public void pm25DisabledInRoomReading() {
        ClibYmtAirconStat stat = new ClibYmtAirconStat();
        stat.setRoomPm25((short) YmtAirconUtil.PM25_DISABLE);
        assertFalse(YmtAirconUtil.getXfSupportPm25(stat.getRoomPm25()));
    }
}
