package com.galmevo.base.cmpg.config;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyDevListJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CmpgSmartConfigJobTest {
    private static final int NEW_DEV = 0x01000002;

    @After
    public void closePages() {
        new CmtyDevListJobTest().closePages();
    }

    @Test
    public void addDeviceBySmartConfig() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(wifi).setConnectionInfo(info);

        SimpleActivity main = CmtyDevListJobTest.openHome();
        android.view.View add = main.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_add);
        System.out.println("DBG add=" + add + " click=" + add.hasOnClickListeners());
        add.performClick();
        Pages.idle(100);
        for (android.view.View v : org.robolectric.shadows.ShadowWindowManagerGlobal.getViews()) System.out.println("DBG win " + v);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("DBG menu " + ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.bsvw_tv_pop_menu_item_text)).getText());
        }
        menu.performItemClick(null, 0, 0);
        Pages.idle(100);
        SimpleActivity config = Pages.openStarted();
        System.out.println("DBG page " + config.getRootFragment());
        ((EditText) config.findViewById(R.id.sc_et_wifi_pwd)).setText("wifi-pass");
        config.findViewById(R.id.sc_btn_start).performClick();
        for (int i = 0; i < 40; i++) {
            Pages.idle(1000);
            Thread.sleep(20);
            System.out.println("DBG t=" + i + " btn=" + ((TextView) config.findViewById(R.id.sc_btn_start)).getText() + " dev=" + UiShareData.sApiFactory.getDev(NEW_DEV));
        }
        System.out.println("DBG next " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
