/*
 * Shows a three-tab screen (control, history, settings) for the scene whose integer handle arrives
 * in the launching intent's extras. onCreate reads the extras, resolves the object and title, and
 * builds the tabs; each tab runs its own activity from an intent that carries the same extras
 * bundle. The tab-change listener refreshes the data, resets every indicator to its unselected
 * look, then styles the chosen tab and sets the title buttons, backgrounds and top-line color.
 * onStart and onPause wrap history-record work for the same handle.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 情景控制/编辑/设置
 */
public class SceneTab extends BaseTabActivity {
    /**
     * Set only when the looked-up object and its dev_info are both non-null; otherwise it keeps
     * its earlier value, which starts as null.
     */
    private DevInfo dev;
    /**
     * Indicator holders for the three tabs, created in initPage; the styling helpers below
     * dereference them, so they must run after initPage.
     */
    private TabwidgetHolder tvTab1;
    private TabwidgetHolder tvTab2;
    private TabwidgetHolder tvTab3;

    private int fontFocusColor;
    private int fontColor;
    private int panelTabBgColor;

    private Obj obj;
    /**
     * The default of 2 is replaced in onCreate by 2dp converted to pixels, and TabwidgetHolder
     * applies it as padding on all four sides.
     */
    private int imgPadding = 2;
    /**
     * One bundle passed unchanged to the control, history, settings, rename and edit intents.
     */
    private Bundle Extras;
    /**
     * Stays 0 when the intent has no extras, because that is the int field default.
     */
    private int handle;
    private boolean isShowHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colors and padding are set before initPage runs, because the holders apply
        // fontFocusColor and imgPadding as soon as they are created.
        fontFocusColor=Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0F);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        super.setContentView(R.layout.viewpager);
        setTitleVisibility(true);
        initData();
        initPage();
        addTitleBtn();
        // initPage already selected tab 0, so this change to index 1 fires the listener, which
        // styles the history tab and removes the edit button.
        if (isShowHistory) {
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
            // Writes back the value it just read; a missing key reads as 0, so the bundle then
            // holds "handle" = 0 for every child intent.
            Extras.putInt("handle", handle);
        }
    }

    @Override
    protected void CallbackHandler(int type, int param1, int param2) {
        super.CallbackHandler(type, param1, param2);
        // The switch has only a default branch, so all callback handling is left to the base
        // class.
        switch (type) {
            default:
                break;
        }
    }

    /**
     * Runs on create and again on every tab change, so the title and dev are refreshed; the title
     * is set even when no object is found.
     */
    public void initData() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (null != obj && obj.dev_info != null) {
            dev = obj.dev_info;
        }
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

    @Override
    public void onClickImageMore() {
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // Runs only for a device that passes isUpgradeRead and whose serial is not yet recorded;
        // recording the serial makes later taps skip restoreMoreMenu.
        if (devInfo != null && devInfo.isUpgradeRead()
                && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
            DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
            restoreMoreMenu();
        }
    }

    /**
     * 初始化更多菜单
     */
    @Deprecated
    private void initMoreMenu() {
        // Menu clicks are matched by comparing the item text with these same string resources, so
        // the two labels must stay distinct.
        List<MoreMenuData> menuDatas = new ArrayList<>();
        menuDatas.add(new MoreMenuData(R.drawable.more_menu_rename, getString(R.string.rf_group_rename)));
        menuDatas.add(new MoreMenuData(R.drawable.yt_dev_info, getString(R.string.dev_info_title)));
        setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence itemContent) {
                // 重命名
                if (itemContent.equals(getString(R.string.rf_group_rename))) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SceneRenameActivity.class);
                    intent.putExtras(Extras);
                    startActivity(intent);
                } else if (itemContent.equals(getString(R.string.dev_info_title))) {
                    // 设备信息
                    if (null != obj) {
                        // The info page opens only when an object was resolved for the handle.
                        UIHelper.showSlaveInfoPage(SceneTab.this, obj);
                    }
                }
            }
        });
    }

    /**
     * 初始化视图分页
     */
    private void initPage() {
        // 自定义你的intent
        Intent controlIntent = new Intent(this, SceneControlActivity.class);
        controlIntent.putExtras(Extras);

        Intent historyIntent = new Intent(this, SceneHistoryActivity.class);
        historyIntent.putExtras(Extras);

        Intent settingIntent = new Intent(this, SceneSmartSettingsActivity.class);
        settingIntent.putExtras(Extras);

        // The host must be set up before any addTab call.
        tabHost.setup();
        // 创建Tab视图
        View tab1view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(tab1view);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

        View tab2view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(tab2view);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View tab3view = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tab3view);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        // The change listener is attached only after the tabs are added, so the first tab's
        // selected look is applied by hand here.
        clearTabImgFilter();

        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

        // 加入视图列表
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tab1view).setContent(controlIntent));
        // Each tab's id is its label string, and the listener compares tabId against these same
        // strings to pick a branch.
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tab2view).setContent(historyIntent));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tab3view).setContent(settingIntent));
        // 监听事件
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        // 设置默认视图
        tabHost.setCurrentTab(0);
        // Matches the background that the listener applies when the control or history tab is
        // selected.
        setTabItemBackgroudColor(panelTabBgColor);
    }

    /**
     * Resets all three indicators to the unselected look: it removes any gray tint left by the
     * settings branch, restores the plain drawables and sets the normal font color. Each listener
     * branch then styles on top of this.
     */
    private void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();

        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }

    /**
     * 监听
     */
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Tab发生改变，重新获取数据，并更新标题栏数据
            boolean showBack = false;
            // The line color stays fontFocusColor, the color holders give their top lines at
            // creation, unless the settings tab switches it to the light black shade. The back
            // button shows only on the control tab.
            int lineColor = fontFocusColor;
            initData();
            clearTabImgFilter();
            // tabId is the label string used as the tab-spec id, so changing a label's text keeps
            // the branches matched.
            if (getString(R.string.gatelock_control).equals(tabId)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                addTitleBtn();
                setTabItemBackgroudColor(panelTabBgColor);
                showBack = true;
            } else if (getString(R.string.gatelock_record).equals(tabId)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                cleranTitleButton();
                setTabItemBackgroudColor(panelTabBgColor);
            } else if (getString(R.string.tab_settings).equals(tabId)) {
                // On the settings tab, the other two indicators show their focused drawables
                // tinted gray. The settings label takes the main color over a white background.
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab1.img_line.setColorFilter(main_gray_color);
                tvTab1.tabwidget_title.setTextColor(main_gray_color);
                tvTab2.img_line.setColorFilter(main_gray_color);
                tvTab2.tabwidget_title.setTextColor(main_gray_color);
                tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
                tvTab3.tabwidget_title.setTextColor(main_color);
                cleranTitleButton();
                setTabItemBackgroudColor(Color.WHITE);
                lineColor = getResources().getColor(R.color.black_10);
            }
            setTabTopLineColor(lineColor);
            // The more menu is hidden after every tab change, whichever tab is chosen.
            setMoreMenuGone(true);
            setBackButtonVisibility(showBack);
        }
    };

    private void addTitleBtn() {
        // The edit button is added on create and on each return to the control tab, and the
        // history and settings branches clear it. A tap opens the editor only when
        // LnkgCustomUtils.hasExistRules() is true; otherwise it shows the no-rule reminder.
        addTitleButton(R.drawable.air_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LnkgCustomUtils.hasExistRules()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), SceneEditActivity.class);
                    intent.putExtras(Extras);
                    startActivity(intent);
                } else {
                    // 提示无规则情景
                    UIHelper.showRemindNoRuleDialog(SceneTab.this);
                }
            }
        });
    }

    private void setTabItemBackgroudColor(int color) {
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }

    private void setTabTopLineColor(int color) {
        // Each holder and its top line are null-checked before recoloring, so a missing top line
        // is skipped.
        if (null != tvTab1 && null != tvTab1.top_line) {
            tvTab1.top_line.setBackgroundColor(color);
        }
        if (null != tvTab2 && null != tvTab2.top_line) {
            tvTab2.top_line.setBackgroundColor(color);
        }
        if (null != tvTab3 && null != tvTab3.top_line) {
            tvTab3.top_line.setBackgroundColor(color);
        }
    }

    /**
     * Holds the views of one inflated tab indicator; content is the whole indicator view and takes
     * the tab background color.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;
        View content;
        View top_line;

        public void initHolderView(View view) {
            content = view;
            tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
            top_line = view.findViewById(R.id.View_tab_line);
            // The top line starts in fontFocusColor, the same default the listener uses for the
            // control and history tabs.
            top_line.setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

    /**
     * Returns true only for types 0, 3, 4 and 5; for example, type 3 yields true and type 1 falls
     * to default and yields false. info must be non-null.
     */
    public static boolean isValidHisInfo(RfCommHistoryItem info) {
        boolean show = false;
        switch (info.type) {
            // 如果是不同接口隐藏的需要改这里
            case 0:
            case 3:
            case 4:
            case 5:
                show = true;
                break;
            default:
                break;
        }
        return show;
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts, the history helper for this handle is checked and set up,
        // with a listener built with true.
        HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle,
                new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each time the screen leaves the foreground, the remaining count is cleared first, then
        // all histories for this handle are saved.
        HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
        HistoryRecordAgent.getInstance().saveAllHistories(handle);
    }
}
