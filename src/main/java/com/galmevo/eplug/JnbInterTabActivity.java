/*
 * Shows one device, picked by the "handle" extra, as a bottom-tab screen whose tabs are child
 * activities in the inherited tabHost: a control page, an electricity page when the device
 * supports it, and a smart-settings page. onCreate copies handle and rfSlave from the launching
 * intent into the shared Extras bundle. initPages then builds titles, icons and intents in
 * parallel lists, hands Extras to every tab intent and registers the tab-change listener. rfSlave
 * decides, in isSupportElec and initData, whether the handle is looked up as an RF slave or as a
 * DevInfo. The listener refreshes the title through initData and restyles the indicator views in
 * tabHolders, with the first tab using the colored style from showFirstTabStyle.
 */
package com.galmevo.eplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class JnbInterTabActivity extends BaseTabActivity {
    /**
     * One holder per tab, in the same index order as tabTitles, tabIcons and tabIntents; the
     * listener styles tab i through tabHolders.get(i).
     */
    private ArrayList<TabwidgetHolder> tabHolders = new ArrayList<TabwidgetHolder>();
    private ArrayList<Intent> tabIntents = new ArrayList<Intent>();
    private ArrayList<View> tabIndicators = new ArrayList<View>();
    private DevInfo devInfo = null;
    private boolean isPhoneUser = false;
    private int handle;
    /**
     * Bundle copied into every tab intent; onCreate fills it before initPages, so each child page
     * sees handle, rfSlave and ShowTitle=false.
     */
    private Bundle Extras;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Index of the selected tab, updated by setTabPage and by the listener's title lookup;
     * initPages also reads it to color the initially selected indicator.
     */
    private int pageIndex = 0;
    private int[] tabIcons; // 底部标题对应的图标
    private int[] tabIconsFocused;
    private Obj obj;
    /**
     * Read from the launching intent; when true, the handle names an RF slave, otherwise a
     * DevInfo.
     */
    private boolean rfSlave;
    /**
     * Filled as a side effect of isSupportElec and initData when rfSlave is true; initPages reads
     * it to pick the electricity page.
     */
    private Slave slave;

    /**
     * Removes every icon's color filter so the listener can reapply filters only to the tabs that
     * need them.
     */
    private void clearIconColor() {
        for (TabwidgetHolder holder : tabHolders) {
            holder.img_line.clearColorFilter();
        }
    }

    /**
     * tabIcons, tabTitles and tabIntents must have the same length and order, because index i of
     * each builds tab i. All lists decide on the electricity tab from one isSupportElec() call,
     * so they always agree.
     */
    private void initPages() {

        // Focused and unfocused arrays hold the same drawables, so a selected tab shows only
        // through its color filter and title color, not a different image.
        tabIcons = new int[] { R.drawable.img_ap_tab_panel,
            R.drawable.img_ap_tab_power, R.drawable.img_ap_tab_setting };
        tabIconsFocused = new int[] { R.drawable.img_ap_tab_panel,
            R.drawable.img_ap_tab_power, R.drawable.img_ap_tab_setting };

        // Called once so the icon, title and intent lists all see the same answer; with 3 tabs the
        // settings tab is index 2, without electricity it is index 1.
        boolean supportElec = isSupportElec();
        if (!supportElec) {
            tabIcons = new int[] { R.drawable.img_tab_ap_panel,
                R.drawable.img_ap_tab_setting };
            tabIconsFocused = new int[] { R.drawable.img_tab_ap_panel,
                R.drawable.img_ap_tab_setting };
        }

        tabTitles.add(getString(R.string.jnb_inter_tab_ctrl));
        if (supportElec) {
            tabTitles.add(getString(R.string.jnb_inter_tab_electric));
        }

        tabTitles.add(getString(R.string.tab_settings));

        // The control page is always tab 0, whichever kind of device the handle names.
        Intent wuneng86CtrlIntent = new Intent(this,
                EPlugCtrlNewActivity.class);
        wuneng86CtrlIntent.putExtras(Extras);
        tabIntents.add(wuneng86CtrlIntent);

        if (supportElec) {
            Intent airplugElectInfoIntent = null;

            // When rfSlave is true, the isSupportElec() call above sets slave as a side effect.
            // Otherwise it is still null here and the generic month page is used.
            if (slave != null && slave.rfdev != null
                    && slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo) {
                airplugElectInfoIntent = new Intent(this,
                        Wuneng86ElecMonthActivity.class);
            } else {
                airplugElectInfoIntent = new Intent(this,
                        AirPlugElecticMonthsInfoActivity.class);
            }
            airplugElectInfoIntent.putExtras(Extras);
            tabIntents.add(airplugElectInfoIntent);
        }

        Intent smartSettingIntent;

        // Settings page differs only by rfSlave, not by electricity support.
        if (rfSlave) {
            smartSettingIntent = new Intent(this,
                    RfWunengSmartSettingsActivity.class);
        } else {
            smartSettingIntent = new Intent(this,
                    EPlugSmartSettingsActivity.class);
        }

        smartSettingIntent.putExtras(Extras);
        tabIntents.add(smartSettingIntent);

        // Prepares the TabHost's tab widget and content area before any tab is added below.
        tabHost.setup();

        // The tab at pageIndex, which is 0 at this point, gets main_color; the others get
        // main_gray_color.
        for (int i = 0; i < tabTitles.size(); i++) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.tabwidget, null);
            tabIndicators.add(view);

            JnbInterTabActivity.TabwidgetHolder holder = new JnbInterTabActivity.TabwidgetHolder();
            holder.initHolderView(view);
            holder.tabwidget_title.setText(tabTitles.get(i));
            holder.img_line.setImageResource(tabIcons[i]);
            if (i == pageIndex) {
                AppStyleManager.setTextColorStyle(this, holder.tabwidget_title);
                holder.img_line.setColorFilter(main_color);
            } else {
                holder.tabwidget_title.setTextColor(main_gray_color);
            }
            tabHolders.add(holder);
        }

        // Each tab's tag is its title; the listener maps a tag back to an index by comparing
        // titles, so titles must differ from one another.
        for (int i = 0; i < tabHolders.size(); i++) {
            tabHost.addTab(tabHost
                    .newTabSpec(tabTitles.get(i))
                    .setIndicator(tabIndicators.get(i))
                    .setContent(tabIntents.get(i)));
        }

        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // showFirstTabStyle runs after the tab is selected and overrides the colors set in the
        // loop above with the first-tab style.
        setTabPage(0);
        showFirstTabStyle();
    }

    /**
     * Builds a more-menu with a single device-info entry; clicking it looks up the Obj for handle
     * and, when one is found, opens its slave info page.
     */
    @Deprecated
    private void initRfTitle(boolean showNext) {
        List<MoreMenuData> menus = new ArrayList<MoreMenuData>();

        menus.add(new MoreMenuData(R.drawable.dev_kate_rf,
                getString(R.string.dev_info_title)));

        setMoreMenu(true, menus,
                new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int position,
                            CharSequence text) {
                        if (text.equals(getString(R.string.dev_info_title))) {
                            Obj obj = UserManager.getObjByHandle(handle,
                                    isPhoneUser);
                            if (obj != null) {
                                UIHelper.showSlaveInfoPage(
                                        JnbInterTabActivity.this, obj);
                            }
                        } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                            if (devInfo != null && devInfo.is_online) {
                                showRebootDialog(devInfo);
                            } else {
                                AlertToast
                                        .showAlert(
                                                JnbInterTabActivity.this,
                                                getString(R.string.sys_dev_offline));
                            }
                        }
                    }
                });
    }

    /**
     * For RF slaves this delegates to initRfTitle; otherwise the menu offers system settings,
     * reboot, an upgrade entry when one is ready, and about.
     */
    @Deprecated
    private void initTitle(boolean showNext) {
        if (rfSlave) {
            initRfTitle(showNext);
        } else {
            List<MoreMenuData> menus = new ArrayList<MoreMenuData>();

            menus.add(new MoreMenuData(R.drawable.air_plug_menu_settin,
                    getString(R.string.system_settings)));
            menus.add(new MoreMenuData(R.drawable.more_menu_reboot,
                    getString(R.string.sys_dev_reroot)));

            DevInfo airplugDevInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // The upgrade entry appears only when the device reports a ready upgrade; the badge
            // drawable is set until onClickImageMore records the serial as checked.
            if (airplugDevInfo != null && airplugDevInfo.isUpgradeRead()) {
                menus.add(new MoreMenuData(R.drawable.more_menu_upgrade,
                        getString(R.string.more_menu_upgrade)));
                if (!DevUpgradeRunCheck.getInstance().findCheckedDev(
                        airplugDevInfo.sn)) {
                    setMoreMenuDrawable(R.drawable.title_more_menu_upgrade);
                }
            }

            menus.add(new MoreMenuData(R.drawable.air_plug_menu_about,
                    getString(R.string.sys_settings_about)));

            final UserInfo user = CLib.UserLookup(handle);
            setMoreMenu(showNext, menus,
                    new CustomDialogInterface.OnClickListener() {
                        @Override
                        public void onClick(CustomDialogInterface dialog, int position,
                                CharSequence text) {
                            DevInfo dev = initData(); // 重启前先获取最新的信息，以防止离线数据

                            if (text.equals(getString(R.string.system_settings))) {
                                UIHelper.showSystemSettingPage(
                                        JnbInterTabActivity.this, handle,
                                        3);
                            } else if (text.equals(getString(R.string.sys_dev_reroot))) {
                                // Reboot is offered only for an online device; otherwise a toast
                                // reports it as offline.
                                if (dev != null && dev.is_online) {
                                    showRebootDialog(dev);
                                } else {
                                    AlertToast
                                            .showAlert(
                                                    JnbInterTabActivity.this,
                                                    getString(R.string.sys_dev_offline));
                                }
                            } else if (text.equals(getString(R.string.sys_settings_about))) {
                                UIHelper.showEPlugDevAboutPage(
                                        JnbInterTabActivity.this, handle);
                            } else if (text.equals(getString(R.string.phone_main_title))) {
                                BaseActivity.showBindTip = true;
                                finish();
                            } else if (text.equals(getString(R.string.v3_list_back_title))) {
                                BaseActivity.showBindTip = true;
                                finish();
                            } else if (text.equals(getString(R.string.phone_more_exit))) {
                                // Logs the user out and removes it before closing the screen.
                                CLib.ClUserLogout(user.UserHandle);
                                CLib.removeUserByUserHandle(user.UserHandle);
                                finish();
                            } else if (text
                                    .equals(getString(R.string.more_menu_upgrade))) {
                                if (dev != null && dev.isUpgradeRead()) {
                                    // Starts the upgrade download and closes the screen, only when
                                    // an upgrade is still ready on the freshly fetched device.
                                    dev.upInfo.download();
                                    finish();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Decides whether the electricity tab is built: for an RF slave, only when its private data is
     * an RFWuneng86BoxInfo; for a plain device, only when eplug.elec_info reports support. Any
     * null link in either chain gives false.
     */
    private boolean isSupportElec() {
        boolean ret = false;
        if (rfSlave) {
            slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (slave != null && slave.rfdev != null
                    && slave.rfdev.dev_priv_data != null)
                ret = slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo;
        } else {
            // Local lookup; the devInfo field is not changed here.
            DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (devInfo != null && devInfo.eplug != null
                    && devInfo.eplug.elec_info != null
                    && devInfo.eplug.elec_info.is_support_elec_info) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Keeps pageIndex in step with the TabHost's current tab.
     */
    private void setTabPage(int index) {
        tabHost.setCurrentTab(index);
        pageIndex = index;
    }

    /**
     * Receives the tab tag, which is the title; if no title matches, pageIndex keeps its previous
     * value. The back button shows only on tab 0. The last tab skips cleranTitleButton. Each
     * unselected tab except the last gets a gray icon filter; the last one keeps no filter because
     * clearIconColor removed it.
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String arg0) {

            clearIconColor();
            for (int i = 0; i < tabTitles.size(); i++) {
                if (arg0.equals(tabTitles.get(i))) {
                    pageIndex = i;
                    break;
                }
            }

            // Re-reads the device so the title follows renames on every tab switch.
            JnbInterTabActivity.this.initData();

            if (pageIndex == tabTitles.size() - 1) {
                setBackButtonVisibility(false);
            } else {
                if (pageIndex == 0) {
                    setBackButtonVisibility(true);
                    if (tabHolders != null && tabHolders.size() > 0) {
                        JnbInterTabActivity.TabwidgetHolder holder = tabHolders.get(0);
                        holder.view_tab.setBackgroundColor(getResources().getColor(R.color.eplug_tab_color));
                        holder.v_line.setBackgroundColor(getResources().getColor(R.color.white_50));
                    }
                } else {
                    setBackButtonVisibility(false);
                }

                cleranTitleButton();

            }

            // E.g. with 3 tabs and the settings tab selected: index 2 gets main_color, indexes 0
            // and 1 get gray icons and titles.
            for (int i = 0; i < tabHolders.size(); i++) {
                JnbInterTabActivity.TabwidgetHolder holder = tabHolders.get(i);

                if (i == pageIndex) {
                    holder.img_line.setImageResource(tabIconsFocused[i]);
                    holder.img_line.setColorFilter(main_color);
                    AppStyleManager.setTextColorStyle(JnbInterTabActivity.this,
                            holder.tabwidget_title);
                } else {
                    holder.img_line.setImageResource(tabIcons[i]);
                    if (i != tabTitles.size() - 1) {
                        holder.img_line.setColorFilter(main_gray_color);
                    }
                    holder.tabwidget_title.setTextColor(main_gray_color);
                }
            }

            if (pageIndex == 0) {
                showFirstTabStyle();
            } else {
                // Leaving tab 0 restores white backgrounds, gray dividers and full alpha, undoing
                // the half alpha that showFirstTabStyle gives the other icons.
                for (int i = 0; i < tabHolders.size(); i++) {
                    JnbInterTabActivity.TabwidgetHolder holder = tabHolders.get(i);
                    holder.view_tab.setBackgroundColor(0xffffffff);
                    holder.v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
                    holder.img_line.setAlpha(1.0f);
                }
            }
        }
    };

    /**
     * Gives every indicator the eplug_tab_color background and a white_15 divider; tab 0 gets a
     * white icon and title at full alpha, and the rest get white_30 at half alpha.
     */
    private void showFirstTabStyle() {
        for (int i = 0; i < tabHolders.size(); i++) {
            JnbInterTabActivity.TabwidgetHolder holder = tabHolders.get(i);
            holder.view_tab.setBackgroundColor(getResources().getColor(R.color.eplug_tab_color));
            holder.v_line.setBackgroundColor(getResources().getColor(R.color.white_15));
            if (i == 0) {
                holder.img_line.setAlpha(1.0f);
                holder.img_line.setColorFilter(0xffffffff);
                holder.tabwidget_title.setTextColor(0xffffffff);
            } else {
                holder.img_line.setColorFilter(getResources().getColor(R.color.white_30));
                holder.img_line.setAlpha(0.5f);
                holder.tabwidget_title.setTextColor(getResources().getColor(R.color.white_30));
            }
        }
    }

    /**
     * Shows the serial in display form and passes the device's own handle to the reboot dialog.
     */
    private void showRebootDialog(DevInfo dev) {
        String strSnNo = MyUtils.formatSnShow(dev.sn);
        CustomSlidDialog.msgDevRebootDialog(JnbInterTabActivity.this, dev.handle,
                strSnNo).show();
    }

    /**
     * Refreshes the window title from the current device data. For RF slaves it updates the slave
     * field and always returns null; otherwise it returns the DevInfo, or null when the handle is
     * unknown.
     */
    public DevInfo initData() {
        DevInfo dev = null;
        if (rfSlave) {
            slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (slave != null)
                setTitle(WuDev.getWuDevName(slave));
        } else {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (dev != null) {
                setTitle(WuDev.getWuDevName(dev));
            }
        }
        return dev;
    }

    /**
     * On the first tap of the more button after an upgrade is ready, records the serial so
     * initTitle stops setting the upgrade badge, then restores the normal more-menu icon.
     */
    @Override
    public void onClickImageMore() {
        DevInfo currInfo = MyUtils.getDevByHandle(
                handle, isPhoneUser);
        if (currInfo != null && currInfo.isUpgradeRead()
                && !DevUpgradeRunCheck.getInstance().findCheckedDev(currInfo.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(currInfo.sn);
            restoreMoreMenu();
        }
    }

    /**
     * Views of one inflated tabwidget indicator: view_tab is its background, img_line the icon,
     * v_line the divider.
     */
    public class TabwidgetHolder {
        View view_tab;
        TextView tabwidget_title;
        ImageView img_line;
        View v_line;

        public void initHolderView(View view) {
            view_tab = view.findViewById(R.id.rel_tab);
            tabwidget_title = (TextView) view
                    .findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view
                    .findViewById(R.id.ImageView_tabwidget_line);
            v_line = view.findViewById(R.id.View_tab_line);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager);

        Bundle myBundle = getIntent().getExtras();
        // Without extras, handle defaults to 0 and rfSlave to false.
        if (myBundle == null)
            myBundle = new Bundle();
        if (Extras == null)
            Extras = new Bundle();

        // handle and rfSlave must be set before initPages, because isSupportElec and the tab
        // intents read them.
        handle = myBundle.getInt("handle", 0);
        rfSlave = myBundle.getBoolean("rfSlave", false);

        isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();

        Extras.putBoolean("ShowTitle", false);
        Extras.putBoolean("rfSlave", rfSlave);
        Extras.putInt("handle", handle);

        initPages();
    }

    /**
     * Refreshes the title each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initData();
    }
}
