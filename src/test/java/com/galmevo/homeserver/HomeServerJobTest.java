/*
 * Opens the home server's panel from the main page, checks what it shows, and then drives two
 * entries of its overflow menu. shows searches the whole window for views whose text contains a
 * string, so waits can poll until the panel has drawn the server's data. clickMenu opens the popup
 * through the more icon and clicks the entry whose label matches. The reboot is confirmed in a
 * dialog, then followed as the device's online state goes down and comes back up.
 */
package com.galmevo.homeserver;

import android.view.View;
import android.widget.ListView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.homeserver.ui.HomeServerFragment;
import com.galmevo.view.dialog.popmenu.PopMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the home server: list, panel with its disks and ports, its reboot, its detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeServerJobTest {
    private static final int HANDLE = 0x01009201;

    private static boolean shows(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text and ignores case, so a longer label that
        // includes the string also counts.
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void panelShowsDisksAndPortsAndOpensDetails() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Home server");
        SimpleActivity panel = Pages.openStarted();
        assertTrue(panel.getRootFragment() instanceof HomeServerFragment);

        // 716800 of 2048000 used: 35 %, the first port's address, both disks
        Pages.waitUntil(() -> shows(panel, "65% free") && shows(panel, "192.168.0.1")
                && shows(panel, "Disk A") && shows(panel, "Disk B"));

        // The menu's reboot: the server drops off while it restarts, then is back.
        clickMenu(panel, ThemeManager.getString(R.string.bsvw_dev_setting_remote_reboot));
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Reboot").performClick();
        // The two waits run in order: first the server going offline after the confirmation, then
        // its return; a check on online alone could pass before the reboot took effect.
        Pages.waitUntil(() -> !UiShareData.sApiFactory.getDev(HANDLE).isOnline());
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(HANDLE).isOnline());

        clickMenu(panel, ThemeManager.getString(R.string.bsvw_dev_setting_dev_info));
        Pages.idle(500);
        // Reads the activity that the detail entry just started.
        assertTrue(shows(Pages.openStarted(), "1000 0001 4601"));
    }

    private static void clickMenu(SimpleActivity panel, String item) {
        panel.getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_more).performClick();
        // The popup's content is a ListView of PopMenuItem entries, and the match is made on
        // mItem, the shown label.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (item.equals(((PopMenuItem) menu.getItemAtPosition(i)).mItem)) {
                // Every entry carrying that label is clicked, with its position also passed as the
                // id.
                menu.performItemClick(null, i, i);
            }
        }
        Pages.idle(300);
    }
}
