package com.galmevo.community.ui.menu;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.ClibCmntyHomeHis;
import com.galmevo.community.ui.CmtyShareQrFragment;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.concurrent.Callable;

import simhome.ShadowClib;

import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J3 family: create and edit a family, edit members, verify a member, share by QR, from the main
 * page's menu, on the simulated home (stubs/home.json: "My home" with Anna and Guest, still to be
 * verified).
 */
@RunWith(RobolectricTestRunner.class)
public class CmtyFamilyJobTest {
    private static final int MY_HOME = 0x08000001;
    private static final int OWNER = 10001;
    private static final int ANNA = 10101;
    private static final int GUEST = 10102;

    private static CmntyApiFactory api() {
        return (CmntyApiFactory) UiShareData.sApiFactory;
    }

    /** Lets the kit's event thread and the pages handle the stand-in's events until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (Instant end = Pages.deadline(); Pages.before(end) && !done.call(); ) {
            Pages.idle(100);
            Thread.sleep(100);
        }
        assertTrue(done.call());
        // past the kit's merging of the same event
        Pages.idle(3000);
    }

    /** What earlier tests leave: the simulated home, and the app's singletons (pages, merged events). */
    @Before
    public void forgetEarlierTests() {
        ShadowClib.reset();
        for (BaseActivity page : ActivityManager.getInstance().getAllActivity()) {
            ActivityManager.getInstance().remove(page);
        }
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
    }

    /** Starts the SDK and logs the user in: the simulated home as the user has it. */
    private static void startAs(String user, String password, int userId) throws Exception {
        Pages.startSdk();
        Pages.idle(3000);
        api().getLnkgInterface().loginUser(user, password);
        waitFor(() -> api().getLnkgInterface().getUserId() == userId && CmtyMenuUtils.getCmtyCount() == 1
                && api().getCurCmntyHandle() == MY_HOME && CmtyMenuUtils.getMemberCount() == 3
                && CmtyMenuUtils.getMemberLevelByMemberId(GUEST) == 0);
    }

    private static void enter(SimpleActivity page, String text) {
        ((ClearableLinedEditText) page.findViewById(R.id.bsvw_edit)).getInputEditView().setText(text);
        page.findViewById(R.id.bsvw_ok).performClick();
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void createEditMembersVerifyAndShare() throws Exception {
        startAs("home", "123456", OWNER);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = openStarted();
        // create a home: the menu's create row, its name, no type
        clickText(main, ThemeManager.getString(R.string.cmty_create_community));
        enter(openStarted(), "Holiday flat");
        SimpleActivity type = openStarted();
        clickText(type, ThemeManager.getString(R.string.cmty_create_community_choose_family_later));
        waitFor(type::isFinishing);
        assertEquals("Holiday flat", api().getCmntyInterface().getName());

        // edit it: the menu's edit icon, its name row
        main.findViewById(R.id.cmty_menu_family_edit_icon_iv).performClick();
        SimpleActivity edit = openStarted();
        clickText(edit, ThemeManager.getString(R.string.cmty_edit_community_name));
        SimpleActivity rename = openStarted();
        enter(rename, "Beach flat");
        // (the page's own 60 s time-out may run early here: Robolectric moves the clock on while
        // the kit's background loopers wait, so the page's closing is not waited for)
        waitFor(() -> "Beach flat".equals(api().getCmntyInterface().getName()));
        edit.finish();

        // back to My home, whose members are edited and verified
        View list = main.findViewById(R.id.cmty_menu_family_list_rv);
        Pages.findClickable(list, "My home").performClick();
        waitFor(() -> api().getCurCmntyHandle() == MY_HOME);
        main.findViewById(R.id.cmty_menu_family_edit_icon_iv).performClick();
        edit = openStarted();
        clickText(edit, "Anna");
        SimpleActivity member = openStarted();
        clickText(member, ThemeManager.getString(R.string.cmty_edit_member_role));
        Dialog levels = ShadowDialog.getLatestDialog();
        Pages.findClickable(levels.getWindow().getDecorView(),
                ThemeManager.getString(R.string.cmty_edit_community_member_role_admin)).performClick();
        Pages.findClickable(levels.getWindow().getDecorView(), ThemeManager.getString(R.string.bsvw_comm_ok)).performClick();
        waitFor(() -> CmtyMenuUtils.getMemberLevelByMemberId(ANNA) == 2);

        clickText(edit, ThemeManager.getString(R.string.cmty_edit_community_validate_recode));
        SimpleActivity verify = openStarted();
        clickText(verify, ThemeManager.getString(R.string.cmty_edit_member_validate_log_agree));
        waitFor(() -> Pages.findClickable(verify.getWindow().getDecorView(),
                ThemeManager.getString(R.string.cmty_edit_member_validate_log_joined)) != null);
        assertEquals(1, CmtyMenuUtils.getMemberLevelByMemberId(GUEST));
        assertEquals(ClibCmntyHomeHis.LHT_2_USER, api().getCmntyInterface().getHomeHis().get(0).mType);

        // share: the home tab's share icon shows the family's invitation code as a QR
        main.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_title_share).performClick();
        SimpleActivity share = openStarted();
        assertTrue(share.getRootFragment() instanceof CmtyShareQrFragment);
        waitFor(() -> share.findViewById(R.id.cmty_tv_share_invite_desc).getVisibility() == View.VISIBLE);
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.cmty_iv_share_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(api().getCmntyInterface().getShareCode(), code);
        // the form that the app's scanner takes for joining a family
        assertTrue(code.matches("^\"v\":\"1\",\"1R\":\"[^\"]*\",\"qa6\":\"[^\"]*\",\"6yEsLH\":\"[^\"]*\"$"));
    }

