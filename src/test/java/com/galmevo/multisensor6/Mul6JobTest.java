package com.galmevo.multisensor6;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.ui.CmtyDevListJobTest;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.McbMul6TabFragment;
import com.galmevo.multisensor6.view.RingRotateView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's six-in-one sensor: list, panel alarm paused and resumed, settings, a curve page, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Mul6JobTest {
    /** The gateway's six-in-one sensor in the simulated home (stubs/home.json), alarming on a water leak. */
    private static final int SENSOR_HANDLE = 0x02007D01;

    private static McbMul6Slave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof McbMul6Slave ? (McbMul6Slave) dev : null;
    }

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The pages that a test opened end, so that the next test's start opens the main page again. */
    @After
    public void closePages() {
        CmtyDevListJobTest.closeAllPages();
    }

    /** In Chinese the panel offers its city: the next city of the first province, kept by the gateway and shown. */
    @Test
    @Config(qualifiers = "zh-h1600dp")
    public void chosenCityIsKeptAndShown() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().getMul6Stat() != null);
        SimpleActivity ctrl = Pages.openDevice("Bedroom 6-in-1 sensor");
        ctrl.findViewById(R.id.ll_mul6_title_city_container).performClick();
        Pages.idle(500);
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel3));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        TextView city = (TextView) ctrl.findViewById(R.id.txt_mul6_title_city_name);
        // the app keeps the city that the gateway reports back
        long gatewaySn = UiShareData.sApiFactory.getDev(sensor().getMasterHandle()).getSn();
        Pages.waitUntil(() -> "深圳".equals(city.getText().toString())
                && "深圳".equals(com.galmevo.wukit.tools.bs_logic.BsLogicUtils.CityManager.getLocalCity(gatewaySn)));
    }

    @Test
    public void panelAlarmPauseAndSettings() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().getMul6Stat() != null);
        SimpleActivity ctrl = Pages.openDevice("Bedroom 6-in-1 sensor");
        assertTrue(ctrl.getRootFragment() instanceof McbMul6TabFragment);
        // the panel's ring laid out with wrap_content takes the room it is given
        View ring = new RingRotateView(ctrl);
        ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(300, ring.getMeasuredHeight());
        TextView alarm = (TextView) ctrl.findViewById(R.id.txt_mul6_alarm_status_desc);
        assertTrue(alarm.getText().toString().contains("Water leak"));

        // Pausing the alarm for the 10 minutes offered: the panel counts them down.
        ctrl.findViewById(R.id.imgv_mul6_pause_alarm).performClick();
        Pages.idle(500);
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().isAlarmPause());
        Pages.idle(3000);
        TextView pauseTime = (TextView) ctrl.findViewById(R.id.txt_mul6_center_desc3);
        assertEquals(View.VISIBLE, pauseTime.getVisibility());
        assertTrue(pauseTime.getText().toString().startsWith("09:"));
        assertEquals(R.drawable.bsvw_comm_start,
                shadowOf(((ImageView) ctrl.findViewById(R.id.imgv_mul6_pause_alarm)).getDrawable()).getCreatedFromResId());
        // While paused, the same button lets the alarm sound again (sent once the page's 10 s
        // command burst has ended).
        ctrl.findViewById(R.id.imgv_mul6_pause_alarm).performClick();
        Pages.idle(10_000);
        Pages.waitUntil(() -> !sensor().isAlarmPause());
        Pages.idle(3000);
        assertEquals(View.GONE, pauseTime.getVisibility());

        // Settings: the night light always on, shown on the panel.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Light");
        Pages.clickText(ctrl, "Always on");
        Pages.waitUntil(() -> sensor().getLightMode() == 1);
        Pages.idle(3000);
        // its alarm settings page: the smoke alarm off
        Pages.clickText(ctrl, "Dangerous gas alarms");
        SimpleActivity gas = Pages.openStarted();
        Pages.clickText(gas, "Smoke alarm");
        Pages.waitUntil(() -> !sensor().isSmokeAlarmEnable());
        Pages.clickText(ctrl, "Panel");
        Pages.idle(500);
        // the light's cell is the grid's last
        RecyclerView grid = (RecyclerView) ctrl.findViewById(R.id.rv_mul6_status_recycler);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        assertTrue(shows(ctrl, "On"));
        // a reading's curve page
        Pages.clickText(ctrl, "Temperature");
        SimpleActivity curve = Pages.openStarted();
        assertTrue(shows(curve, "Temperature, 24 hours"));

        // History: the sensor's water alarm.
        Pages.clickText(ctrl, "History");
        Pages.waitUntil(() -> shows(ctrl, "Water leak alarm"));
    }
}
