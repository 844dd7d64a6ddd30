/*
 * Drives the door lock and smart lock pages under Robolectric, opening each lock's tab page from
 * the device list. Panel tests call the lock switch's listener directly with false, wait for the
 * device's open flag, then check the panel text or the history tab. Settings tests click a row's
 * checkbox or a dialog item and wait for the matching field in the lock's RFDoorLockInfo. They
 * then check that the page shows the stored value.
 */
package com.galmevo.rf.lock;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.DoorLockSmartSettingsActivity;
import com.galmevo.base.Pages;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.lock.youtai.YtLockControlActivity;
import com.galmevo.rf.lock.youtai.YtLockHistoryActivity;
import com.galmevo.rf.lock.youtai.YtLockTabActivity;
import com.galmevo.rf.magnetic.DoorsensorPanel;
import com.galmevo.view.button.AnimSwitchView;
import com.ixnezo.clib.RFDoorLockInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K11: the gateway's door lock and smart lock from P2's device list: their panel's lock switch and their records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LockJobTest {
    static final int LOCK = 33559049;
    static final int SMART_LOCK = 33559050;

    /**
     * Reads the open flag of the first lock only; the smart lock's test reads its own slave
     * inline.
     */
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
        // The listener is called directly with false instead of dragging the view, so no animation
        // is needed to start the unlock.
        lock.getSwitchStatusChangeListener().onSwitchStatusChangeListener(lock, false);
        Pages.waitUntil(LockJobTest::lockOpen);
        // The idle gives the panel time to redraw after the device state changes, because the text
        // below is read once without waiting.
        Pages.idle(1000);
        assertEquals(panel.getString(R.string.lock_close_fail), state.getActionStr());
        assertFalse(state.isInnerClosed());

        // the opening is in its records
        DoorLockRecordActivity records = P2Pages.openTab(tab, 1, DoorLockRecordActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(records).contains(records.getString(R.string.his_type_lock_on)));
    }

    @Test
    public void smartLockOpeningReachesRecords() throws InterruptedException {
        YtLockTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), SMART_LOCK, YtLockTabActivity.class);
        YtLockControlActivity panel = P2Pages.openTab(tab, 0, YtLockControlActivity.class);
        YtLockHistoryActivity records = P2Pages.openTab(tab, 1, YtLockHistoryActivity.class);
        // opened from the panel: the lock logs it, by the app (0, 00)
        String opened = records.getString(R.string.yt_his_gatelock_open).replace("[@]", "000");
        // The record must be absent before the unlock, so the later wait proves that a new record
        // arrived.
        assertFalse(P2Pages.texts(records).contains(opened));

        AnimSwitchView lock = panel.findViewById(R.id.gatelock_switch);
        lock.getSwitchStatusChangeListener().onSwitchStatusChangeListener(lock, false);
        // The smart lock's open flag is waited on before the history text, so the record is
        // checked only after the device reports opening.
        Pages.waitUntil(() -> ((RFDoorLockInfo) RfPages.slave(SMART_LOCK).rfdev.dev_priv_data).stat.is_look_open);
        Pages.waitUntil(() -> P2Pages.texts(records).contains(opened));
        // the page's empty-list placeholder goes once records are in
        assertEquals(android.view.View.GONE, records.findViewById(R.id.rl_history_set_empty).getVisibility());
    }

    /** From the lock's settings: unlocking as the phone joins the Wi-Fi (8 to 24 h); its remote reported lost. */
    @Test
    public void wifiUnlockAndRemoteLostFromSettings() throws InterruptedException {
        DoorLockTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), LOCK, DoorLockTabActivity.class);
        DoorLockSmartSettingsActivity settings = P2Pages.openTab(tab, 2, DoorLockSmartSettingsActivity.class);
        // The checkbox of the row titled with the unguard string is clicked, which turns on
        // unlocking as the phone joins the Wi-Fi.
        RfPages.row(settings, settings.getString(R.string.lock_unguard)).findViewById(R.id.chb_item_selected).performClick();
        Pages.waitUntil(() -> ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).wifilock.don_enable);
        // The end hour of 24 is read once the enable flag is set, so both come from the same
        // update.
        assertEquals(24, ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).wifilock.don_endhour);

        P2Pages.click(settings, settings.getString(R.string.remote_controller_manage));
        RemoteCtrlManageActivity remotes = P2Pages.openStarted(RemoteCtrlManageActivity.class);
        RfPages.clickRow(remotes, "Remote 1");
        // The dialog's second item is chosen, then its positive button confirms it.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The first controller's state must become STAT_LOSS.
        Pages.waitUntil(() -> ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).controller[0].stat == com.ixnezo.clib.RFDoorLockController.STAT_LOSS);
        // The row text is the remote's name followed directly by the loss string, with nothing
        // between them.
        Pages.waitUntil(() -> P2Pages.texts(remotes).contains("Remote 1" + remotes.getString(R.string.bolt_remoter_loss)));
    }

    @Test
    public void unclosedDoorWarningFromSettings() throws InterruptedException {
        DoorLockTabActivity tab = P2Pages.openSlave(P2Pages.openDevList(), LOCK, DoorLockTabActivity.class);
        DoorLockSmartSettingsActivity settings = P2Pages.openTab(tab, 2, DoorLockSmartSettingsActivity.class);
        String warn = settings.getString(R.string.warn_notify_unlock_door);
        android.widget.CheckBox on = RfPages.row(settings, warn).findViewById(R.id.chb_item_selected);
        // The warning starts off, so the click below turns it on, not off.
        assertFalse(on.isChecked());

        // switched on, the lock warns of its door left unlocked for 5 minutes; the page reads it back
        on.performClick();
        // The enable flag is waited on first, then the timeout of 5 minutes is read from the same
        // status.
        Pages.waitUntil(() -> ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).stat.unlock_timeout_enable);
        assertEquals(5, ((RFDoorLockInfo) RfPages.slave(LOCK).rfdev.dev_priv_data).stat.unlock_timeout);
        // After the idle, the row is looked up again and not reused from on, so a row rebuilt by
        // the page is still the one checked.
        Pages.idle(1000);
        assertTrue(((android.widget.CheckBox) RfPages.row(settings, warn).findViewById(R.id.chb_item_selected)).isChecked());
        // The page shows the timeout as "5 " followed by the minute unit string.
        assertTrue(P2Pages.texts(settings).contains("5 " + settings.getString(R.string.common_time_unit_min)));
    }
}
