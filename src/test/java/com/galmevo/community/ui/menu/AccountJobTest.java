package com.galmevo.community.ui.menu;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.function.BooleanSupplier;

import static com.galmevo.base.Pages.before;
import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.deadline;
import static com.galmevo.base.Pages.idle;
import static com.galmevo.base.Pages.openStarted;
import static com.galmevo.base.Pages.startSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 account: from the account page, password, nickname and portrait; from the login page, a
 * password reset and a new account registered; then a switch back to the stand-in's account, each
 * login shown the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

    private static void type(SimpleActivity page, int id, String text) {
        ((ClearableLinedEditText) page.findViewById(id)).getInputEditView().setText(text);
    }

    /** Lets the stand-in's answers reach the page, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // frames only as the clock goes on: else a loading dialog's endless animation runs the
        // clock on to the page's timeout before the kit's thread has answered
        ShadowChoreographer.setPaused(true);
        for (Instant end = deadline(); before(end) && !condition.getAsBoolean(); ) {
            idle(100);
            Thread.sleep(100);
        }
        ShadowChoreographer.setPaused(false);
        // the frame that the page asked for meanwhile
        idle(20);
        assertTrue(condition.getAsBoolean());
    }

    private static CmntyUserInterface user() {
        return ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface();
    }

    /** The name of the page fragment that the app started, once the stand-in has answered. */
    private static String waitStarted() throws InterruptedException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return openStarted().getIntent().getStringExtra("ba.k.fn");
    }

    @Test
    public void accountEditedThenRegisteredAndSwitched() throws InterruptedException {
        // the SDK logs the stand-in's account in again at start
        startSdk();
        assertEquals("home", user().getUserName());

        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmtyAccountManageFragment.class.getName());
        SimpleActivity account = openStarted();
        clickText(account, account.getString(R.string.cmty_modify_pwd));
        SimpleActivity page = openStarted();
        // a new password of spaces only is refused, not sent
        type(page, R.id.cmty_modify_pwd_input1, "123456");
        type(page, R.id.cmty_modify_pwd_input2, "  ");
        type(page, R.id.cmty_modify_pwd_input3, "  ");
        page.findViewById(R.id.cmty_modify_pwd_ok).performClick();
        assertEquals(page.getString(R.string.bsvw_pwd_not_empty), ShadowToast.getTextOfLatestToast());
        type(page, R.id.cmty_modify_pwd_input1, "123456");
        type(page, R.id.cmty_modify_pwd_input2, "654321");
        type(page, R.id.cmty_modify_pwd_input3, "654321");
        page.findViewById(R.id.cmty_modify_pwd_ok).performClick();
        waitFor(page::isFinishing);
        assertTrue(user().verifyUserPwd("home", "654321"));

        clickText(account, account.getString(R.string.cmty_modify_nickname));
        page = openStarted();
        type(page, R.id.bsvw_edit, "Owner");
        page.findViewById(R.id.bsvw_ok).performClick();
        waitFor(() -> "Owner".equals(user().getUserNickName()));

        // the user's row (below its title) opens the portrait page
        ((RecyclerView) account.findViewById(R.id.fmwk_list_fragment_list)).getChildAt(1).performClick();
        page = openStarted();
        ((RecyclerView) page.findViewById(R.id.cmty_edit_portrait_recycler_view)).getChildAt(2).performClick();
        clickText(page, page.getString(R.string.bsvw_comm_ok));
        waitFor(() -> user().getRoldId() == 2);

        // the login page: a password reset to the account's e-mail, then a new account registered
        CmtyLoginFragment.showThisPage(RuntimeEnvironment.getApplication());
        SimpleActivity login = openStarted();
        login.findViewById(R.id.cmty_login_retrieve_pwd).performClick();
        page = openStarted();
        type(page, com.galmevo.aprivate.R.id.priv_retrieve_pwd_user_name, "home");
        type(page, com.galmevo.aprivate.R.id.priv_retrieve_pwd_mail, "home@example.org");
        page.findViewById(com.galmevo.aprivate.R.id.priv_retrieve_pwd_reset).performClick();
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("home", shadowOf(page).getResultIntent().getStringExtra("resetInputName"));

        login.findViewById(R.id.cmty_login_register).performClick();
        page = openStarted();
        type(page, R.id.cmty_register_user_name, "guest");
        type(page, R.id.cmty_register_pwd, "abc123");
        type(page, R.id.cmty_register_pwd_confirm, "abc123");
        // a nickname of spaces only is refused, not sent
        type(page, R.id.cmty_register_nick_name, " ");
        page.findViewById(R.id.cmty_register_register).performClick();
        assertEquals(page.getString(R.string.bsvw_nickname_empty), ShadowToast.getTextOfLatestToast());
        type(page, R.id.cmty_register_nick_name, "Guest");
        page.findViewById(R.id.cmty_register_register).performClick();
        assertEquals(UiShareData.sCmpgManager.getMainPageFragment(), waitStarted());
        assertEquals("guest", user().getUserName());
        assertFalse(user().isWeakUser());

        // switching back to the account, with its new password (once the kit no longer takes the
        // login event for a repeat of the last one, 2.5 s)
        idle(3000);
        clickText(account, account.getString(R.string.cmty_switch_user));
        page = openStarted();
        type(page, R.id.cmty_login_user_name, "home");
        type(page, R.id.cmty_login_pwd, "654321");
        page.findViewById(R.id.cmty_login_login).performClick();
        assertEquals(UiShareData.sCmpgManager.getMainPageFragment(), waitStarted());
        assertEquals("home", user().getUserName());
    }

    @Test
    public void wrongPasswordIsRefused() throws InterruptedException {
        ActivityController<SimpleActivity> controller = Robolectric.buildActivity(SimpleActivity.class,
                SimpleActivity.buildIntent(RuntimeEnvironment.getApplication(), CmtyLoginFragment.class.getName(), null));
        SimpleActivity login = controller.setup().get();
        type(login, R.id.cmty_login_user_name, "home");
        type(login, R.id.cmty_login_pwd, "000000");
        login.findViewById(R.id.cmty_login_login).performClick();
        waitFor(() -> login.getString(R.string.cmty_err_pwd_err).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // leaves the app's page stack as it found it
        controller.pause().stop().destroy();
    }
}
