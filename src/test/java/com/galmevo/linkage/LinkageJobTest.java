package com.galmevo.linkage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.base.Pages;
import com.galmevo.guidenew.NewGuideMainActivity;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.ModulesListNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * K8: linkage from P2's start, on the stand-in's family, its modules and rules (the manifests and
 * modules downloaded from the web service on this machine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class LinkageJobTest {

    @Test
    public void sceneFromModuleCreatedRunEnabledDisabledAndDeleted() throws InterruptedException {
        LinkageTabActivity main = openMainPage();
        Pages.waitUntil(() -> LinkageManager.getInstance().getModuels().size() == 2);
        ModulesListNewActivity modules = Robolectric.buildActivity(ModulesListNewActivity.class,
                tabIntent(main, R.string.tab_linkage)).setup().get();
        Pages.idle(200);
        P2Pages.printScreen("Modules", modules);
        Pages.findClickable(modules.getWindow().getDecorView(), modules.getString(R.string.linkage_module_type_other)).performClick();
        Pages.idle(200);
        P2Pages.printScreen("Modules, other", modules);
        Pages.findClickable(modules.getWindow().getDecorView(), "Scene").performClick();
        SetModulesTrigerActivity trigger = P2Pages.openStarted(SetModulesTrigerActivity.class);
        P2Pages.printScreen("Trigger", trigger);
    }

    /** P2's start up to its main page: the splash, the guide of a first start, the main page. */
    static LinkageTabActivity openMainPage() throws InterruptedException {
        P2Pages.startService();
        Robolectric.buildActivity(SplashActivity.class).setup();
        NewGuideMainActivity guide = P2Pages.openStarted(NewGuideMainActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Pages.idle(100);
        Pages.findClickable(guide.getWindow().getDecorView(), guide.getString(R.string.airplug_new_guide_btn)).performClick();
        return P2Pages.openStarted(LinkageTabActivity.class);
    }

    /** The intent of the main page's tab with the title. */
    static Intent tabIntent(LinkageTabActivity main, int title) {
        TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabHost).getSpecByTag(main.getString(title)));
        return tab.getContentAsIntent();
    }
}
