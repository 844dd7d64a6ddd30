package com.galmevo.mcbctrlbox;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.McbCtrlBoxTabFragment;
import com.galmevo.mcbctrlbox.ui.rmt.McbCtrlBoxRmtAddFragment;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11 for the gateway's control box: list, relay panel, a line switched and named, a remote bound. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class McbCtrlBoxJobTest {
    /** The gateway's control box in the simulated home (stubs/home.json): a relay, line 1 on. */
    private static final int BOX_HANDLE = 0x0200FE01;

    /** The box as the app has it now (rebuilt from each report of the SDK). */
    private static McbCtrlBoxSlave box() {
        return McbCtrlBoxSlave.getMcbCtrlBoxSlave(BOX_HANDLE);
    }

    @Test
    public void panelSwitchesLineNamesLinesAndBindsRemoteKey() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> box() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Porch control box");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        assertTrue(panel.getRootFragment() instanceof McbCtrlBoxTabFragment);
        TextView line1 = panel.findViewById(R.id.cbox_ml_switch1);
        TextView line2 = panel.findViewById(R.id.cbox_ml_switch2);
        assertTrue(line1.isSelected() && !line2.isSelected());

        McbCtrlBoxSlave before = box();
        line2.performClick();
        // The box that the SDK reported after the control: line 2 on, line 1 kept.
        Pages.waitUntil(() -> box() != before && box().getClibCtrlBoxStat().mSwitchStat == 3);
        Pages.idle(3000);
        assertTrue(line1.isSelected() && line2.isSelected());
        assertFalse(((TextView) panel.findViewById(R.id.cbox_ml_switch3)).isSelected());
        assertEquals("Line 1 on, Line 2 on",
                ((TextView) panel.findViewById(R.id.cbox_tv_switch_center)).getText().toString());

        // The lines' names, from the panel's edit button.
        panel.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_edit).performClick();
        SimpleActivity rename = Pages.openStarted();
        ((EditText) rename.findViewById(R.id.bsvw_recv_item_simple_key_rename_et)).setText("Porch lamp");
        Pages.clickText(rename, "Done");
        // The family's dictionary holds it (the library's report of the change refills the app's
        // copy on its own thread), and the open panel shows it, on the box's report that follows.
        Pages.waitUntil(() -> "Porch lamp".equals(box().getRoadName(0)));
        Pages.waitUntil(() -> "Porch lamp".equals(
                ((TextView) panel.findViewById(R.id.cbox_ml_switch1_name)).getText().toString()));

        // The settings page: the remotes that the box follows; a key of one that its gateway hears.
        Pages.clickText(panel, "Settings");
        Pages.idle(500);
        Pages.clickText(panel, "Remotes");
        SimpleActivity list = Pages.openStarted();
        Pages.clickText(list, "No remote yet: tap to add one");
        SimpleActivity add = Pages.openStarted();
        assertTrue(add.getRootFragment() instanceof McbCtrlBoxRmtAddFragment);
        // The gateway hears the curtain remote 3002: a row for each of its keys.
        RecyclerView rows = add.findViewById(R.id.rv_rmt_list);
        Pages.waitUntil(() -> rows.isShown() && rows.getAdapter().getItemCount() == 2);
        Pages.idle(500);

        rows.getChildAt(0).performClick();
        Pages.waitUntil(() -> box().getCurtainRemotes().length == 1);
        ClibMcbCommRemote bound = box().getCurtainRemotes()[0];
        assertEquals(3002, bound.getRemoteId());
        assertEquals(0, bound.getKeyId());
    }
}
