package com.galmevo.mnwk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.McbWukongTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 for the gateway's mini IR remote (stubs/home.json): list, panel, power to the air conditioner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class McbWukongJobTest {
    private static final int REMOTE_HANDLE = 0x02004101;

    /** The remote's info as the device holds it now. */
    private static McbWukongInfo device() {
        McbWukongInfo info = new McbWukongInfo();
        McbGwDev.jniUpdateMcbSlave(REMOTE_HANDLE, McbWukongInfo.class.getName(), info);
        return info;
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
        Pages.waitUntil(() -> UiShareData.sApiFactory.getDev(REMOTE_HANDLE) instanceof McbWukongSlave);
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.idle(2000);
        Pages.clickText(main, "Bedroom mini remote");
        SimpleActivity ctrl = Pages.openStarted();
        Pages.idle(500);
        assertTrue(ctrl.getRootFragment() instanceof McbWukongTabFragment);
        TextView stat = (TextView) ctrl.findViewById(R.id.bsvw_tv_stat);
        assertEquals(View.VISIBLE, stat.getVisibility());

        cell(ctrl.findViewById(R.id.mnwk_control_list), R.drawable.cmac_ic_ctrl_power).performClick();
        Pages.waitUntil(() -> device().mMcbWkWorkStat.mOnoff);
        Pages.idle(3000);
        // On: the panel shows the set temperature in place of "Off".
        assertEquals(View.INVISIBLE, stat.getVisibility());
        assertEquals(String.valueOf(UiUtils.TempHum.getDisplayTemp(25)),
                ((TextView) ctrl.findViewById(R.id.bsvw_tv_temp)).getText().toString());

        // Settings: the remote follows the air conditioner's own remote.
        Pages.clickText(ctrl, "Settings");
        Pages.idle(1000);
        View sync = Pages.findClickable(ctrl.getWindow().getDecorView(), "Follow the original remote");
        Pages.find((View) sync.getParent(), CheckBox.class).performClick();
        Pages.waitUntil(() -> device().mMcbWkAdjust.mIrSyncCtrl);
    }
}
