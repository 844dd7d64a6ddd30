package com.galmevo.ifmt;

import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.ifmt.ui.InfrMagnetTabFragment;
import com.galmevo.ifmt.ui.view.InfrMagnetPanel;
import com.galmevo.view.button.AnimSwitchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's door/infrared detector: list, panel door and guard, history, settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class InfrMagnetJobTest {
    /** The gateway's door/infrared detector in the simulated home (stubs/home.json). */
    private static final int DETECTOR_HANDLE = 0x02009B01;

    private static InfrMagnetSlave detector() {
        Object dev = UiShareData.sApiFactory.getDev(DETECTOR_HANDLE);
        return dev instanceof InfrMagnetSlave ? (InfrMagnetSlave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelDoorGuardAndHistory() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> detector() != null && detector().isClibIfmtOk());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Porch door detector");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof InfrMagnetTabFragment);
        InfrMagnetPanel panel = (InfrMagnetPanel) ctrl.findViewById(R.id.infrmagnet_panel);
        assertEquals("Door open", panel.getActionStr());
        assertFalse(panel.isInnerClosed());

        // The switch slid to its right (protected) side arms the detector; the panel then shows
        // the state that the gateway reports back.
        InfrMagnetSlave before = detector();
        AnimSwitchView guard = (AnimSwitchView) ctrl.findViewById(R.id.gatelock_switch);
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, true);
        Pages.waitUntil(() -> detector() != before && detector().getGuardState());
        Pages.idle(3000);
        assertTrue(panel.isInnerClosed());
        assertEquals("Door open", panel.getActionStr());

        // History: the door's openings and the people it detected, read curve by curve.
        Pages.clickText(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "Someone detected") && shows(ctrl, "Door opened"));

        // Settings: the alarm interval that the detector keeps.
        Pages.clickText(ctrl, "Settings");
        Pages.waitUntil(() -> shows(ctrl, "Alarm interval") && shows(ctrl, "30 seconds"));
        // A tap on the wheel's row below the middle turns it to 45 seconds, which the detector keeps.
        Pages.clickText(ctrl, "Alarm interval");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.tapWheelRowBelow(dialog.findViewById(R.id.dialog_wheel2));
        dialog.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> detector().getAlarmIntervalTime() == 45 && shows(ctrl, "45 seconds"));
    }
}
