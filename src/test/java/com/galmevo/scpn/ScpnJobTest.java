package com.galmevo.scpn;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scpn.ui.cp.ScpnCpTabFragment;
import com.galmevo.scpn.ui.t10.ScpnT10ControlFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's scene panels: CP keys, their history, icons and names from settings; a T10 key bound to a scene, then run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ScpnJobTest {
    /** The gateway's panels in the simulated home (stubs/home.json): CP key 1 "Welcome", T10 key 1 "Night". */
    private static final int CP_HANDLE = 0x02006301;
    private static final int T10_HANDLE = 0x02009A01;

    private static SimpleActivity openPanel(int handle, String name) throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(handle) != null);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, name);
        return Pages.openStarted();
    }

    private static String keyText(SimpleActivity page, int keyId) {
        return ((TextView) page.findViewById(keyId).findViewById(R.id.text)).getText().toString();
    }

    private static boolean shows(SimpleActivity page, String text) {
        return Pages.findClickable(page.getWindow().getDecorView(), text) != null;
    }

    private static boolean lists(SimpleActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void cpKeysShowTheirNamesAndHistoryAndRenameReachesThePanel() throws Exception {
        SimpleActivity panel = openPanel(CP_HANDLE, "Entrance scene panel");
        assertTrue(panel.getRootFragment() instanceof ScpnCpTabFragment);
        // Four keys: the first column's top and bottom rows and the middle column beside them.
        assertEquals("Welcome", keyText(panel, R.id.scpn_cp_ctrl_key1_1));
        assertEquals("Not added", keyText(panel, R.id.scpn_cp_ctrl_key1_2));
        assertEquals(View.GONE, panel.findViewById(R.id.scpn_cp_ctrl_key1_3).getVisibility());

        // History: the panel's key presses and renames, by the keys' names.
        Pages.clickText(panel, "History");
        Pages.waitUntil(() -> lists(panel, "Pressed Welcome") && lists(panel, "Renamed Welcome"));

        // Settings: the first key takes the third icon and a new name; the panel takes the name
        // and the control page shows both.
        Pages.clickText(panel, "Settings");
        Pages.idle(500);
        Pages.clickText(panel, "Rename");
        SimpleActivity rename = Pages.openStarted();
        rename.findViewById(R.id.bsvw_recv_item_simple_key_rename_iv).performClick();
        Pages.find(Pages.openStarted().getWindow().getDecorView(), RecyclerView.class).getChildAt(2).performClick();
        ((EditText) rename.findViewById(R.id.bsvw_recv_item_simple_key_rename_et)).setText("Goodbye");
        Pages.clickText(rename, "Done");
        Pages.clickText(panel, "Control");
        Pages.waitUntil(() -> "Goodbye".equals(keyText(panel, R.id.scpn_cp_ctrl_key1_1)));
        ImageView icon = (ImageView) panel.findViewById(R.id.scpn_cp_ctrl_key1_1).findViewById(R.id.icon);
        assertEquals(R.drawable.scpn_cp_ic_key_icon3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void t10KeyBoundToASceneRunsIt() throws Exception {
        SimpleActivity panel = openPanel(T10_HANDLE, "Bedroom linkage panel");
        assertTrue(panel.getRootFragment() instanceof ScpnT10ControlFragment);
        TextView count = Pages.find(panel.findViewById(R.id.scpn_t10_ctrl_csv), TextView.class);
        assertEquals("1/4", count.getText().toString());
        // the count is drawn over the ring's picture
        ViewGroup ring = (ViewGroup) count.getParent();
        assertSame(count, ring.getChildAt(ring.getChildCount() - 1));

        // A named key with nothing bound runs nothing.
        Pages.clickText(panel, "Night");
        assertEquals("This key runs no rule yet", ShadowToast.getTextOfLatestToast());

        // An unnamed key binds: shortcut key -> the home's scene -> its name.
        Pages.clickText(panel, "Key 1 down");
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shortcut key").performClick();
        Pages.idle(500);
        SimpleActivity scenes = Pages.openStarted();
        Pages.clickText(scenes, "Return home");
        Pages.clickText(scenes, "Next");
        SimpleActivity name = Pages.openStarted();
        ((EditText) name.findViewById(R.id.bsvw_clearable_edittext_edt_input)).setText("Home");
        name.findViewById(R.id.bsvw_ok).performClick();
        Pages.waitUntil(() -> shows(panel, "Home") && "2/4".equals(count.getText().toString()));

        // The bound key runs the scene's rule.
        ShadowToast.reset();
        Pages.clickText(panel, "Home");
        Pages.waitUntil(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
    }
}
