package com.galmevo.switchpanel;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.data.hk.ClibSwitchHkKey;
import com.galmevo.switchpanel.dev.hk.SwitchPanelHkSlave;
import com.galmevo.switchpanel.ui.hk.SwitchPanelHkUnionShowFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for a panel's linked keys: from its settings, key 1 is linked to its key 2. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class SwitchPanelHkUnionJobTest {
    /** The gateway's two-key panel in the simulated home (stubs/home.json). */
    private static final int PANEL_HANDLE = 0x0200F201;

    /**
     * An unchecked cast: a null from getDev passes through, which the null check in the wait
     * relies on, while a device of another type would throw ClassCastException.
     */
    private static SwitchPanelHkSlave panel() {
        return (SwitchPanelHkSlave) UiShareData.sApiFactory.getDev(PANEL_HANDLE);
    }

    /** The dialog that a page (or a page inside it) shows. */
    private static StripDialogFragment dialog(List<Fragment> fragments) {
        // Searches depth first, each fragment before its children, and returns the first dialog
        // fragment found; an empty list gives null.
        for (Fragment fragment : fragments) {
            StripDialogFragment found = fragment instanceof StripDialogFragment ? (StripDialogFragment) fragment
                    : dialog(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void settingsLinkKeyOneToKeyTwo() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> panel() != null && panel().checkDataValid());
        assertTrue(panel().gotoControlPage(RuntimeEnvironment.getApplication(), true));
        SimpleActivity ctrl = Pages.openStarted();
        Pages.clickText(ctrl, ThemeManager.getString(R.string.bsvw_tab_device_setting));
        Pages.clickText(ctrl, ThemeManager.getString(R.string.swpn_hk_union));
        Pages.idle(300);
        // The panel is asked for key 1's links; their page opens once it answers.
        Pages.findClickable(dialog(ctrl.getSupportFragmentManager().getFragments()).getView(), "Key 1").performClick();
        // Key 1's links page opens only when the panel answers, so the test waits until an
        // activity start is queued before taking it.
        Pages.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SimpleActivity links = Pages.openStarted();
        assertTrue(links.getRootFragment() instanceof SwitchPanelHkUnionShowFragment);

        links.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_edit).performClick();
        SimpleActivity set = Pages.openStarted();
        // Selects this panel's key 2 as the key to link with key 1.
        set.findViewById(R.id.btn_item_2).performClick();
        Pages.clickText(set, ThemeManager.getString(R.string.bsvw_comm_save));
        Pages.waitUntil(() -> panel().getHkKeys().length == 1);
        Pages.idle(3000);
        ClibSwitchHkKey key = panel().getHkKeys()[0];
        assertEquals(1, key.mKeyId);
        // The link names one device, this panel by its serial, and key 2 on it.
        assertArrayEquals(new long[]{panel().getSn()}, key.mDevSn);
        assertArrayEquals(new byte[]{2}, key.mDevKeyId);
        // Both keys are now in a link, and the links page shows key 2 of this panel.
        assertEquals(0b11, panel().getHkKeyBind());
        View linked = links.findViewById(R.id.btn_item_2);
        assertTrue(linked.isShown() && linked.isSelected());
    }
}
