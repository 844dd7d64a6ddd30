package com.galmevo.linkage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanAddDevAvtivity;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.family.ChoiseFamilyTypeActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.FamilyEditActivity;
import com.galmevo.linkage.family.FamilyMemberEditActivity;
import com.galmevo.linkage.family.FamilyMemberManagerActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K8: the family from P2's start: a family created from the drawer's family list, of a type, its QR
 * code shared, the family and the owner's name in it renamed, another family joined by scanning
 * its code, and that family's members.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class FamilyJobTest {
    /** The share code of the simulated home's other account's family, as its QR code holds it. */
    private static final String GUEST_HOME_CODE = "\"v\":\"1\",\"1R\":\"30002\",\"na6\":\"1\",\"6yEsLH\":\"30002\"";

    /** Each test starts as a new start of the app does, from the simulated home as its file holds it. */
    @org.junit.After
    public void freshHome() throws InterruptedException {
        P2Pages.endProcess();
    }

    @Test
    public void familyCreatedSharedThenAnotherJoinedByItsCodeWithItsMembers() throws InterruptedException {
        LinkageTabActivity main = LinkageJobTest.openMainPage();
        // its first tab, the device list, which hands the family's changes on to the main page
        MainDevListActivity devList = P2Pages.openDevList(main);
        Pages.waitUntil(() -> familyNames().contains("My home"));
        // the first start's guide image covers the page until a touch
        Pages.touch(main.findViewById(R.id.imgv_full_screen_img));

        // the drawer's family list: its last row creates a family, named, then of a type that the cloud lists
        ListView families = main.findViewById(R.id.more_menu_family_list);
        openDrawer(main);
        Pages.touch(families.getChildAt(rows(families).getCount() - 1));
        CreateFamilyActivity create = P2Pages.openStarted(CreateFamilyActivity.class);
        // an empty name is refused: the page says so and goes no further
        ((ClearableLinedEditText) create.findViewById(R.id.clearable_create_family_name)).getEditText().setText("");
        create.findViewById(R.id.btn_create_family_next).performClick();
        assertEquals(create.getString(R.string.linkage_family_name_empty_tip), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((ClearableLinedEditText) create.findViewById(R.id.clearable_create_family_name)).getEditText().setText("Beach house");
        create.findViewById(R.id.btn_create_family_next).performClick();
        ChoiseFamilyTypeActivity type = P2Pages.openStarted(ChoiseFamilyTypeActivity.class);
        LinkageJobTest.clickText(type, "Apartment");
        Pages.waitUntil(type::isFinishing);
        assertEquals("Beach house", LinkageCommunityUtils.getCurrentCommunityName());

        // shared: the page shows the new family's QR code
        P2Pages.returnTo(devList);
        main.findViewById(R.id.img_custom_title_btn3).performClick();
        LinkageShareGroupActivity share = P2Pages.openStarted(LinkageShareGroupActivity.class);
        Pages.waitUntil(() -> share.findViewById(R.id.img_linkshare_qr_code).getVisibility() == View.VISIBLE);
        P2Pages.printScreen("Share", share);
        assertTrue(P2Pages.texts(share).toString().contains("Beach house"));
        share.finish();

        // its members page: the family renamed (the home's other family keeps its name), then the
        // owner's own name in it (the owner stays its creator)
        P2Pages.returnTo(devList);
        openDrawer(main);
        Pages.touch(main.findViewById(R.id.more_menu_family_edit_item_edit_icon));
        FamilyMemberManagerActivity mine = P2Pages.openStarted(FamilyMemberManagerActivity.class);
        Pages.touch(mine.findViewById(R.id.family_edit_name_layout));
        FamilyEditActivity edit = P2Pages.openStarted(FamilyEditActivity.class);
        ((ClearableLinedEditText) edit.findViewById(R.id.clearable_family_name_edit)).getEditText().setText("Beach hut");
        edit.findViewById(R.id.btn_family_edit_next).performClick();
        Pages.waitUntil(() -> familyNames().containsAll(Arrays.asList("My home", "Beach hut")));
        P2Pages.returnTo(mine);
        ((ListView) mine.findViewById(R.id.swipe_list_family_new)).performItemClick(null, 1, 0);
        FamilyEditActivity nick = Robolectric.buildActivity(FamilyEditActivity.class,
                shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
        ((ClearableLinedEditText) nick.findViewById(R.id.clearable_family_name_edit)).getEditText().setText("Skipper");
        nick.findViewById(R.id.btn_family_edit_next).performClick();
        Pages.waitUntil(nick::isFinishing);
        P2Pages.returnTo(mine);
        assertTrue(P2Pages.texts(mine).containsAll(Arrays.asList("Skipper (me)", "Creator")));

        // joined: the title's add menu scans a QR code, the guest's family's
        P2Pages.returnTo(devList);
        scan(main, GUEST_HOME_CODE);
        Pages.waitUntil(() -> familyNames().contains("Guest home"));
        assertEquals(main.getString(R.string.linage_share_success), ShadowToast.getTextOfLatestToast());

        // its members: the family chosen in the drawer, then its members page
        Pages.waitUntil(() -> rows(families).getCount() == 4);
        openDrawer(main);
        Pages.touch(families.getChildAt(familyNames().indexOf("Guest home")));
        Pages.waitUntil(() -> "Guest home".equals(LinkageCommunityUtils.getCurrentCommunityName()));
        openDrawer(main);
        Pages.touch(main.findViewById(R.id.more_menu_family_edit_item_edit_icon));
        FamilyMemberManagerActivity members = P2Pages.openStarted(FamilyMemberManagerActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(members).contains("Guest"));
        P2Pages.printScreen("Members", members);
    }

    /**
     * The owner asks for approval of joins, then lets the pending visitor in from the records page;
     * the default family can't be deleted; a family joined while its owner asks for approval is not
     * yet the account's.
     */
    @Test
    public void joinsApprovedAndAPendingMemberLetIn() throws Exception {
        LinkageTabActivity main = P2Pages.openMainPage();
        MainDevListActivity devList = P2Pages.openDevList(main);
        Pages.waitUntil(() -> familyNames().contains("My home"));
        Pages.touch(main.findViewById(R.id.imgv_full_screen_img)); // the first start's guide image
        // its family chosen in the drawer
        ListView families = main.findViewById(R.id.more_menu_family_list);
        openDrawer(main);
        Pages.touch(families.getChildAt(familyNames().indexOf("My home")));
        Pages.waitUntil(() -> "My home".equals(LinkageCommunityUtils.getCurrentCommunityName()));
        openDrawer(main);
        Pages.touch(main.findViewById(R.id.more_menu_family_edit_item_edit_icon));
        FamilyMemberManagerActivity members = P2Pages.openStarted(FamilyMemberManagerActivity.class);
        Pages.touch(members.findViewById(R.id.cb_family_validate));
        Pages.waitUntil(() -> com.ixnezo.clib.CLib.ClLkCommunityUpdate(134218241).need_appproval);

        Pages.touch(members.findViewById(R.id.family_create_validate_layout));
        com.galmevo.linkage.family.FamilyValidateListActivity records = P2Pages.openStarted(com.galmevo.linkage.family.FamilyValidateListActivity.class);
        // the visitor waits for approval, the shipped record names its user and the family and shows a
        // refusal; let in, the page says it succeeded and the visitor shows as joined
        Pages.waitUntil(() -> P2Pages.texts(records).contains("Stranger applied to join My home"));
        String agree = records.getString(R.string.family_validate_log_agree);
        Pages.waitUntil(() -> Pages.findClickable(records.getWindow().getDecorView(), agree) != null);
        Pages.touch(Pages.findClickable(records.getWindow().getDecorView(), agree));
        assertEquals(records.getString(R.string.common_success), ShadowToast.getTextOfLatestToast());
        Pages.waitUntil(() -> P2Pages.texts(records).contains(records.getString(R.string.family_validate_log_joined)));
        assertFalse(P2Pages.texts(records).contains(records.getString(R.string.family_validate_log_invit, "null")));
        assertEquals(1, com.ixnezo.clib.CLib.ClLkCommunityUpdate(134218241).share_desc_array[1].level);

        // the visitor's row opens the member's page, whose role dialog names the two roles
        P2Pages.returnTo(members);
        Pages.touch(com.galmevo.rf.RfPages.row(members, "Visitor"));
        FamilyMemberEditActivity visitor = P2Pages.openStarted(FamilyMemberEditActivity.class);
        Pages.touch(visitor.findViewById(R.id.linkage_family_menber_role_layout));
        View roles = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Pages.findClickable(roles, visitor.getString(R.string.family_role_admin)));
        assertNotNull(Pages.findClickable(roles, visitor.getString(R.string.family_role_normal)));

        // the owner's default family can't be deleted: the page says so
        P2Pages.returnTo(members);
        members.findViewById(R.id.footer_btn_exit_family).performClick();
        P2Pages.clickInDialog(members.getString(R.string.common_ok));
        assertEquals(members.getString(R.string.linkage_del_def_family_failed), ((android.widget.TextView)
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString());
        // a change of the family then (its approval switched off) leaves the page open: nothing was deleted
        Pages.touch(members.findViewById(R.id.cb_family_validate));
        Pages.waitUntil(() -> !LinkageManager.getInstance().findCommmunityById(LinkageManager.getInstance().getCurrentCommunityId()).need_appproval);
        Pages.idle(300);
        assertFalse(members.isFinishing());

        // the guest's family, its owner now asking for approval, joined by its code: it is not yet
        // among the account's families
        java.lang.reflect.Method p2Home = simhome.ShadowP2CLib.class.getDeclaredMethod("p2Home");
        p2Home.setAccessible(true);
        ((com.alibaba.fastjson.JSONObject) p2Home.invoke(null)).getJSONArray("families").getJSONObject(1).put("need_appproval", true);
        P2Pages.returnTo(devList);
        scan(main, GUEST_HOME_CODE);
        Pages.waitUntil(() -> main.getString(R.string.linage_qradd_waiting_auth).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(familyNames().contains("Guest home"));

        // its owner, logged in here, refuses the account: the records keep the refusal, invited by the owner
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the scanner, answered above
        openDrawer(main);
        Pages.touch(main.findViewById(R.id.more_menu_header_img));
        com.galmevo.linkage.menu.n.LinkageUserInfoActivity account = P2Pages.openStarted(com.galmevo.linkage.menu.n.LinkageUserInfoActivity.class);
        String switchUser = account.getString(R.string.more_menu_linkage_switch_user);
        Pages.waitUntil(() -> Pages.findClickable(account.getWindow().getDecorView(), switchUser) != null);
        Pages.touch(Pages.findClickable(account.getWindow().getDecorView(), switchUser));
        com.galmevo.linkage.user.LnkgUserLoginActivity login = P2Pages.openStarted(com.galmevo.linkage.user.LnkgUserLoginActivity.class);
        ((ClearableLinedEditText) login.findViewById(R.id.et_lnkg_login_user_name)).getEditText().setText("guest");
        ((ClearableLinedEditText) login.findViewById(R.id.et_lnkg_login_passwd)).getEditText().setText("654321");
        Pages.touch(login.findViewById(R.id.btn_lnkg_login_login));
        LinkageTabActivity guest = P2Pages.openStarted(LinkageTabActivity.class);
        Pages.waitUntil(() -> "Guest home".equals(LinkageCommunityUtils.getCurrentCommunityName()));
        openDrawer(guest);
        Pages.touch(guest.findViewById(R.id.more_menu_family_edit_item_edit_icon));
        FamilyMemberManagerActivity asked = P2Pages.openStarted(FamilyMemberManagerActivity.class);
        Pages.touch(asked.findViewById(R.id.family_create_validate_layout));
        com.galmevo.linkage.family.FamilyValidateListActivity refused = P2Pages.openStarted(com.galmevo.linkage.family.FamilyValidateListActivity.class);
        Pages.waitUntil(() -> Pages.findClickable(refused.getWindow().getDecorView(), agree) != null);
        // (the page lists its records again when they come, as asked on its start: a row swiped open
        // before then shuts, and a finger swipes it again)
        ListView asks = refused.findViewById(R.id.swipe_list_family_new);
        java.util.function.Supplier<View> rejectKey = () -> asks.getChildAt(0).findViewById(R.id.ll_family_validate_list_item_del);
        Pages.waitUntil(() -> {
            if (!rejectKey.get().getGlobalVisibleRect(new android.graphics.Rect())) {
                Pages.swipeOpen(asks.getChildAt(0));
            }
            return rejectKey.get().getGlobalVisibleRect(new android.graphics.Rect());
        });
        Pages.touch(rejectKey.get());
        Pages.waitUntil(() -> Pages.findClickable(refused.getWindow().getDecorView(), agree) == null
                && P2Pages.texts(refused).contains(refused.getString(R.string.family_validate_log_invit, "Guest"))
                && P2Pages.texts(refused).stream().anyMatch(t -> t.startsWith(refused.getString(R.string.family_validate_log_refuse, ""))));
    }

    /** Touches the title's menu button once the family drawer has shut: the drawer opens. */
    private static void openDrawer(LinkageTabActivity main) throws InterruptedException {
        DrawerLayout frame = main.findViewById(R.id.DrawerLayout_main_tab_page_title);
        View drawer = main.findViewById(R.id.more_menu_container_ll);
        // Robolectric draws no frames: each round draws one (computeScroll), sliding the drawer on; the
        // frame after it has shut takes away its shade, which takes touches until then
        Pages.waitUntil(() -> {
            boolean shut = !frame.isDrawerVisible(drawer);
            frame.computeScroll();
            return shut;
        });
        Pages.touch(main.findViewById(R.id.Button_custom_title_back));
        Pages.waitUntil(() -> {
            frame.computeScroll();
            return frame.isDrawerOpen(drawer);
        });
    }

    /** Hands the code to the scanner that the main page's add menu opens, as if it read it. */
    private static void scan(LinkageTabActivity main, String code) {
        main.findViewById(R.id.img_custom_title_btn2).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (Pages.findClickable(item, main.getString(R.string.scan_qr_code)) != null) {
                item.performClick();
            }
        }
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanAddDevAvtivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
    }

    /** The families of the account, as the app holds them. */
    private static List<String> familyNames() {
        List<String> names = new ArrayList<>();
        List<LnkgCommunityDigestExport> digests = LinkageManager.getInstance().getCommunityDigests();
        for (int i = 0; digests != null && i < digests.size(); i++) {
            names.add(digests.get(i).name);
        }
        return names;
    }

    /** The rows of the drawer's family list (the families, then the one that creates a family). */
    private static ListAdapter rows(ListView list) {
        ListAdapter rows = list.getAdapter();
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }
}
