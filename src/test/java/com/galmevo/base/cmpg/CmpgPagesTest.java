/*
 * Robolectric tests for cmpg pages that open without a device: settings and about, the web page,
 * ring choice and the advert splash. Each test opens its page the way the program does, through a
 * CmpgManager call, a fragment's showThisPage or SimpleActivity.startFragment, and takes the
 * started activity with openStarted. It then checks views, saved settings or the next started
 * activity. The sInstance fields of CommRingHelper and AdvertismentHelper are cleared through
 * reflection, so that getInstance builds a new helper from the state the test has just set up.
 */
package com.galmevo.base.cmpg;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.AdvertismentHelper;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.ui.CmtyAdvertismentFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IFileStore;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.storage.StoreManager;
import com.galmevo.wukit.storage.helper.UserConfigHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Instant;

import static com.galmevo.base.Pages.before;
import static com.galmevo.base.Pages.clickText;
import static com.galmevo.base.Pages.deadline;
import static com.galmevo.base.Pages.idle;
import static com.galmevo.base.Pages.openStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The base.cmpg pages that need no device, opened as the program opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class CmpgPagesTest {

    /**
     * Runs on a 2000dp tall screen, which gives the long settings page room to lay out its lower
     * rows, such as about us, for clickText.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void settingsSetsTempUnitAndOpensAbout() {
        // The settings page takes no arguments, so null is passed as its bundle.
        UiShareData.sCmpgManager.gotoSettingsPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity settings = openStarted();
        clickText(settings, ThemeManager.getString(R.string.bsvw_setting_temp_fah));
        // Choosing Fahrenheit is checked in the shared user config through
        // ShareData.sUserConfigHelper, not on the page itself.
        assertEquals(UserConfigHelper.TempUnit.TEMP_UNIT_FAH, ShareData.sUserConfigHelper.getTempUnit());

        clickText(settings, ThemeManager.getString(R.string.bsvw_about_about_us));
        SimpleActivity about = openStarted();
        assertTrue(about.getRootFragment() instanceof CmpgAppAboutFragment);
        // The about page must show the local version as text beginning with V and keep the QR code
        // image gone.
        TextView version = about.findViewById(R.id.bsvw_txt_about_local_version_v2);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertTrue(version.getText().toString().startsWith("V"));
        assertEquals(View.GONE, about.findViewById(R.id.bsvw_imgv_qr_code).getVisibility());
    }

    @Test
    public void webPageLoadsUrlWithScheme() {
        CmpgWebViewFragment.showThisPage(RuntimeEnvironment.getApplication(), "Help", "example.org/help");
        SimpleActivity page = openStarted();
        WebView webView = page.findViewById(R.id.bsvw_wbv_webview);
        assertEquals("http://example.org/help", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void ringChoicePlaysAndSavesRing() throws Exception {
        // Robolectric plays sounds of a known length; the helper then loads its rings afresh.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // With sInstance set to null, getInstance builds a new helper that loads its rings under
        // the media info set above, each with a length of 800 and a preparation delay of 0.
        Field instance = CommRingHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CommRingHelper helper = CommRingHelper.getInstance();
        // Polls every 20 ms until at least 15 default rings are loaded or Pages.deadline passes;
        // the loop itself asserts nothing.
        for (Instant end = deadline(); before(end) && helper.getDefaultRings().size() < 15; ) {
            Thread.sleep(20);
        }
        Bundle args = new Bundle();
        // The choice is made for serial 5 in the default ring type, and getRingItemBySn(5L) reads
        // it back at the end.
        args.putLong("ring.chose.sn", 5L);
        args.putInt("ring.chose.type", CommRingHelper.TYPE_DEFAULT_RINGS);
        SimpleActivity.startFragment(RuntimeEnvironment.getApplication(), CmpgRingChoseFragment.class, args);
        SimpleActivity page = openStarted();
        // Index 2 picks the third ring name, and the same name is expected back from the helper
        // after OK.
        String ring = ThemeManager.getStringArray(R.array.bsvw_comm_rings)[2];
        clickText(page, ring);

        // mMediaPlayer is private, so reflection reads it to show that tapping a ring plays it
        // before OK is pressed.
        Field player = CommRingHelper.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(helper)).isPlaying());
        clickText(page, ThemeManager.getString(R.string.bsvw_comm_ok));
        assertEquals(ring, helper.getRingItemBySn(5L).name);
        // OK both saves the choice and finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void advertShowsThenOpensMainPage() throws Exception {
        // An advert that the ad server gave earlier: its response and its image in the store.
        IFileStore store = StoreManager.getInstance().getCustomFileInterface(StoreDir.INNER);
        // Both the image folder and the saved response key carry the current locale's language, so
        // the page looks them up under the same value.
        String lang = ShareData.sLanguageManager.getCurLocale().getLanguage();
        store.changeDir("adv_img", lang);
        // The empty image file is created in the folder the store points at after changeDir, under
        // the name given as ad_imgpath in the response.
        assertTrue(new File(store.getCurrentFile(), "ad1.png").createNewFile());
        StoreManager.getInstance().getDefaultSharedPrfInterface().save("advResponce" + lang,
                "{\"ad_is_enable\":1,\"ad_showtime\":3,\"ad_list\":[{\"ad_imgpath\":\"ad1.png\","
                        + "\"ad_page_url\":\"http://example.org/ad\"}]}");

        // Opens the community advert page; its root fragment is read below as a
        // CmpgAdvertismentFragment.
        CmtyAdvertismentFragment.showThisPage(RuntimeEnvironment.getApplication());
        SimpleActivity page = openStarted();
        // One second of looper time lets the list bind, and the first item's tag is then the
        // advert's ad_page_url.
        idle(1000);
        RecyclerView adverts = page.findViewById(R.id.bsvw_advert_recycler);
        assertEquals("http://example.org/ad", adverts.getChildAt(0).getTag());
        // After one second of the three-second ad_showtime, the page is still open.
        assertFalse(page.isFinishing());
        // Three more seconds take the clock past ad_showtime, after which the page starts the main
        // tab and finishes.
        idle(3000);
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A SimpleActivity names its fragment in the ba.k.fn extra, so the main page is recognised
        // by CmpgMainTabFragment's class name.
        assertEquals(CmpgMainTabFragment.class.getName(), main.getStringExtra("ba.k.fn"));
        assertTrue(page.isFinishing());

        // An advert without a show time: the page waits for the user's skip.
        StoreManager.getInstance().getDefaultSharedPrfInterface().save("advResponce" + lang,
                "{\"ad_is_enable\":1,\"ad_list\":[{\"ad_imgpath\":\"ad1.png\"}]}");
        // The helper is cleared so that a new one reads the response just saved, which has no
        // ad_showtime.
        Field instance = AdvertismentHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        CmtyAdvertismentFragment.showThisPage(RuntimeEnvironment.getApplication());
        page = openStarted();
        // mJump is a private view of the page's fragment; clicking it through reflection stands
        // for the user's skip and starts the main tab.
        Field jump = CmpgAdvertismentFragment.class.getDeclaredField("mJump");
        jump.setAccessible(true);
        ((View) jump.get(page.getRootFragment())).performClick();
        main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CmpgMainTabFragment.class.getName(), main.getStringExtra("ba.k.fn"));
    }
}
