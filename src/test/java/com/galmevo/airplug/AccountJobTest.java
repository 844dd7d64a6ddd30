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
