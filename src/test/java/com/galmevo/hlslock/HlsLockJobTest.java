/*
 * Drives the smart lock's pages end to end under Robolectric. The simulated SDK is started, and
 * the test waits until the lock's handle resolves to an HlsLockSlave before it opens the main page
 * and taps the lock's row to reach the tab page. Each UI action is followed by a wait on the
 * object that lock() fetches anew, so assertions run only after the change has come back from the
 * SDK. The idles that follow give the page time to redraw from that report. The helpers find views
 * by the text they show, so the steps depend on the English labels.
 */
package com.galmevo.hlslock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.ui.HlsLockTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's smart lock: list, panel, settings, key freezing, unlock history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HlsLockJobTest {
    /** The gateway's lock in the simulated home (stubs/home.json). */
    private static final int LOCK_HANDLE = 0x0200BE01;

    /** The lock as the app has it now (rebuilt from each report of the SDK). */
    private static HlsLockSlave lock() {
        // Looked up on each call, never cached, so every wait sees the current object; anything
        // that is not an HlsLockSlave, null included, gives null.
        Object dev = UiShareData.sApiFactory.getDev(LOCK_HANDLE);
        return dev instanceof HlsLockSlave ? (HlsLockSlave) dev : null;
    }

    private static CheckBox check(SimpleActivity page, String title) {
        // Finds the clickable row showing the title, then the CheckBox inside it; callers look it
        // up again after each change instead of holding an earlier reference.
        return Pages.find(Pages.findClickable(page.getWindow().getDecorView(), title), CheckBox.class);
    }

    /** The view under view showing the text, or null. */
    private static TextView text(View view, String text) {
        // Depth-first, with the view itself checked before its children; the first match in child
        // order wins, so with repeated texts the earliest one in the tree is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, which
        // have no children to search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelSettingsFreezeAndHistory() throws Exception {
        Pages.startSdk();
        // The main page is opened only after the lock appears, so its list already holds the row
        // tapped below.
        Pages.waitUntil(() -> lock() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Front door lock");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof HlsLockTabFragment);
        assertEquals("80%", ((TextView) ctrl.findViewById(R.id.txt_hlsl_battery)).getText().toString());

        // Settings: the doorbell push goes to the lock; auto lock off hides the hold time.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(500);
        assertFalse(check(ctrl, "Doorbell notification").isChecked());
        check(ctrl, "Doorbell notification").performClick();
        // The wait shows the toggle reached the lock and was reported back; the idle then lets the
        // page refresh before the checkbox is read again.
        Pages.waitUntil(() -> lock().getLockStat().isDoorBellPushEnable());
        Pages.idle(3000);
        assertTrue(check(ctrl, "Doorbell notification").isChecked());
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Keep unlocked for"));
        check(ctrl, "Auto lock").performClick();
        Pages.waitUntil(() -> !lock().getLockStat().isAutoLock());
        Pages.idle(3000);
        // With auto lock off the hold-time row is gone, so findClickable returns null for it.
        assertNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Keep unlocked for"));

        // Users: the second user's password is frozen from its edit menu.
        Pages.clickText(ctrl, "Users");
        Pages.idle(500);
        // Two parents up from the name's TextView is the user's row; searching for Edit within it
        // presses the second user's button, not the first one in the list.
        View row = (View) text(ctrl.getWindow().getDecorView(), "User 002").getParent().getParent();
        Pages.findClickable(row, "Edit").performClick();
        Pages.idle(500);
        // Edit opens a dialog, and its freeze entry starts a separate page; the choice made there
        // is sent once that page is left with back.
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Freeze or unfreeze").performClick();
        SimpleActivity freeze = Pages.openStarted();
        Pages.idle(500);
        Pages.clickText(freeze, "Password");
        freeze.onBackPressed();
        // Waits until the key kind passed as -128 reports frozen for user 2; the next check shows
        // that kind -96 of the same user was not frozen along with it.
        Pages.waitUntil(() -> lock().findLockUser((short) 2).isLockKeyFreeze((byte) -128));
        assertFalse(lock().findLockUser((short) 2).isLockKeyFreeze((byte) -96));

        // History: the unlock records are fetched and listed.
        Pages.clickText(ctrl, "History");
        // Passes once the fetched records are listed and one row reads Unknown user.
        Pages.waitUntil(() -> text(ctrl.getWindow().getDecorView(), "Unknown user") != null);
    }
}
