package com.galmevo.lkaircon;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.lkaircon.ui.LkAirconTabFragment;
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

/** J11 for the central air conditioner: list, panel power, its 24-hour curve, a timer, settings and their temperature curve. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LkAirconJobTest {
    /** The air conditioner in the simulated home (stubs/home.json): on, cooling, 26 degrees. */
    private static final int LK_HANDLE = 0x01006009;

    private static LkAirconDev aircon() {
        Object dev = UiShareData.sApiFactory.getDev(LK_HANDLE);
        return dev instanceof LkAirconDev && ((LkAirconDev) dev).getLkAirconStat() != null ? (LkAirconDev) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The clickable view under view that shows the icon. */
    private static View cell(View view, int icon) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickTab(SimpleActivity page, String name) {
        Pages.findClickable(Pages.find(page.getWindow().getDecorView(), TabLayout.class), name).performClick();
        Pages.idle(500);
    }

    @Test
    public void panelPowerTimersAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> aircon() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Hall air conditioner");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof LkAirconTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.INVISIBLE, stat.getVisibility());

        // The power button switches it off: the panel shows "Off" in place of the temperature.
        cell(ctrl.findViewById(R.id.lkac_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> !aircon().getLkAirconStat().isOnoff());
        Pages.idle(5500);
        assertEquals(View.VISIBLE, stat.getVisibility());
        assertEquals("Off", stat.getText().toString());

        // The menu opens the 24-hour temperature curve.
        cell(ctrl.getWindow().getDecorView(), R.drawable.fmwk_ic_more).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        assertTrue(Pages.openStarted().getRootFragment() instanceof CmacCurve24Fragment);

        // Timers: the evening timer; Settings: the device's information.
        clickTab(ctrl, "Timers");
        Pages.waitUntil(() -> shows(ctrl, "18:30"));
        // its edit page shows what it sets the air conditioner to, and saves it to the device
        Pages.clickText(ctrl, "18:30");
        SimpleActivity edit = Pages.openStarted();
        assertTrue(shows(edit, "Fan speed") && shows(edit, "Medium speed") && shows(edit, "Constant temperature"));
        Pages.clickText(edit, "Save");
        Pages.waitUntil(edit::isFinishing);
        clickTab(ctrl, "Settings");
        Pages.waitUntil(() -> shows(ctrl, "Device information"));
        // its temperature curve page saves the default night curve to the air conditioner
        Pages.clickText(ctrl, "Temperature curve");
        Pages.openStarted().findViewById(R.id.btn_temp_curve_save).performClick();
        Pages.waitUntil(() -> aircon().getCmacInfo().getSmartCurve().hasSTCPoint());
    }
}
