package com.galmevo.wukong;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukong.data.ClibWukongWorkState;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.ui.WuKongTabFragment;
import com.galmevo.wukong.ui.rcpanel.StbPanelFragment;
import com.galmevo.wukong.ui.view.FloatPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the IR remote hub "Living room" (stubs/home.json): list, panel, power to the air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WukongJobTest {

    /** The hub's work state as the device holds it now. */
    private static ClibWukongWorkState deviceState() {
        WukongInfo info = new WukongInfo();
        Clib.jniUpdateDevInfo(Pages.DEV_HANDLE, WukongInfo.class.getName(), info);
        return info.mWorkState;
    }

    /** The clickable cell of the control list that shows the icon. */
    private static View cell(View view, int icon) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == icon) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = cell(((ViewGroup) view).getChildAt(i), icon);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void panelPowersTheAirConditioner() throws Exception {
        Pages.startSdk();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Living room");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof WuKongTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());

        cell(ctrl.findViewById(R.id.wukg_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> deviceState().mOnoff);
        Pages.idle(3000);
        // On: the panel shows the set temperature in place of "Off".
        assertEquals(View.INVISIBLE, stat.getVisibility());
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(26)),
                ((TextView) ctrl.findViewById(R.id.bsvw_tv_temp)).getText().toString());
        // A tap on the wheel's next row: once the wheel settles, the device takes 27.
        Pages.tapWheelRowBelow(ctrl.findViewById(R.id.cmac_cwv_temp_wheel));
        Pages.waitUntil(() -> deviceState().getTemp() == 27);
    }

    /** The enhanced hub's remote panel: its floating TV button opens the TV keys, whose close button closes them. */
    @Test
    public void rcPanelTvKeysClose() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        Pages.startSdk();
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Den TV box");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        assertTrue(panel.getRootFragment() instanceof StbPanelFragment);
        ShadowWindowManagerImpl windows = Shadow.extract(panel.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof FloatPoint) {
                // a tap: down, then up in place
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
            }
        }
        Dialog tvKeys = ShadowDialog.getLatestDialog();
        assertTrue(tvKeys.isShowing());
        tvKeys.findViewById(R.id.closeIv).performClick();
        assertFalse(tvKeys.isShowing());
    }
}
