package com.galmevo.rf.sc;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CommDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** K11: the gateway's gas detector from P2's device list: its alarm (panel and notice), paused, and its records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class SensorJobTest {
    static final int GAS = 33559043;

    private static CommDetector detector() {
        return (CommDetector) RfPages.slave(GAS).rfdev.dev_priv_data;
    }

    @Test
    public void gasAlarmPausedAndRecorded() throws InterruptedException {
        SensorTab tab = P2Pages.openSlave(P2Pages.openDevList(), GAS, SensorTab.class);
        SensorControlActivity panel = P2Pages.openTab(tab, 0, SensorControlActivity.class);
        TextView title = panel.findViewById(R.id.txtv_ws_alarm_title);
        Pages.waitUntil(() -> panel.getString(R.string.is_guard_open).equals(title.getText().toString()));
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(notices).getAllNotifications().size();

        // the detector smells gas: the panel alarms, and a notice tells of it
        ShadowP2CLib.detectorAlarms(GAS);
        Pages.waitUntil(() -> panel.getString(R.string.slave_rf_alarminfo_alarm).equals(title.getText().toString()));
        Pages.waitUntil(() -> shadowOf(notices).getAllNotifications().size() > before);

        // its button pauses the alarm for the 15 minutes the dialog offers first
        panel.findViewById(R.id.btn_check).performClick();
        P2Pages.clickInDialog(panel.getString(R.string.common_ok));
        Pages.waitUntil(() -> detector().stat.is_pause_alarm && panel.findViewById(R.id.txtv_ws_alarm_time).getVisibility() == View.VISIBLE);

        // the alarm and the pause are in its records
        SensorHistoryActivity records = P2Pages.openTab(tab, 1, SensorHistoryActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(records).contains(records.getString(R.string.guard_title_pause)));
    }
}
