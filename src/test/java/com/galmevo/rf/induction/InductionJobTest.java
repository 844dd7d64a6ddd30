package com.galmevo.rf.induction;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.view.button.AnimSwitchView;
import com.ixnezo.clib.HmBodyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

/** K11: the gateway's motion sensor from P2's device list: its guard switch, the list telling it disarmed, its records, its alarm period. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class InductionJobTest {
    static final int MOTION = 33559041;

    private static boolean guarded() {
        return ((HmBodyInfo) RfPages.slave(MOTION).rfdev.dev_priv_data).is_guard;
    }

    /** The sensor's row's description in the device list. */
    private static String desc(android.app.Activity list) {
        android.widget.ExpandableListAdapter rows = Pages.find(list.getWindow().getDecorView(),
                android.widget.ExpandableListView.class).getExpandableListAdapter();
        for (int g = 0; rows != null && g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                Object item = rows.getChild(g, c);
                if (item instanceof com.galmevo.linkage.label.DevLabelItem && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo.handle == MOTION) {
                    CharSequence desc = ((com.galmevo.linkage.label.DevLabelItem) item).devDesc;
                    return desc == null ? null : desc.toString();
                }
            }
        }
        return null;
    }

    @Test
    public void disarmFromPanel() throws InterruptedException {
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        Pages.waitUntil(() -> list.getString(R.string.guard_open).equals(desc(list)));
        InductionTabActivity tab = P2Pages.openSlave(list, MOTION, InductionTabActivity.class);
        InductionControlActivity panel = P2Pages.openTab(tab, 0, InductionControlActivity.class);
        Pages.idle(500);

        // the switch slid to its unprotected side disarms the sensor
        AnimSwitchView guard = panel.findViewById(R.id.induction_switch);
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, false);
        Pages.waitUntil(() -> !guarded());

        // the device list tells it disarmed
        P2Pages.returnTo(list);
        Pages.waitUntil(() -> list.getString(R.string.guard_close).equals(desc(list)));
    }

    @Test
    public void motionReachesRecords() throws InterruptedException {
        InductionTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), MOTION, InductionTabActivity.class);
        InductionHistoryV3Activity records = P2Pages.openTab(tab, 1, InductionHistoryV3Activity.class);
        String seen = records.getString(R.string.rf_6in1_history_item_title_induction);
        // the home's two
        Pages.waitUntil(() -> RfPages.records(records, seen) == 2);

        // a dialog-style page covers it a moment (paused, not stopped), then it is back in front
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(records);
        system.callActivityOnPause(tab);
        system.callActivityOnResume(tab);
        system.callActivityOnResume(records);
        Pages.idle(100);

        // someone passes: the sensor's records' summary changes, and the page asks for the newest
        ShadowP2CLib.motionDetected(MOTION);
        Pages.waitUntil(() -> RfPages.records(records, seen) == 3);

        // a while later (the page's own re-query done) its battery runs low: the sensor logs it (3)
        Pages.idle(11000);
        ShadowP2CLib.slaveLogs(MOTION, 3, 1);
        Pages.waitUntil(() -> RfPages.records(records, records.getString(R.string.guard_title_low_title_battery)) == 1);
    }

    @Test
    public void alarmPeriodSet() throws InterruptedException {
        InductionTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), MOTION, InductionTabActivity.class);
        com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity settings = P2Pages.openTab(tab, 2,
                com.galmevo.airplug.smartsettings.InductionSmartSettingsActivity.class);
        String seconds = settings.getString(R.string.timeformat_seconds);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains("30" + seconds));

        // its row's wheel, the next period
        P2Pages.click(settings, settings.getString(R.string.rf_induction_settime));
        Pages.tapWheelRowBelow(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel1));
        P2Pages.clickInDialog(settings.getString(R.string.common_ok));
        Pages.waitUntil(() -> ((HmBodyInfo) RfPages.slave(MOTION).rfdev.dev_priv_data).alarm_time.time[2] == 45);
        Pages.waitUntil(() -> P2Pages.texts(settings).contains("45" + seconds));
    }
}
