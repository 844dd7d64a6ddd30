package com.galmevo.history;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galmevo.base.Pages;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.BaseHisRecdItem;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.storage.CommDevDBHisHelper;
import com.galmevo.history.ui.CommHistoryRecordFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;
import com.galmevo.wukong.ui.WuKongTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import simhome.ShadowClib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * History records (J8) from the home's History tab, on the stand-in's device records
 * (stubs/home.json: a record of 2 hours ago and one of 45 days ago).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

    /** Starts the SDK, opens the main page and its History tab, which queries the records. */
    private static SimpleActivity openHistoryTab() throws InterruptedException {
        // The phone's clock, as the app reads it, shows the time of the device's records.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The simulated home as stubs/home.json gives it, whatever an earlier test changed.
        ShadowClib.reset();
        Pages.startSdk();
        // The kit of an earlier test in this process reads the device again.
        ShareData.sDataManager.updateDevInfo(Pages.DEV_HANDLE);
        // Pages of an earlier test are no longer on screen.
        ActivityManager.getInstance().finishAllActivity();
        UiShareData.sCmpgManager.gotoMainPage(RuntimeEnvironment.getApplication(), null);
        SimpleActivity main = Pages.openStarted();
        Pages.clickText(main, ThemeManager.getString(R.string.hsry_tab_history));
        return main;
    }

    private static List<BaseHisRecdItem> records() {
        IHisRecdUI<BaseHisRecdItem> ui = HistoryRecordAgent.getInstance().getHisRecdUI(Pages.DEV_HANDLE);
        return ui.getAllHisItems();
    }

    @Test
    public void historyTabListsDeviceAndOpensItsRecords() throws InterruptedException {
        final SimpleActivity main = openHistoryTab();
        Pages.waitUntil(() -> records().size() == 2);
        assertEquals(100000000001L, records().get(0).mSn);

        // its row, among the home's devices
        Pages.clickText(main, "Living room");
        SimpleActivity device = Pages.openStarted();
        // The device's page opens on its History tab (control, settings, history).
        assertEquals(2, ((WuKongTabFragment) device.getRootFragment()).getCurrentTabIndex());
        Fragment recordPage = null;
        for (Fragment page : device.getRootFragment().getChildFragmentManager().getFragments()) {
            if (page instanceof CommHistoryRecordFragment && page.getUserVisibleHint()) {
                recordPage = page;
            }
        }
        assertNotNull(recordPage);
        Pages.idle(500);
        // Two days, one record each.
        assertEquals(4, Pages.find(recordPage.getView(), RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void settingsSetTermThatDropsOlderRecordsAndClearAll() throws InterruptedException {
        SimpleActivity main = openHistoryTab();
        Pages.waitUntil(() -> records().size() == 2);
        main.getWindow().getDecorView().findViewWithTag(R.drawable.bsvw_comm_tab_setting).performClick();
        SimpleActivity settings = Pages.openStarted();
        TextView term = (TextView) settings.findViewById(R.id.txt_history_record_term);
        assertEquals(String.format(ThemeManager.getString(R.string.hsry_term_day), 90), term.getText().toString());

        settings.findViewById(R.id.ll_history_record_term).performClick();
        Pages.idle(100);
        WheelDialogFragment wheel = null;
        for (Fragment shown : settings.getSupportFragmentManager().getFragments()) {
            if (shown instanceof WheelDialogFragment) {
                wheel = (WheelDialogFragment) shown;
            }
        }
        // The wheel turned to 30 days.
        wheel.notifyDataChanged(2, "30");
        wheel.getView().findViewById(R.id.bsvw_btn_dialog_positive).performClick();
        assertEquals(30, ShareData.sAppConfigHelper.getHistoryRecordTerm());
        assertEquals(String.format(ThemeManager.getString(R.string.hsry_term_day), 30), term.getText().toString());
        // The record of 45 days ago is past the term.
        assertEquals(1, records().size());

        settings.findViewById(R.id.ll_history_record_clear).performClick();
        Pages.waitUntil(() -> "0K".equals(((TextView) settings.findViewById(R.id.txt_history_record_capacity)).getText().toString()));
        assertTrue(new CommDevDBHisHelper<>(RuntimeEnvironment.getApplication(), ClibWukongHisRecdItem.class,
                100000000001L).queryAllHisItems().isEmpty());
    }
}
