/*
 * Runs the door lock's page in Robolectric. It waits until the lock has valid data, then opens it
 * from the main list. It checks unlocking, arming, the empty history and a password change against
 * the simulated lock, whose password is 123456. The unlock helper serves both attempts; the wrong
 * password goes first, so the door is still locked for the right one. A second test checks,
 * without the SDK, the history parser's texts for intrusion records.
 */
package com.galmevo.ytlock;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.ytlock.dev.YtLockSlave;
import com.galmevo.ytlock.impl.YtLockHisRecdParser;
import com.galmevo.ytlock.ui.YtLockSetPasswordFragment;
import com.galmevo.ytlock.ui.YtLockTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's door lock: list, panel unlock (wrong password refused), arming, history, password change. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class YtLockJobTest {
    /** The gateway's door lock in the simulated home (stubs/home.json), password 123456. */
    private static final int LOCK_HANDLE = 0x02002601;

    /**
     * Yields null for a missing handle or another type; whether its data is valid is checked
     * separately by the first wait.
     */
    private static YtLockSlave lock() {
        Object dev = UiShareData.sApiFactory.getDev(LOCK_HANDLE);
        return dev instanceof YtLockSlave ? (YtLockSlave) dev : null;
    }

    /**
     * Compares the drawable by the resource it was created from, read through Robolectric's
     * shadow, not by its pixels.
     */
    private static int statusImage(SimpleActivity ctrl) {
        return shadowOf(((ImageView) ctrl.findViewById(R.id.ylck_status_iv)).getDrawable()).getCreatedFromResId();
    }

    /** Taps unlock and types the password into the lock's password dialog. */
    private static void unlock(SimpleActivity ctrl, String password) {
        // The 500 ms idle lets the dialog open. getLatestDialog then takes the newest dialog, and
        // the first EditText in it takes the password.
        ctrl.findViewById(R.id.ylck_ctr_unlock_ll).performClick();
        Pages.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Pages.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.findViewById(R.id.bsvw_btn_dialog_positive).performClick();
    }

    @Test
    public void panelUnlocksArmsAndChangesPassword() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> lock() != null && lock().isDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Patio door lock");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof YtLockTabFragment);
        assertEquals(R.drawable.ylck_img_ctrl_locked, statusImage(ctrl));

        // A wrong password is refused by the lock: the page tells so and the door stays locked.
        unlock(ctrl, "111111");
        // After the refusal toast, 3000 ms pass so that any later report could arrive before the
        // door and image are checked as still locked.
        Pages.waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        Pages.idle(3000);
        assertFalse(lock().isDoorOpen());
        assertEquals(R.drawable.ylck_img_ctrl_locked, statusImage(ctrl));

        unlock(ctrl, "123456");
        // Waiting on the image, not the device, makes sure the page has redrawn; the device's
        // state is then asserted directly.
        Pages.waitUntil(() -> statusImage(ctrl) == R.drawable.ylck_img_ctrl_unlock);
        assertTrue(lock().isDoorOpen());

        // Arming is checked both on the device and by the guard label turning comm_gray.
        ctrl.findViewById(R.id.ylck_ctr_guard_ll).performClick();
        Pages.idle(3000);
        Pages.waitUntil(() -> lock().isGuard());
        assertEquals(ThemeManager.getColor(R.color.comm_gray),
                ((TextView) ctrl.findViewById(R.id.ylck_ctr_guard_tv)).getCurrentTextColor());

        Pages.clickText(ctrl, "History");
        Pages.idle(500);
        // At this point the history tab shows its empty layout.
        assertEquals(View.VISIBLE, ctrl.findViewById(R.id.ylck_his_empty_rl).getVisibility());

        // Settings: the lock's password is changed on the lock.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        Pages.clickText(ctrl, "Lock password");
        SimpleActivity pwd = Pages.openStarted();
        // The old password must be 123456, the one the stub sets, since no earlier step changes
        // it.
        assertTrue(pwd.getRootFragment() instanceof YtLockSetPasswordFragment);
        ((EditText) pwd.findViewById(R.id.ylck_set_pwd_old_password)).setText("123456");
        ((EditText) pwd.findViewById(R.id.ylck_set_pwd_new_password1)).setText("654321");
        ((EditText) pwd.findViewById(R.id.ylck_set_pwd_new_password2)).setText("654321");
        pwd.findViewById(R.id.ylck_set_pwd_ok).performClick();
        // The page finishes once the change succeeds. The toast read next is the latest one, so it
        // has replaced the earlier refusal.
        Pages.waitUntil(pwd::isFinishing);
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
    }

    /** An intrusion record tells what was wrong: the password or the card. */
    @Test
    public void intrusionRecordsNameTheirCause() {
        // Needs no SDK. One item is reused with only mValue changed, and each check uses a new
        // parser.
        ClibMcbHisRecdItem item = new ClibMcbHisRecdItem();
        item.mType = YtLockHisRecdParser.TYPE_INVASION;
        item.mValue = YtLockHisRecdParser.VALUE_PWD_ERROR;
        assertEquals("Intrusion: wrong password", new YtLockHisRecdParser().parseHisItemDesc(item));
        item.mValue = YtLockHisRecdParser.VALUE_CARD_ERROR;
        assertEquals("Intrusion: wrong card", new YtLockHisRecdParser().parseHisItemDesc(item));
    }
}
