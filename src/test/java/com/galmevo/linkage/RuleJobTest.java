package com.galmevo.linkage;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.common.JniDataPool;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.modules.SetModulesExecutiveActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;
import com.galmevo.linkagecustom.uis.CuslinkPeriodTimerEditActivity;
import com.galmevo.linkagecustom.uis.CustomLinkageEditActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * K8: a rule with a trigger from P2's start: the module's rule page, its trigger device chosen and
 * the rule named, then its action's device; the rule the family holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class RuleJobTest {
    private static final int FAMILY = 0x08000201;
    private static final long AIR_PLUG_SN = 200000001601L;
    private static final long SOCKET_SN = 200000002101L;

    /** The module's rule page from the main page's linkage tab: its trigger. */
    private static SetModulesTrigerActivity openTrigger() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        Pages.waitUntil(() -> LinkageManager.getInstance().getModuels().size() == 2);
        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                LinkageJobTest.tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.idle(200);
        LinkageJobTest.clickText(modules, "Hot room, fan on");
        SetModulesTrigerActivity trigger = P2Pages.openStarted(SetModulesTrigerActivity.class);
        Pages.idle(500);
        return trigger;
    }

    /** A custom rule's effective days, in the week picker: Sunday and Saturday touched off, [OK]; weekdays. */
    @Test
    public void customRuleEffectiveOnWeekdays() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        Pages.waitUntil(() -> (LinkageManager.getInstance().isLinkageReady() & 0xff00) == 0);
        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                LinkageJobTest.tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.idle(200);
        LinkageJobTest.clickText(modules, modules.getString(R.string.linkage_module_type_custom));
        CustomLinkageEditActivity edit = P2Pages.openStarted(CustomLinkageEditActivity.class);
        Pages.touch(LinkageJobTest.rowOf(edit, edit.getString(R.string.cuslink_period)));
        CuslinkPeriodTimerEditActivity period = P2Pages.openStarted(CuslinkPeriodTimerEditActivity.class);
        Pages.touch(Pages.findClickable(period.getWindow().getDecorView(), period.getString(R.string.cuslink_repeat)));
        P2Pages.clickInDialog(period.getString(R.string.fmwk_timer_week_sun1));
        P2Pages.clickInDialog(period.getString(R.string.fmwk_timer_week_sat1));
        P2Pages.clickInDialog(period.getString(R.string.common_ok));
        assertTrue(P2Pages.printScreen("Period", period).contains(period.getString(R.string.timer_week_workday)));
    }

    /** The modules page, once closed, no longer moves its header's dots. */
    @Test
    public void closedModulesPageStopsItsDots() throws InterruptedException {
        LinkageTabActivity main = P2Pages.openMainPage();
        ActivityController<ModulesListNewActivity> modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                LinkageJobTest.tabIntent(main, R.string.tab_linkage)).setup();
        View dot = modules.get().findViewById(R.id.img_2);
        modules.pause().stop().destroy();
        int shown = dot.getVisibility();
        // its 300 ms timer, whose ticks move the dots on, ticks no more
        for (int i = 0; i < 4; i++) {
            Pages.idle(300);
            assertEquals(shown, dot.getVisibility());
        }
    }

    /** In Chinese (°C): the module's 82 °F shows rounded, 27.8 as 28. */
    @Test
    @Config(qualifiers = "zh-h2000dp")
    public void chineseTriggerRoundsItsTemperature() throws InterruptedException {
        SetModulesTrigerActivity trigger = openTrigger();
        assertTrue(P2Pages.printScreen("Trigger", trigger).contains("28" + com.ixnezo.utils.MyUtils.getTempUintString(trigger)));
    }

    @Test
    public void ruleOfTheModuleWithTheChosenTriggerAndAction() throws InterruptedException {
        // the trigger: the air conditioner's device chosen, the rule named, next
        SetModulesTrigerActivity trigger = openTrigger();
        P2Pages.printScreen("Trigger", trigger);
        // the module's description heads it, its temperature in the app's unit (°F in English)
        assertTrue(P2Pages.texts(trigger).containsAll(Arrays.asList("When the room is hot", "82°F")));
        LinkageJobTest.clickText(trigger, "Living room air plug");
        Pages.find(trigger.getWindow().getDecorView(), EditText.class).setText("Hot evening");
        // the family changes meanwhile (the cloud reports it): the page keeps the typed name
        Object family = JniDataPool.getInstance().getLinkageCommunity(FAMILY);
        CLib.pumpEvent(2105, FAMILY, 0);
        Pages.waitUntil(() -> JniDataPool.getInstance().getLinkageCommunity(FAMILY) != family);
        Pages.idle(500);
        LinkageJobTest.clickText(trigger, trigger.getString(R.string.common_next));

        // the action: the socket chosen, done
        SetModulesExecutiveActivity actions = P2Pages.openStarted(SetModulesExecutiveActivity.class);
        assertTrue(P2Pages.texts(actions).contains("turn the socket on"));
        LinkageJobTest.clickText(actions, "Kitchen socket");
        LinkageJobTest.clickText(actions, actions.getString(R.string.common_complete));
        Pages.waitUntil(() -> CLib.ClLkCommunityUpdate(FAMILY).rule_array.length > 0);
        CLibLinkageRule[] rules = CLib.ClLkCommunityUpdate(FAMILY).rule_array;
        assertEquals(1, rules.length);
        System.out.println("rule: " + rules[0].rule);
        JSONObject rule = JSONObject.parseObject(rules[0].rule);
        assertEquals("Hot evening", rule.getString("module_name"));
        assertEquals(AIR_PLUG_SN, rule.getJSONArray("if").getJSONObject(0).getJSONArray("if_sn").getLongValue(0));
        assertEquals(SOCKET_SN, rule.getJSONArray("then").getJSONObject(0).getJSONArray("then_sn").getLongValue(0));
    }
}
