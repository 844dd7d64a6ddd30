package com.galmevo.rf.InfraredMagnetic2in1;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.view.button.AnimSwitchView;
import com.ixnezo.clib.InductionS6Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's door and motion sensor from P2's device list: its door on the panel, its guard switch, its label row's [Arm], its records, its report period. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class InfrMagnetJobTest {
    static final int PORCH = 33559042;

    @Test
    public void doorOpensThenDisarm() throws InterruptedException {
        com.galmevo.linkage.muduleslist.LinkageTabActivity main = P2Pages.openMainPage();
        InfrMagnetTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(main), PORCH, InfrMagnetTabActivity.class);
        InfrMagnetControlActivity panel = P2Pages.openTab(tab, 0, InfrMagnetControlActivity.class);
        InfrMagnetPanel state = panel.findViewById(R.id.infrmagnet_panel);
        Pages.waitUntil(() -> panel.getString(R.string.rf_infrmagnet_door_close).equals(state.getActionStr()) && state.isInnerClosed());

        // the door opens: the panel tells it
        ShadowP2CLib.sensorMeasures(PORCH, "is_door_open", true);
        Pages.waitUntil(() -> panel.getString(R.string.rf_infrmagnet_door_open).equals(state.getActionStr()));

        // the switch slid to its unprotected side disarms the sensor
        AnimSwitchView guard = panel.findViewById(R.id.gatelock_switch);
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, false);
        Pages.waitUntil(() -> !((InductionS6Info) RfPages.slave(PORCH).rfdev.dev_priv_data).is_defence);
        Pages.waitUntil(() -> !state.isInnerClosed());

        // door open and disarmed, its row of the label tab's security label offers [Arm], which arms it
        com.galmevo.linkage.label.LabelDevListActivity security = RfPages.openLabel(main, "Security");
        // (its group, the motion sensors, opened by its arrow)
        Pages.waitUntil(() -> P2Pages.texts(security).contains("Motion sensor"));
        Pages.touch(RfPages.row(security, "Motion sensor").findViewById(R.id.imgv_lable_item_expand));
        Pages.waitUntil(() -> P2Pages.texts(security).contains("Porch door sensor"));
        android.view.View row = RfPages.row(security, "Porch door sensor");
        Pages.swipeOpen(row);
        assertEquals(security.getString(R.string.label_defence), ((android.widget.TextView) row.findViewById(R.id.slide_text1)).getText().toString());
        Pages.touch(row.findViewById(R.id.slide_container_1));
        Pages.waitUntil(() -> ((InductionS6Info) RfPages.slave(PORCH).rfdev.dev_priv_data).is_defence);
    }

    @Test
    public void doorReachesRecords() throws InterruptedException {
        InfrMagnetTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), PORCH, InfrMagnetTabActivity.class);
        InfrMagnetHistoryActivity records = P2Pages.openTab(tab, 1, InfrMagnetHistoryActivity.class);
        // the home's two (4: on, then off)
        Pages.waitUntil(() -> RfPages.records(records, records.getString(R.string.guard_title_on)) == 1
                && RfPages.records(records, records.getString(R.string.guard_title_off)) == 1);

        // a while later (the page's own re-query done) the door opens: the sensor logs it (2, 0 opened)
        Pages.idle(11000);
        ShadowP2CLib.slaveLogs(PORCH, 2, 0);
        Pages.waitUntil(() -> RfPages.records(records, records.getString(R.string.guard_title_opened)) == 1);
    }

    @Test
    public void reportPeriodSet() throws InterruptedException {
        InfrMagnetTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), PORCH, InfrMagnetTabActivity.class);
        InfrMagnetSettingActivity settings = P2Pages.openTab(tab, 2, InfrMagnetSettingActivity.class);
        String seconds = settings.getString(R.string.timeformat_seconds);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains("30" + seconds));

        // its row's wheel, the next period
        P2Pages.click(settings, settings.getString(R.string.rf_infrmagnet_settime));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(settings.getString(R.string.common_ok));
        Pages.waitUntil(() -> ((InductionS6Info) RfPages.slave(PORCH).rfdev.dev_priv_data).report_freq == 45);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains("45" + seconds));
    }
}
