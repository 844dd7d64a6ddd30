package com.galmevo.camera2;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.data.ClibVideoInfo;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.camera2.ui.fragment.CameraLandTFVideoFragment;
import com.galmevo.camera2.ui.fragment.CameraPortControlFragment;
import com.galmevo.camera2.ui.utils.AudioPlayer;
import com.galmevo.camera2.ui.view.CirclePetalBtnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import simhome.ShadowCameraDev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 for the camera of the simulated home (stubs/home.json, "Living room camera"): from the
 * device list to its panel, whose controls go to the camera's stream and show what it sends back,
 * and to the recordings on its memory card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CameraJobTest {
    private static final int CAMERA_HANDLE = 0x01003701;

    @Test
    public void panelShowsAndControlsTheCamera() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> camera() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);

        Pages.clickText(main, "Living room camera");
        SimpleActivity panel = Pages.openStarted();
        assertTrue(panel.getRootFragment() instanceof CameraPortControlFragment);
        // the panel's control circle laid out with wrap_content takes the room it is given
        View petals = new CirclePetalBtnView(panel);
        petals.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        assertEquals(300, petals.getMeasuredWidth());
        // the sound player starts with the page
        Pages.waitUntil(() -> AudioPlayer.getInstance().isRunning());
        // the stream starts: its picture, quality and bit rate show
        TextView quality = panel.findViewById(R.id.imgv_camr2_qua);
        TextView speed = panel.findViewById(R.id.txt_camr2_speed);
        ImageView picture = panel.findViewById(R.id.imgv_show_picture);
        Pages.waitUntil(() -> "Clear".equals(quality.getText().toString()) && picture.getDrawable() != null);
        assertEquals("512.0 Kbps", speed.getText().toString());

        // HD from the quality menu
        quality.performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 3, 3);
        Pages.waitUntil(() -> "HD".equals(quality.getText().toString()) && "1.5 Mbps".equals(speed.getText().toString()));

        // the picture turns upside down: what was at the bottom shows at the top
        int top = topLeftPixel(picture);
        panel.findViewById(R.id.imgv_camr2_flip).performClick();
        Pages.waitUntil(() -> topLeftPixel(picture) != top);

        // a capture of the picture is saved
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        panel.findViewById(R.id.imgv_camr2_cap).performClick();
        assertEquals(panel.getString(R.string.camr2_capture_ok), ShadowToast.getTextOfLatestToast());

        // the circle's right petal turns the head right, its centre records to the phone
        View circle = panel.findViewById(R.id.camr2_circle_btn);
        touch(circle, circle.getWidth() * 0.85f, circle.getHeight() / 2f);
        Pages.waitUntil(() -> videoInfo().getDegreeLr() == 10);
        // a swipe to the left across the picture turns the head right too
        long now = SystemClock.uptimeMillis();
        float y = picture.getHeight() / 2f;
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picture.getWidth() * 0.8f, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, picture.getWidth() * 0.5f, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, picture.getWidth() * 0.2f, y, 0));
        Pages.waitUntil(() -> videoInfo().getDegreeLr() == 20);
        touch(circle, circle.getWidth() / 2f, circle.getHeight() / 2f);
        Pages.idle(500);
        String record = ShadowCameraDev.video(camera().getCameraHandle()).getString("recordFile");
        assertTrue(record.endsWith(".mp4") && new File(record).exists());

        // the memory card's recordings from the menu: the newest plays
        panel.getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_more).performClick();
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        SimpleActivity tf = Pages.openStarted();
        assertTrue(tf.getRootFragment() instanceof CameraLandTFVideoFragment);
        TextView fps = tf.findViewById(R.id.txt_camr2_fps);
        ImageView played = tf.findViewById(R.id.imgv_show_picture);
        Pages.waitUntil(() -> "15 FPS".equals(fps.getText().toString()) && played.getDrawable() != null);
    }

    /** The camera as the kit holds it, or null while its data is not read. */
    private static CameraDev camera() {
        Object dev = UiShareData.sApiFactory.getDev(CAMERA_HANDLE);
        return dev instanceof CameraDev && ((CameraDev) dev).checkDataValid() ? (CameraDev) dev : null;
    }

    /** The stream's info, as the camera's own call reads it. */
    private static ClibVideoInfo videoInfo() {
        ClibVideoInfo info = new ClibVideoInfo();
        camera().getVideoInfo(0, info);
        return info;
    }

    private static int topLeftPixel(ImageView picture) {
        return ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