    /** Only the family's admin gets its join requests: a plain member's edit page has no such row. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void onlyAdminGetsJoinRequests() throws Exception {
        startAs("anna", "anna-pass", ANNA);
        CmtyEditCommunityFragment.showThisPage(RuntimeEnvironment.getApplication(), MY_HOME);
        SimpleActivity edit = openStarted();
        assertNotNull(Pages.findClickable(edit.getWindow().getDecorView(), "Anna(me)"));
        assertNull(Pages.findClickable(edit.getWindow().getDecorView(),
                ThemeManager.getString(R.string.cmty_edit_community_validate_recode)));
    }

    /** A member deleted: the page tells it once, not again at the family's next change. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void deletedMemberIsToldOnce() throws Exception {
        startAs("home", "123456", OWNER);
        CmtyEditCommunityFragment.showThisPage(RuntimeEnvironment.getApplication(), MY_HOME);
        SimpleActivity edit = openStarted();
        Pages.swipeMenu(edit, "Anna", ThemeManager.getString(R.string.bsvw_comm_delete));
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ThemeManager.getString(R.string.bsvw_comm_ok)).performClick();
        String deleted = ThemeManager.getString(R.string.cmty_edit_community_delete_member_success);
        waitFor(() -> ShadowToast.showedToast(deleted));
        ShadowToast.reset();
        boolean approval = api().getLnkgInterface().getApprovalEnable(MY_HOME);
        edit.findViewById(R.id.cmty_item_menu_simple_item_right_check).performClick();
        waitFor(() -> api().getLnkgInterface().getApprovalEnable(MY_HOME) != approval);
        assertFalse(ShadowToast.showedToast(deleted));
    }

    /** A refused join request: the member leaves the family, and the page lists the refusal. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void refusedMemberIsRemoved() throws Exception {
        startAs("home", "123456", OWNER);
        CmtyMemberVerifyFragment.showThisPage(RuntimeEnvironment.getApplication(), MY_HOME, "My home");
        SimpleActivity verify = openStarted();
        String refuse = ThemeManager.getString(R.string.cmty_edit_member_validate_log_refuse);
        Pages.findClickable(verify.getWindow().getDecorView(), refuse).performClick();
        waitFor(() -> Pages.findClickable(verify.getWindow().getDecorView(),
                ThemeManager.getString(R.string.cmty_edit_member_validate_log_agree)) == null);
        assertNull(CmtyMenuUtils.getMemberByMemberId(GUEST));
        assertEquals(ClibCmntyHomeHis.LHT_REFUSE, api().getCmntyInterface().getHomeHis().get(0).mType);
        assertNotNull(Pages.findClickable(verify.getWindow().getDecorView(), refuse));
    }
}
