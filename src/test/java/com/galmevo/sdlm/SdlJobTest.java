/*
 * Robolectric tests for the SDL gateway's light panel and for the light board that switches
 * gateway lights. The first test walks from the main page through the SDL panel, its point page,
 * the lighting page and the light board. It checks each touch against ShadowSdlModule state or
 * McbLightSlave power, and its steps depend on their order: the light is related to the board
 * before its cell is tapped. Helpers send the raw touches, drive pause and resume by hand, and
 * read cell coordinates by reflection. The second test checks that the row and column page refuses
 * 21 rows and accepts 20.
 */
package com.galmevo.sdlm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.sdlm.helper.ZHLightHelper;
import com.galmevo.sdlm.ui.SdlControlFragment;
import com.galmevo.sdlm.ui.SdlLightCtrlFragment;
import com.galmevo.sdlm.ui.SdlRowColFragment;
import com.galmevo.sdlm.ui.view.LightBoardView;
import com.galmevo.view.custom.light.LightControlView;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.rtugeek.android.colorseekbar.ColorSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import androidx.test.platform.app.InstrumentationRegistry;
import simhome.ShadowSdlModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11 for the SDL part: the SDL gateway's light panel (stubs/home.json: "Stage SDL") and the light
 * board that switches the gateways' lights ("Hall light" of "Gateway").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SdlJobTest {
    private static final int SDL_HANDLE = 0x0100F001;
    private static final int LIGHT_HANDLE = 0x02002201;

    @Test
    public void panelAndBoardSwitchTheLights() throws Exception {
        Pages.startSdk();
        // The steps below look both devices up by handle, so the test first waits until the SDK
        // has loaded each of them.
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(SDL_HANDLE) != null
                && McbLightSlave.getSlaveByHandle(LIGHT_HANDLE) != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);

        // the SDL gateway's panel switches its light (on: white) off
        Pages.clickText(main, "Stage SDL");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof SdlLightCtrlFragment);
        LightControlView panel = Pages.find(ctrl.getWindow().getDecorView(), LightControlView.class);
        assertTrue(panel.isEnabled());
        // White is stored in "led" as 0xFFFFFF; the CENTER tab switches it off, which stores 0 and
        // disables the panel.
        assertEquals(0xFFFFFF, ShadowSdlModule.sdl(SDL_HANDLE).getIntValue("led"));
        panel.getTabItemView(LightControlView.CtrlTab.CENTER).performClick();
        Pages.waitUntil(() -> ShadowSdlModule.sdl(SDL_HANDLE).getIntValue("led") == 0);
        assertFalse(panel.isEnabled());

        // its menu opens the point page, whose depth bar lights the point deeper
        ctrl.getWindow().getDecorView().findViewWithTag(R.drawable.fmwk_ic_more).performClick();
        SimpleActivity point = Pages.openStarted();
        Pages.idle(500);
        SeekBar depth = Pages.find(point.getWindow().getDecorView(), SeekBar.class);
        // The tap lands on the last pixel inside the right padding, which is the bar's far end.
        tap(depth, depth.getWidth() - depth.getPaddingRight() - 1, depth.getHeight() / 2f);
        // At the bar's end the device records max + 2; with a max of 10, z would be 12.
        assertEquals(depth.getMax() + 2, ShadowSdlModule.sdl(SDL_HANDLE).getJSONObject("point").getIntValue("z"));
        // a quick drag along its colour bar leaves the point in the colour where the drag ends
        ColorSeekBar colors = Pages.find(point.getWindow().getDecorView(), ColorSeekBar.class);
        long now = SystemClock.uptimeMillis();
        // There are no MOVE events: DOWN at a quarter of the width, then UP at half the width 50
        // ms later.
        colors.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, colors.getWidth() / 4f, 1, 0));
        colors.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, colors.getWidth() / 2f, 1, 0));
        Pages.idle(500);
        // The expectation is the bar's own colour after the drag, so it holds wherever the bar
        // settles.
        assertEquals(colors.getColor(), ShadowSdlModule.sdl(SDL_HANDLE).getJSONObject("point").getIntValue("rgb"));

        // the light board opens from the lighting page's shortcut
        Pages.clickText(main, "Lighting");
        SimpleActivity label = Pages.openStarted();
        Pages.idle(1000);
        Pages.clickText(label, "Scene");
        SimpleActivity board = Pages.openStarted();
        Pages.idle(1000);
        assertTrue(board.getRootFragment() instanceof SdlControlFragment);

        // its menu relates the light: first its gateway is chosen, then the light is placed
        clickMenu(board, "Relate lights");
        SimpleActivity list = Pages.openStarted();
        Pages.idle(500);
        Pages.clickText(list, "Gateway");
        // The lifecycle is driven by hand here: the list is paused while the gateway page is on
        // top, then resumed so it reloads with the chosen gateway before "Hall light" is looked
        // for.
        pause(list);
        SimpleActivity gateways = Pages.openStarted();
        Pages.idle(500);
        Pages.find(gateways.getWindow().getDecorView(), CheckBox.class).performClick();
        pause(gateways);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        Pages.idle(1000);
        Pages.clickText(list, "Hall light");
        // the place offered: row 2, column 5
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        list.onBackPressed();
        pause(board);
        // Pausing and then resuming the board lets it pick up the newly related light.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(board);
        Pages.idle(1000);

        // a tap on the light's cell switches it on
        LightBoardView view = Pages.find(board.getWindow().getDecorView(), LightBoardView.class);
        // The board is drawn once into an off-screen bitmap, so the cell coordinates are read
        // after a draw pass.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // Zero-based column 4 and row 1 match the offered place of row 2, column 5.
        Object cell = view.getPointByAxis(4, 1);
        assertFalse(McbLightSlave.getSlaveByHandle(LIGHT_HANDLE).getPower());
        tap(view, axis(cell, "mXAxis"), axis(cell, "mYAxis"));
        Pages.waitUntil(() -> McbLightSlave.getSlaveByHandle(LIGHT_HANDLE).getPower());
    }

    @Test
    public void rowsAndColumnsOutOfRangeAreRefused() {
        SdlRowColFragment.showThisPage(RuntimeEnvironment.getApplication());
        SimpleActivity page = Pages.openStarted();
        ((EditText) page.findViewById(R.id.edt_rflight_row)).setText("21");
        ((EditText) page.findViewById(R.id.edt_rflight_col)).setText("8");
        // With 21 rows the value is refused: the maximum stays at 5 and the page stays open.
        page.findViewById(R.id.btn_zhlight_sure).performClick();
        assertEquals(5, ZHLightHelper.getInstance().getMaxRow());
        assertFalse(page.isFinishing());

        ((EditText) page.findViewById(R.id.edt_rflight_row)).setText("20");
        // The column field still holds 8, so this click sets both values and closes the page.
        page.findViewById(R.id.btn_zhlight_sure).performClick();
        assertEquals(20, ZHLightHelper.getInstance().getMaxRow());
        assertEquals(8, ZHLightHelper.getInstance().getMaxCol());
        assertTrue(page.isFinishing());
    }

    /** Touches the page's menu button where it shows, then clicks the item of its pop menu. */
    private static void clickMenu(SimpleActivity page, String item) {
        Pages.touch(page.findViewById(R.id.iv_custom_menu));
        // The menu's items are read from the ListView inside the most recent popup window.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item whose text matches is clicked.
            if (item.equals(((PopMenuItem) menu.getItemAtPosition(i)).mItem)) {
                menu.performItemClick(null, i, i);
            }
        }
        Pages.idle(500);
    }

    /** The page leaves the foreground, as when another page opens over it or it closes. */
    private static void pause(Activity page) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        Pages.idle(500);
    }

    /**
     * Reads a float from a field declared by the cell's own class; NoSuchFieldException is thrown
     * if that class does not declare the name.
     */
    private static float axis(Object cell, String name) throws ReflectiveOperationException {
        Field field = cell.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(cell);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, and the 100 ms idle lets the click handlers run before the
        // caller checks state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Pages.idle(100);
    }
}
