package com.galmevo.rf.chengpu;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.base.Pages;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** K11: the gateway's smart scene panel from P2's device list: its key, bound to one of the family's scenes, runs it; its key presses in its records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class ChengpuJobTest {
    static final int PANEL = 33559052;
    /** The simulated home's family, its gateway, the panel's and the socket's sn, the socket (stubs/home.json, p2). */
    private static final int FAMILY = 0x08000201;
    private static final int HOME_ID = 30001;
    private static final long GATEWAY_SN = 200000003003L;
    private static final long PANEL_SN = 200000009901L;
    private static final int SOCKET = 16777730;

    private static boolean socketOn() {
        return CLib.ClUserGetInfo(SOCKET).getMasterDeviceInfo().eplug.on_off;
    }

    @Test
    public void keyRunsItsScene() throws InterruptedException {
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        Pages.waitUntil(() -> LinkageManager.getInstance().getManifest() != null);
        // a scene of the family (made on another phone) that turns the socket on, bound to the panel's first key
        int before = LinkageManager.getInstance().getRules().size();
        assertEquals(0, CLib.ClLkCommunityRuleAdd(FAMILY, HOME_ID, 0, "{\"bg_color\":\"0xff7ed321\",\"module_id\":2,"
                + "\"module_name\":\"Film night\",\"then\":[{\"then_sn\":[200000002101],\"select_type\":2,\"then_result\":"
                + "[{\"config_name\":\"onoff\",\"set_value\":1}],\"label\":0,\"device\":\"eplug\"}],"
                + "\"desc_delimiter\":\"|\",\"desc\":\"Run by hand|switch the devices\"}", true));
        Pages.waitUntil(() -> LinkageManager.getInstance().getRules().size() == before + 1);
        CLibLinkageRule[] rules = CLib.ClLkCommunityUpdate(FAMILY).rule_array;
        assertEquals(0, LinkageManager.getInstance().hmScenePanelKeyBind(GATEWAY_SN, PANEL_SN, 1,
                new int[]{rules[rules.length - 1].rule_id}));
        Pages.waitUntil(() -> LinkageManager.getInstance().getHmScenePanelKeyRules(GATEWAY_SN, PANEL_SN, 1) != null);

        ChengpuTab tab = P2Pages.openSlave(list, PANEL, ChengpuTab.class);
        ChengpuControlActivity keys = P2Pages.openTab(tab, 0, ChengpuControlActivity.class);
        P2Pages.printScreen("RF smart scene panel", keys);
        assertFalse(socketOn());
        // the first key, named by no one on this phone
        RfPages.clickRow(keys, keys.getString(com.galmevo.airplug.R.string.no_user_nickname));
        Pages.waitUntil(ChengpuJobTest::socketOn);
    }

    @Test
    public void keyPressReachesRecords() throws InterruptedException {
        ChengpuTab tab = P2Pages.openSlave(P2Pages.openDevList(), PANEL, ChengpuTab.class);
        ChengpuHistoryActivity records = P2Pages.openTab(tab, 1, ChengpuHistoryActivity.class);
        String pressed = records.getString(com.galmevo.airplug.R.string.rf_hm_his_exe_title);
        int before = java.util.Collections.frequency(P2Pages.texts(records), pressed);

        // its first key pressed at the panel: the panel logs it (0, the key)
        ShadowP2CLib.slaveLogs(PANEL, 0, 1);
        Pages.waitUntil(() -> java.util.Collections.frequency(P2Pages.texts(records), pressed) > before);
    }
}
