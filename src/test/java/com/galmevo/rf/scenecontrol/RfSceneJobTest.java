package com.galmevo.rf.scenecontrol;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.rf.RfPages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ScenePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** K10: the gateway's scene controllers from P2's device list: a key of the scene keys and of the scene panel, bound to one of the family's scenes, runs it; a key renamed, and the keys' records. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RfSceneJobTest {
    /** The simulated home's family, its gateway and socket (stubs/home.json, p2). */
    private static final int FAMILY = 0x08000201;
    private static final int HOME_ID = 30001;
    private static final long GATEWAY_SN = 200000003003L;
    private static final long SCENE_KEYS_SN = 200000006401L;
    private static final long PANEL_SN = 200000015401L;
    private static final int SOCKET = 16777730;

    private static boolean socketOn() {
        return CLib.ClUserGetInfo(SOCKET).getMasterDeviceInfo().eplug.on_off;
    }

    /** A scene of the family (made on another phone) that sets the kitchen socket's power; its rule id. */
    private static int scene(String name, int power) throws InterruptedException {
        int before = LinkageManager.getInstance().getRules().size();
        assertEquals(0, CLib.ClLkCommunityRuleAdd(FAMILY, HOME_ID, 0, "{\"bg_color\":\"0xff7ed321\",\"module_id\":2,"
                + "\"module_name\":\"" + name + "\",\"then\":[{\"then_sn\":[200000002101],\"select_type\":2,\"then_result\":"
                + "[{\"config_name\":\"onoff\",\"set_value\":" + power + "}],\"label\":0,\"device\":\"eplug\"}],"
                + "\"desc_delimiter\":\"|\",\"desc\":\"Run by hand|switch the devices\"}", true));
        Pages.waitUntil(() -> LinkageManager.getInstance().getRules().size() == before + 1);
        CLibLinkageRule[] rules = CLib.ClLkCommunityUpdate(FAMILY).rule_array;
        return rules[rules.length - 1].rule_id;
    }

    /** Binds a panel's key to the scene, as the key's binding page does. */
    private static void bind(long panelSn, int key, int rule) throws InterruptedException {
        assertEquals(0, LinkageManager.getInstance().hmScenePanelKeyBind(GATEWAY_SN, panelSn, key, new int[]{rule}));
        Pages.waitUntil(() -> LinkageManager.getInstance().getHmScenePanelKeyRules(GATEWAY_SN, panelSn, key) != null);
    }

    @Test
    public void sceneKeysAndPanelRunTheirScenes() throws InterruptedException {
        com.galmevo.deviceslist.MainDevListActivity list = P2Pages.openDevList();
        Pages.waitUntil(() -> LinkageManager.getInstance().getManifest() != null);
        bind(SCENE_KEYS_SN, 1, scene("Cooking", 1));
        bind(PANEL_SN, 1, scene("Done", 0));

        // the scene keys: the first key (at the top of the circle) runs "Cooking"
        SceneTab tab = P2Pages.openSlave(list, RfPages.SCENE_KEYS, SceneTab.class);
        SceneControlActivity keys = P2Pages.openTab(tab, 0, SceneControlActivity.class);
        CircleFlowerBtn circle = keys.findViewById(com.galmevo.airplug.R.id.circleflowerbtn);
        Pages.waitUntil(() -> circle.getWidth() > 0);
        P2Pages.printScreen("RF scene keys", keys);
        assertFalse(socketOn());
        float radius = ReflectionHelpers.callInstanceMethod(circle, "getRadius");
        RfPages.tapAt(circle, (Float) ReflectionHelpers.callInstanceMethod(circle, "getCenterX"),
                (Float) ReflectionHelpers.callInstanceMethod(circle, "getCenterY") - radius * 0.6f);
        Pages.waitUntil(RfSceneJobTest::socketOn);

        // the scene panel: its first key (named as the app names it, no name being stored) runs "Done"
        com.galmevo.rf.t10.PanelControlActivity panel = P2Pages.openSlave(list, RfPages.T10, com.galmevo.rf.t10.PanelControlActivity.class);
        P2Pages.printScreen("RF scene panel", panel);
        RfPages.clickRow(panel, panel.getString(com.galmevo.airplug.R.string.t10_item_one_top));
        Pages.waitUntil(() -> !socketOn());
    }

    @Test
    public void sceneKeyRenamedAndRecorded() throws InterruptedException {
        SceneTab tab = P2Pages.openSlave(P2Pages.openDevList(), RfPages.SCENE_KEYS, SceneTab.class);
        com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity settings =
                P2Pages.openTab(tab, 2, com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity.class);
        P2Pages.click(settings, settings.getString(R.string.rf_group_rename));
        SceneRenameActivity rename = P2Pages.openStarted(SceneRenameActivity.class);
        android.widget.EditText first = Pages.find(rename.getWindow().getDecorView(), android.widget.EditText.class);
        assertEquals("Home", first.getText().toString());
        first.setText("Dinner");
        P2Pages.click(rename, rename.getString(R.string.common_complete));
        Pages.waitUntil(() -> "Dinner".equals(((ScenePanel) RfPages.known(RfPages.SCENE_KEYS).rfdev.dev_priv_data).keys[0].name));
        assertTrue(rename.isFinishing());

        // the keys' records: the renaming, which the keys log
        SceneHistoryActivity records = P2Pages.openTab(tab, 1, SceneHistoryActivity.class);
        String renamed = records.getString(R.string.rf_hm_his_rename_desp) + " Dinner";
        Pages.waitUntil(() -> P2Pages.texts(records).contains(renamed));
        P2Pages.printScreen("RF scene keys' records", records);
    }
}
