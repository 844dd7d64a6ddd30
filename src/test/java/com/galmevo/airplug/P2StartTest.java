package com.galmevo.airplug;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * P2's start (K1), the README's start command for P2: CLibApplication's start, which asks for the
 * CLib service; the service initialising the library on the stand-in, which logs the simulated
 * home's account in again; the launcher's splash waiting for the account's data, the guide of a
 * first start, and behind it the main page, whose first tab is the device list of the account's
 * family; the next start's advert. Prints the texts that each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class P2StartTest {

    @Test
    public void splashGuideThenDeviceListOfLoggedInAccount() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CLibApplication);
        P2Pages.startService();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        P2Pages.printScreen("Splash", splash);
        // the splash waits for the account's data, then a first start shows the guide
        Intent next = P2Pages.waitForStarted();
        assertTrue(LinkageManager.getInstance().isLnkgDataLoaded());
        assertEquals(NewGuideMainActivity.class.getName(), next.getComponent().getClassName());
        NewGuideMainActivity guide = Robolectric.buildActivity(NewGuideMainActivity.class, next).setup().get();
        P2Pages.printScreen("Guide", guide);

        // the guide's last page enters the app
        ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Pages.idle(100);
        P2Pages.printScreen("Guide, last page", guide);
        View enter = Pages.findClickable(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn));
        assertNotNull(enter);
        enter.performClick();
        next = P2Pages.waitForStarted();
        assertEquals(LinkageTabActivity.class.getName(), next.getComponent().getClassName());
        LinkageTabActivity main = Robolectric.buildActivity(LinkageTabActivity.class, next).setup().get();
        P2Pages.printScreen("Main page", main);

        // its first tab: the device list, with the devices of the account's family
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec firstTab = Shadow.extract(shadowOf(tabHost).getCurrentTabSpec());
        Intent listIntent = firstTab.getContentAsIntent();
        assertEquals(MainDevListActivity.class.getName(), listIntent.getComponent().getClassName());
        MainDevListActivity list = Robolectric.buildActivity(MainDevListActivity.class, listIntent).setup().get();
        List<String> names = new ArrayList<>();
        for (UserInfo user : UserManager.sharedUserManager().getAllUserInfo()) {
            names.add(WuDev.getWuDevName(user.getMasterDeviceInfo()));
        }
        assertFalse(names.isEmpty());
        // the devices lie below the statistics and shortcuts that head the list: scroll to them;
        // the device tab shows the Wi-Fi devices and the gateways' sub-devices, the gateway tab
        // every Wi-Fi device of the family, the gateways with theirs
        ExpandableListView devList = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class);
        Pages.waitUntil(() -> devList.getCount() > 1);
        devList.setSelection(1);
        Pages.idle(200);
        P2Pages.printScreen("Device list", list);
        Pages.waitUntil(() -> shownWhileScrolling(list, devList).contains(names.get(0)));
        list.findViewById(R.id.btn_switch_right).performClick();
        Pages.waitUntil(() -> shownWhileScrolling(list, devList).containsAll(names));
        devList.setSelection(1);
        Pages.idle(100);
        P2Pages.printScreen("Device list, gateways", list);

        // the next start shows the advert that the first one fetched, its picture: a tap opens its
        // link, its skip the main page
        Robolectric.buildActivity(SplashActivity.class).setup();
        AdvertisementActivity advert = P2Pages.openStarted(AdvertisementActivity.class);
        advert.findViewById(R.id.advertisement_layout).performClick();
        assertEquals("https://www.cloud-service.example/advert/1.html",
                P2Pages.waitForStarted().getStringExtra("com.galmevo.activity.WebPageActivity.url"));
        ImageView picture = Pages.find(advert.findViewById(R.id.advertisement_layout), ImageView.class);
        Pages.waitUntil(() -> picture.getDrawable() != null);
        P2Pages.printScreen("Advert", advert);
        ((View) ReflectionHelpers.getField(advert, "mJump")).performClick();
        P2Pages.openStarted(LinkageTabActivity.class);
    }

    /** The texts that the list shows, scrolled from its top to its end. */
    private static Set<String> shownWhileScrolling(Activity page, ExpandableListView devList) {
        Set<String> shown = new HashSet<>();
        for (int row = 0; row < devList.getCount(); row++) {
            devList.setSelection(row);
            Pages.idle(20);
            shown.addAll(P2Pages.texts(page));
        }
        return shown;
    }
}
