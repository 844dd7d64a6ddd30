/*
 * Robolectric tests that drive the device pages of the cmpg package against the simulated home,
 * with the SDK started before each test. Each test opens a page through
 * SimpleActivity.startFragment or a CmpgManager call and takes the started activity with
 * openStarted. It then clicks or types and checks the next page, a toast, or the device state read
 * back through UiShareData.sApiFactory. The rename and password tests wait for the page to finish
 * before they check the result, so those checks run after the page has acted on the click.
 */
package com.galmevo.base.cmpg;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.galmevo.base.Pages;
import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.activity.SplashLauncherActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.edit.ClearableLinedEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.galmevo.base.Pages.DEV_HANDLE;
import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.findClickable;
import static com.galmevo.base.Pages.openStarted;
import static com.galmevo.base.Pages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The base.cmpg pages of the simulated home's device, on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpgDevPagesTest {

    /**
     * Runs before each test, because every test here depends on the device at DEV_HANDLE that the
     * started SDK provides.
     */
    @Before
    public void startSdk() throws InterruptedException {
        Pages.startSdk();
    }

    @Test
    public void deviceSettingOpensDeviceInfo() {
        // The handle given here must reach the info page that settings opens, which the last
        // assertion checks under the key bf.k.handle.
        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmpgDeviceSettingFragment.class, DEV_HANDLE);
        SimpleActivity settings = openStarted();
        clickText(settings, ThemeManager.getString(R.string.bsvw_dev_setting_dev_info));
        SimpleActivity info = openStarted();
        // Both pages are SimpleActivity instances, so the page that the click opened is told apart
        // by its hosted root fragment, not by the activity class.
        assertTrue(info.getRootFragment() instanceof CmpgDeviceInfoFragment);
        assertEquals(DEV_HANDLE, info.getRootFragment().getArguments().getInt("bf.k.handle"));
    }

    @Test
    public void deviceInfoShowsSn() {
        Bundle args = new Bundle();
        // The handle goes under CmpgManager.BUNDLE_KEY_HANDLE because gotoDevInfoPage takes a
        // Bundle, unlike startFragment, which takes the handle itself.
        args.putInt(CmpgManager.BUNDLE_KEY_HANDLE, DEV_HANDLE);
        UiShareData.sCmpgManager.gotoDevInfoPage(RuntimeEnvironment.getApplication(), args);
        SimpleActivity info = openStarted();
        // findClickable searches the whole decor view, and the serial is matched in the spaced
        // form in which the page displays it.
        assertNotNull(findClickable(info.getWindow().getDecorView(), "1000 0000 0001"));
    }

    @Test
    public void modifyNameRefusesEmptyThenRenames() throws InterruptedException {
        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmpgModifyNameFragment.class, DEV_HANDLE);
        SimpleActivity page = openStarted();
        ClearableLinedEditText name = page.findViewById(R.id.cle_name_input);
        Button ok = page.findViewById(R.id.btn_name_sure);
        // The field starts out holding the device's current nickname from the simulated home.
        assertEquals("Living room", name.getInputText());
        name.setInputText("");
        // An empty name has to disable OK, so the test checks the button's state instead of
        // clicking it.
        assertFalse(ok.isEnabled());
        name.setInputText("Kitchen");
        ok.performClick();
        // Waiting for the page to finish makes sure the nickname is read only after the page has
        // handled the click.
        waitUntil(page::isFinishing);
        assertEquals("Kitchen", UiShareData.sApiFactory.getDev(DEV_HANDLE).getNickName());
    }

    @Test
    public void changePasswordChecksOldThenApplies() throws InterruptedException {
        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmpgChangePwdFragment.class, DEV_HANDLE);
        SimpleActivity page = openStarted();
        ((EditText) page.findViewById(R.id.edt_change_pwd_old)).setText("wrong");
        ((EditText) page.findViewById(R.id.edt_change_pwd_new)).setText("654321");
        ((EditText) page.findViewById(R.id.edt_change_pwd_new_again)).setText("654321");
        // With a wrong old password, the page shows the mismatch toast and stays open, so the
        // toast is read at once, with no wait.
        page.findViewById(R.id.btn_change_pwd_ok).performClick();
        assertEquals(ThemeManager.getString(R.string.bsvw_old_pwd_not_same), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.edt_change_pwd_old)).setText("123456");
        // Only the old field changed, and both new fields still hold 654321, so this click sends
        // the change with the correct old password.
        page.findViewById(R.id.btn_change_pwd_ok).performClick();
        waitUntil(page::isFinishing);
        // Success is checked through the latest toast after the page finishes, not through any
        // device state.
        assertEquals(ThemeManager.getString(R.string.bsvw_change_pwd_succ), ShadowToast.getTextOfLatestToast());
    }

    /** The offline porch plug's desktop shortcut, its page paused and resumed, then closed while it waits: nothing follows. */
    @Test
    public void shortcutPageClosedWhileWaitingShowsNothingLater() {
        // A launcher intent that carries a device serial under LauncherHelper.SF_LH_SN, in the
        // form a desktop shortcut gives it.
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), SplashLauncherActivity.class)
                .putExtra(LauncherHelper.SF_LH_SN, 100000002105L);
        // The splash activity goes through create, resume, pause, resume again, pause, stop and
        // destroy before any delayed work on the main looper is allowed to run.
        Robolectric.buildActivity(SplashLauncherActivity.class, shortcut).setup().pause().resume().pause().stop().destroy();
        // Toasts shown during the lifecycle are cleared, so the count below covers only what
        // happens after the page is destroyed.
        ShadowToast.reset();
        // Advances the main looper by seven seconds, which runs any delayed callbacks the
        // destroyed page left posted; none of them may show a toast.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
