package com.galmevo.airplug;

import android.app.Dialog;
import android.view.View;

import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import simhome.ShadowP2CLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * K2, binding a phone: another phone asks to bind to a device of the home; the notice that its
 * request shows on the page in front leads to the device's requests (the bind tab), one of them
 * to its page, where the owner approves it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class BindPhoneJobTest {

    @Test
    public void phoneAskingToBindIsApprovedFromItsNotice() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        Pages.idle(100);

        long sn = 200000002101L;
        ShadowP2CLib.phoneAsksToBind(sn, "Anna's phone", "Pixel 8", "Let me in");
        Pages.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        View look = Pages.findClickable(notice.getWindow().getDecorView(), list.getString(R.string.common_look));
        assertNotNull(look);
        look.performClick();
        BindPhoneTabActivity requests = P2Pages.openStarted(BindPhoneTabActivity.class);
        Pages.waitUntil(() -> P2Pages.texts(requests).contains("Anna's phone"));
        P2Pages.printScreen("Bind requests", requests);
        Pages.findClickable(requests.findViewById(R.id.list), "Anna's phone").performClick();
        BindPhoneInforActivity info = P2Pages.openStarted(BindPhoneInforActivity.class);
        P2Pages.printScreen("Bind request", info);
        assertTrue(P2Pages.texts(info).contains("Pixel 8"));
        info.findViewById(R.id.button_approve).performClick();
        Pages.waitUntil(() -> info.getString(R.string.common_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(info.isFinishing());
        assertEquals(java.util.Collections.singletonList("Anna's phone"), ShadowP2CLib.boundPhones(sn));
    }
}
