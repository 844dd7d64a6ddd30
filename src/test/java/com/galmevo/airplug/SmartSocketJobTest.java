package com.galmevo.airplug;

import android.app.Dialog;
import android.view.View;

import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;
import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * K4: the smart socket's info and code match: the air plug matched again from its settings, by
 * the air conditioner's answers; the stand-in's plug takes the code set that the match finds.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class SmartSocketJobTest {
    /** The living room's air plug, and the code set of its air conditioner's remote (stubs/home.json). */
    private static final int AIR_PLUG = 16777729;
    private static final int REMOTE_CODE = 1021;

    /** The air plug as the stand-in holds it, read through the library's own call. */
    private static AirPlug stand() {
        return CLib.ClUserGetInfo(AIR_PLUG).getMasterDeviceInfo().airPlug;
    }

    @Test
    public void airPlugMatchedAgain() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        P2Pages.clickDev(list, AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);
        AirPlugSmartSettingsActivity settings = P2Pages.openTab(tab, 2, AirPlugSmartSettingsActivity.class);
        Pages.findClickable(settings.getWindow().getDecorView(), settings.getString(R.string.v3_list_long_changmatch)).performClick();

        SmartSocketEditInfoActivity info = P2Pages.openStarted(SmartSocketEditInfoActivity.class);
        P2Pages.printScreen("Air plug info", info);
        // matching again keeps the name
        assertFalse(info.findViewById(R.id.edit_socket_name).isEnabled());
        info.findViewById(R.id.btn_otherway_match).performClick();

        SmartSocketMatchActivity match = P2Pages.openStarted(SmartSocketMatchActivity.class);
        Pages.idle(1500);
        P2Pages.printScreen("Code match", match);
        String ok = match.getString(R.string.match_success_ok);
        Pages.waitUntil(() -> {
            Pages.idle(200);
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && Pages.findClickable(dialog.getWindow().getDecorView(), ok) != null;
        });
        assertEquals(REMOTE_CODE, stand().current_code_id);
        View confirm = Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ok);
        confirm.performClick();
        Pages.idle(100);
        assertTrue(match.isFinishing());
        assertTrue(info.isFinishing());
    }

    /**
     * The page after an air plug is added: a name pasted with line breaks keeps its text without
     * them, and the plug takes it with its new password.
     */
    @Test
    public void newPlugNamed() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        assertTrue(com.galmevo.airplug.smartconfig.SmartConfigHelper.gotoNextPage(list, AIR_PLUG));
        SmartSocketEditInfoActivity info = P2Pages.openStarted(SmartSocketEditInfoActivity.class);
        android.widget.EditText name = info.findViewById(R.id.edit_socket_name);
        name.setText("Study plug\n\n");
        assertEquals("Study plug", name.getText().toString());
        ((android.widget.EditText) info.findViewById(R.id.edit_socket_pwd)).setText("8888");
        ((android.widget.EditText) info.findViewById(R.id.edit_socket_pwd_confirm)).setText("8888");
        P2Pages.printScreen("Air plug info, new", info);
        // the cloud match opens once the page stops waiting for the plug's server (10 s)
        Pages.idle(10500);
        assertTrue(info.findViewById(R.id.btn_begin_match).isEnabled());
        info.findViewById(R.id.btn_pass_and_next_match).performClick();
        Pages.waitUntil(() -> "Study plug".equals(CLib.ClUserGetInfo(AIR_PLUG).getMasterDeviceInfo().nickname));
    }

    /** The plug's list of matched code sets: another one chosen and confirmed is the one in use. */
    @Test
    public void codeSwitched() throws InterruptedException {
        P2Pages.clickDev(P2Pages.openDevList(), AIR_PLUG);
        WukongTabActivity tab = P2Pages.openStarted(WukongTabActivity.class);
        AirPlugSmartSettingsActivity settings = P2Pages.openTab(tab, 2, AirPlugSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.v3_list_long_changmatch));
        SmartSocketEditInfoActivity info = P2Pages.openStarted(SmartSocketEditInfoActivity.class);
        String other = info.getString(R.string.code_info_id) + 1045;
        P2Pages.click(info, other);
        P2Pages.clickInDialog(info.getString(R.string.common_ok));
        Pages.waitUntil(() -> stand().current_code_id == 1045 && Pages.findClickable(info.getWindow().getDecorView(), other)
                .findViewById(R.id.imgv_selected).getVisibility() == View.VISIBLE);
        P2Pages.printScreen("Air plug info, code switched", info);
    }
}
