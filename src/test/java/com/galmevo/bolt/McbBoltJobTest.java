/*
 * A single Robolectric job test for the door bolt of the gateway in the simulated home, which
 * walks its panel from the device list through the lock switch, history, settings and remote
 * controls. Small helpers read the bolt from UiShareData.sApiFactory, find a check box by its row
 * title, test whether any view shows a given text, and click a button in the latest dialog. Each
 * step changes something through the UI and waits with Pages.waitUntil for the bolt's own state to
 * follow. It then idles the looper so the page updates before its views are checked.
 */
package com.galmevo.bolt;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.McbBoltTabFragment;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's door bolt: list, panel lock switch, history, guard settings, remote controls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbBoltJobTest {
    /** The gateway's door bolt in the simulated home (stubs/home.json). */
    private static final int BOLT_HANDLE = 0x02002301;

    /**
     * Returns null until the handle resolves to a McbBoltSlave, so waitUntil can poll it without a
     * cast failure.
     */
    private static McbBoltSlave bolt() {
        Object dev = UiShareData.sApiFactory.getDev(BOLT_HANDLE);
        return dev instanceof McbBoltSlave ? (McbBoltSlave) dev : null;
    }

    /**
     * Finds the clickable row that shows the title, then the CheckBox inside it; the test looks it
     * up again after each idle instead of keeping the view.
     */
    private static CheckBox check(SimpleActivity page, String title) {
        return Pages.find(Pages.findClickable(page.getWindow().getDecorView(), title), CheckBox.class);
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT collects text views whose text contains the
     * given words, ignoring case, so a partial history line also matches.
     */
    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /**
     * Clicks the labelled view in the most recent dialog, then gives the looper 500 ms so that any
     * following dialog has appeared before the next step.
     */
    private static void clickInDialog(String text) {
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Pages.idle(500);
    }

    @Test
    public void panelHistorySettingsAndRemotes() throws Exception {
        // This class has no @Before, so the SDK is started here, and the test waits until the
        // bolt's data is valid before any page reads it.
        Pages.startSdk();
        Pages.waitUntil(() -> bolt() != null && bolt().checkDataValid());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        // Two seconds of looper time let the main page fill its device list, so the bolt's row can
        // be clicked by name.
        Pages.idle(2000);
        Pages.clickText(main, "Attic door bolt");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbBoltTabFragment);
        CircleMagnetLockView state = (CircleMagnetLockView) ctrl.findViewById(R.id.cmv_bolt_state);
        // Door closed and bolt closed is the bolt's starting state in the simulated home.
        assertEquals("Door closed | Bolt closed", state.getStatusStr());

        // The switch slid to its left (unprotected) side opens the bolt.
        AnimSwitchView lock = (AnimSwitchView) ctrl.findViewById(R.id.asv_magnet_switch);
        // The switch's listener is called directly with false, the unprotected side, instead of
        // simulating a drag.
        lock.getSwitchStatusChangeListener().onSwitchStatusChangeListener(lock, false);
        Pages.waitUntil(() -> bolt().isLockOpen());
        // The bolt reports itself open first, and three more seconds let the panel's status text
        // follow.
        Pages.idle(3000);
        assertEquals("Bolt open", state.getStatusStr());

        // History: the bolt's records, the remote's unlock under the remote's name.
        Pages.clickText(ctrl, "History");
        // The history entry names the remote by its name, so the wait matches that text.
        Pages.waitUntil(() -> shows(ctrl, "Dad's remote unlocked"));

        // Settings: the unlock warning is refused until the guard is on.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        // With the guard off, the click is refused: the box stays unchecked and the bolt's unlock
        // timeout stays off.
        check(ctrl, "Warn when left unlocked").performClick();
        Pages.idle(500);
        assertFalse(check(ctrl, "Warn when left unlocked").isChecked());
        assertFalse(bolt().isUnlockTimeoutEnable());
        check(ctrl, "Guard").performClick();
        Pages.waitUntil(() -> bolt().isGuard());
        Pages.idle(3000);
        // With the guard on, the same click turns the warning on, and a Warn after row then
        // appears.
        check(ctrl, "Warn when left unlocked").performClick();
        Pages.waitUntil(() -> bolt().isUnlockTimeoutEnable());
        Pages.idle(3000);
        assertTrue(check(ctrl, "Warn when left unlocked").isChecked());
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Warn after"));

        // Remote controls: Dad's remote is reported lost.
        Pages.clickText(ctrl, "Remote controls");
        SimpleActivity remotes = Pages.openStarted();
        Pages.idle(500);
        Pages.clickText(remotes, "Dad's remote");
        clickInDialog("Report lost");
        clickInDialog("OK");
        // The wait ends when the bolt reports its first controller in state 2; after the idle, the
        // list shows the remote with the (lost) suffix and no longer under its plain name.
        Pages.waitUntil(() -> bolt().getControllers()[0].getState() == 2);
        Pages.idle(3000);
        assertNotNull(Pages.findClickable(remotes.getWindow().getDecorView(), "Dad's remote (lost)"));
        assertNull(Pages.findClickable(remotes.getWindow().getDecorView(), "Dad's remote"));

        // Rename: the field refuses a name over its 15 bytes (six Chinese characters are 18).
        Pages.clickText(remotes, "Dad's remote (lost)");
        clickInDialog("Rename");
        // Pages.find returns the EditText inside the rename dialog that was just opened.
        EditText field = Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText("爸爸的遥控器");
        // The over-long text leaves the field's old name in place; it is not a shortened version
        // of the new name.
        assertEquals("Dad's remote", field.getText().toString());
    }
}
