/*
 * Runs the control panel for a body sensor device: it shows the detected count, a guard on/off
 * switch, the battery level and a horizontal history strip grouped by day. initDatas looks up the
 * device by mHandle and picks the history UI and parser from whichever history interface the
 * device implements. initField builds a CommCmdHandler: its doAction sends the guard command, and
 * its doRefresh re-runs initDatas before calling refreshPageUi(false). Toggling the switch plays a
 * sound and goes through that handler. Kit events registered on resume and dropped on pause
 * trigger a page refresh, a one-second background flash or a history reload.
 */
package com.galmevo.mcbbodysensor.ui;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.api.IHisRecdUI;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.mcbbodysensor.R;
import com.galmevo.mcbbodysensor.dev.BodySensorSlave;
import com.galmevo.mcbbodysensor.dev.impl.BdsrCtrlInterface;
import com.galmevo.mcbbodysensor.ui.holder.InductionHisHolderData;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class InductionControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {

    // UI
    private LinearLayout lin_mid;
    private TextView txt_title;
    private TextView txt_unit;
    private TextView txt_count;
    private TextView tv_battery;
    private AnimSwitchView induction_switch;
    private SlashBatteryView img_battery;
    private RecyclerView horList;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Day pattern read from a theme string in initField, used to group history records by day; it
     * stays null until initField runs.
     */
    private String mDateFormat = null;

    // DATA
    private BodySensorSlave mSensorSlave;
    /**
     * Holds the same object as mSensorSlave, assigned together in initDatas, and is used only to
     * send the guard command.
     */
    private BdsrCtrlInterface mCtrlImpl;
    private CommCmdHandler cmdHandler;

    // 声音帮助类
    private CommSoundHelper mSoundHelper;

    //中间背景短暂切换, 1秒后恢复并刷新
    private void changeMidbgOnce(){
        //检查页面存活性
        if(!isPageActive() ) return;

        // Swaps in the alternate background, then restores it after 1000 ms and forces a refresh;
        // two events within a second each post their own restore.
        lin_mid.setBackgroundResource(R.drawable.bdsr_mid_bg2);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lin_mid.setBackgroundResource(R.drawable.bdsr_mid_bg);
                cmdHandler.doRefreshNow();
            }
        }, 1000);

    }
    /**
     * 初始化历史记录
     */
    private void initHistoryList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation makes the history scroll sideways under the panel.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAdapter = SimpleAdapterHelper.recyclerAdapter();

        horList.setLayoutManager(layoutManager);
        horList.setAdapter(mAdapter);

    }

    /**
     * 刷新历史记录UI
     */
    private void refreshHistory() {
        List<InductionHisHolderData> hisHolderDates = new ArrayList<>();
        // Walks the records in list order, adding a date header whenever the formatted day changes
        // and a time entry for every valid record; e.g. two records on one day then one on the
        // next give date, time, time, date, time.
        List<ClibMcbHisRecdItem> hisRecdItemList = mHisRecdUI.getAllHisItems();
        // 上一条记录的年月日
        String firstDate = "";
        if (null != hisRecdItemList && !hisRecdItemList.isEmpty()) {
            for (ClibMcbHisRecdItem hisRecdItem : hisRecdItemList) {
                // The parser may replace the item or return null, so validity is checked on its
                // result.
                hisRecdItem = mHisRecdParser.checkHisItem(hisRecdItem);

                //过滤无效数据
                if (hisRecdItem == null || !hisRecdItem.mValid) continue;

                //格式化年月日
                String formatTime = SysUtils.Time.getFormatTime(mDateFormat, hisRecdItem.mTimeStamp);

                if(firstDate.equals(formatTime)) { // 同一天, 只加时间
                    InductionHisHolderData dayData = new InductionHisHolderData();
                    dayData.mIsDate = false;
                    dayData.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdItem.mTimeStamp);
                    hisHolderDates.add(dayData);
                }else {// 新的一天, 先加日期再加时间
                    InductionHisHolderData yearMonthHolderData = new InductionHisHolderData();
                    yearMonthHolderData.mIsDate = true;
                    yearMonthHolderData.mTime = formatTime;
                    hisHolderDates.add(yearMonthHolderData);

                    InductionHisHolderData dayData = new InductionHisHolderData();
                    dayData.mIsDate = false;
                    dayData.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecdItem.mTimeStamp);
                    hisHolderDates.add(dayData);
                    firstDate =formatTime;
                }
            }
        }

        // An empty list clears the strip when there are no valid records.
        mAdapter.updateAndNotifyData(hisHolderDates);
    }

    /**
     * 发送开关指令
     *
     * @param ctrl
     */
    private void sendSwitchCmd(boolean ctrl) {
        Log.Fragment.d("send switch cmd  ctrl=" + ctrl);
        //发送消息
        mCtrlImpl.setGuard(ctrl);
    }

    /**
     * 设置电量
     *
     * @param battery
     */
    private void setBattery(int battery) {
        // The battery icon is shown only when setMacbeeV2Power accepts the value; otherwise it is
        // hidden but keeps its space.
        if (this.img_battery.setMacbeeV2Power(battery)) {
            this.img_battery.setVisibility(View.VISIBLE);
        } else {
            this.img_battery.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置计数
     *
     * @param count
     */
    private void setCount(int count) {
        // Caps the display at three digits: 1200 shows "999", 999 shows "999", 42 shows "42".
        if (count >= 1000) {
            this.txt_count.setText("999");
        } else {
            this.txt_count.setText(String.valueOf(count));
        }
    }

    /**
     * 设置视图大小
     *
     * @param w_h
     * @param h
     * @param views
     */
    private void setLayoutParams(int w_h, int h,View... views) {
        for (View view : views) {
            // Each view must already have layout params; width and height are overwritten in
            // place, then reapplied.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = h;
            params.width = w_h;
            view.setLayoutParams(params);
        }
    }

    /**
     * 根据屏幕尺寸设置界面大小
     */
    private void setViewsByScreen() {
        // 换算规则
        // 按屏幕宽度的 60% 设置中间背景, 宽等于高
        int halfScreenWidth = SysUtils.Screen.getScreenWidth();
        // With a 1080 px screen width the middle panel is 648 px square, the count font 216 px
        // (154 px in English), the title 54 px and the unit 49 px, each converted to dp before
        // use.
        int mid_w_h = (int) (halfScreenWidth * 0.60f);
        setLayoutParams(mid_w_h, mid_w_h,lin_mid);

        //文字的大小
        // 屏幕宽度的 1/5 为数字的字号
        int countNum = halfScreenWidth / 5;

        //如果是英文文字大小调整
        boolean b = ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_EN);
        if (b) {
            countNum = halfScreenWidth / 7;
        }
        txt_count.setTextSize(SysUtils.Dimen.px2dp(getContext(), countNum));

        int txtTitleNum = halfScreenWidth / 20;
        txt_title.setTextSize(SysUtils.Dimen.px2dp(getContext(), txtTitleNum));

        //单位文字大小
        int txtUnitNum = halfScreenWidth / 22;
        txt_unit.setTextSize(SysUtils.Dimen.px2dp(getContext(), txtUnitNum));
    }

    @Override
    protected boolean initDatas() {

        // The cast assumes the handle maps to a BodySensorSlave.
        BodySensorSlave dev = (BodySensorSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null) {
            this.mSensorSlave = dev;
            this.mCtrlImpl = dev;
        }
        //初始化历史记录器
        if(mSensorSlave instanceof HistoryRecordDev){//通用型
            HistoryRecordDev dev1 = (HistoryRecordDev)mSensorSlave;
            mHisRecdUI = dev1.getHisRecdUiInterface();
            mHisRecdParser = dev1.getHisRecdItemParser();
        }else if(mSensorSlave instanceof TmGHistoryRecordDev){
            TmGHistoryRecordDev dev1 = (TmGHistoryRecordDev)mSensorSlave;
            mHisRecdUI = (IHisRecdUI) dev1.getHisRecdUiInterface();
            mHisRecdParser = (IHisRecdParser) dev1.getHisRecdItemParser();
        }



        // A later null lookup leaves the earlier device in place, so this still returns true after
        // a first success.
        return mSensorSlave != null;

    }

    @Override
    protected void initField() {
        mDateFormat = ThemeManager.getString(R.string.bdsr_his_year_month);
        // 获取声音帮助对象
        mSoundHelper = CommSoundHelper.getInstance();
        cmdHandler = new CommCmdHandler() {
            @Override
            public void doAction(int actionId, boolean isSame, Object actData) {
                // actData is the switch state passed to onHappened, and actionId is ignored.
                sendSwitchCmd((Boolean) actData);
            }

            @Override
            public void doRefresh() {
                // Re-fetches the device so the page reflects a replaced or reloaded instance.
                if (initDatas()) {
                    refreshPageUi(false);
                }
            }
        };
    }

    @Override
    protected void initView() {

        lin_mid = (LinearLayout) findViewById(R.id.lin_mid);  //中间背景

        txt_title = (TextView) findViewById(R.id.txt_center_title); //未防护/防护中
        txt_unit = (TextView) findViewById(R.id.txt_count_unit); //次
        txt_count = (TextView) findViewById(R.id.txt_count);  // 0
        tv_battery = (TextView) findViewById(R.id.tv_battery);  //电量
        img_battery = (SlashBatteryView) findViewById(R.id.img_battery); // 电池
        induction_switch = (AnimSwitchView) findViewById(R.id.induction_switch); // 开关
        horList = (RecyclerView) findViewById(R.id.horList);  //底部横向历史记录

        // Left icon marks the unprotected state, right icon the protected one.
        induction_switch.setmLeftIc(ThemeManager.getDrawable(R.drawable.bdsr_ds_unprotected));  // 未防护
        induction_switch.setmRightIc(ThemeManager.getDrawable(R.drawable.bdsr_ds_protected));   // 防护中
        induction_switch.setmCenterDesc(getStringSafely(R.string.bdsr_ds_switch_proteced), getStringSafely(R.string.bdsr_ds_switch_unproteced));

        induction_switch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView switchView, boolean isON) {
                //播放声音
                mSoundHelper.playSound(1);
                //发送指令
                cmdHandler.onHappened(0, isON);
            }
        });

        //初始化历史记录
        initHistoryList();
        //根据屏幕尺寸设置视图大小
        setViewsByScreen();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistering on pause stops event callbacks from touching the page while it is in the
        // background.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Needs a non-null mSensorSlave, i.e. a successful initDatas. Message 4 is taken from both
        // the master and this device; the ranges 400–499 and 1000–1099 come from this device only.
        ShareData.sKitEventDispatcher.registerEvent(this, mSensorSlave.getMasterHandle(), 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
    }

    @Override
    public void onKitEventReceived(int msgId, int handle, int errNo) {
        // Message 4 refreshes the page, 1001 and 1002 flash the background, and 402 reloads
        // history; other ids in the registered ranges are ignored.
        switch (msgId) {
            case 4:
                cmdHandler.doCmdRefresh();
                break;
            case 1001:
            case 1002:
                changeMidbgOnce();
                break;
            case 402:
                //刷新历史记录
                refreshHistory();
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        //设置人数
        setCount(mSensorSlave.getDetectedCount());
        //开关状态
        induction_switch.immeSwitch(mSensorSlave.getGuardState());
        //电池
        setBattery(mSensorSlave.getBatteryValue());
        //刷新历史记录
        refreshHistory();
        //异常离线
        checkDevOffline(mSensorSlave);

    }

    @Override
    protected void setContent() {
        setContentView(R.layout.bdsr_ctrl_fragment);
    }
}
