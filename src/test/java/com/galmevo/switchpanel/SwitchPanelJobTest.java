package com.galmevo.switchpanel;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbgw.McbGwJobTest;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.switchpanel.ui.SwitchPanelTabFragment;
import com.galmevo.wukit.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's switch panels: list, panel, line control, its line names gone once unbound. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class SwitchPanelJobTest {
    /** The gateway's three-line panel in the simulated home (stubs/home.json). */
    private static final int PANEL_HANDLE = 0x02002501;
    private static final int GW_HANDLE = 0x01001101;

    /** The panel as the app has it now (rebuilt from each report of the SDK). */
    private static SwitchPanelSlave panel() {
        return (SwitchPanelSlave) UiShareData.sApiFactory.getDev(PANEL_HANDLE);
    }

    @Test
    public void panelSwitchesLineOn() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> panel() != null && panel().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        // The home page groups the panels; their page lists each.
        Pages.clickText(main, "Switch panel");
        SimpleActivity panels = Pages.openStarted();
        Pages.waitUntil(() -> Pages.findClickable(panels.getWindow().getDecorView(), "Hall switch") != null);
        Pages.clickText(panels, "Hall switch");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof SwitchPanelTabFragment);
        View line2 = ctrl.findViewById(R.id.swpn_ml_switch2);
        assertFalse(line2.isSelected());
        // line 2's name, stored in the family's dictionary before (the cloud answers the app's query)
        Pages.waitUntil(() -> "Stair lamp".equals(((TextView) ctrl.findViewById(R.id.swpn_ml_switch2_name)).getText().toString()));
        assertEquals(View.GONE, ctrl.findViewById(R.id.swpn_ml_content4).getVisibility());

        line2.performClick();
        Pages.waitUntil(() -> panel().isIndexSelect(1));
        // The gateway's panels as the SDK has them now.
        ShareData.sDataManager.updateDevInfo(GW_HANDLE);
        Pages.idle(3000);
        assertEquals(0b010, panel().getOnOffStat());
        assertTrue(line2.isSelected());

        // Unbound, the panel's names leave the family's dictionary: bound again, its page names no line.
        ctrl.finish();
        Pages.swipeMenu(panels, "Hall switch", "Edit");
        McbGwJobTest.clickInDialog("Unbind");
        McbGwJobTest.clickInDialog("OK");
        Pages.waitUntil(() -> panel().isUnBound());
        Pages.clickText(main, "Gateway");
        Pages.clickText(Pages.openStarted(), "Bind all");
        Pages.waitUntil(() -> !panel().isUnBound());
        Pages.clickText(main, "Switch panel");
        Pages.clickText(Pages.openStarted(), "Hall switch");
        SimpleActivity again = Pages.openStarted();
        Thread.sleep(1000);
        Pages.idle(1000);
        assertEquals("Unnamed", ((TextView) again.findViewById(R.id.swpn_ml_switch2_name)).getText().toString());
    }
}
