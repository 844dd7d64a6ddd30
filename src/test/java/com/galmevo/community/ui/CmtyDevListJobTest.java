package com.galmevo.community.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.cmpg.config.CmpgSmartConfigJobTest;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.data.ClibCmntyLabel;
import com.galmevo.community.up_top.UpTopDataHelper;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;
import com.galmevo.view.widget.TabLayout;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.Collections;

import simhome.ShadowCmntyUserInfo;

import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J4: the home tab lists the simulated home's devices; a device's pages and its edit menu (rename,
 * delete) reach the native SDK stand-in. The stand-in's home and the app's data live as long as
 * the JVM, so the edits go to a device of their own ("Bedroom"), in this order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h10000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CmtyDevListJobTest {
    private static final String DEV_NAME = "Living room";
    private static final int EDITED_DEV = 0x01000004;

    /** Starts the SDK and opens the main page on its home tab. */
    public static SimpleActivity openHome() throws InterruptedException {
        Pages.startSdk();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = openStarted();
        Pages.idle(2000);
        return main;
    }

    /**
     * The pages that a test opened end as they do with the app's process, so that none of them
     * goes on taking the kit's events (or starting pages) in the next test of this JVM.
     */
    @After
    public void closePages() {
        closeAllPages();
    }

    public static void closeAllPages() {
        for (BaseActivity page : ActivityManager.getInstance().getAllActivity()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(page);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
        }
        ActivityManager.getInstance().finishAllActivity();
    }

    /** The view under root that shows the text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String editedName() {
        return UiShareData.sApiFactory.getDev(EDITED_DEV).getNickName();
    }

    /** The edited device's row in the list. */
    private static View editedRow(SimpleActivity main) throws InterruptedException {
        Pages.waitUntil(() -> findText(main.getWindow().getDecorView(), editedName()) != null);
        View row = findText(main.getWindow().getDecorView(), editedName());
        while (!(row instanceof SwipeItemLayout)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the edited device's Edit menu in its row, then the item of the edit dialog. */
    private static void editDevice(SimpleActivity main, int itemRes) throws InterruptedException {
        ((View) findText(editedRow(main), ThemeManager.getString(R.string.bsvw_swipe_menu_edit)).getParent()).performClick();
        Pages.idle(100);
        clickInDialog(ThemeManager.getString(itemRes));
    }

    static void clickInDialog(String text) {
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Pages.idle(100);
    }

    /** Waits for the home's answer to reach the page. */
    private static void waitFor(SimpleActivity page, String text, boolean shown) throws InterruptedException {
        for (Instant end = Pages.deadline(); Pages.before(end)
                && (findText(page.getWindow().getDecorView(), text) != null) != shown; ) {
            Pages.idle(500);
            Thread.sleep(20);
        }
    }

    @Test
    public void homeTabListsDeviceWhosePagesAndRenameReachTheHome() throws InterruptedException {
        SimpleActivity main = openHome();
        clickText(main, DEV_NAME);
        SimpleActivity control = openStarted();
        clickText(control, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        clickText(control, ThemeManager.getString(R.string.bsvw_dev_setting_dev_info));
        SimpleActivity info = openStarted();
        assertNotNull(findText(info.getWindow().getDecorView(), "1000 0000 0001"));
        // the device's flash partitions, one group each, shown once its serial is tapped seven times
        for (int i = 0; i < 7; i++) {
            clickText(info, "1000 0000 0001");
        }
        assertNotNull(findText(info.getWindow().getDecorView(), ThemeManager.getString(R.string.bsvw_dev_info_partition_info) + "1"));

        editDevice(main, R.string.bsvw_modify_name);
        SimpleActivity rename = openStarted();
        ((ClearableLinedEditText) rename.findViewById(R.id.cle_name_input)).getInputEditView().setText("Guest room");
        rename.findViewById(R.id.btn_name_sure).performClick();
        waitFor(main, "Guest room", true);
        assertNotNull(findText(main.getWindow().getDecorView(), "Guest room"));
    }

    /** A row that the list recycles and binds again to its same data keeps its swipe menu. */
    @Test
    public void aReboundRowKeepsItsSwipeMenu() throws InterruptedException {
        SimpleActivity main = openHome();
        ((RecyclerView) editedRow(main).getParent()).getAdapter().notifyDataSetChanged();
        Pages.idle(100);
        assertTrue(findText(editedRow(main), ThemeManager.getString(R.string.bsvw_swipe_menu_edit)).isShown());
    }

    /** Groups tab: a new group of the music box is kept by the family and listed. */
    @Test
    public void aNewGroupKeepsItsDevice() throws InterruptedException {
        SimpleActivity main = openHome();
        Pages.findClickable(Pages.find(main.getWindow().getDecorView(), TabLayout.class),
                ThemeManager.getString(R.string.cmty_tab_label)).performClick();
        Pages.idle(500);
        CmpgSmartConfigJobTest.shownWithTag(main.getWindow().getDecorView(), R.drawable.bsvw_comm_add).performClick();
        SimpleActivity naming = openStarted();
        ((ClearableLinedEditText) naming.findViewById(R.id.clearable_edittext_edt_input)).getInputEditView().setText("Upstairs");
        naming.findViewById(R.id.btn_label_next).performClick();
        SimpleActivity devices = openStarted();
        // a device alone of its type shows as its type's row
        clickText(devices, "Music box");
        // the wait spins until the family answers: no idle-until-empty here
        Pages.findClickable(devices.getWindow().getDecorView(), ThemeManager.getString(R.string.common_complete)).performClick();
        waitFor(main, "Upstairs", true);
        assertNotNull(findText(main.getWindow().getDecorView(), "Upstairs"));
        ClibCmntyLabel group = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface().getLabels().get(0);
        assertEquals(Collections.singletonList(100000015401L), group.getDevsSn());
    }

    /** A notice that the cloud sends shows on the page in front, in the app's language. */
    @Test
    public void cloudNoticeIsShown() throws InterruptedException {
        openHome();
        ShadowCmntyUserInfo.serverNotice("今晚云端维护", "The cloud is down for upkeep tonight");
        Pages.waitUntil(() -> ShadowDialog.getLatestDialog() != null && findText(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), "The cloud is down for upkeep tonight") != null);
        clickInDialog(ThemeManager.getString(R.string.cmty_msg_dialog_i_know));
    }

    /** An offline device (the home's "Porch plug"): a tap shows its state, not its page. */
    @Test
    public void offlineDeviceShowsItsState() throws InterruptedException {
        clickText(openHome(), "Porch plug");
        assertEquals(ThemeManager.getString(R.string.bsvw_comm_net_err), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameIsRefused() throws InterruptedException {
        SimpleActivity main = openHome();
        String name = editedName();
        editDevice(main, R.string.bsvw_modify_name);
        SimpleActivity rename = openStarted();
        ((ClearableLinedEditText) rename.findViewById(R.id.cle_name_input)).getInputEditView().setText("");
        assertFalse(((Button) rename.findViewById(R.id.btn_name_sure)).isEnabled());
        assertEquals(name, editedName());
    }

    @Test
    public void theDeleteReachesTheHomeAndTheDeviceLeavesTheList() throws InterruptedException {
        SimpleActivity main = openHome();
        String name = editedName();
        editDevice(main, R.string.bsvw_del_device);
        clickInDialog(ThemeManager.getString(R.string.bsvw_comm_ok));
        waitFor(main, name, false);
        assertNull(findText(main.getWindow().getDecorView(), name));
        assertNull(UiShareData.sApiFactory.getDev(EDITED_DEV));
    }

    /** Unpinning the family's only pinned row reaches its file, so the pin stays off after a restart. */
    @Test
    public void unpinningTheOnlyPinIsSaved() throws Exception {
        // the helper's files lie in this test's app folder, as in a freshly started app
        Field helper = UpTopDataHelper.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        openHome();
        int cid = ((CmntyApiFactory) UiShareData.sApiFactory).getCmntyInterface().getId();
        IFileStore file = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        file.changeDir(FileHelper.DIR_FMWK_CONFIG);
        String name = "config_up_top_" + cid + ".cfg";
        UpTopDataHelper.getHelper().configUpToTop(cid, "LABEL_DEF_1");
        Pages.waitUntil(() -> new String(file.takeBytes(name)).contains("LABEL_DEF_1"));
        UpTopDataHelper.getHelper().removeUpToTop(cid, "LABEL_DEF_1");
        Pages.waitUntil(() -> !new String(file.takeBytes(name)).contains("LABEL_DEF_1"));
    }
}
