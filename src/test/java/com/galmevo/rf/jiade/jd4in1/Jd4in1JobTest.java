package com.galmevo.rf.jiade.jd4in1;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.clib.RFJd4in1Threshold;
import com.ixnezo.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's 4-in-1 sensor from P2's device list: its low temperature alarm limit set, its alarms in its records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Jd4in1JobTest {
    static final int SENSOR = 33559048;

    /** The device's own temperature limits (in tenths of a degree). */
    private static RFJd4in1Threshold tempLimits() {
        for (RFJd4in1Threshold limit : ((RFJd4in1Info) RfPages.slave(SENSOR).rfdev.dev_priv_data).threshold) {
            if (limit.type == RFJd4in1Info.JMDP_TEMP) {
                return limit;
            }
        }
        return null;
    }

    @Test
    public void lowTemperatureLimitSet() throws InterruptedException {
        Jd4in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), SENSOR, Jd4in1TabActivity.class);
        Jd4in1SettingActivity settings = P2Pages.openTab(tab, 2, Jd4in1SettingActivity.class);
        // shown in the user's unit: the device's 16 °C
        String unit = MyUtils.getTempUintString(settings);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains(MyUtils.getDisplayTemp(settings, 16) + unit));

        // its row's wheel, one step up: the device takes it in tenths of °C, and the page shows what it holds
        P2Pages.click(settings, settings.getString(R.string.rf_jiade_4in1_temp_low));
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(settings.getString(R.string.common_ok));
        Pages.waitUntil(() -> tempLimits().threshold_min == 170);
        assertEquals(300, tempLimits().threshold_max);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains(MyUtils.getDisplayTemp(settings, 17) + unit));
    }

    @Test
    public void alarmReachesRecords() throws InterruptedException {
        Jd4in1TabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), SENSOR, Jd4in1TabActivity.class);
        Jd4in1HistoryActivity records = P2Pages.openTab(tab, 1, Jd4in1HistoryActivity.class);
        String alarm = records.getString(R.string.rf_jiade_3in1_his_alarm_on_short);
        // the home's one
        Pages.waitUntil(() -> RfPages.records(records, alarm) == 1);

        // the nursery's air gone stale: the sensor logs its CO2 alarm (1, too high)
        ShadowP2CLib.slaveLogs(SENSOR, 1, RFJd4in1Info.ALARM_HIGH);
        Pages.waitUntil(() -> RfPages.records(records, alarm) == 2);
    }
}
