package com.galmevo.community.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;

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

import java.time.Instant;

import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * J4: the home tab lists the simulated home's devices; a device's pages and its edit menu (rename,
 * delete) reach the native SDK stand-in. The stand-in's home and the app's data live as long as
 * the JVM, so the edits go to a device of their own ("Bedroom"), in this order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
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

    /** Clicks the edited device's Edit menu in its row, then the item of the edit dialog. */
    private static void editDevice(SimpleActivity main, int itemRes) {
        View row = findText(main.getWindow().getDecorView(), editedName());
        while (!(row instanceof SwipeItemLayout)) {
            row = (View) row.getParent();
        }
        ((View) findText(row, ThemeManager.getString(R.string.bsvw_swipe_menu_edit)).getParent()).performClick();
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
        assertNotNull(findText(openStarted().getWindow().getDecorView(), "1000 0000 0001"));

        editDevice(main, R.string.bsvw_modify_name);
        SimpleActivity rename = openStarted();
        ((ClearableLinedEditText) rename.findViewById(R.id.cle_name_input)).getInputEditView().setText("Guest room");
        rename.findViewById(R.id.btn_name_sure).performClick();
        waitFor(main, "Guest room", true);
        assertNotNull(findText(main.getWindow().getDecorView(), "Guest room"));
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
}
