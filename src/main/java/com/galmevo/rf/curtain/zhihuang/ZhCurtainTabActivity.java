/*
 * Shows a three-tab screen for one curtain device, picked by the "handle" launch extra. The tabs
 * are a control page, a timer list page and a settings page, and each runs as its own activity fed
 * the same prepared extras. refreshData looks the device up again from the handle on create, on
 * start and on every tab switch, and the result feeds the title. The tab listener recolors the
 * indicators, swaps focus icons, sets the title and back button, and on the timer tab adds a
 * button that either warns at five timers or opens the timer editor. An edited timer returned from
 * the editor is re-sent as a broadcast.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.CurtainSmartSettingsActivity;

public class ZhCurtainTabActivity extends BaseTabActivity {
    public static final String ACTOIN_CHANGE_CURTAIN_TYPE = "ACTOIN_CHANGE_CURTAIN_TYPE";

    /**
     * Last object found for the handle when it is a slave handle; it keeps its old value if the
     * lookup returns null.
     */
    private Obj obj;
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;
    /**
     * Tab id of the visible page. It is null until initPage sets it, and onStart treats null as
     * the control page.
     */
    private String currentPage;
    /**
     * Device handle read from the launch extras, defaulting to 0. Every device lookup here keys on
     * it.
     */
    private int handle;

    /**
     * Static, so it is shared by all instances and rewritten by each refreshData call.
     */
    public static boolean isRFDev = false;
    /**
     * Copy of the launch extras with ShowTitle forced false and is_from_list set to the inverse of
     * isPhoneUser. It is passed to every tab activity and to the timer editor.
     */
    private Bundle Extras;
    /**
     * Can stay null when neither lookup finds the device.
     */
    private DevInfo mDev;
    /**
     * Must be set before getExtraData runs, because is_from_list is derived from it.
     */
    private boolean isPhoneUser = false;

    /**
     * Refreshes the device, then clears the title buttons, so the control tab shows no extra title
     * actions.
     */
    private void initControlTitle() {
        refreshData();
        cleranTitleButton();
    }

    /**
     * Adds the add-timer title button. The editor is started with request code 15003, which
     * onActivityResult matches.
     */
    private void addTimerTitleBtn() {
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReachMaxSize()) {
                    // The limit of five is written here and again in isReachMaxSize.
                    String strMax = String.format(getString(R.string.v3_board_max_timer), Integer.valueOf(5));
                    AlertToast.showCenterTips(ZhCurtainTabActivity.this, strMax, 3000);
                } else {
                    Intent intent = new Intent(ZhCurtainTabActivity.this, ZhCurtainTimerEditActivity.class);
                    intent.putExtras(Extras);
                    startActivityForResult(intent, 15003);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 15003 that carries data is handled. The returned intent
        // itself is re-sent with the ACTION_CURTAIN_EDIT_TIMER action, so receivers of that action
        // get the editor's extras.
        if (resultCode == RESULT_OK && requestCode == 15003
                && data != null) {
            data.setAction("ACTION_CURTAIN_EDIT_TIMER");
            sendBroadcast(data);
        }
    }

    @Override
    public void onClickImageMore() {
        // This local lookup shadows the field of the same name.
        DevInfo mDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (mDev != null && mDev.isUpgradeRead()) {
            // Each serial is recorded once, so the more menu is restored only on the first click
            // per device.
            if (!DevUpgradeRunCheck.getInstance().findCheckedDev(mDev.sn)) {
                DevUpgradeRunCheck.getInstance().addCheckedDev(mDev.sn);
                restoreMoreMenu();
            }
        }
    }

    /**
     * Checks two sources for a full timer list. The first is the shared timer info, taken from the
     * slave object or else from the device's UDP info, where only entries with id > 0 count. The
     * second is the static list kept by the timer list tab. Example: six shared entries with four
     * nonzero ids fails the first check, but five entries in mTimers still returns true.
     */
    private boolean isReachMaxSize() {
        boolean ret = false;
        // 通用面板获取定时器
        CommTimerInfo timerInfo = null;
        Slave slave = (Slave) (UserManager.getObjByHandle(handle, isPhoneUser));
        if (slave != null) {
            timerInfo = slave.comm_timer;
        } else {
            DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (devInfo != null && devInfo.com_udp_info != null) {
                timerInfo = devInfo.com_udp_info.comm_timer;
            }
        }
        // 判断定时器最大值
        if (timerInfo != null && timerInfo.timers != null
                && timerInfo.timers.size() >= 5) {
            int count = 0;
            for (CommTimer timer : timerInfo.timers) {
                if (timer.id > 0) {
                    count++;
                }
            }
            if (count >= 5) {
                return true;
            }
        }

        // 通用单品获取定时器
        if (ZhCurtainTimerListActivity.mTimers != null
                && ZhCurtainTimerListActivity.mTimers.size() >= 5) {
            ret = true;
        }
        return ret;

    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshData();
        if (currentPage == null || getString(R.string.curtain_tab_control).equals(currentPage)) {
            initControlTitle();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // isPhoneUser must be set before getExtraData, and refreshData must run before setTitle,
        // because the title is derived from mDev.
        super.onCreate(savedInstanceState);
        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
        getExtraData();
        refreshData();
        setContentView(R.layout.viewpager);
        setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
        initPage();

    }

    private void getExtraData() {
        Bundle ext = getIntent().getExtras();
        // Reading the extras assumes the launching intent carries them.
        handle = ext.getInt("handle", 0);
        // The new Bundle copies the mappings, so the keys added below do not change the intent's
        // own extras.
        Extras = new Bundle(ext);
        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("is_from_list", !isPhoneUser);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds one intent per tab from the shared Extras. The localized tab labels double as tab
     * ids, which the listener compares against.
     */
    private void initPage() {
        currentPage = getString(R.string.curtain_tab_control);
        Intent intentCtrl = new Intent(this, ZhCurtainCtrl2In1Activity.class);
        intentCtrl.putExtras(Extras);

        Intent intentTimer = new Intent(this, ZhCurtainTimerListActivity.class);
        intentTimer.putExtras(Extras);

        Intent intentSet = new Intent(this, CurtainSmartSettingsActivity.class);
        intentSet.putExtras(Extras);
        // setup must come before addTab.
        tabHost.setup();

        View tabOne = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tabOne);
        tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab1.img_line.setColorFilter(main_color);


        View tabTwo = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tabTwo);
        tvTab2.tabwidget_title.setText(getString(R.string.curtain_tab_timer));
        tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);

        View tabThree = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tabThree);
        tvTab3.tabwidget_title.setText((getString(R.string.tab_settings)));
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);

        // Resets all three tabs to gray, then styles tab one by hand. The listener is attached
        // only after the first tab is already current, so it does not style the initial tab.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(main_color);
        tvTab1.img_line.setColorFilter(main_color);

        tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_control)).setIndicator(tabOne).setContent(intentCtrl));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.curtain_tab_timer)).setIndicator(tabTwo).setContent(intentTimer));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabThree).setContent(intentSet));
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);
        setCurrentTabImg(0);
    }

    /**
     * Order matters: the device is refreshed, all tabs are grayed and the title buttons are
     * cleared before the chosen tab is styled. The back button is shown only on the control tab.
     * Any id other than control or timer hides it, and only the settings id gets styling.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            boolean isBack = true;
            currentPage = tabId;

            refreshData();
            clearTabImgFilter();
            cleranTitleButton();

            if (getString(R.string.curtain_tab_control).equals(tabId)) {
                tvTab1.img_line.setColorFilter(main_color);
                tvTab1.tabwidget_title.setTextColor(main_color);
                initControlTitle();
                setCurrentTabImg(0);
                setTitle(ZhCurtainDevUtils.getShowNameByType(mDev).toString());
            } else if (getString(R.string.curtain_tab_timer).equals(tabId)) {
                tvTab2.img_line.setColorFilter(main_color);
                tvTab2.tabwidget_title.setTextColor(main_color);
                isBack = false;
                setCurrentTabImg(1);
                setTitle(getString(R.string.curtain_page_timer_list));
                // The add button is added after cleranTitleButton ran above, so it appears only
                // while the timer tab is current.
                ZhCurtainTabActivity.this.addTimerTitleBtn();
            } else {
                if (getString(R.string.tab_settings).equals(tabId)) {
                    tvTab3.img_line.setColorFilter(main_color);
                    tvTab3.tabwidget_title.setTextColor(main_color);
                    setCurrentTabImg(2);
                    setTitle(getString(R.string.tab_settings));
                }
                isBack = false;
            }

            setBackButtonVisibility(isBack);
        }
    };

    private void clearTabImgFilter() {
        tvTab1.img_line.setColorFilter(main_gray_color);
        tvTab2.img_line.setColorFilter(main_gray_color);
        tvTab3.img_line.setColorFilter(main_gray_color);

        tvTab1.tabwidget_title.setTextColor(main_gray_color);
        tvTab2.tabwidget_title.setTextColor(main_gray_color);
        tvTab3.tabwidget_title.setTextColor(main_gray_color);
    }

    /**
     * For a slave handle, it builds a virtual DevInfo from the slave's device info. Otherwise it
     * looks the device up directly. The return value mirrors the mDev field.
     */
    private DevInfo refreshData() {
        isRFDev = MyUtils.isSlaveHandle(handle);
        if (isRFDev) {
            obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                mDev = DevInfo.buildRFSlaveVirtualDevInfo(obj.handle, ((Slave) obj).dev_info);
            }
        } else {
            mDev = MyUtils.getDevByHandle(handle, isPhoneUser);
        }
        return mDev;
    }

    /**
     * Position 0, 1 or 2 gives that tab its focus icon and the others their normal icons. Any
     * other value leaves the icons as they are.
     */
    private void setCurrentTabImg(int postion) {
        switch (postion) {
            case 0:
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
                tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
                break;
            case 1:
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
                tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer_focus);
                tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
                break;
            case 2:
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
                tvTab2.img_line.setImageResource(R.drawable.lede_tab_timer);
                tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the title text and indicator image of one inflated tab layout. initHolderView must run
     * before either field is used.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;

        public void initHolderView(View tabView) {
            tabwidget_title = (TextView) tabView.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) tabView.findViewById(R.id.ImageView_tabwidget_line);
        }
    }
}
