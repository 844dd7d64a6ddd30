package com.galmevo.temphumisensor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.temphumisensor.ui.TempHumiTabFragment;
import com.galmevo.view.custom.CustomWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's temperature and humidity sensor: list, panel and chart, alarm settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TempHumiJobTest {
    /** The gateway's sensor in the simulated home (stubs/home.json). */
    private static final int SENSOR_HANDLE = 0x02002901;

    /** The sensor as the app has it now (rebuilt from each report of the SDK). */
    private static TempHumiSlave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof TempHumiSlave ? (TempHumiSlave) dev : null;
    }

    /** The view under view showing the text, or null. */
    private static TextView text(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelShowsReadingAndChartAndSettingsSetAlarm() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().supportAlarmRange());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Nursery thermometer");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof TempHumiTabFragment);
        // 24.5 °C, in the unit of an English app.
        assertEquals("76.1", ((TextView) ctrl.findViewById(R.id.txt_hmtm_temp)).getText().toString());
        assertEquals("55", ((TextView) ctrl.findViewById(R.id.txt_hmtm_humi)).getText().toString());
        // The panel asks the sensor for its hourly samples.
        Pages.waitUntil(() -> sensor().getHisDatas() != null && sensor().getHisDatas().length == 12);

        // Settings: the temperature alarm goes on; the interval, not one that the app offers, goes
        // as 5 minutes.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        View decor = ctrl.getWindow().getDecorView();
        Pages.find(Pages.findClickable(decor, "Temperature alarm"), CheckBox.class).performClick();
        Pages.waitUntil(() -> sensor().getAlarmRange().isAlarmTempEnable());
        Pages.waitUntil(() -> text(decor, "5 minutes") != null);
        assertEquals(5, sensor().getAlarmRange().getAlarmPeriod());
        assertTrue(Pages.find(Pages.findClickable(decor, "Temperature alarm"), CheckBox.class).isChecked());

        // The interval is turned to 1 hour.
        Pages.clickText(ctrl, "Alarm interval");
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CustomWheelView) wheel.findViewById(R.id.dialog_wheel2)).setContentValue("1 hour");
        wheel.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().getAlarmRange().getAlarmPeriod() == 60);
        Pages.waitUntil(() -> text(decor, "1 hours") != null);
    }
}
