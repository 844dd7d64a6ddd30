package com.galmevo.rf.hutlon;

import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.P2Pages;
import com.galmevo.airplug.R;
import com.galmevo.base.Pages;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.deviceslist.data.SwipeRightClickHelper;
import com.galmevo.linkage.label.DevLabelItem;
import com.galmevo.rf.RfPages;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonOtherSettingActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** K11: the gateway's fingerprint lock from P2's device list: its admin password before its pages, its records, its settings. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = CLibApplication.class, qualifiers = "h2000dp")
public class HutlonJobTest {
    static final int HUTLON = 33559051;

    private static void enterPassword(String pwd) {
        Pages.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(pwd);
        P2Pages.clickInDialog(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.common_ok));
    }

    /** Whether the first picture under the view is Mum's blue one (not an icon of the app). */
    private static boolean showsPicture(android.view.View view) {
        android.widget.ImageView image = view == null ? null : Pages.find(view, android.widget.ImageView.class);
        if (image == null || !(image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)) {
            return false;
        }
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return android.graphics.Color.blue(pixel) > 0xF0 && android.graphics.Color.red(pixel) < 0x10;
    }

    @Test
    public void adminPasswordOpensLock() throws InterruptedException {
        MainDevListActivity list = P2Pages.openDevList();
        Pages.waitUntil(() -> RfPages.listed(list, HUTLON));
        ExpandableListAdapter rows = Pages.find(list.getWindow().getDecorView(), ExpandableListView.class).getExpandableListAdapter();
        DevLabelItem lock = null;
        for (int g = 0; g < rows.getGroupCount(); g++) {
            for (int c = 0; c < rows.getChildrenCount(g); c++) {
                Object item = rows.getChild(g, c);
                if (item instanceof DevLabelItem && ((DevLabelItem) item).devInfo != null && ((DevLabelItem) item).devInfo.handle == HUTLON) {
                    lock = (DevLabelItem) item;
                }
            }
        }
        // the row's tap asks for the lock's admin password: a wrong one is refused
        SwipeRightClickHelper.getInstance().onclickItemeHelp(list, lock);
        Pages.idle(100);
        enterPassword("00999999");
        Pages.waitUntil(() -> list.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));

        // the right one opens the lock's pages
        SwipeRightClickHelper.getInstance().onclickItemeHelp(list, lock);
        Pages.idle(100);
        enterPassword("00123456");
        HutlonTabActivity tab = P2Pages.openStarted(HutlonTabActivity.class);
        assertEquals(HUTLON, tab.getIntent().getIntExtra("handle", 0));

        // its records: the home's opening, then one that the lock logs (5; 0x10, the high byte of fingerprint 0's create id)
        HutlonHistoryActivity records = P2Pages.openTab(tab, 1, HutlonHistoryActivity.class);
        Pages.waitUntil(() -> records.findViewById(R.id.lv_history) != null
                && ((android.widget.ListView) records.findViewById(R.id.lv_history)).getCount() == 1);
        simhome.ShadowP2CLib.slaveLogs(HUTLON, 5, 0x10);
        Pages.waitUntil(() -> ((android.widget.ListView) records.findViewById(R.id.lv_history)).getCount() == 2);

        // its settings: the lock's device info
        HutlonOtherSettingActivity settings = P2Pages.openTab(tab, 2, HutlonOtherSettingActivity.class);
        RfPages.tap(settings.findViewById(R.id.set_htl_dev_info));
        P2Pages.openStarted(com.galmevo.eplug.DevInfoActivity.class);

        // its volume: high, as the lock then reports it (the group's line and the checked row)
        RfPages.clickRow(settings, settings.getString(R.string.set_lock_volume));
        RfPages.clickRow(settings, settings.getString(R.string.vol_high));
        Pages.waitUntil(() -> ((com.ixnezo.clib.HtlLockInfo) RfPages.slave(HUTLON).rfdev.dev_priv_data).lock_stat.vol == 1);
        Pages.waitUntil(() -> java.util.Collections.frequency(P2Pages.texts(settings), settings.getString(R.string.vol_high)) == 2);

        // a user's portrait: Mum's picture picked from the phone, cut and saved to the lock (its uploaded picture, 49)
        com.galmevo.rf.hutlon.ui.HutlonUserManageActivity users = P2Pages.openTab(tab, 0, com.galmevo.rf.hutlon.ui.HutlonUserManageActivity.class);
        Pages.waitUntil(() -> Pages.find(users.getWindow().getDecorView(), android.widget.GridView.class) != null);
        android.widget.GridView grid = Pages.find(users.getWindow().getDecorView(), android.widget.GridView.class);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        com.galmevo.rf.hutlon.ui.UserDetailsActivity mum = P2Pages.openStarted(com.galmevo.rf.hutlon.ui.UserDetailsActivity.class);
        mum.findViewById(R.id.iv_user_details_portrait).performClick();
        android.content.Intent pick = P2Pages.waitForStarted();
        java.io.File photo = new java.io.File(mum.getExternalFilesDir(null), "mum.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(android.graphics.Color.BLUE);
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        org.robolectric.Shadows.shadowOf(mum).receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
        com.galmevo.rf.hutlon.ui.PhotoIconCutActivity cut = P2Pages.openStarted(com.galmevo.rf.hutlon.ui.PhotoIconCutActivity.class);
        // the phone's storage, where the cut portrait is kept
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        P2Pages.click(cut, cut.getString(R.string.common_save));
        Pages.waitUntil(() -> ((com.ixnezo.clib.HtlLockInfo) RfPages.slave(HUTLON).rfdev.dev_priv_data).user_manage[0].pic_id == 49 && cut.isFinishing());
        // the cut page's result back, as the system hands it: the picture goes to the data store, which keeps it (the phone's copy is then dropped)
        android.content.Intent cutResult = org.robolectric.Shadows.shadowOf(cut).getResultIntent();
        org.robolectric.Shadows.shadowOf(mum).receiveResult(cut.getIntent(), org.robolectric.Shadows.shadowOf(cut).getResultCode(), cutResult);
        java.io.File cutPhoto = new java.io.File(cutResult.getStringExtra("path"));
        Pages.waitUntil(() -> !cutPhoto.exists());
        // the page back in front shows the stored picture; so do the users grid and the page opened
        // again, from the picture's address that the app keeps
        P2Pages.returnTo(mum);
        Pages.waitUntil(() -> showsPicture(mum.findViewById(R.id.iv_user_details_portrait)));
        P2Pages.returnTo(users);
        Pages.waitUntil(() -> showsPicture(Pages.find(users.getWindow().getDecorView(), android.widget.GridView.class)));
        android.widget.GridView shownGrid = Pages.find(users.getWindow().getDecorView(), android.widget.GridView.class);
        shownGrid.performItemClick(shownGrid.getChildAt(0), 0, 0);
        com.galmevo.rf.hutlon.ui.UserDetailsActivity again = P2Pages.openStarted(com.galmevo.rf.hutlon.ui.UserDetailsActivity.class);
        Pages.waitUntil(() -> showsPicture(again.findViewById(R.id.iv_user_details_portrait)));
    }
}
