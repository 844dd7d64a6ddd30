package com.galmevo.base;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.view.recyview.swipe.SwipeItemLayout;
import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps shared by the page tests: start the SDK as the system starts its service, open the
 * page that the app asked to start, click what a page shows.
 */
public final class Pages {
    /** The simulated home's device (stubs/home.json). */
    public static final int DEV_HANDLE = 0x01000001;
    /** The longest that a wait lasts, in wall time: what a loaded 2-core machine meets. */
    private static final Duration WAIT = Duration.ofSeconds(30);

    private Pages() {
    }

    /** Creates ClibService and waits until the home's device is in the kit. */
    public static void startSdk() throws InterruptedException {
        Robolectric.buildService(ClibService.class).create();
        for (Instant end = deadline(); before(end) && (UiShareData.sApiFactory.getDev(DEV_HANDLE) == null
                || ShareData.sDataManager.getDevStatInfo(DEV_HANDLE) == null); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertNotNull(UiShareData.sApiFactory.getDev(DEV_HANDLE));
    }

    /** Opens the page that the app last asked to start. */
    public static SimpleActivity openStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the main page, taps the named device and opens the page that it starts. */
    public static SimpleActivity openDevice(String name) {
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = openStarted();
        idle(2000);
        clickText(main, name);
        SimpleActivity page = openStarted();
        idle(500);
        return page;
    }

    /** Clicks the item that the named row of a list offers in its swipe menu. */
    public static void swipeMenu(SimpleActivity page, String rowText, String item) throws InterruptedException {
        waitUntil(() -> findListed(page.getWindow().getDecorView(), rowText) != null);
        View row = findListed(page.getWindow().getDecorView(), rowText);
        while (!(row instanceof SwipeItemLayout)) {
            row = (View) row.getParent();
        }
        findClickable(row, item).performClick();
        idle(100);
    }

    /** Lets posted work run for the given time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * When a wait that begins now gives up: wall time, read from java.time's clock, since
     * Robolectric answers System's clock calls in the instrumented packages from its own clock.
     */
    public static Instant deadline() {
        return Instant.now().plus(WAIT);
    }

    /** Whether a wait with the deadline still has time. */
    public static boolean before(Instant deadline) {
        return Instant.now().isBefore(deadline);
    }

    /** Lets posted work and the kit's event thread run until the condition holds (see {@link #WAIT}). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        boolean met;
        // the condition may act (scroll a list): its last answer counts, not another call's
        for (Instant end = deadline(); !(met = condition.getAsBoolean()) && before(end); ) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(met);
    }

    /** Taps a wheel (CustomWheelView) on the row below its middle, as a user picks the next value, and lets it settle. */
    public static void tapWheelRowBelow(View wheel) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, wheel.getHeight() * 0.7f, 0));
        }
        for (int i = 0; i < 20; i++) {
            idle(50);
            wheel.computeScroll();
        }
    }

    /**
     * Touches the screen at the view's centre, as a finger does: the window hands the tap to what
     * shows there, so a control with no size, or outside its row or page, gets none.
     */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the list's row to the left as a finger does (drifting a little downwards), and lets it open. */
    public static void swipeOpen(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() * 0.9f;
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        float[][] path = {{x, y}, {x - 40, y + 6}, {x - 200, y + 6}, {x - 200, y + 6}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < path.length; i++) {
            row.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], path[i][0], path[i][1], 0));
        }
        idle(300);
    }

    /** Clicks the first clickable view (or list row) that shows the text, once the page shows it. */
    public static void clickText(SimpleActivity page, String text) {
        Instant end = deadline();
        View view;
        while ((view = findListed(page.getWindow().getDecorView(), text)) == null && before(end)) {
            idle(50);
            LockSupport.parkNanos(Duration.ofMillis(50).toNanos());
        }
        assertNotNull(text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The clickable view (or list row) under decor that shows the text, or null. */
    public static View findListed(View decor, String text) {
        View view = findClickable(decor, text);
        // A row below the screen, or a page of a looping pager, is laid out only once its list (any
        // list on screen, inner lists first) scrolls to it; a list that doesn't hold it goes back
        // to its start.
        List<RecyclerView> tried = new ArrayList<>();
        RecyclerView list;
        while (view == null && (list = untried(decor, tried)) != null) {
            tried.add(list);
            int count = Math.min(list.getAdapter().getItemCount(), 100);
            for (int i = 0; view == null && i <= count; i++) {
                list.scrollToPosition(i < count ? i : 0);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                view = findClickable(decor, text);
            }
        }
        return view;
    }

    /** The first list on screen under view, inner lists first, that is not among those tried. */
    private static RecyclerView untried(View view, List<RecyclerView> tried) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = untried(((ViewGroup) view).getChildAt(i), tried);
            if (found != null) {
                return found;
            }
        }
        return view instanceof RecyclerView && !tried.contains(view) && ((RecyclerView) view).getAdapter() != null
                && view.getGlobalVisibleRect(new Rect()) ? (RecyclerView) view : null;
    }

    /** The first view of the type under view (itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view showing the text, or its nearest clickable parent below the list; null if none. */
    public static View findClickable(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
                if (v.getParent() instanceof RecyclerView) {
                    return null;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints and returns the texts of the screen's visible text views and buttons. */
    public static List<String> printScreen(String title, android.app.Activity activity) {
        List<String> texts = texts(activity);
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ") ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        return texts;
    }

    public static List<String> texts(android.app.Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
