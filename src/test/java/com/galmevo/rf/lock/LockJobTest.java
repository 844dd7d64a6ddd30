package com.galmevo.rf.lock;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.magnetic.DoorsensorPanel;
import com.galmevo.view.button.AnimSwitchView;
import com.ixnezo.clib.RFDoorLockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** K11: the gateway's door lock from P2's device list: its panel's lock switch and its records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LockJobTest {
    static final int LOCK = 33559049;

    private static boolean lockOpen() {
        return ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).stat.is_look_open;
    }

    @Test
    public void unlockFromPanelThenRecords() throws InterruptedException {
        DoorLockTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), LOCK, DoorLockTabActivity.class);
        DoorLockControlActivity panel = P2Pages.openTab(tab, 0, DoorLockControlActivity.class);
        DoorsensorPanel state = panel.findViewById(R.id.gatelock_panel);
        Pages.waitUntil(() -> panel.getString(R.string.lock_close_succ).equals(state.getActionStr()));

        // the switch slid to its unprotected side opens the lock
        AnimSwitchView lock = panel.findViewById(R.id.gatelock_switch);
        lock.getSwitchStatusChangeListener().onSwitchStatusChangeListener(lock, false);
        Pages.waitUntil(LockJobTest::lockOpen);
        Pages.idle(1000);
        assertEquals(panel.getString(R.string.lock_close_fail), state.getActionStr());
        assertFalse(state.isInnerClosed());

        // the opening is in its records
        DoorLockRecordActivity records = P2Pages.openTab(tab, 1, DoorLockRecordActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(records).contains(records.getString(R.string.his_type_lock_on)));
    }
}
