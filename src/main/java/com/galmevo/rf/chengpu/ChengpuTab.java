/*
 * Hosts a panel device's screen as three tabs (control, history and settings), each an embedded
 * activity started with the same extras so that all of them see the device handle. The tab tags
 * are the localized tab titles. The change listener matches on those strings to restyle the
 * indicators, set the title, and decide whether the back button and the edit-rules title button
 * appear. The edit button opens rule editing only when linkage rules exist. History for the handle
 * is prepared on start and saved on pause.
 */
package com.galmevo.rf.chengpu;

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
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

/**
 * 面板设备主页.
 */
public class ChengpuTab extends BaseTabActivity {
    private Obj obj;
    private DevInfo dev;
    private int handle;
    private Bundle Extras;
    private boolean isShowHistory;
    /**
     * The default of 2 is replaced in onCreate by 2 dp converted to pixels, before any tab
     * indicator is built.
     */
    private int imgPadding = 2;
    private int fontColor;
    private int fontFocusColor;
    private int panelTabBgColor;

    /**
     * Wraps one inflated tab indicator: its title, its icon, and the whole view that serves as the
     * indicator and takes the background colour.
     */
    public class TabwidgetHolder {
        TextView tabwidget_title;
        ImageView img_line;
        View content;

        public void initHolderView(View v) {
            content = v;
            tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
            img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
            View view = v.findViewById(R.id.View_tab_line);
            // The line under each tab uses the focus colour, so a holder must be built after
            // onCreate has set fontFocusColor.
            view.setBackgroundColor(fontFocusColor);
            img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        }
    }

    @Override
    protected void CallbackHandler(int arg0, int arg1, int arg2) {
        super.CallbackHandler(arg0, arg1, arg2);

        // Event 4 re-adds the edit button to the title bar.
        switch (arg0) {
            case 4:
                initMoreMenu();
                break;
        }
    }

    private TabwidgetHolder tvTab1;// 面板
    private TabwidgetHolder tvTab2;// 历史
    private TabwidgetHolder tvTab3;// 设置
    private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String arg0) {
            // Only the control tab shows the back button, and the other two hide it.
            boolean bNeedBack = false;
            // initData resets the title to the device name, and the settings branch then overrides
            // it.
            initData();
            // Every indicator is reset to its unfocused icon and colour first, so only the
            // selected tab ends up highlighted.
            clearTabImgFilter();
            // Tags are compared with the same strings passed to newTabSpec, so the two must stay
            // identical.
            if (getString(R.string.gatelock_control).equals(arg0)) {
                tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
                tvTab1.tabwidget_title.setTextColor(fontFocusColor);
                bNeedBack = true;
                // The control tab puts the edit button back, while the other tabs clear the title
                // buttons.
                initMoreMenu();
            } else if (getString(R.string.gatelock_record).equals(arg0)) {
                tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
                tvTab2.tabwidget_title.setTextColor(fontFocusColor);
                cleranTitleButton();
            } else if (getString(R.string.tab_settings).equals(arg0)) {
                setTitle(getString(R.string.tab_settings));
                tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
                tvTab3.tabwidget_title.setTextColor(fontFocusColor);
                cleranTitleButton();
            }
            setBackButtonVisibility(bNeedBack);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Colours and padding are set before super.onCreate and before initPage builds the
        // indicators that use them.
        fontFocusColor = Color.WHITE;
        fontColor = getResources().getColor(R.color.trans_font_light);
        imgPadding = ScreenUtil.dp2px(this, 2.0f);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.viewpager);

        setTitleVisibility(true);
        initData();
        initPage();
        initMoreMenu();

        if (isShowHistory) {
            // Index 1 is the history tab because initPage adds the tabs in control, history,
            // settings order. This runs after initPage has selected tab 0.
            tabHost.setCurrentTab(1);
        }
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            isShowHistory = Extras.getBoolean("is_show_history", false);
            // Writes the handle back so that the bundle handed to every tab holds the key, even
            // when the caller omitted it (getInt then gives 0).
            Extras.putInt("handle", handle);
        }
    }

    private void clearTabImgFilter() {
        tvTab1.img_line.clearColorFilter();
        tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
        tvTab1.tabwidget_title.setTextColor(fontColor);
        tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
    }

    private void initMoreMenu() {
        addTitleBtn();
    }

    public void initData() {
        // dev keeps its previous value when the lookup fails.
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
        }
        setTitle(WuDev.getWuDevName(handle, isPhoneUser));
    }

    private void initPage() {
        // All three intents share the same Extras bundle.
        Intent intent1 = new Intent(this, ChengpuControlActivity.class);
        intent1.putExtras(Extras);
        Intent intent2 = new Intent(this, ChengpuHistoryActivity.class);
        intent2.putExtras(Extras);
        Intent intent3 = new Intent(this, SceneSmartSettingsActivity.class);
        intent3.putExtras(Extras);
        tabHost.setup();
        View v;
        v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab1 = new TabwidgetHolder();
        tvTab1.initHolderView(v);
        tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
        v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab2 = new TabwidgetHolder();
        tvTab2.initHolderView(v);
        tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
        tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        v = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(v);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.lede_tab_setting);
        // This leaves tabs two and three unfocused. Tab one is then styled as focused because it
        // is the first selection.
        clearTabImgFilter();
        tvTab1.tabwidget_title.setTextColor(fontFocusColor);
        tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control))
                .setIndicator(tvTab1.content)
                .setContent(intent1));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
                .setIndicator(tvTab2.content)
                .setContent(intent2));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(tvTab3.content)
                .setContent(intent3));

        // The listener is set only after all tabs are added.
        tabHost.setOnTabChangedListener(MyTabChangedListener);
        tabHost.setCurrentTab(0);

        // All three indicators get the panel tab background colour.
        setTabItemBackgroudColor(panelTabBgColor);
    }

    private void addTitleBtn() {
        addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // When no rules exist, a reminder dialog is shown instead of the editor.
                if (LnkgCustomUtils.hasExistRules()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ChengpuEditRulesActivity.class);
                    intent.putExtras(Extras);
                    startActivity(intent);
                } else {
                    UIHelper.showRemindNoRuleDialog(ChengpuTab.this);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Prepares the history helper for this handle each time the screen starts.
        HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.
                OnDefaultSupportV1Listener(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause, the remaining count for this handle is cleared and all of its history is
        // saved.
        HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
        HistoryRecordAgent.getInstance().saveAllHistories(handle);
    }

    /**
     * 点击标题栏【更多】时，将待升级的设备记为已检查
     */
    @Override
    public void onClickImageMore() {
        // Looks the device up again instead of using the field. Its serial number is recorded as
        // checked only when isUpgradeRead is true and it is not already recorded, so no duplicate
        // is added.
        DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn))
            DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
    }

    private void setTabItemBackgroudColor(int _color) {
        tvTab1.content.setBackgroundColor(_color);
        tvTab2.content.setBackgroundColor(_color);
        tvTab3.content.setBackgroundColor(_color);
    }

    public static boolean isValidHisInfo(RfCommHistoryItem _ObjHis) {
        boolean bResult = false;

        // Types 0, 3, 4 and 5 count as valid, and any other type, such as 1, returns false.
        switch (_ObjHis.type) {
            case 0:
            case 3:
            case 4:
            case 5:
                bResult = true;
                break;
        }

        return bResult;
    }
}
