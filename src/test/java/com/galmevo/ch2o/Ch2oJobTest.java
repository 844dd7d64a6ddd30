package com.galmevo.ch2o;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.ch2o.ui.Ch2oTabFragment;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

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

/** J11 for the gateway's formaldehyde sensor: list, panel, standard, history, chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Ch2oJobTest {
    /** The gateway's formaldehyde sensor in the simulated home (stubs/home.json). */
    private static final int SENSOR_HANDLE = 0x02003701;

    private static McbCh2oSlave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof McbCh2oSlave ? (McbCh2oSlave) dev : null;
    }

    private static String text(SimpleActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelStandardHistoryAndChart() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().getCh2oStat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Bedroom formaldehyde sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof Ch2oTabFragment);
        assertEquals("0.06", text(ctrl, R.id.ch2o_tv_hcho_density));
        assertEquals("Standard: CN 0.08mg/m³", text(ctrl, R.id.ch2o_tv_hcho_standard));
        assertEquals("Within the standard", text(ctrl, R.id.ch2o_tv_exceed_tips));
        assertEquals("", text(ctrl, R.id.ch2o_tv_last_collect));

        // The alarm demo, left for Settings before it ends, is over when the panel shows again.
        CircleFlowView circle = (CircleFlowView) ctrl.findViewById(R.id.ch2o_circleflowview);
        circle.performClick();
        assertTrue(circle.getStatus());
        Pages.clickText(ctrl, "Settings");
        Pages.idle(3000);
        Pages.clickText(ctrl, "Control");
        Pages.idle(3000);
        assertFalse(circle.getStatus());

        // Refresh makes the sensor sample now; the panel, which waits 5 s after a command, then
        // shows when.
        McbCh2oSlave before = sensor();
        ctrl.findViewById(R.id.ch2o_btn_refresh).performClick();
        Pages.waitUntil(() -> sensor() != before && sensor().getCh2oStat().isLastRecordTimeValid());
        Pages.idle(5000);
        assertTrue(text(ctrl, R.id.ch2o_tv_last_collect).startsWith("Last sampled at "));

        // Settings: the EU standard (0.05) is kept by the sensor, which now finds the air above it.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        McbCh2oSlave sampled = sensor();
        Pages.clickText(ctrl, "EU standard");
        Pages.waitUntil(() -> sensor() != sampled && sensor().getCh2oStat().isEuStd());
        assertEquals(1, sensor().hasAlarm());
        // The alarm interval wheel, tapped one row below the 30 minutes set (once the page has
        // refreshed after the last command), sends 1 hour, even when the page refreshes again
        // before OK is pressed.
        Pages.idle(5000);
        Pages.clickText(ctrl, "Alarm interval");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Pages.tapWheelRowBelow(dialog.findViewById(R.id.dialog_wheel2));
        Pages.idle(4000);
        dialog.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().getCh2oStat().mPeriod == 60 && shows(ctrl, "1 hour"));
        Pages.clickText(ctrl, "Control");
        Pages.idle(3000);
        assertEquals("Standard: EU 0.05mg/m³", text(ctrl, R.id.ch2o_tv_hcho_standard));
        assertEquals("0.2 times above the standard", text(ctrl, R.id.ch2o_tv_exceed_tips));

        // History lists its records; the chart its daily averages.
        Pages.clickText(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "Formaldehyde back to normal"));
        Pages.clickText(ctrl, "Chart");
        Pages.idle(500);
        assertEquals("0.090", text(ctrl, R.id.ch2o_tv_hcho_density_max));
        assertEquals("0.060", text(ctrl, R.id.ch2o_tv_hcho_density_min));
    }
}
