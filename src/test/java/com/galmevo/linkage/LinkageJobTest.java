package com.galmevo.linkage;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.ClibLnkgLabel;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.base.Pages;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.airplug.HistorySetActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.history.LinkageHistoryActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.label.LabelDevListActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.modules.SetModulesExecutiveActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkage.muduleslist.RulesListNewActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * K8: linkage from P2's start, on the stand-in's family, its modules and rules (the manifests and
 * modules downloaded from the web service on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LinkageJobTest {
    private static final int SOCKET = 0x01000202;
    private static final long SOCKET_SN = 200000002101L;
    private static final int FAMILY = 0x08000201;

    @Test
    public void sceneCreatedRunLoggedDisabledEnabledEditedDeletedThenLabelCreated() throws InterruptedException {
        LinkageTabActivity main = openMainPage();
        Pages.waitUntil(() -> LinkageManager.getInstance().getModuels().size() == 2);
        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.idle(200);
        P2Pages.printScreen("Modules", modules);
        // the module groups show open: the other group's modules without a tap
        Pages.findClickable(modules.getWindow().getDecorView(), "Scene").performClick();
        // a scene: no trigger, so the module's page goes on to its actions
        P2Pages.openStarted(SetModulesTrigerActivity.class);
        SetModulesExecutiveActivity actions = P2Pages.openStarted(SetModulesExecutiveActivity.class);
        P2Pages.printScreen("Actions", actions);
        // an empty name is refused
        clickText(actions, actions.getString(R.string.common_complete));
        assertEquals(actions.getString(R.string.ple_input_linkage_name), ShadowToast.getTextOfLatestToast());
        assertFalse(actions.isFinishing());
        // the name, the socket chosen (its action: power on, as the module sets), done
        Pages.find(actions.getWindow().getDecorView(), EditText.class).setText("Leave home");
        clickText(actions, "Kitchen socket");
        P2Pages.printScreen("Actions, socket chosen", actions);
        clickText(actions, actions.getString(R.string.common_complete));
        assertTrue(actions.isFinishing());
        CLibLinkageRule rule = rules()[0];
        System.out.println("rule: " + rule.rule);
        assertEquals("Leave home", JSONObject.parseObject(rule.rule).getString("module_name"));

        // the rules page (the linkage tab, once the family has rules) lists the scene; a tap runs
        // it: the socket turns on
        RulesListNewActivity list = Robolectric.buildActivity(RulesListNewActivity.class,
                tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.waitUntil(() -> P2Pages.texts(list).contains("Leave home"));
        P2Pages.printScreen("Rules", list);
        assertFalse(socketOn());
        clickText(list, "Leave home");
        Pages.waitUntil(LinkageJobTest::socketOn);
        Pages.waitUntil(() -> list.getString(R.string.linkage_rule_exe_suceess).equals(ShadowToast.getTextOfLatestToast()));

        // the run is in the rule log (the records tab's linkage log)
        HistorySetActivity records = Robolectric.buildActivity(HistorySetActivity.class,
                tabIntent(main, R.string.gatelock_record)).setup().get();
        ListView recordRows = Pages.find(records.getWindow().getDecorView(), ListView.class);
        recordRows.performItemClick(recordRows.getChildAt(0), 0, 0);
        LinkageHistoryActivity log = P2Pages.openStarted(LinkageHistoryActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(log).contains(log.getString(R.string.linkage_history_item_title_manual)));
        P2Pages.printScreen("Rule log", log);
        assertTrue(P2Pages.texts(log).contains("Kitchen socket"));
        P2Pages.returnTo(list);

        // disabled from its row's keys, which show only once the row is swiped open; enabled again, deleted
        View row = rowOf(list, "Leave home");
        for (int key : new int[]{R.id.slide_container_1, R.id.slide_container_2, R.id.slide_container_3}) {
            assertFalse(row.findViewById(key).getGlobalVisibleRect(new android.graphics.Rect()));
        }
        Pages.swipeOpen(row);
        // swiped again further left, the open row stays open
        Pages.swipeOpen(row);
        // the first key's word shows whole, within the row
        android.widget.TextView word = (android.widget.TextView) row.findViewById(R.id.slide_text1);
        android.graphics.Rect shown = new android.graphics.Rect(), rowShown = new android.graphics.Rect();
        assertTrue(word.getGlobalVisibleRect(shown) && row.getGlobalVisibleRect(rowShown));
        assertTrue(shown + " in " + rowShown, shown.height() >= word.getLineHeight() && rowShown.contains(shown));
        Pages.touch(row.findViewById(R.id.slide_container_1));
        Pages.waitUntil(() -> !rules()[0].enable);
        clickText(list, list.getString(R.string.linage_intelligent_safety_on));
        Pages.waitUntil(() -> rules()[0].enable);
        // edited: renamed on its actions page (a scene: no trigger page)
        clickText(list, list.getString(R.string.common_edit));
        P2Pages.openStarted(SetModulesTrigerActivity.class);
        SetModulesExecutiveActivity edit = P2Pages.openStarted(SetModulesExecutiveActivity.class);
        // (a change of the family arriving meanwhile shows the rule again: the name is typed after it)
        Pages.idle(500);
        EditText name = Pages.find(edit.getWindow().getDecorView(), EditText.class);
        assertEquals("Leave home", name.getText().toString());
        name.setText("Away");
        clickText(edit, edit.getString(R.string.common_complete));
        Pages.waitUntil(() -> "Away".equals(JSONObject.parseObject(rules()[0].rule).getString("module_name")));
        P2Pages.returnTo(list);
        Pages.waitUntil(() -> P2Pages.texts(list).contains("Away"));
        clickText(list, list.getString(R.string.common_del_dev));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Pages.findClickable(confirm.getWindow().getDecorView(), list.getString(R.string.common_del_dev)).performClick();
        Pages.waitUntil(() -> rules().length == 0);

        // labels: the empty label tab opens a new label, named, then its devices
        LabelTabListActivity labels = Robolectric.buildActivity(LabelTabListActivity.class,
                tabIntent(main, R.string.label_str)).setup().get();
        P2Pages.printScreen("Labels", labels);
        labels.findViewById(R.id.rl_label_empty_view).performClick();
        LabelCreateOrEditActivity create = P2Pages.openStarted(LabelCreateOrEditActivity.class);
        P2Pages.printScreen("New label", create);
        ((ClearableLinedEditText) create.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Kitchen");
        clickText(create, create.getString(R.string.common_next));
        // the label's devices: the socket chosen, done; the family holds the label with it
        LabelDevListActivity devices = P2Pages.openStarted(LabelDevListActivity.class);
        P2Pages.printScreen("Label's devices", devices);
        // the home's plugs stand in a group of their own, which its arrow opens
        Pages.touch(rowOf(devices, "Smart plug").findViewById(R.id.imgv_lable_item_expand));
        rowOf(devices, "Kitchen socket").findViewById(R.id.chb_lable_item_state).performClick();
        clickText(devices, devices.getString(R.string.common_complete));
        Pages.waitUntil(() -> {
            ClibLnkgLabel[] all = CLib.ClLkCommunityUpdate(FAMILY).lables;
            return all != null && all.length == 1 && "Kitchen".equals(all[0].label_name)
                    && all[0].sn != null && all[0].sn.length == 1 && all[0].sn[0] == SOCKET_SN;
        });
    }

    /** The family's rules, as the stand-in's library reports them. */
    private static CLibLinkageRule[] rules() {
        CLibLinkageRule[] rules = CLib.ClLkCommunityUpdate(FAMILY).rule_array;
        return rules == null ? new CLibLinkageRule[0] : rules;
    }

    private static boolean socketOn() {
        return CLib.ClUserGetInfo(SOCKET).getMasterDeviceInfo().eplug.on_off;
    }

    /** The row of the page's list that shows the text, scrolled into view (the list lays out only the rows it shows). */
    static View rowOf(Activity page, String text) {
        ListView list = Pages.find(page.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            Pages.idle(50);
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Clicks the view that shows the text, once the page shows it. */
    public static void clickText(Activity page, String text) throws InterruptedException {
        Pages.waitUntil(() -> Pages.findClickable(page.getWindow().getDecorView(), text) != null);
        Pages.findClickable(page.getWindow().getDecorView(), text).performClick();
        Pages.idle(200);
    }

    /** P2's start up to its main page: the splash, the guide of a first start, the main page. */
    public static LinkageTabActivity openMainPage() throws InterruptedException {
        P2Pages.startService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        NewGuideMainActivity guide = P2Pages.openStarted(NewGuideMainActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Pages.idle(100);
        Pages.findClickable(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn)).performClick();
        return P2Pages.openStarted(LinkageTabActivity.class);
    }

    /** The intent of the main page's tab with the title. */
    public static Intent tabIntent(LinkageTabActivity main, int title) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabHost).getSpecByTag(main.getString(title)));
        return tab.getContentAsIntent();
    }
}
