/*
 * Tests the door lock's pages from P1's main page under Robolectric; tapLock and enterPassword
 * have package access, so HtlLockAdminPwdTest follows the same path. Tapping the lock shows a text
 * input dialog, which dialog() finds by searching the fragment tree, and enterPassword types the
 * password into it and confirms. The test then opens the panel, unlocks, filters the history,
 * lowers the volume and creates a temporary password. Each time it waits on the HtlLockSlave that
 * lock() fetches anew, so checks run only after the lock has reported.
 */
package com.galmevo.htllock;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.HtlLockTabFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's door lock: list, admin password, panel, unlock, history, volume, temporary password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HtlLockJobTest {
    /** The gateway's lock in the simulated home (stubs/home.json), admin password 123456. */
    private static final int LOCK_HANDLE = 0x02003101;

    private static HtlLockSlave lock() {
        // Resolved anew on each call; the result is null until the handle is known and of this
        // type.
        Object dev = UiShareData.sApiFactory.getDev(LOCK_HANDLE);
        return dev instanceof HtlLockSlave ? (HtlLockSlave) dev : null;
    }

    private static TextInputDialogFragment dialog(List<Fragment> fragments) {
        // Searches depth-first through each fragment and its child fragments, so a dialog hosted
        // inside another fragment is found as well as one at the activity's top level.
        for (Fragment fragment : fragments) {
            TextInputDialogFragment found = fragment instanceof TextInputDialogFragment
                    ? (TextInputDialogFragment) fragment : dialog(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        // Returns null when no fragment in the tree is a TextInputDialogFragment; enterPassword
        // calls getView on the result, so it needs the dialog to be showing.
        return null;
    }

    /** From P1's main page, taps the lock: it asks for the admin password. */
    static SimpleActivity tapLock() throws InterruptedException {
        Pages.startSdk();
        // Waiting for valid data as well means the tap asks for the password instead of acting on
        // a lock whose data is incomplete.
        Pages.waitUntil(() -> lock() != null && lock().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Back door lock");
        return main;
    }

    static void enterPassword(SimpleActivity main, String password) {
        // Looked up on each call, so a second password goes into whichever dialog is showing at
        // that moment.
        View input = dialog(main.getSupportFragmentManager().getFragments()).getView();
        Pages.find(input, EditText.class).setText(password);
        input.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        // The idle lets the dialog's check run, which is either a local refusal or a request to
        // the lock.
        Pages.idle(500);
    }

    @Test
    public void panelUnlocksSetsVolumeAndTempPassword() throws Exception {
        // The dialog takes 8 digits starting with 00, so the admin password 123456 is typed as
        // 00123456.
        enterPassword(tapLock(), "00123456");
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity ctrl = Pages.openStarted();
        assertTrue(ctrl.getRootFragment() instanceof HtlLockTabFragment);

        // The gateway is on the home network, so the lock can be opened from here.
        TextView open = (TextView) ctrl.findViewById(R.id.btn_hlck_open_lock);
        assertTrue(open.isEnabled());
        open.performClick();
        Pages.waitUntil(() -> ThemeManager.getString(R.string.hlck_open_lock_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful open, the button stays disabled.
        assertFalse(open.isEnabled());

        // History: who opened the door (Dad, by his password); the name filter takes what is typed.
        Pages.clickText(ctrl, "History");
        // The name view exists only once records are listed, so its presence marks the end of the
        // fetch.
        Pages.waitUntil(() -> ctrl.findViewById(R.id.txt_door_name) != null);
        assertEquals("Dad", ((TextView) ctrl.findViewById(R.id.txt_door_name)).getText().toString());
        ((EditText) ctrl.findViewById(R.id.edt_history_chose_name)).setText("Mom");
        // With Mom as the filter no record matches, so the name view leaves the layout.
        Pages.waitUntil(() -> ctrl.findViewById(R.id.txt_door_name) == null);

        // Settings: the lock's volume, from medium to low.
        Pages.clickText(ctrl, ThemeManager.getString(R.string.hlck_notify_setting));
        Pages.clickText(ctrl, ThemeManager.getString(R.string.hlck_setting_other));
        SimpleActivity other = Pages.openStarted();
        String volume = ThemeManager.getString(R.string.hlck_lock_volume);
        View volumeRow = Pages.findClickable(other.getWindow().getDecorView(), volume);
        assertEquals("Medium", ((TextView) volumeRow.findViewById(R.id.txt_item_value)).getText().toString());
        Pages.clickText(other, volume);
        Pages.clickText(other, "Low");
        // The wait is on the lock's reported value, so the row is read only after the change has
        // come back; the idle lets the row redraw.
        Pages.waitUntil(() -> lock().getVolume() == 3);
        Pages.idle(3000);
        // Fetched again instead of reusing the earlier reference before the label is read.
        volumeRow = Pages.findClickable(other.getWindow().getDecorView(), volume);
        assertEquals("Low", ((TextView) volumeRow.findViewById(R.id.txt_item_value)).getText().toString());

        ctrl.findViewById(R.id.btn_hlck_control_temp_pwd).performClick();
        SimpleActivity set = Pages.openStarted();
        set.findViewById(R.id.btn_hlck_generate_pwd).performClick();
        // Two waits in order: the lock holding a new PIN record, then the result page that shows
        // it being started.
        Pages.waitUntil(() -> lock().getLastPin() != null);
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity result = Pages.openStarted();
        // The lock keeps the password for an hour and two uses; the page shows the one it keeps.
        assertEquals(60, lock().getLastPin().getRemainTime());
        assertEquals(2, lock().getLastPin().getRemainCount());
        // The page shows the kept password with a # appended.
        assertEquals(lock().getLastPin().getShowPwd() + "#",
                ((TextView) result.findViewById(R.id.txt_temp_pwd_password)).getText().toString());
    }
}
