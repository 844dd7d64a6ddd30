package com.galmevo.rf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.Pages;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;

/**
 * Test steps shared by the RF gateway's tests (K10): a tap on a drawn panel's area, and the
 * state that the stand-in holds, read through the library's own calls.
 */
public final class RfPages {
    /** The simulated home's RF gateway (stubs/home.json, p2). */
    public static final int GATEWAY = 16777731;
    /** Its switching sub-devices (lights, switches, panels, curtains, scene keys ...) */
    public static final int LIGHT = 33554945;
    public static final int SWITCH = 33558529;
    public static final int T10 = 33558530;
    public static final int G1 = 33558531;
    public static final int CURTAIN = 33558532;
    public static final int SCENE_KEYS = 33558533;
    public static final int SMART_BOX = 33558534;
    public static final int SOUND_LIGHT = 33558535;
    public static final int SMART_SWITCH = 33558536;

    private RfPages() {
    }

    /** Clicks a list row (of a RecyclerView or ListView) that shows the text. */
    public static void clickRow(Activity page, String text) {
        View row = rowOf(page.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            row.performClick();
        }
        Pages.idle(100);
    }

    /** The label tab's label of that name, opened by a touch on its row. */
    public static com.galmevo.linkage.label.LabelDevListActivity openLabel(com.galmevo.linkage.muduleslist.LinkageTabActivity main, String label)
            throws InterruptedException {
        com.galmevo.linkage.label.LabelTabListActivity labels = org.robolectric.Robolectric.buildActivity(com.galmevo.linkage.label.LabelTabListActivity.class,
                com.galmevo.linkage.LinkageJobTest.tabIntent(main, com.galmevo.airplug.R.string.label_str)).setup().get();
        Pages.waitUntil(() -> com.galmevo.airplug.P2Pages.texts(labels).contains(label));
        Pages.touch(row(labels, label));
        return com.galmevo.airplug.P2Pages.openStarted(com.galmevo.linkage.label.LabelDevListActivity.class);
    }

    /** The list row (of a RecyclerView or ListView) that shows the text. */
    public static View row(Activity page, String text) {
        View row = rowOf(page.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        return row;
    }

    private static View rowOf(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof android.support.v7.widget.RecyclerView
                        || v.getParent() instanceof android.widget.AdapterView) {
                    return v;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a device list page (an expandable list of DevLabelItem rows) holds the device. */
    public static boolean listed(Activity page, int handle) {
        android.widget.ExpandableListView rows = Pages.find(page.getWindow().getDecorView(), android.widget.ExpandableListView.class);
        android.widget.ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Object item = adapter.getChild(g, c);
                if (item instanceof com.galmevo.linkage.label.DevLabelItem
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo != null
                        && ((com.galmevo.linkage.label.DevLabelItem) item).devInfo.handle == handle) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Back on a page once the page in front of it has closed, as the system resumes it. */
    public static void backTo(Activity front, Activity page) throws InterruptedException {
        Pages.waitUntil(front::isFinishing);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        Pages.idle(100);
    }

    /** The clickable view (or parent) of the last view that shows the text, as a list below a heading of the same text has it. */
    public static View lastClickable(View view, String text) {
        View last = view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString()) ? view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = lastClickable(((android.view.ViewGroup) view).getChildAt(i), text);
            last = found != null ? found : last;
        }
        while (last != null && view == last.getRootView() && !last.isClickable() && last.getParent() instanceof View) {
            last = (View) last.getParent();
        }
        return last;
    }

    /** Types into the latest dialog's text field and clicks its button. */
    public static void enterInDialog(String text, String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        android.widget.EditText edit = Pages.find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        assertNotNull(edit);
        edit.setText(text);
        com.galmevo.airplug.P2Pages.clickInDialog(button);
    }

    /** Taps the middle of a drawn view's area (its private Rect field of that name), as a finger does. */
    public static void tapArea(View view, String rectField) {
        Rect rect;
        try {
            Field field = null;
            for (Class<?> c = view.getClass(); field == null && c != null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(rectField);
                } catch (NoSuchFieldException e) {
                    // the field is on a superclass
                }
            }
            assertNotNull(rectField, field);
            field.setAccessible(true);
            rect = (Rect) field.get(view);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, rect.exactCenterX(), rect.exactCenterY(), 0));
        }
        Pages.idle(100);
    }

    /**
     * Clicks a view as a user's first tap on the page: the app's guard against taps too close
     * together (AppTimerManager's last press, a static that outlives a test) is cleared first.
     */
    public static void tap(View view) {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.ixnezo.utils.AppTimerManager.class, "lastPress", -60_000L);
        view.performClick();
        Pages.idle(100);
    }

    /** Taps a drawn view at the point (its own coordinates), as a finger does. */
    public static void tapAt(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        Pages.idle(100);
    }

    /** How many records with the title a history page (on CommHistoryActivity) lists. */
    public static int records(Activity page, String title) {
        android.widget.ExpandableListAdapter rows = ((android.widget.ExpandableListView)
                page.findViewById(com.galmevo.airplug.R.id.hr_list)).getExpandableListAdapter();
        int count = 0;
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                Object item = rows.getChild(g, c);
                count += item instanceof com.galmevo.history.CommHistoryUiItem
                        && title.equals(((com.galmevo.history.CommHistoryUiItem) item).title) ? 1 : 0;
            }
        }
        return count;
    }

    /** A device as the stand-in holds it. */
    public static DevInfo dev(int handle) {
        return CLib.ClUserGetInfo(handle).getMasterDeviceInfo();
    }

    /** A sub-device as the app knows it (once the library's merged events have reached the app's data). */
    public static Slave known(int handle) {
        return (Slave) com.ixnezo.common.UserManager.getObjByHandle(handle, false);
    }

    /** A sub-device as the stand-in holds it. */
    public static Slave slave(int handle) {
        return CLib.ClGetSlaveInfo(handle);
    }
}
