package com.galmevo.rf.ch2o;

import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's formaldehyde sensor from P2's device list: a reading taken at once, its alarm's end in its records, its alarm standard. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class Ch2oJobTest {
    static final int CH2O = 33559045;

    @Test
    public void refreshTakesReading() throws InterruptedException {
        // The tab index picks the page: 0 control, 1 records, 2 chart, 3 settings, as the four
        // tests open them.
        Ch2oTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), CH2O, Ch2oTabActivity.class);
        Ch2oControlActivity panel = P2Pages.openTab(tab, 0, Ch2oControlActivity.class);
        TextView density = panel.findViewById(R.id.hcho_tv_hcho_density);
        // Waiting for the first reading here means the later 0.12 can only come from the refresh,
        // not from the page's first load.
        Pages.waitUntil(() -> "0.06".equals(density.getText().toString()));

        // the refresh button has the sensor measure the room's air (0.12 mg/m³) now
        panel.findViewById(R.id.hcho_btn_refresh).performClick();
        Pages.waitUntil(() -> "0.12".equals(density.getText().toString()));
    }

    @Test
    public void alarmEndReachesRecords() throws InterruptedException {
        Ch2oTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), CH2O, Ch2oTabActivity.class);
        Ch2oHistoryActivity records = P2Pages.openTab(tab, 1, Ch2oHistoryActivity.class);
        String normal = records.getString(R.string.hcho_history_ctrl_normal);
        // A zero count to start with lets the wait below prove the injected log made the record.
        assertEquals(0, RfPages.records(records, normal));

        // the air clean again: the sensor logs its alarm's end (8)
        ShadowP2CLib.slaveLogs(CH2O, 8, 0);
        Pages.waitUntil(() -> RfPages.records(records, normal) > 0);
    }

    @Test
    public void euStandardChosen() throws InterruptedException {
        Ch2oTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), CH2O, Ch2oTabActivity.class);
        com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity settings = P2Pages.openTab(tab, 3,
                com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity.class);
        String eu = settings.getString(R.string.hcho_standard_eu_tip);
        // The EU row's icon starts hidden, so the standard is not yet chosen when the click comes.
        Pages.waitUntil(() -> RfPages.row(settings, eu).findViewById(R.id.imgV_item_icon).getVisibility() != android.view.View.VISIBLE);

        P2Pages.click(settings, eu);
        Pages.waitUntil(() -> ((com.ixnezo.clib.RFCh2oStat) RfPages.slave(CH2O).rfdev.dev_priv_data).std == 1);
        Pages.waitUntil(() -> RfPages.row(settings, eu).findViewById(R.id.imgV_item_icon).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void chartShowsDailyReadings() throws InterruptedException {
        Ch2oTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), CH2O, Ch2oTabActivity.class);
        Ch2oChartActivity chart = P2Pages.openTab(tab, 2, Ch2oChartActivity.class);
        // the sensor's readings of two days (0.04, then 0.12 mg/m³) against the national standard (0.08)
        TextView max = chart.findViewById(R.id.hcho_tv_hcho_density_max);
        // Only the max is waited for; the min and the tip are then asserted at once, so they must
        // be filled no later than it.
        Pages.waitUntil(() -> "0.120".equals(max.getText().toString()));
        assertEquals("0.040", ((TextView) chart.findViewById(R.id.hcho_tv_hcho_density_min)).getText().toString());
        assertEquals(chart.getString(R.string.hcho_density_not_exceed),
                ((TextView) chart.findViewById(R.id.hcho_tv_density_min_exceed_tips)).getText().toString());
    }
}
