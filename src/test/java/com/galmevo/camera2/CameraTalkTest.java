/*
 * Starts the simulated SDK, waits for the camera device to hold valid data, and marks another
 * phone as the talker in the simulated camera's video state. It then opens the camera's control
 * panel, presses the talk button once, and waits for the talking notice as a toast.
 */
package com.galmevo.camera2;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.dev.CameraDev;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowCameraDev;

import static org.robolectric.Shadows.shadowOf;

/**
 * Talk through the camera is the phone's only while no other phone talks: the camera refuses it,
 * and the panel tells so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CameraTalkTest {
    private static final int CAMERA_HANDLE = 0x01003701;

    @Test
    public void talkIsRefusedWhileAnotherPhoneTalks() throws Exception {
        Pages.startSdk();
        // The lookup runs twice inside the condition, so both the type check and the data check
        // see whatever object the factory holds at that moment.
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(CAMERA_HANDLE) instanceof CameraDev
                && UiShareData.sApiFactory.getDev(CAMERA_HANDLE).checkDataValid());
        CameraDev camera = (CameraDev) UiShareData.sApiFactory.getDev(CAMERA_HANDLE);
        // Naming another talker is what sets up the refusal this test expects.
        ShadowCameraDev.video(camera.getCameraHandle()).put("talker", "Anna's phone");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        camera.gotoControlPage(RuntimeEnvironment.getApplication(), true);
        SimpleActivity panel = Pages.openStarted();
        ImageView picture = panel.findViewById(R.id.imgv_show_picture);
        // The panel counts as ready once its picture has a drawable.
        Pages.waitUntil(() -> picture.getDrawable() != null);

        // press and release the talk button
        View speech = panel.findViewById(R.id.imgv_camr2_speech);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time and are 50 ms apart, so the view sees one complete
        // press at (1, 1).
        speech.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        speech.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Polls until the latest toast equals the talking string, since the camera's answer may
        // arrive later.
        Pages.waitUntil(() -> panel.getString(R.string.camr2_ctrl_info_talking).equals(ShadowToast.getTextOfLatestToast()));
    }
}
