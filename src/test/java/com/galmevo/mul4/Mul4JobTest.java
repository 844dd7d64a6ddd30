package com.galmevo.mul4;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.mul4.ui.McbMul4TabFragment;
import com.galmevo.view.custom.CustomWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's four-in-one sensor: list, panel readings, a threshold set in its settings, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class Mul4JobTest {
    /** The gateway's four-in-one sensor in the simulated home (stubs/home.json): noise 55 dB, alarm above 80 dB. */
    private static final int SENSOR_HANDLE = 0x02007401;

    private static McbMul4Slave sensor() {
        Object dev = UiShareData.sApiFactory.getDev(SENSOR_HANDLE);
        return dev instanceof McbMul4Slave ? (McbMul4Slave) dev : null;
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

    @Test
    public void panelAndNoiseThreshold() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> sensor() != null && sensor().getMul4Info() != null && sensor().getMul4Info().mValue != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Study 4-in-1 sensor");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbMul4TabFragment);
        assertTrue(shows(ctrl, "55"));
        // 24 °C, in the app's unit outside Chinese
        assertTrue(shows(ctrl, "75"));
        assertTrue(shows(ctrl, "Noise (dB)"));

        // Settings: a noise limit below the sensor's reading makes it alarm.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Noise alarm");
        View wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CustomWheelView) wheel.findViewById(R.id.dialog_wheel2)).setContentValue("50dB");
        wheel.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().getMul4Info().mDetectNoise == 1);
        Pages.idle(3000);
        assertTrue(shows(ctrl, "50dB"));
        // The low temperature limit, picked in °F, reaches the sensor in °C.
        Pages.clickText(ctrl, "Low temperature alarm");
        wheel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((CustomWheelView) wheel.findViewById(R.id.dialog_wheel2)).setContentValue("50°F");
        wheel.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        Pages.waitUntil(() -> sensor().getMul4Info().findThresholdByType(0).getThresholdMin() == 10);
        Pages.idle(3000);
        assertTrue(shows(ctrl, "50°F"));
        // The high limit's wheel, from 50 °F, ends at the sensor's 85 °C, however often the page has refreshed.
        Pages.clickText(ctrl, "High temperature alarm");
        CustomWheelView high = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel2);
        assertEquals("185°F", high.getContentValue(135) + high.getContentValue(136));

        // The panel shows the alarm.
        Pages.clickText(ctrl, "Control");
        Pages.idle(500);
        assertTrue(shows(ctrl, "Too noisy"));

        // The sensor pushes its alarm to the notification bar; tapped, it opens the sensor's history.
        ShadowNotificationManager bar = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Pages.waitUntil(() -> bar.getAllNotifications().stream().anyMatch(
                n -> "Study 4-in-1 sensor: too noisy".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        bar.getAllNotifications().stream().filter(n -> "Study 4-in-1 sensor: too noisy".equals(
                n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get().contentIntent.send();
        Pages.idle(500);
        SimpleActivity history = Pages.openStarted();
        Pages.waitUntil(() -> shows(history, "Temperature too high"));
    }
}
