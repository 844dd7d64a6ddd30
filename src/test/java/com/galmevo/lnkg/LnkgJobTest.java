/*
 * Robolectric tests that drive the linkage module's scene and rule pages against the simulated
 * home, plus one plain check of the week-period schedule. A @Before step logs the home account in
 * and opens the main page, which each UI test then starts from. Every click that starts a page
 * must be followed by Pages.openStarted to pick that page up. A finished child's result reaches
 * its parent only through back(), because the tests hand it on themselves. The toast, wait, dialog
 * and view-search helpers at the end are shared by all the UI tests.
 */
package com.galmevo.lnkg;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.lnkg.api.LnkgCmntyInterface;
import com.galmevo.lnkg.data.ClibLnkgScene;
import com.galmevo.lnkg.parse.LnkgRuleBase;
import com.galmevo.lnkg.parse.LnkgRuleExecDev;
import com.galmevo.lnkg.parse.LnkgSceneRule;
import com.galmevo.lnkg.ui.helper.LnkgPeriodSchedule;
import com.galmevo.lnkg.ui.splash.LnkgSplashLauncherActivity;
import com.galmevo.lnkg.ui.view.LnkgCircleDoubleSeltView;
import com.galmevo.lnkg.ui.widget.WidgetInner;
import com.galmevo.lnkg.ui.widget.WidgetOuter;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J7 scenes and rules, from P1's start on the native SDK stand-in (stubs/home.json "lnkg": the
 * family's scene "Return home" in slot 1, the manifest stubs/simhome/lnkg_manifest_v2.json).
 * Widget, shortcut and notification scenes run through the stand-in's home query over HTTPS on
 * this machine, which the test JVM trusts through javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LnkgJobTest {
    /**
     * The one device and its type label used throughout; find matches a view's whole text with
     * equals, so these must be exactly what the pages show.
     */
    private static final String DEV = "Living room";
    private static final String DEV_TYPE = "Air conditioner";

    /**
     * Set by the setup step; tests click on it and wait on its views, so it stays open for the
     * whole test.
     */
    private SimpleActivity mMain;

    /** The SDK runs and the account (re)logs in; its linkage info has come (kit event 501). */
    @Before
    public void startMainPage() throws InterruptedException {
        // Each test starts with no pages left over from an earlier one.
        ActivityManager.getInstance().finishAllActivity();
        // The handler only sets a flag, and it is registered before the SDK starts, so the event
        // cannot arrive before anything listens for it.
        final AtomicBoolean allInfo = new AtomicBoolean();
        ShareData.sKitEventDispatcher.registerEvent(new KitEventHandler() {
            @Override
            public void onKitEventReceived(int event, int handle, int error) {
                allInfo.set(true);
            }
        }, 0, 501);
        Pages.startSdk();
        ((CmntyApiFactory) UiShareData.sApiFactory).getLnkgInterface().loginUser("home", "123456");
        // await stops quietly at its deadline, so the assertion below is what turns a timeout into
        // a failure.
        await(allInfo::get);
        assertTrue(allInfo.get());
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        mMain = Pages.openStarted();
    }

    @Test
    public void sceneMadeOnHomeTabRunsByTapAndShortcut() throws InterruptedException {
        // Tapping the default scene's name on the home tab opens the scene editor.
        Pages.clickText(mMain, text(R.string.cmty_scene_def_name));
        SimpleActivity edit = Pages.openStarted();
        // Expands the device-name group so that its devices are listed and can be clicked.
        clickIn(edit, text(R.string.wukg_device_name), R.id.cmty_scene_iv_group_expand);
        Pages.clickText(edit, DEV);
        SimpleActivity action = Pages.openStarted();
        // the temperature (°F), one up the wheel from the manifest's 77, is in the action's summary
        Pages.clickText(action, "Temperature");
        // Moves the temperature wheel one row down from its starting value, so 77 becomes 78, the
        // value in the summary checked below.
        Pages.tapWheelRowBelow(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_wheel2));
        dialogClick(text(R.string.bsvw_comm_ok));
        Pages.clickText(action, text(R.string.bsvw_comm_ok));
        // Without handing the action page's result to the editor, the chosen action would not show
        // in the editor's summary.
        back(action, edit);
        // The row must read exactly this text; the degree sign is written as an escape.
        assertNotNull(find(edit.getWindow().getDecorView(), "Off 78\u00b0F"));
        // the group's row edits one action for all its devices; left without OK, it adds none of them
        Pages.clickText(edit, text(R.string.wukg_device_name));
        back(Pages.openStarted(), edit);
        // Next leads on to the name field and the shortcut option.
        Pages.clickText(edit, text(R.string.bsvw_comm_next));
        ((EditText) edit.findViewById(R.id.bsvw_clearable_edittext_edt_input)).setText("Movie night");
        Pages.clickText(edit, text(R.string.cmty_scene_edit_create_shortcut));
        Pages.clickText(edit, text(R.string.bsvw_comm_save));
        // The save works asynchronously, so the editor is only expected to finish after waiting.
        await(edit::isFinishing);
        assertTrue(edit.isFinishing());

        // The new scene is listed on the main page only once the kit reports it, hence the wait.
        await(() -> Pages.findClickable(mMain.getWindow().getDecorView(), "Movie night") != null);
        // the scene's rule holds the one device that was chosen
        LnkgCmntyInterface cmnty = LnkgShareData.sLnkgApiFactory.getCmntyInterface();
        // The loop keeps the rule id of the last scene with this name, and 0 if no scene has it.
        int ruleId = 0;
        for (ClibLnkgScene scene : cmnty.getScenes()) {
            ruleId = "Movie night".equals(scene.getName()) ? scene.getRuleId() : ruleId;
        }
        // The first then-action is cast to a device action; a count of 1 shows that the group row,
        // left without OK, added none of its devices.
        assertEquals(1, ((LnkgRuleExecDev) ((LnkgSceneRule) cmnty.getLnkgRule(ruleId)).getThenActions().get(0))
                .getSeltDevSn().size());
        Pages.clickText(mMain, "Movie night");
        assertEquals(text(R.string.cmty_scene_execute_success), ShadowToast.getTextOfLatestToast());

        // Assumes the shortcut pinned by the save is the first one pinned.
        ShortcutInfo shortcut = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class)
                .getPinnedShortcuts().get(0);
        assertEquals("Movie night", shortcut.getShortLabel().toString());
        // awaitToast only waits for the toast count to be above zero, and the earlier toast would
        // already satisfy that without this reset.
        ShadowToast.reset();
        // Starts the splash activity with the shortcut's intent, the same way the launcher would.
        Robolectric.buildActivity(LnkgSplashLauncherActivity.class, shortcut.getIntent()).setup();
        assertEquals(text(R.string.cmty_wdgt_btn_execute_success), awaitToast());
    }

    @Test
    public void sceneRenamedAndRunFromNotificationBarAndWidget() throws InterruptedException {
        mMain.findViewById(R.id.ll_item_edit).performClick();
        SimpleActivity manage = Pages.openStarted();
        // Tapping a scene on the manage page opens a dialog whose rename button leads to a name
        // field.
        Pages.clickText(manage, "Return home");
        dialogClick(text(R.string.bsvw_comm_rename));
        EditText name = (EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        name.setText("Back home");
        dialogClick(text(R.string.bsvw_comm_ok));
        // Index 0 is the position of the renamed scene in the scene manager's list.
        await(() -> "Back home".equals(LnkgShareData.sSceneManager.getSceneName(
                LnkgShareData.sLnkgApiFactory.getCmntyInterface(), 0)));

        // The overflow button is found by its tag, which holds the icon's drawable id.
        manage.getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The second menu entry (position 1) opens the notification-bar scene settings.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        SimpleActivity noti = Pages.openStarted();
        clickIn(noti, "Back home", R.id.cmty_scene_cb_noti_set_item_onoff);
        // Keeps the last posted notification that has a custom content view, which is the scene
        // bar.
        Notification notification = null;
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications()) {
            notification = n.contentView != null ? n : notification;
        }
        // The RemoteViews are inflated into a throwaway FrameLayout so that the bar's name and
        // button can be read and clicked.
        View bar = notification.contentView.apply(RuntimeEnvironment.getApplication(),
                new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Back home", ((TextView) bar.findViewById(R.id.cmty_tv_scene_noti_name)).getText().toString());
        ShadowToast.reset();
        // The execute button only starts the widget service; runWidgetService then runs it so that
        // the toast appears.
        bar.findViewById(R.id.cmty_btn_scene_noti_exec).performClick();
        runWidgetService();
        assertEquals(text(R.string.cmty_wdgt_btn_execute_success), awaitToast());

        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widget = shadowOf(widgets).createWidget(WidgetOuter.class, R.layout.lnkg_main_layout);
        // The refresh click starts the widget service, which fills in the scene names.
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.wdgt_shortcat_sigle_refresh).performClick();
        runWidgetService();
        await(() -> "Back home".equals(((TextView) shadowOf(widgets).getViewFor(widget)
                .findViewById(R.id.wdgt_shortcat_name_a)).getText().toString()));
        // The widget's view is read again after the wait, and its first slot is checked for the
        // new name and a visible button.
        View view = shadowOf(widgets).getViewFor(widget);
        assertEquals("Back home", ((TextView) view.findViewById(R.id.wdgt_shortcat_name_a)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.wdgt_shortcat_click_1).getVisibility());
    }

    @Test
    public void customRuleNeedsNameAndKeepsTriggerActionAndPeriod() throws InterruptedException {
        Pages.clickText(mMain, text(R.string.cmty_tab_linkage));
        Pages.clickText(mMain, text(R.string.lnkg_custom));
        SimpleActivity modify = Pages.openStarted();
        // a rule's double-select circle laid out with wrap_content takes the room it is given
        View circle = new LnkgCircleDoubleSeltView(modify);
        circle.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(300, circle.getMeasuredWidth());

        Pages.clickText(modify, text(R.string.lnkg_add_trigger));
        // The trigger is picked straight from the rule page, so from and rule are the same page
        // here.
        pickDevice(modify, modify, true);
        Pages.clickText(modify, text(R.string.lnkg_add_executor));
        SimpleActivity then = Pages.openStarted();
        Pages.clickText(then, text(R.string.lnkg_then_dev));
        // The action is picked through the then page, so pickDevice hands the results back through
        // it to the rule page.
        pickDevice(then, modify, false);

        Pages.clickText(modify, text(R.string.lnkg_effect_period));
        SimpleActivity periods = Pages.openStarted();
        // every day is chosen, so the week dialog opens with its all-days key on
        Pages.clickText(periods, text(R.string.lnkg_repeat_week));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bsvw_btn_dialog_all).isSelected());
        dialogClick(text(R.string.bsvw_comm_cancel));
        Pages.clickText(periods, text(R.string.lnkg_add_effect_period));
        // Adding 8:00 to 20:00 while the all-day period is still there is refused with the
        // conflict toast.
        setPeriod(Pages.openStarted(), 8, 20);
        assertEquals(text(R.string.lnkg_time_conflict), ShadowToast.getTextOfLatestToast());
        // Opens the existing all-day period, 0 to 24*60-1 = 1439 minutes, through its row label.
        Pages.clickText(periods, SysUtils.Time.getFormatTime(0, 24 * 60 - 1, "-"));
        SimpleActivity period = Pages.openStarted();
        // Editing that period to 8:00 to 20:00 replaces it, so there is no conflict and the page
        // closes.
        setPeriod(period, 8, 20);
        assertTrue(period.isFinishing());
        Pages.clickText(periods, text(R.string.bsvw_comm_save));
        assertTrue(periods.isFinishing());

        // Saving without a name is refused with a toast, and the page stays open.
        Pages.clickText(modify, text(R.string.bsvw_comm_save));
        assertEquals(text(R.string.lnkg_rule_name_none), ShadowToast.getTextOfLatestToast());
        assertFalse(modify.isFinishing());
        ((EditText) modify.findViewById(R.id.edt_recv_item_title)).setText("AC follows");
        Pages.clickText(modify, text(R.string.bsvw_comm_save));
        assertTrue(modify.isFinishing());
        // The saved rule arrives asynchronously from the kit, hence the wait.
        await(() -> LnkgShareData.sLnkgApiFactory.getCmntyInterface().hasLnkgRule());

        List<LnkgRuleBase> rules = LnkgShareData.sLnkgApiFactory.getCmntyInterface().getLnkgRules();
        assertEquals(1, rules.size());
        assertEquals("AC follows", rules.get(0).getModuleName());
        // The period is kept in minutes of local time: 8 * 60 = 480 and 20 * 60 = 1200.
        assertArrayEquals(new int[]{8 * 60, 20 * 60}, rules.get(0).getEnablePeriodV2().get(0).getLocalPeriod());
        await(() -> find(mMain.getWindow().getDecorView(), "AC follows") != null);
        assertNotNull(find(mMain.getWindow().getDecorView(), "AC follows"));
    }

    /** Saturday 22:00 to 02:00 holds Sunday's first two hours. */
    @Test
    public void periodPastSaturdayMidnightHoldsSundayMorning() {
        // Start 22 * 60 = 1320 and end 2 * 60 = 120; the end is earlier than the start, so the
        // period runs past midnight into the next day. The check for 60 to 180 on the other mask
        // then overlaps its 0 to 120.
        LnkgPeriodSchedule schedule = new LnkgPeriodSchedule();
        assertTrue(schedule.addWeekPeriod(0x40, 22 * 60, 2 * 60));
        assertTrue(schedule.checkPeriodConflict(0x01, 60, 3 * 60));
    }

    /**
     * The wheels are set directly, with both minute wheels at 0, and the OK button takes their
     * values.
     */
    private static void setPeriod(SimpleActivity page, int startHour, int endHour) {
        ((CustomWheelView) page.findViewById(R.id.cwv_start_hour)).setValue(startHour);
        ((CustomWheelView) page.findViewById(R.id.cwv_start_minute)).setValue(0);
        ((CustomWheelView) page.findViewById(R.id.cwv_end_hour)).setValue(endHour);
        ((CustomWheelView) page.findViewById(R.id.cwv_end_minute)).setValue(0);
        page.findViewById(R.id.btn_effect_period_ok).performClick();
        Pages.idle(100);
    }

    /**
     * Device type, the device (listed under its label) and its setting: Power, which a trigger
     * picks from its wheel.
     */
    private static void pickDevice(SimpleActivity from, SimpleActivity rule, boolean trigger) {
        // Each step opens a new page; the device type, then the device list, then that device's
        // settings.
        SimpleActivity type = Pages.openStarted();
        Pages.clickText(type, DEV_TYPE);
        SimpleActivity devs = Pages.openStarted();
        // The device list groups its devices under the default label.
        assertNotNull(find(devs.getWindow().getDecorView(), text(R.string.cmty_label_default_temp)));
        // The device is chosen with the state icon in its row, not with the row's text.
        clickIn(devs, DEV, R.id.imgv_label_item_state);
        Pages.clickText(devs, text(R.string.bsvw_comm_next));
        SimpleActivity config = Pages.openStarted();
        // Only a trigger has to pick a setting and confirm it in the wheel dialog.
        if (trigger) {
            clickIn(config, "Power", R.id.imgv_ui_type_check);
            dialogClick(text(R.string.bsvw_comm_ok));
        }
        Pages.clickText(config, text(R.string.bsvw_comm_ok));
        // Results are handed up the chain one page at a time, from the settings page back to the
        // rule page.
        back(config, devs);
        back(devs, type);
        back(type, from);
        if (from != rule) {
            back(from, rule);
        }
    }

    /**
     * Strings come from ThemeManager, so they match the text the pages show.
     */
    private static String text(int id) {
        return ThemeManager.getString(id);
    }

    /**
     * Lets the main looper and the kit's threads work until the condition holds, or the wait's
     * time is up: the kit holds back a repeat of an event for 2.5 s and delivers it at its next
     * clean-up.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Idling runs the main looper, and sleeping lets the kit's threads work; at the deadline
        // the loop returns without failing.
        for (Instant end = Pages.deadline(); Pages.before(end) && !condition.getAsBoolean(); ) {
            Pages.idle(100);
            Thread.sleep(50);
        }
    }

    private static String awaitToast() throws InterruptedException {
        // Callers reset ShadowToast first, because any earlier toast already makes the count above
        // zero.
        await(() -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The page that started the child gets the child's result, as the system hands it on. */
    private static void back(SimpleActivity child, SimpleActivity parent) {
        ShadowActivity shadow = shadowOf(child);
        // Hands the child's result code and intent to the parent as if the child had finished.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        Pages.idle(100);
    }

    /** Runs the widget service for the intent that the app last started it with. */
    private static void runWidgetService() {
        // The idle lets the click's service start be recorded. The loop then takes started
        // services off the list one by one until it reaches the widget service's intent.
        Pages.idle(100);
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(WidgetInner.class.getName()));
        // Creates the service and delivers one start command for that intent, with flags 0 and
        // start id 1.
        Robolectric.buildService(WidgetInner.class, intent).create().startCommand(0, 1);
    }

    private static void dialogClick(String text) {
        // Clicks in the most recently shown dialog, then idles so that its handler runs.
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        Pages.idle(100);
    }

    /** Clicks the view with the id in the list row that shows the text. */
    private static void clickIn(SimpleActivity page, String text, int id) {
        // Climbs from the text's view up to the direct child of the RecyclerView, so the id is
        // looked up only within that row.
        View row = find(page.getWindow().getDecorView(), text);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(id).performClick();
        Pages.idle(100);
    }

    /** The first view that shows the text (a String) or is of the class (a Class). */
    private static View find(View view, Object what) {
        // A String matches only a TextView whose whole text is equal to it; a Class matches any
        // instance of it. The search goes depth-first and checks each view before its children.
        if (what instanceof String ? view instanceof TextView && what.equals(((TextView) view).getText().toString())
                : ((Class<?>) what).isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
