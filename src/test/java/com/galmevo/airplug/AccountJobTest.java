package com.galmevo.airplug;

import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.n.LinkageUserInfoActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserChangeNickNameActivity;
import com.galmevo.linkage.user.LnkgUserChangePwdActivity;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkage.user.LnkgUserRegisterActivity;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * K2: the account as P2's settings (linkage on) take it: the login page that a start without a
 * logged-in account leads to (a wrong password refused), registering from it, then switching to
 * another account and changing its password and nickname from the account's page (the main page's menu).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class AccountJobTest {

    /**
     * Each test starts as a new start of the app does, from the simulated home as its file holds it:
     * the app's process ends after each test, before the next test's app starts and logs in.
     */
    @org.junit.After
    public void freshHome() throws InterruptedException {
        P2Pages.endProcess();
    }

    /** Opens the account's page from the main page's menu and taps its row. */
    private static LinkageUserInfoActivity clickAccountRow(LinkageTabActivity main, int title) throws InterruptedException {
        main.findViewById(R.id.more_menu_header_img).performClick();
        LinkageUserInfoActivity account = P2Pages.openStarted(LinkageUserInfoActivity.class);
        String text = account.getString(title);
        Pages.waitUntil(() -> Pages.findClickable(account.getWindow().getDecorView(), text) != null);
        Pages.findClickable(account.getWindow().getDecorView(), text).performClick();
        return account;
    }

    private static void type(View page, int field, String text) {
        ((ClearableLinedEditText) page.findViewById(field)).getEditText().setText(text);
    }

    private static void waitForToast(String text) throws InterruptedException {
        Pages.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void portraitPickedOnTheAccountsPage() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        // the home's family chosen in the drawer (an earlier test's account may have left another current)
        android.widget.ListView families = main.findViewById(R.id.more_menu_family_list);
        Pages.waitUntil(() -> families.getAdapter() != null && families.getAdapter().getCount() > 1);
        families.performItemClick(null, 0, 0);
        Pages.waitUntil(() -> "My home".equals(com.galmevo.linkage.family.LinkageCommunityUtils.getCurrentCommunityName()));
        main.findViewById(R.id.more_menu_header_img).performClick();
        LinkageUserInfoActivity account = P2Pages.openStarted(LinkageUserInfoActivity.class);
        android.support.v7.widget.RecyclerView rows = Pages.find(account.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class);
        Pages.waitUntil(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        com.galmevo.linkage.family.EditPortraitActivity edit = org.robolectric.Robolectric.buildActivity(com.galmevo.linkage.family.EditPortraitActivity.class,
                org.robolectric.Shadows.shadowOf(account).getNextStartedActivityForResult().intent).setup().get();
        android.support.v7.widget.RecyclerView portraits = edit.findViewById(R.id.edit_portrait_recycler_view);
        Pages.waitUntil(() -> portraits.findViewHolderForAdapterPosition(2) != null);
        portraits.findViewHolderForAdapterPosition(2).itemView.performClick();
        P2Pages.click(edit, edit.getString(R.string.common_ok));
        // the account's portrait, and its member entry's in the family
        Pages.waitUntil(() -> CLib.ClLkInfoGet().rold_id == 2 && CLib.ClLkInfoGet().communities[0].share_desc_array[0].role_id == 2);
    }

    /** Whether the latest dialog shows the text. */
    private static boolean dialogShows(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        }
        return !found.isEmpty();
    }

    /** The cloud's notice shows over the main page; logged out by a login elsewhere, the account logs in again from its dialog. */
    @Test
    public void cloudNoticeThenKickedAndLoggedInAgain() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        simhome.ShadowP2CLib.serverNotice("今晚维护", "Maintenance tonight");
        Pages.waitUntil(() -> dialogShows("Maintenance tonight"));

        simhome.ShadowP2CLib.accountKicked();
        Pages.waitUntil(() -> dialogShows(main.getString(R.string.linage_kicked_relogin)));
        P2Pages.clickInDialog(main.getString(R.string.linage_kicked_relogin));
        Pages.waitUntil(() -> !com.galmevo.linkage.datas.LinkageManager.getInstance().isUserKicked());
    }

    /** Opened from the gesture check, the login page takes the logged-in account back to the main page only with its password. */
    @Test
    public void gestureCheckLoginTakesTheAccountsPassword() throws InterruptedException {
        P2Pages.openMainPage();
        Pages.waitUntil(() -> "home".equals(com.galmevo.linkage.datas.LinkageManager.getInstance().getUserName()));
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhoneLoginActivity.class);
        PhoneLoginActivity login = org.robolectric.Robolectric.buildActivity(PhoneLoginActivity.class,
                intent.putExtra("from", "GestureAuthActivity")).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.edit_loginphone_phone)).setText("home");
        ((android.widget.EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("wrong");
        login.findViewById(R.id.btn_loginphone_login).performClick();
        assertFalse(login.isFinishing());
        ((android.widget.EditText) login.findViewById(R.id.edit_loginphone_pwd)).setText("123456");
        login.findViewById(R.id.btn_loginphone_login).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailChangedByTheMailedCodeThenUnbound() throws InterruptedException {
        // the app has no address of the account yet: its row opens the binding page
        clickAccountRow(P2Pages.openMainPage(), R.string.linkage_bind_email);
        com.galmevo.linkage.user.LnkgUserBindEmailActivity bind = P2Pages.openStarted(com.galmevo.linkage.user.LnkgUserBindEmailActivity.class);
        type(bind.getWindow().getDecorView(), R.id.et_lnkg_bind_email_address, "new@example.org");
        // the get-code control reads as one before its first countdown
        android.widget.TextView getCode = bind.findViewById(R.id.tv_lnkg_bind_email_get_ver_code);
        assertEquals(bind.getString(R.string.linkage_bind_email_get_code_again), getCode.getText().toString());
        Pages.touch(getCode);
        // the code as the mail gives it
        Pages.waitUntil(() -> simhome.ShadowP2CLib.mailTo("new@example.org") != null);
        ((android.widget.EditText) bind.findViewById(R.id.et_lnkg_bind_email_ver_code)).setText(String.valueOf(simhome.ShadowP2CLib.mailTo("new@example.org")));
        bind.findViewById(R.id.btn_lnkg_bind_email_bind).performClick();
        com.galmevo.linkage.user.LnkgUserBindInfoActivity bound = P2Pages.openStarted(com.galmevo.linkage.user.LnkgUserBindInfoActivity.class);
        assertTrue("new@example.org".equals(CLib.ClLaMiscInfoGet().epb_info.bind_email_content));
        // unbound from its page
        bound.findViewById(R.id.btn_lnkg_user_bind_unbind).performClick();
        P2Pages.clickInDialog(bound.getString(R.string.linkage_bind_email_unbind_btn));
        Pages.waitUntil(() -> bound.findViewById(R.id.btn_lnkg_user_bind_unbind).getVisibility() == View.GONE);
        assertTrue(CLib.ClLaMiscInfoGet().epb_info.bind_email_content == null);
    }

    @Test
    public void loginRegisterSwitchAccountAndChangePassword() throws InterruptedException {
        // the library's remembered account logged out: its start-up login fails, and the device
        // list asks for a login
        CLib.ClLkUserLogout("home");
        P2Pages.openDevList();
        LnkgUserLoginActivity login = P2Pages.openStarted(LnkgUserLoginActivity.class);
        View page = login.getWindow().getDecorView();
        type(page, R.id.et_lnkg_login_user_name, "home");
        type(page, R.id.et_lnkg_login_passwd, "wrong");
        login.findViewById(R.id.btn_lnkg_login_login).performClick();
        waitForToast(login.getString(R.string.linage_err_pwd_err));
        assertFalse(login.isFinishing());

        // register from the login page: a name that the cloud holds already is refused
        login.findViewById(R.id.tv_lnkg_login_register).performClick();
        LnkgUserRegisterActivity register = P2Pages.openStarted(LnkgUserRegisterActivity.class);
        page = register.getWindow().getDecorView();
        type(page, R.id.et_lnkg_register_user_name, "guest");
        type(page, R.id.et_lnkg_register_passwd, "anna-pw");
        type(page, R.id.et_lnkg_register_passwd_confirm, "anna-pw");
        type(page, R.id.et_lnkg_register_nick_name, "Anna");
        register.findViewById(R.id.btn_lnkg_register_register).performClick();
        waitForToast(register.getString(R.string.linage_err_account_exist));
        type(page, R.id.et_lnkg_register_user_name, "anna");
        register.findViewById(R.id.btn_lnkg_register_register).performClick();
        LinkageTabActivity anna = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(anna).contains("Anna"));
        assertTrue(CLib.ClLkIsSameUserPwd("anna", "anna-pw"));

        // switch back to the home's account from the account's page
        clickAccountRow(anna, R.string.more_menu_linkage_switch_user);
        login = P2Pages.openStarted(LnkgUserLoginActivity.class);
        page = login.getWindow().getDecorView();
        type(page, R.id.et_lnkg_login_user_name, "home");
        type(page, R.id.et_lnkg_login_passwd, "123456");
        login.findViewById(R.id.btn_lnkg_login_login).performClick();
        LinkageTabActivity home = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(home).contains("My home"));

        // change its password: a wrong old one is refused
        clickAccountRow(home, R.string.more_menu_linkage_modify_pwd);
        LnkgUserChangePwdActivity change = P2Pages.openStarted(LnkgUserChangePwdActivity.class);
        page = change.getWindow().getDecorView();
        type(page, R.id.edit_changepwd_input1, "wrong");
        type(page, R.id.edit_changepwd_input2, "home-pw2");
        type(page, R.id.edit_changepwd_input3, "home-pw2");
        change.findViewById(R.id.btn_changepwd_ok).performClick();
        waitForToast(change.getString(R.string.info_changepwd_errold));
        type(page, R.id.edit_changepwd_input1, "123456");
        change.findViewById(R.id.btn_changepwd_ok).performClick();
        waitForToast(change.getString(R.string.sys_settings_pwd_ok));
        assertTrue(change.isFinishing());
        assertTrue(CLib.ClLkIsSameUserPwd("home", "home-pw2"));

        // change its nickname: the account's page shows the new one
        LinkageUserInfoActivity account = clickAccountRow(home, R.string.more_menu_linkage_modify_nickname);
        LnkgUserChangeNickNameActivity nick = P2Pages.openStarted(LnkgUserChangeNickNameActivity.class);
        type(nick.getWindow().getDecorView(), R.id.edit_change_nick_name_input1, "Captain");
        nick.findViewById(R.id.btn_change_nick_name_ok).performClick();
        waitForToast(nick.getString(R.string.sys_settings_nick_ok));
        P2Pages.returnTo(account);
        Pages.waitUntil(() -> P2Pages.texts(account).contains("Captain"));
    }
}
