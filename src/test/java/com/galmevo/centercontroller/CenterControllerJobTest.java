package com.galmevo.centercontroller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.centercontroller.data.WifiSubCtrlAirconInfo;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.dev.McbAcCtrlSlave;
import com.galmevo.centercontroller.ui.AcCtrlTabFragment;
import com.galmevo.centercontroller.ui.SubCtrlTabFragment;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.view.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's air-conditioner controller: list, its air conditioners, one's panel power and timers, all off, the type in Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CenterControllerJobTest {
    /** The gateway's controller in the simulated home (stubs/home.json): AC 1 off, AC 2 on. */
    private static final int CTRL_HANDLE = 0x0200EB01;

    private static McbAcCtrlSlave controller() {
        Object dev = UiShareData.sApiFactory.getDev(CTRL_HANDLE);
        return dev instanceof McbAcCtrlSlave ? (McbAcCtrlSlave) dev : null;
    }

    /** Whether the air conditioner is on, as the device holds it now and as the kit shows it. */
    private static boolean acOn(int id) {
        McbAcCtrlInfo info = new McbAcCtrlInfo();
        McbGwDev.jniUpdateMcbSlave(CTRL_HANDLE, McbAcCtrlInfo.class.getName(), info);
        return info.mDevs[id - 1].mOnOff && ((AbsSubCtrlDev) controller().getSubCtrlDevById((byte) id)).getPower();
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
    public void panelPowerAndAllOff() throws Exception {
        Pages.startSdk();
        Pages.waitUntil(() -> controller() != null && controller().getAcCtrlStat() != null);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Living room AC controller");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof AcCtrlTabFragment);
        assertEquals("2", ((TextView) ctrl.findViewById(R.id.acctrl_txt_sub_dev_num)).getText().toString());

        // The first air conditioner's panel: off, then on by its power button.
        Pages.clickText(ctrl, "AC 001");
        SimpleActivity panel = Pages.openStarted();
        Pages.idle(500);
        assertTrue(panel.getRootFragment() instanceof SubCtrlTabFragment);
        TextView stat = (TextView) panel.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());
        cell(panel.findViewById(R.id.acctrl_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> acOn(1));
        Pages.idle(3000);
        assertEquals(View.INVISIBLE, stat.getVisibility());
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(26)),
                ((TextView) panel.findViewById(R.id.bsvw_tv_temp)).getText().toString());
        // its Timers tab lists its own timer, kept by the controller
        Pages.findClickable(Pages.find(panel.getWindow().getDecorView(), TabLayout.class), "Timers").performClick();
        Pages.waitUntil(() -> Pages.findClickable(panel.getWindow().getDecorView(), "23:00") != null);

        // Both on now: "All off" turns them off; then only "All on" can be pressed.
        assertTrue(acOn(2));
        Pages.clickText(ctrl, "All off");
        Pages.waitUntil(() -> !acOn(1) && !acOn(2));
        Pages.idle(3000);
        assertFalse(ctrl.findViewById(R.id.acctrl_rel_all_off).isClickable());
        assertTrue(ctrl.findViewById(R.id.acctrl_rel_all_on).isClickable());

        // Settings: the air conditioners' type, Gree, chosen and confirmed, reaches the controller.
        Pages.clickText(ctrl, "Settings");
        Pages.waitUntil(() -> Pages.findClickable(ctrl.getWindow().getDecorView(), "Air conditioner type") != null);
        // Energy saving: cooling to 26 °C, shown in the app's unit outside Chinese.
        assertNotNull(Pages.findClickable(ctrl.getWindow().getDecorView(), "Cool79°F"));
        Pages.clickText(ctrl, "Air conditioner type");
        SimpleActivity type = Pages.openStarted();
        Pages.idle(500);
        Pages.clickText(type, "Gree");
        Pages.clickText(type, "OK");
        Pages.findClickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        Pages.waitUntil(() -> controller().getAcCtrlStat().getBrandCode() == 2);
    }

    /** A Wi-Fi controller's Gree air conditioner, as its info builds it: the next mode and wind from its status. */
    @Test
    public void wifiSubAirconNextModeAndWind() {
        WifiSubCtrlAirconInfo info = new WifiSubCtrlAirconInfo();
        info.mBrandCode = ClibAcCtrlStat.TYPE_BRAND_GELI;
        info.mDev = new ClibAcCtrlDev();
        info.mDev.mMode = ClibAcCtrlDev.MODE_AUTO;
        info.mDev.mWind = ClibAcCtrlDev.WIND_LOW;
        AbsSubCtrlDev aircon = (AbsSubCtrlDev) info.createDevInterface();
        aircon.changeNextMode();
        aircon.changeNextWind();
        assertEquals(ClibAcCtrlDev.MODE_COLD, aircon.getMode());
        assertEquals(ClibAcCtrlDev.WIND_MIDD, aircon.getWind());
    }
}
