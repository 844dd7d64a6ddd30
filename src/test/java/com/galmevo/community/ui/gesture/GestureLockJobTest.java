/*
 * Robolectric test of the gesture lock's whole path: it creates a pattern on the create and draw
 * pages, then checks it on the auth page as if opened from the splash screen. The draw helper
 * turns dot numbers into a DOWN, MOVE…, UP touch sequence on a real pad view, then idles so the
 * pad can act on the release. Each step waits for the page it opened through openStarted before
 * touching its views.
 */
package com.galmevo.community.ui.gesture;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.R;
import com.galmevo.community.ui.menu.utils.CmtyMenuUtils;
import com.galmevo.view.gesture.GestureLockViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galmevo.base.Pages.idle;
import static com.galmevo.base.Pages.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gesture lock: created on the create and draw pages, then checked on the auth page.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockJobTest {

    /** Draws through the dots (1 to 9, row by row) of the 3x3 pad. */
    private static void draw(GestureLockViewGroup pad, int... dots) {
        // The 3x3 grid is square, sized by the pad's shorter side and centred on the longer one; a
        // 300x600 pad gives 100 per cell and a vertical offset of 150.
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        // Runs dots.length + 1 times: the extra pass repeats the last dot as ACTION_UP. For
        // 1,2,3,6 the events are DOWN@1, MOVE@2, MOVE@3, MOVE@6, UP@6.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // Dot 6 gives column 5 % 3 = 2 and row 5 / 3 = 1, so its centre is 2.5 cells across
            // and 1.5 cells down.
            float x = (pad.getWidth() - 3 * cell) / 2 + ((dot - 1) % 3 + 0.5f) * cell;
            float y = (pad.getHeight() - 3 * cell) / 2 + ((dot - 1) / 3 + 0.5f) * cell;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
        idle(600);
    }

    @Test
    public void gestureCreatedThenChecked() throws InterruptedException {
        // The account that the SDK logs in at start owns the gesture.
        Pages.startSdk();
        assertFalse(CmtyMenuUtils.getUserName().isEmpty());

        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmtyGestureCreateFragment.class);
        SimpleActivity create = openStarted();
        create.findViewById(R.id.cmty_gesture_create_button).performClick();
        SimpleActivity drawPage = openStarted();
        GestureLockViewGroup pad = drawPage.findViewById(R.id.cmty_id_gestureLockViewGroup);
        // The same pattern is drawn twice, once to set it and once to confirm it.
        draw(pad, 1, 2, 3, 6);
        draw(pad, 1, 2, 3, 6);
        idle(1000);
        assertTrue(drawPage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drawPage).getResultCode());
        // The stored password is the drawn dots joined by commas.
        assertEquals("1,2,3,6", CmtyLogicUiUtil.getInstance().getGesturePwd());
        assertTrue(CmtyLogicUiUtil.getInstance().getGestureEnable());

        Bundle fromSplash = new Bundle();
        fromSplash.putBoolean(CmtyLogicUiUtil.KEY_IS_FROM_SPLASH, true);
        CmtyGestureAuthFragment.showThisPage(RuntimeEnvironment.getApplication(), fromSplash);
        SimpleActivity auth = openStarted();
        pad = auth.findViewById(R.id.cmty_id_auth_gestureLockViewGroup);
        draw(pad, 1, 2, 3);
        // A wrong pattern counts one failed attempt, and the right one sets the count back to
        // zero.
        assertEquals(1, CmtyLogicUiUtil.getInstance().getGestureAuthTime());
        draw(pad, 1, 2, 3, 6);
        assertEquals(0, CmtyLogicUiUtil.getInstance().getGestureAuthTime());
        assertEquals(UiShareData.sCmpgManager.getMainPageFragment(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ba.k.fn"));
        assertTrue(auth.isFinishing());
    }
}
