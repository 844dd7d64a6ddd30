package com.galmevo.airplug;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.user.LnkgUserChangePwdActivity;
import com.galmevo.linkage.user.LnkgUserLoginActivity;
import com.galmevo.linkage.user.LnkgUserRegisterActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K2: the account as P2's settings (linkage on) take it: the login page that a start without a
 * logged-in account leads to (a wrong password refused), registering from it, switching to
 * another account and changing the password from the main page's menu, and a phone's request to
 * bind to a device, approved from the dialog that its arrival shows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class AccountJobTest {

    /** P2's start after its first: the splash leads to the main page. */
    private static LinkageTabActivity openMainPage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        P2Pages.startService();
        Config.getInstance(app).setShowGuide(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return P2Pages.openStarted(LinkageTabActivity.class);
    }

    /** The main page's first tab, the device list, as the tab host starts it. */
    private static MainDevListActivity openDevList(LinkageTabActivity main) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec firstTab = Shadow.extract(shadowOf(tabHost).getCurrentTabSpec());
        MainDevListActivity list = Robolectric.buildActivity(MainDevListActivity.class, firstTab.getContentAsIntent()).setup().get();
        Pages.idle(100);
        return list;
    }

    /** Opens the main page's menu and taps the item. */
    private static void clickMenu(LinkageTabActivity main, MenuItem.Type type) {
        main.findViewById(R.id.Button_custom_title_back).performClick();
        ExpandableListView menu = main.findViewById(R.id.explv_main_page_more_menu_linkage);
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) {
            if (((MenuItem) menu.getExpandableListAdapter().getGroup(g)).type == type) {
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                Pages.idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    private static void type(View page, int field, String text) {
        ((ClearableLinedEditText) page.findViewById(field)).getEditText().setText(text);
    }

    private static void waitForToast(String text) throws InterruptedException {
        Pages.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String title(LinkageTabActivity main) throws InterruptedException {
        return ((android.widget.TextView) main.findViewById(R.id.TextView_custom_title_title)).getText().toString();
    }

    @Test
    public void loggedOutStartAsksForLoginWrongPasswordRefused() throws InterruptedException {
        // the library's remembered account logged out: its start-up login fails
        CLib.ClLkUserLogout("home");
        LinkageTabActivity main = openMainPage();
        openDevList(main);
        LnkgUserLoginActivity login = P2Pages.openStarted(LnkgUserLoginActivity.class);
        View page = login.getWindow().getDecorView();
        type(page, R.id.et_lnkg_login_user_name, "home");
        type(page, R.id.et_lnkg_login_passwd, "wrong");
        login.findViewById(R.id.btn_lnkg_login_login).performClick();
        waitForToast(login.getString(R.string.linage_err_pwd_err));
        assertFalse(login.isFinishing());

        type(page, R.id.et_lnkg_login_passwd, "123456");
        login.findViewById(R.id.btn_lnkg_login_login).performClick();
        LinkageTabActivity next = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(next).contains("My home"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerFromLoginPageEntersNewAccountsFamily() throws InterruptedException {
        CLib.ClLkUserLogout("home");
        openDevList(openMainPage());
        LnkgUserLoginActivity login = P2Pages.openStarted(LnkgUserLoginActivity.class);
        login.findViewById(R.id.tv_lnkg_login_register).performClick();
        LnkgUserRegisterActivity register = P2Pages.openStarted(LnkgUserRegisterActivity.class);
        P2Pages.printScreen("Register", register);
        View page = register.getWindow().getDecorView();
        // an account's name that the cloud holds already is refused
        type(page, R.id.et_lnkg_register_user_name, "guest");
        type(page, R.id.et_lnkg_register_passwd, "anna-pw");
        type(page, R.id.et_lnkg_register_passwd_confirm, "anna-pw");
        type(page, R.id.et_lnkg_register_nick_name, "Anna");
        register.findViewById(R.id.btn_lnkg_register_register).performClick();
        waitForToast(register.getString(R.string.linage_err_account_exist));

        type(page, R.id.et_lnkg_register_user_name, "anna");
        register.findViewById(R.id.btn_lnkg_register_register).performClick();
        LinkageTabActivity main = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(main).contains("Anna"));
        assertTrue(CLib.ClLkIsSameUserPwd("anna", "anna-pw"));
    }

    @Test
    public void switchAccountThenChangePassword() throws InterruptedException {
        LinkageTabActivity main = openMainPage();
        Pages.waitUntil(() -> P2Pages.texts(main).contains("My home"));
        clickMenu(main, MenuItem.Type.LINKAGE_SWITCH_USER);
        LnkgUserLoginActivity login = P2Pages.openStarted(LnkgUserLoginActivity.class);
        View page = login.getWindow().getDecorView();
        type(page, R.id.et_lnkg_login_user_name, "guest");
        type(page, R.id.et_lnkg_login_passwd, "654321");
        login.findViewById(R.id.btn_lnkg_login_login).performClick();
        LinkageTabActivity guest = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(guest).contains("Guest home"));

        clickMenu(guest, MenuItem.Type.MODIFY_PWD);
        LnkgUserChangePwdActivity change = P2Pages.openStarted(LnkgUserChangePwdActivity.class);
        page = change.getWindow().getDecorView();
        type(page, R.id.edit_changepwd_input1, "wrong");
        type(page, R.id.edit_changepwd_input2, "guest-pw2");
        type(page, R.id.edit_changepwd_input3, "guest-pw2");
        change.findViewById(R.id.btn_changepwd_ok).performClick();
        waitForToast(change.getString(R.string.info_changepwd_errold));
        type(page, R.id.edit_changepwd_input1, "654321");
        change.findViewById(R.id.btn_changepwd_ok).performClick();
        waitForToast(change.getString(R.string.sys_settings_pwd_ok));
        assertTrue(change.isFinishing());
        assertTrue(CLib.ClLkIsSameUserPwd("guest", "guest-pw2"));
    }

    @Test
    public void phoneAskingToBindIsApprovedFromItsNotice() throws InterruptedException {
        MainDevListActivity list = openDevList(openMainPage());
        long sn = 200000002101L;
        ShadowP2CLib.phoneAsksToBind(sn, "Anna's phone", "Pixel 8", "Let me in");
        Pages.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        View look = Pages.findClickable(notice.getWindow().getDecorView(), list.getString(R.string.common_look));
        assertNotNull(look);
        look.performClick();
        BindPhoneTabActivity requests = P2Pages.openStarted(BindPhoneTabActivity.class);
        ListView rows = requests.findViewById(R.id.list);
        Pages.waitUntil(() -> P2Pages.texts(requests).contains("Anna's phone"));
        P2Pages.printScreen("Bind requests", requests);
        Pages.findClickable(rows, "Anna's phone").performClick();
        BindPhoneInforActivity info = P2Pages.openStarted(BindPhoneInforActivity.class);
        P2Pages.printScreen("Bind request", info);
        info.findViewById(R.id.button_approve).performClick();
        waitForToast(info.getString(R.string.common_success));
        assertTrue(info.isFinishing());
        assertTrue(ShadowP2CLib.boundPhones(sn).contains("Anna's phone"));
    }
}
