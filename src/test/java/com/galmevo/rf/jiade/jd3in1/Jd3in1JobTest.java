/*
 * Drives the 3-in-1 detector's pages under Robolectric, each test reaching its tab page from the
 * device list through P2Pages.openSlave. One test waits for an active alarm on the panel, clicks
 * mute, and expects the device's beeping flag to clear and the button to hide while the alarm
 * title stays. The other counts gas rows in the history tab, injects a log entry through
 * ShadowP2CLib, and expects the count to grow.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.MultiDetector3In1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's 3-in-1 detector from P2's device list: its gas alarm, silenced, and in its records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Jd3in1JobTest {
    static final int DETECTOR = 33559047;

    @Test
    public void gasAlarmSilenced() throws InterruptedException {
        Jd3in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), DETECTOR, Jd3in1TabActivity.class);
        Jd3in1PanelActivity panel = P2Pages.openTab(tab, 0, Jd3in1PanelActivity.class);
        TextView title = panel.findViewById(R.id.txtv_ws_alarm_title);
        View mute = panel.findViewById(R.id.btn_check);
        // The wait needs both the alarm title and a visible mute button, so the click below only
        // happens once the panel shows an active alarm with its button ready.
        Pages.waitUntil(() -> panel.getString(R.string.slave_rf_alarminfo_alarm).equals(title.getText().toString())
                && mute.getVisibility() == View.VISIBLE);

        // the mute button stops its beeping; it still tells of the gas
        mute.performClick();
        // The device state is checked first, then the page, so a failure shows whether the command
        // or the redraw was missing.
        Pages.waitUntil(() -> !((MultiDetector3In1) RfPages.slave(DETECTOR).rfdev.dev_priv_data).is_bibi);
        Pages.waitUntil(() -> mute.getVisibility() == View.GONE);
        assertEquals(panel.getString(R.string.slave_rf_alarminfo_alarm), title.getText().toString());
    }

    @Test
    public void gasAlarmReachesRecords() throws InterruptedException {
        Jd3in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), DETECTOR, Jd3in1TabActivity.class);
        Jd3in1HistoryActivity records = P2Pages.openTab(tab, 1, Jd3in1HistoryActivity.class);
        String gas = records.getString(R.string.rf_jiade_3in1_his_alarm_on_gas);
        // Counting existing gas rows and later requiring a larger count keeps the test right
        // whatever records the stub home already holds.
        int before = java.util.Collections.frequency(P2Pages.texts(records), gas);

        // it smells gas: the detector logs its gas alarm (1, on)
        ShadowP2CLib.slaveLogs(DETECTOR, 1, 1);
        Pages.waitUntil(() -> java.util.Collections.frequency(P2Pages.texts(records), gas) > before);
    }
}
