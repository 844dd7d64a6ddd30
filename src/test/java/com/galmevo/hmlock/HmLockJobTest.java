/*
 * Walks the password lock's pages under Robolectric. After the SDK reports the lock and its data
 * check passes, tapping its row opens an admin password page instead of the controls. login fills
 * that field and presses its button, and the lock's answer decides whether a tip appears or the
 * tab page starts. The test then sets a temporary password by sending key events to
 * HmTempPasswordView and adds a user. Each time it waits on the McbHmLockSlave that lock() fetches
 * anew before it checks the page.
 */
package com.galmevo.hmlock;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.ui.HmLockAdminPwdFragment;
import com.galmevo.hmlock.ui.HmLockTabFragment;
import com.galmevo.hmlock.ui.view.HmTempPasswordView;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's password lock: list, admin password, temporary password, users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HmLockJobTest {
    /** The gateway's password lock in the simulated home (stubs/home.json), admin password 246810. */
    private static final int LOCK_HANDLE = 0x0200B601;

    private static McbHmLockSlave lock() {
        // Fetched anew on each call; the result is null while the handle is unknown or belongs to
        // another type, which the waits below rely on.
        Object dev = UiShareData.sApiFactory.getDev(LOCK_HANDLE);
        return dev instanceof McbHmLockSlave ? (McbHmLockSlave) dev : null;
    }

    private static void login(SimpleActivity page, String password) {
        ((EditText) page.findViewById(R.id.edt_hm_admin_pwd)).setText(password);
        page.findViewById(R.id.btn_hm_admin_pwd).performClick();
    }

    @Test
    public void adminSetsTempPasswordAndAddsUser() throws Exception {
        Pages.startSdk();
        // checkDataValid is waited for as well as presence, so the admin page is not opened for a
        // lock whose data has not arrived yet.
        Pages.waitUntil(() -> lock() != null && lock().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Side door lock");
        SimpleActivity admin = Pages.openStarted();
        assertTrue(admin.getRootFragment() instanceof HmLockAdminPwdFragment);

        // A wrong admin password is refused by the lock: the page stays and tells so.
        login(admin, "000000");
        Pages.waitUntil(() -> admin.findViewById(R.id.txt_hm_admin_pwd_tips).getVisibility() == View.VISIBLE);
        // peek leaves the queue as it is: the wrong password started nothing, and the later wait
        // sees only what the right password starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        login(admin, "246810");
        // Polled, since the lock's answer to the login comes back asynchronously.
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity ctrl = Pages.openStarted();
        assertTrue(ctrl.getRootFragment() instanceof HmLockTabFragment);

        // Temporary password: eight digits typed in, kept by the lock for ten minutes.
        Pages.clickText(ctrl, "Temporary password");
        Pages.clickText(ctrl, "Create temporary password");
        // Back while typing ends the typing; the page stays.
        ctrl.onBackPressed();
        assertFalse(ctrl.isFinishing());
        Pages.clickText(ctrl, "Create temporary password");
        HmTempPasswordView input = (HmTempPasswordView) ctrl.findViewById(R.id.tpv_hm_temp_pwd);
        // Each digit becomes a key-down event on KEYCODE_0 plus the digit; for example, 3 gives
        // KEYCODE_3. The events are dispatched straight to the view, not through an EditText.
        for (int key : new int[]{1, 2, 3, 4, 5, 6, 7, 8}) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + key));
        }
        Pages.waitUntil(() -> "12345678".equals(lock().getTempPwd()));
        Pages.idle(3000);
        // getTempPwdTime is in seconds, so it is compared with the current time in seconds: ten
        // minutes is 600 s, which clears the 500 s margin even after the waits and idles above.
        assertTrue(lock().getTempPwdTime() > System.currentTimeMillis() / 1000 + 500);
        assertEquals("12345678", input.getPassword());
        // Once a password is set, the same button is relabelled to offer sending it by SMS.
        assertEquals("Send by SMS", ((TextView) ctrl.findViewById(R.id.btn_hm_add_temp_pwd)).getText().toString());

        // Users: a new user with its name and password; the list shows it.
        Pages.clickText(ctrl, "Users");
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Mom"));
        // The add button is found through its drawable resource, which serves as the view's tag.
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add).performClick();
        SimpleActivity create = Pages.openStarted();
        ((ClearableLinedEditText) create.findViewById(R.id.cle_hm_user_name)).getInputEditView().setText("Kid");
        ((EditText) create.findViewById(R.id.edt_hm_user_pwd)).setText("112233");
        create.findViewById(R.id.btn_hm_create_user).performClick();
        // Both conditions are needed: the lock reports a third user, and the create page has
        // closed itself.
        Pages.waitUntil(() -> lock().getUserNum() == 3 && create.isFinishing());
        Pages.idle(3000);
        // The lock records 3 as the id of the user it created last.
        assertEquals(3, lock().getLastCreateUserId());
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Kid"));
    }
}
