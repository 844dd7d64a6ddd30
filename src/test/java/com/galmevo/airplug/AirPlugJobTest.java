package com.galmevo.airplug;

import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.deviceslist.MainDevListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * K7: the air plug from P2's device list.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class AirPlugJobTest {
    static final int AIR_PLUG = 16777729;

    @Test
    public void airPlugPages() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        android.content.Intent it = new android.content.Intent(list, WukongTabActivity.class).putExtra("handle", AIR_PLUG);
        WukongTabActivity tab = org.robolectric.Robolectric.buildActivity(WukongTabActivity.class, it).setup().get();
        P2Pages.printScreen("Air plug", tab);
        WuKongActivity ctrl = P2Pages.openTab(tab, 0, WuKongActivity.class);
        P2Pages.printScreen("Air plug control", ctrl);
    }
}
