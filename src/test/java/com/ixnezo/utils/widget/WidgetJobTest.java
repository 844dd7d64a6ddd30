package com.ixnezo.utils.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditActivity;
import com.galmevo.deviceslist.shortcut.ShortcutEditNameAvtivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * K13: the home-screen widget and its service. Placed on the home screen, the widget shows the
 * family's shortcuts, which its service asks the home query for with the key that the library
 * hands at login; a tap on one runs its scene.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class WidgetJobTest {
    private static final int FAMILY = 134218241;

    /** The next service that the app asked to start, of the class (others before it pass). */
    private static Intent nextStarted(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("no start of " + service.getName());
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Pages.findClickable(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void widgetShowsTheShortcutsAndRunsOne() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainDevListActivity list = P2Pages.openDevList();
        // the library hands the widget its server and key at login
        Pages.waitUntil(() -> !Config.getInstance(app).getWidgetKey().isEmpty());

        // the family's first shortcut, made at the list's head: a scene of the air plug
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> {
            devList.setSelection(1);
            Pages.idle(100);
            return P2Pages.texts(list).contains("Living room air plug");
        });
        list.findViewById(R.id.ll_main_list_quick_btn_a).performClick();
        ShortcutEditActivity edit = P2Pages.openStarted(ShortcutEditActivity.class);
        ExpandableListView devs = edit.findViewById(R.id.SwipeListView_label_list);
        Pages.waitUntil(() -> P2Pages.texts(edit).contains("Living room air plug"));
        Pages.find(row(devs, "Living room air plug"), CheckBox.class).performClick();
        Pages.idle(100);
        Pages.findClickable(edit.getWindow().getDecorView(), edit.getString(R.string.common_next)).performClick();
        ShortcutEditNameAvtivity name = P2Pages.openStarted(ShortcutEditNameAvtivity.class);
        ((ClearableLinedEditText) name.findViewById(R.id.clearable_quick_btn_edit_name)).getEditText().setText("Dinner");
        name.findViewById(R.id.btn_quick_btn_edit_name_finish).performClick();
        Pages.waitUntil(name::isFinishing);

        // the user puts the widget on the home screen: the launcher enables its provider, which
        // starts its service; the service asks for the shortcuts and hands them to the widget
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(FastRulesWidgets.class, R.layout.fast_rules);
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started before
        }
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app, FastRulesWidgets.class)));
        Pages.idle(100);
        ServiceController<WidgetService> service = Robolectric.buildService(WidgetService.class,
                nextStarted(WidgetService.class)).create().startCommand(0, 1);
        Pages.waitUntil(() -> "Dinner".equals(((TextView) shadowOf(widgets).getViewFor(widgetId)
                .findViewById(R.id.widget_shortcat_name_a)).getText().toString()));
        View widget = shadowOf(widgets).getViewFor(widgetId);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_shortcat_click_1).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_shortcat_click_2_disable).getVisibility());
        // a second widget put on the home screen shows the same shortcuts
        int second = shadowOf(widgets).createWidget(FastRulesWidgets.class, R.layout.fast_rules);
        assertEquals("Dinner", ((TextView) shadowOf(widgets).getViewFor(second)
                .findViewById(R.id.widget_shortcat_name_a)).getText().toString());

        // a tap on it runs its scene
        CLibLinkageCommunity family = CLib.ClLkCommunityUpdate(FAMILY);
        int ruleId = family.la_sc_key[0].rule_id;
        widget.findViewById(R.id.widget_shortcat_click_1).performClick();
        Intent run = nextStarted(WidgetService.class);
        assertEquals(ruleId, run.getIntExtra("command", 0));
        service.withIntent(run).startCommand(0, 2);
        Pages.waitUntil(() -> {
            for (CLibLinkageRule rule : CLib.ClLkCommunityUpdate(FAMILY).rule_array) {
                if (rule.rule_id == ruleId && rule.last_exec_time > 0) {
                    return true;
                }
            }
            return false;
        });
    }
}
