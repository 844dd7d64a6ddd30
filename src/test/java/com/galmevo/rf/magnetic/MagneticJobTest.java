package com.galmevo.rf.magnetic;

import android.widget.ExpandableListView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.view.button.AnimSwitchView;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** K11: the gateway's door magnet from P2's device list: its panel's guard switch, the label tab's [Arm], its records, its settings. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class MagneticJobTest {
    static final int DOOR = 33554946;

    private static boolean guarded() {
        Slave slave = (Slave) UserManager.getObjByHandle(DOOR, false);
        return ((RFDoorMagnetInfo) slave.rfdev.dev_priv_data).stat.is_guard;
    }

    @Test
    public void guardSwitchRecordsAndSettings() throws InterruptedException {
        com.galmevo.linkage.muduleslist.LinkageTabActivity main = P2Pages.openMainPage();
        MagneticTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(main), DOOR, MagneticTabActivity.class);
        DoorsensorActivity panel = P2Pages.openTab(tab, 0, DoorsensorActivity.class);
        DoorsensorPanel state = panel.findViewById(R.id.gatelock_panel);
        Pages.waitUntil(() -> panel.getString(R.string.is_guard_open).equals(state.getActionStr()));

        // the switch slid to its left (unprotected) side disarms the door magnet
        AnimSwitchView guard = panel.findViewById(R.id.gatelock_switch);
        guard.getSwitchStatusChangeListener().onSwitchStatusChangeListener(guard, false);
        Pages.waitUntil(() -> !guarded());
        Pages.idle(1000);
        assertEquals(panel.getString(R.string.is_guard_close), state.getActionStr());

        // armed again by the [Arm] key of the label tab's security label
        com.galmevo.linkage.label.LabelDevListActivity security = com.galmevo.rf.RfPages.openLabel(main, "Security");
        Pages.waitUntil(() -> security.findViewById(R.id.ll_label_shortcut_defence).isShown());
        Pages.touch(security.findViewById(R.id.ll_label_shortcut_defence));
        Pages.waitUntil(MagneticJobTest::guarded);

        // its records: the door's openings and its low battery
        MagneticHistoryActivity records = P2Pages.openTab(tab, 1, MagneticHistoryActivity.class);
        ExpandableListView list = records.findViewById(R.id.hr_list);
        Pages.waitUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        P2Pages.printScreen("Door magnet records", records);
        // the door's opening reads as one
        Pages.waitUntil(() -> P2Pages.texts(records).containsAll(java.util.Arrays.asList("Open", "Door opened")));

        MagneticSmartSettingsActivity settings = P2Pages.openTab(tab, 2, MagneticSmartSettingsActivity.class);
        P2Pages.printScreen("Door magnet settings", settings);
        // its automatic arming switched on: the door magnet keeps it, the page opened again shows it
        autoSwitch(settings, settings.getString(R.string.magnet_guard)).performClick();
        Pages.waitUntil(() -> autoGuard().auto_on.enable && !autoGuard().auto_off.enable);
        MagneticSmartSettingsActivity again = P2Pages.openTab(tab, 2, MagneticSmartSettingsActivity.class);
        assertTrue(autoSwitch(again, again.getString(R.string.magnet_guard)).isChecked());
    }

    private static RFDoorMagnetInfo autoGuard() {
        return (RFDoorMagnetInfo) com.galmevo.rf.RfPages.slave(DOOR).rfdev.dev_priv_data;
    }

    /** The switch of the settings row of that title. */
    private static android.widget.CompoundButton autoSwitch(android.app.Activity page, String title) {
        android.widget.ListView rows = Pages.find(page.getWindow().getDecorView(), android.widget.ListView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.widget.TextView text = rows.getChildAt(i).findViewById(R.id.txt_item_content);
            if (text != null && title.equals(text.getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.chb_item_selected);
            }
        }
        throw new AssertionError(title);
    }
}
