package com.galmevo.htllock;

import com.galmevo.base.Pages;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lock's panel opens only for its admin password (the rule J11 rests on). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HtlLockAdminPwdTest {
    @Test
    public void wrongAdminPasswordIsRefused() throws Exception {
        SimpleActivity main = HtlLockJobTest.tapLock();
        // Not 8 digits starting with 00: refused before the lock is asked.
        HtlLockJobTest.enterPassword(main, "123456");
        assertEquals(ThemeManager.getString(R.string.hlck_input_admin_pwd_tips), ShadowToast.getTextOfLatestToast());
        // Not the lock's admin password: the lock refuses it and no panel opens.
        HtlLockJobTest.enterPassword(main, "00999999");
        Pages.waitUntil(() -> ThemeManager.getString(R.string.hlck_login_admin_fail).equals(ShadowToast.getTextOfLatestToast()));
        Pages.idle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
