package com.galmevo.airplug;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.coolerfall.daemon.DaemonService;
import com.galmevo.base.Pages;
import com.ixnezo.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps shared by P2's tests (run under CLibApplication): the system's part of the start
 * (the CLib service that the application asks for, the daemon it binds), opening the page that
 * the app asked to start, and what a screen shows.
 */
public final class P2Pages {
    private P2Pages() {
    }

    /**
     * Ends the app's state as the end of its process does (a class's tests share one JVM), so that
     * the next test's start starts the library and logs in as a new start does: the data pool's
     * thread quits and the pool, the service and the managers are dropped; both libraries'
     * stand-ins start again from the home's file.
     */
    public static void endProcess() throws InterruptedException {
        com.galmevo.common.JniDataPool pool = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.galmevo.common.JniDataPool.class, "_instance");
        if (pool != null) {
            pool.quit();
            pool.join(5000);
        }
        for (Class<?> type : new Class<?>[]{com.galmevo.common.JniDataPool.class, CLibService.class,
                com.ixnezo.common.UserManager.class, com.galmevo.linkage.datas.LinkageManager.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(type, "_instance", null);
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(com.galmevo.airplug.service.GlobalServiceManager.class, "sInstance", null);
        simhome.ShadowClib.reset();
        simhome.ShadowP2CLib.reset();
    }

    /** Creates and starts the CLib service that CLibApplication's start asked for, as the system does. */
    public static CLibService startService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(CLibService.class.getName(), service.getComponent().getClassName());
        // the daemon runs in its own process: the system hands its binder to whoever binds it
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DaemonService.class),
                Robolectric.buildService(DaemonService.class).create().get().onBind(null));
        // the system's sticky connectivity broadcast reaches each receiver that registers for it
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the system creates the manifest's providers at the app's start (Picasso's gives it its context)
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.galmevo.neutral.com.squareup.picasso");
        CLibService clib = Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1).get();
        assertTrue(Config.getInstance(app).isClibInit);
        return clib;
    }

    /** Lets posted work and the library's data thread run until the app asks to start a page. */
    public static Intent waitForStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = null;
        for (Instant end = Pages.deadline(); Pages.before(end) && intent == null; ) {
            Pages.idle(200);
            Thread.sleep(20);
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    /** Opens the page that the app asked to start, waiting for the request. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openStarted(Class<T> type) throws InterruptedException {
        Intent next = waitForStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T page = Robolectric.buildActivity(type, next).setup().get();
        Pages.idle(100);
        return page;
    }

    /** Clicks the page's view that shows the text. */
    public static void click(Activity page, String text) {
        View view = Pages.findClickable(page.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        view.performClick();
        Pages.idle(100);
    }

    /** Touches the latest dialog's view that shows the text where it shows, once the dialog is laid out. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // its window lays out on the next frame (a paused choreographer's come as the clock moves)
        View decor = dialog.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 10 && (!decor.isLaidOut() || decor.isLayoutRequested()); i++) {
            Pages.idle(16);
        }
        View view = Pages.findClickable(decor, text);
        assertNotNull(text, view);
        Pages.touch(view);
        Pages.idle(100);
    }

    /** Clicks the page's view that shows the text, once it shows it. */
    public static void clickOnceShown(Activity page, String text) throws InterruptedException {
        clickOnceShown(page.getWindow().getDecorView(), text);
    }

    /** Clicks the view under decor that shows the text, once it shows it. */
    public static void clickOnceShown(View decor, String text) throws InterruptedException {
        Pages.waitUntil(() -> Pages.findClickable(decor, text) != null);
        Pages.findClickable(decor, text).performClick();
        Pages.idle(100);
    }

    /** P2's start past the guide: the main page. */
    public static com.galmevo.linkage.muduleslist.LinkageTabActivity openMainPage() throws InterruptedException {
        startService();
        Config.getInstance(RuntimeEnvironment.getApplication()).setShowGuide(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return openStarted(com.galmevo.linkage.muduleslist.LinkageTabActivity.class);
    }

    /** Opens the main page's more menu and clicks its entry. */
    public static void clickMenu(com.galmevo.linkage.muduleslist.LinkageTabActivity main, int id) {
        main.findViewById(R.id.Button_custom_title_back).performClick();
        Pages.idle(100);
        main.findViewById(id).performClick();
        Pages.idle(100);
    }

    /** P2's start past the guide to the main page's first tab, the device list, with its rows loaded. */
    public static com.galmevo.deviceslist.MainDevListActivity openDevList() throws InterruptedException {
        return openDevList(openMainPage());
    }

    /** The main page's first tab, the device list, as its tab host starts it (it hands the library's events on to the main page). */
    public static com.galmevo.deviceslist.MainDevListActivity openDevList(com.galmevo.linkage.muduleslist.LinkageTabActivity main) {
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        org.robolectric.shadows.ShadowTabHost.ShadowTabSpec first =
                org.robolectric.shadow.api.Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
        return Robolectric.buildActivity(com.galmevo.deviceslist.MainDevListActivity.class,
                first.getContentAsIntent()).setup().get();
    }

    /**
     * Clicks the device list's row of the device or sub-device with the handle, on the device tab,
     * or else on the gateway tab, where a gateway heads its group: its group opens the gateway's
     * own list, whose row of it is clicked (the app then asks to start the device's page).
     */
    public static void clickDev(com.galmevo.deviceslist.MainDevListActivity list, int handle) throws InterruptedException {
        android.widget.ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        int[] at = new int[2];
        for (int tab : new int[]{R.id.btn_switch_left, R.id.btn_switch_right}) {
            list.findViewById(tab).performClick();
            for (Instant end = Pages.deadline().minusSeconds(15); Pages.before(end) && !findRow(rows, handle, at); ) {
                Pages.idle(100);
            }
            if (findRow(rows, handle, at)) {
                clickRow(rows, at);
                if (at[1] < 0) {
                    com.galmevo.deviceslist.DevClassicListActivity gateway = openStarted(com.galmevo.deviceslist.DevClassicListActivity.class);
                    android.widget.ExpandableListView gwRows = Pages.find(gateway.getWindow().getDecorView(), android.widget.ExpandableListView.class);
                    Pages.waitUntil(() -> findRow(gwRows, handle, at) && at[1] >= 0);
                    clickRow(gwRows, at);
                }
                return;
            }
        }
        throw new AssertionError("no row of device " + handle + " in the device list");
    }

    /**
     * Clicks a gateway's sub-device in the device tab's row of it, under its kind's heading (whose
     * own row stands for the kind's first device), then opens the page that the app asks to start.
     */
    public static <T extends Activity> T openSlave(com.galmevo.deviceslist.MainDevListActivity list, int handle,
                                                   Class<T> page) throws InterruptedException {
        android.widget.ExpandableListView rows = Pages.find(list.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        int[] at = new int[1];
        for (Instant end = Pages.deadline(); ; ) {
            // the row once the list has settled, scrolled into view
            Pages.waitUntil(() -> {
                android.widget.ExpandableListAdapter adapter = rows.getExpandableListAdapter();
                for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                    rows.expandGroup(g);
                }
                for (int p = 0; p < rows.getCount(); p++) {
                    if (isSlaveItem(rows, handle, p)) {
                        rows.setSelection(p);
                        Pages.idle(200);
                        at[0] = p;
                        return isSlaveRow(rows, handle, p);
                    }
                }
                return false;
            });
            // a tap as a finger gives it (the list's swipe handling takes the first touch), held past the
            // tap timeout, so that the list clicks the row under it as the finger lifts, not a moment later,
            // when an event's refresh of the list may have put another row (a gateway's group) there
            View row = rows.getChildAt(at[0] - rows.getFirstVisiblePosition());
            float x = row.getWidth() / 4f;
            float y = row.getTop() + row.getHeight() / 2f;
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // a page that the app asked for before the tap is none of the tap's
            }
            touch(rows, android.view.MotionEvent.ACTION_DOWN, x, y);
            Pages.idle(android.view.ViewConfiguration.getTapTimeout() + 50);
            boolean still = isSlaveRow(rows, handle, at[0]) && rows.pointToPosition((int) x, (int) y) == at[0];
            touch(rows, still ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_CANCEL, x, y);
            if (still) {
                return openStarted(page);
            }
            assertTrue(Pages.before(end));
        }
    }

    /** Whether the list's item at the flat position is the sub-device's own row (a child row). */
    private static boolean isSlaveItem(android.widget.ExpandableListView rows, int handle, int p) {
        Object item = rows.getItemAtPosition(p);
        return item instanceof com.galmevo.linkage.label.DevLabelItem
                && android.widget.ExpandableListView.getPackedPositionType(rows.getExpandableListPosition(p))
                == android.widget.ExpandableListView.PACKED_POSITION_TYPE_CHILD
                && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo.handle == handle;
    }

    /** Whether the laid-out list shows the sub-device's row at the flat position, on screen. */
    private static boolean isSlaveRow(android.widget.ExpandableListView rows, int handle, int p) {
        return !rows.isLayoutRequested() && isSlaveItem(rows, handle, p)
                && rows.getChildAt(p - rows.getFirstVisiblePosition()) != null;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent touch = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(touch);
        touch.recycle();
    }

    private static void clickRow(android.widget.ExpandableListView rows, int[] at) {
        long packed = at[1] < 0 ? android.widget.ExpandableListView.getPackedPositionForGroup(at[0])
                : android.widget.ExpandableListView.getPackedPositionForChild(at[0], at[1]);
        rows.expandGroup(at[0]);
        // a tap's touch ends before its click, as the swipe list (SwipeListView) expects
        long now = android.os.SystemClock.uptimeMillis();
        rows.onTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_CANCEL, 1, 1, 0));
        rows.performItemClick(null, rows.getFlatListPosition(packed), 0);
        Pages.idle(100);
    }

    /** The row (group, child; child -1 for a group's own row) of the device with the handle. */
    private static boolean findRow(android.widget.ExpandableListView rows, int handle, int[] at) {
        android.widget.ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        // a device's own row before a group that it heads
        for (int i = 0; adapter != null && i < 2 * adapter.getGroupCount(); i++) {
            int g = i % adapter.getGroupCount();
            for (int c = i < adapter.getGroupCount() ? 0 : -1; c < (i < adapter.getGroupCount() ? adapter.getChildrenCount(g) : 0); c++) {
                Object item = c < 0 ? adapter.getGroup(g) : adapter.getChild(g, c);
                if (item instanceof com.galmevo.linkage.label.DevLabelItem
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo.handle == handle) {
                    at[0] = g;
                    at[1] = c;
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the page of a tab activity's tab (by position) as the tab host starts it, with the tab's intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openTab(Activity tabPage, int position, Class<T> type) {
        android.widget.TabHost tabs = tabPage.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(position);
        org.robolectric.shadows.ShadowTabHost.ShadowTabSpec tab =
                org.robolectric.shadow.api.Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
        Intent intent = tab.getContentAsIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // the system starts only a page that the manifest names
        assertNotNull(type.getName(), tabPage.getPackageManager().resolveActivity(intent, 0));
        T page = Robolectric.buildActivity(type, intent).setup().get();
        Pages.idle(100);
        return page;
    }

    /** Brings a page back to the front, as the system does when the page opened over it closes (restart, start, resume). */
    public static void returnTo(Activity page) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        system.callActivityOnRestart(page);
        system.callActivityOnStart(page);
        system.callActivityOnResume(page);
        Pages.idle(100);
    }

    /** Prints and returns the texts of the screen's visible text views and buttons. */
    public static List<String> printScreen(String title, Activity activity) {
        return Pages.printScreen(title, activity);
    }

    public static List<String> texts(Activity activity) {
        return Pages.texts(activity);
    }
}
