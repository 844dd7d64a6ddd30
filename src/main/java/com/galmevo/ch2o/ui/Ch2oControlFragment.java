/*
 * Shows a CH2O sensor device on a control page: an alarm circle with a looping alarm sound, the
 * last collection time, the concentration checked against a chosen standard, the battery level and
 * a history list grouped by day. initDatas binds the device, its shared status store and its
 * history helpers, and refreshPageUi then redraws each section from that status. While the page is
 * resumed, kit events in the ranges 0–99 and 400–499 reach onKitEventReceived, which reloads and
 * redraws through mCmdHandler. Tapping the circle runs a timed alarm demo, and the refresh button
 * asks the device for a new reading.
 */
package com.galmevo.ch2o.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * function:  CH2O 控制页面.
 */
public class Ch2oControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
    /**
     * Length of the alarm demo in ms; when it ends, the demo and sound flags are cleared.
     */
    protected static final int DF_DEMO_SHOW_TIME = 2000;

    // 报警动画.
    private CircleFlowView mCircleFlowView;
    // 最近采集时间.
    private TextView mTvLastDetect;
    // 浓度超标.
    private TextView mTvExceedTips;
    // 浓度值.
    private TextView mTvDensity;
    // 浓度标准.
    private TextView mTvStandard;
    // 电量显示.
    private SlashBatteryView mIvPowerSlash;
    // 历史记录曲线.
    private CurveScrollView mCurveScroll;
    // 刷新.
    private ImageButton mBtnRefresh;
    /**
     * Decoded in initView and given to the circle view; recycled and set to null in onDestroy.
     */
    private Bitmap mAnimBitmap;

    // 报警声音播放间隔(ms)
    protected final int SOUND_PLAY_SPACE = 2000;
    // 设备.
    private McbCh2oSlave mCh2oDev;
    // CH2O状态 仓库
    private ClibCh2oStat mCh2oStat;

    // 历史记录列表
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    // 历史记录 adapter
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /**
     * Posts the runnable that ends the alarm demo.
     */
    private Handler mAlarmDemoHandler = new Handler();
    // 是否在演示报警.
    private boolean isAlarmDemo = false;
    /**
     * Set in onCompatPause and cleared in onCompatResume; the sound runnable reads it so the loop
     * ends while the page is paused.
     */
    private boolean isPagePause = false;
    /**
     * True while an alarm sound is meant to be playing. startAlarmSound checks it, so at most one
     * loop gets posted. The demo sets it without posting a loop, so during a demo startAlarmSound
     * returns early and only the demo's one-shot sounds play.
     */
    private boolean isStartAlarmSound = false;

    /** 报警声音循环播放 */
    protected final Handler mSoundPlayHandler = new Handler();
    protected Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // stopAlarmSound removes pending posts, and this check also stops a run that is
            // already under way from posting again.
            if (!isStartAlarmSound || isPagePause) {
                return;
            }
            CommSoundHelper.getInstance().playSound(12);
            // Reposting itself makes the sound repeat every SOUND_PLAY_SPACE ms until the flag is
            // cleared or the page pauses.
            mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
        }
    };

    /**
     * doAction handles the refresh command by asking the device for a new reading; doRefresh
     * reloads the bound data and redraws the page.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int action, boolean isLongClick, Object exData) {
            if (mCh2oDev == null) {
                return;
            }

            // The toast reports success or a communication failure based on the boolean that
            // refreshCh2o returns.
            if (mCh2oDev.refreshCh2o()) {
                AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.ch2o_refresh_ok));
            } else {
                AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
            }
        }

        @Override
        public void doRefresh() {
            // initDatas returns false when the bound device is not an McbCh2oSlave or no status is
            // available, and the page is then left unchanged.
            if (!initDatas()) {
                return;
            }
            if (isPageActive()) {
                refreshPageUi();
            }
        }

    };

    /**
     * Builds the day header row for the history list. A negative timestamp gives an "unsynced"
     * placeholder; otherwise the year goes in mAction and setTimeDesc fills the time text.
     */
    private CurveScrollData buildHisRecdTitle(int timestamp) {
        CurveScrollData data = new CurveScrollData();
        if (timestamp < 0){
            data.mAction = ThemeManager.getString(R.string.hsry_item_time);
            data.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", timestamp);
            data.setTimeDesc(timestamp);
        }
        data.mPointColor = Color.WHITE;
        return data;
    }

    /**
     * The standard is chosen by mStd: 0 uses 0.08 with the CN label, 1 uses 0.05 with the EU
     * label, and 2 uses the custom value from the status store. Any other value leaves both text
     * views as they were.
     */
    private void refreshExceedAndStd() {
        float density = mCh2oStat.getDensityMgPerStereF();
        switch (mCh2oStat.mStd) {
            case 0:
                refreshExceedView(density, (float) 0.08, mTvExceedTips);
                mTvStandard.setText(ThemeManager.getString(R.string.ch2o_circle_standard_cn));
                break;
            case 1:
                refreshExceedView(density, (float) 0.05, mTvExceedTips);
                mTvStandard.setText(ThemeManager.getString(R.string.ch2o_circle_standard_eu));
                break;
            case 2:
                float cusDensity = mCh2oStat.getCusStdMgPerStereF();
                refreshExceedView(density, cusDensity, mTvExceedTips);
                String cn = ThemeManager.getString(R.string.ch2o_circle_standard_custom);
                mTvStandard.setText(String.format(Locale.getDefault(), cn, mCh2oStat.getCusStdMgPerStere()));
                break;
            default:
                break;

        }
    }

    /**
     * Three cases: below the standard shows "not exceeded"; exactly equal, compared as floats,
     * shows "exceeded" with no ratio; above the standard shows the excess ratio.
     */
    private void refreshExceedView(float density, float stdDensity, TextView view) {
        if (density < stdDensity) {
            view.setText(ThemeManager.getString(R.string.ch2o_density_not_exceed));
            return;
        }

        if (density == stdDensity) {
            view.setText(ThemeManager.getString(R.string.ch2o_density_exceeded));
            return;
        }

        refreshExceedTips(density, stdDensity, view);
    }

    private void refreshExceedTips(float density, float stdDensity, TextView view) {
        String tips = ThemeManager.getString(R.string.ch2o_density_exceed_times);
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        // This is the excess as a fraction of the standard. For example, a density of 0.12 against
        // a standard of 0.08 gives 0.04 / 0.08 = 0.5, which formats as "0.5" with at most two
        // fraction digits in the default locale.
        String per = nf.format((density - stdDensity) / stdDensity);
        view.setText(String.format(Locale.getDefault(), tips, per));
    }
    private void refreshHistory(){
        // Without a parser it returns before clearing, so the list shown last stays on screen.
        if (mHisRecdParser == null) {
            return;
        }
        mHisRecdList.clear();

        List<ClibMcbHisRecdItem> items = mHisRecdUI.getAllHisItems();
        // "#" never matches a formatted yyyy-MM-dd date, so the first valid item always gets a day
        // header; later items get one only when the calendar day changes.
        String lastDay = "#";
        for (ClibMcbHisRecdItem item : items) {
            ClibMcbHisRecdItem checkHisItem = mHisRecdParser.checkHisItem(item);
            // Items that checkHisItem rejects or marks invalid are skipped and do not affect the
            // day grouping.
            if (checkHisItem != null && checkHisItem.mValid) {
                String thisDay = SysUtils.Time.getFormatTime("yyyy-MM-dd", checkHisItem.mTimeStamp);
                if (!lastDay.equals(thisDay)) {
                    mHisRecdList.add(buildHisRecdTitle(checkHisItem.mTimeStamp));
                    lastDay = thisDay;
                }
                CurveScrollData data = new CurveScrollData();
                data.mAction = mHisRecdParser.parseHisItemDesc(checkHisItem);
                data.mTime = SysUtils.Time.getFormatTime("HH:mm", checkHisItem.mTimeStamp);
                data.mPointColor = mHisRecdParser.getBgColor(checkHisItem);
                mHisRecdList.add(data);
            }
        }

        // The adapter receives the fully rebuilt list, which includes both the header rows and the
        // item rows.
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    // 更新采集时间、浓度和超标信息.
    private void refreshUiCircleDesc() {
        if (mCh2oStat == null) {
            return;
        }

        // The time format depends on the language: Chinese uses "MM-dd HH:mm" and other languages
        // use "HH:mm, MMM dd". The text is cleared when the last record time is not valid.
        if(mCh2oStat.isLastRecordTimeValid()){
            String timeStr;
            String cnFormat = ThemeManager.getString(R.string.ch2o_last_gathering_time);
            if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                timeStr = SysUtils.Time.getFormatTime("MM-dd HH:mm", mCh2oStat.mLastTime);
            } else {
                timeStr = SysUtils.Time.getFormatTime("HH:mm, MMM dd", mCh2oStat.mLastTime);
            }
            mTvLastDetect.setText(String.format(cnFormat, timeStr));
        } else {
            mTvLastDetect.setText("");
        }

        // A density of exactly 0 is shown as still collecting. The exceed tip is made INVISIBLE,
        // which keeps its layout space, though refreshExceedAndStd still updates its text.
        if (mCh2oStat.getDensityMgPerStereF() == 0) {
            mTvExceedTips.setVisibility(View.INVISIBLE);
            mTvDensity.setText(R.string.ch2o_density_gathering);
        } else {
            mTvExceedTips.setVisibility(View.VISIBLE);
            mTvDensity.setText(mCh2oStat.getDensityMgPerStere());
        }

        refreshExceedAndStd();
    }

    /**
     * The demo runs only when there is no real alarm and no demo already running. Setting
     * isStartAlarmSound before refreshUiCircleAlarm makes that refresh show the alarm state
     * without starting the sound loop.
     */
    private void showAlarmDemo() {
        if (mCh2oStat == null || mCh2oStat.isAlarm() || isAlarmDemo) {
            return;
        }
        isAlarmDemo = true;
        isStartAlarmSound = true;
        refreshUiCircleAlarm();

        // 显示 demo 报警.
        AlertToast.showShortAlertCenter(this, ThemeManager.getString(R.string.ch2o_ctrl_demo_desc));

        // 播放声音
        CommSoundHelper.getInstance().playSound(12);
        // After DF_DEMO_SHOW_TIME the demo and sound flags are cleared and the alarm UI is
        // refreshed, which starts the sound loop if a real alarm is active. The refresh happens
        // only while the page is active.
        mAlarmDemoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both flags are cleared before the refresh, so startAlarmSound is not cut short
                // and can start the loop for a real alarm.
                isAlarmDemo = false;
                isStartAlarmSound = false;
                if (isPageActive()) {
                    CommSoundHelper.getInstance().playSound(12);
                    refreshUiCircleAlarm();
                }
            }
        }, DF_DEMO_SHOW_TIME);
    }

    /**
     * Returns at once if the sound is already running, so repeated redraws during an alarm do not
     * reset the interval. The first looped sound comes SOUND_PLAY_SPACE ms after this call.
     */
    private void startAlarmSound() {
        if (isStartAlarmSound) {
            return;
        }

        isStartAlarmSound = true;

        // Removing any pending post first keeps at most one instance of the runnable queued.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    /**
     * Can be called when no loop is running; that only clears the flag.
     */
    private void stopAlarmSound() {
        isStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        // Tapping the circle starts the demo, and the refresh button passes the page's device
        // handle to the command handler.
        if (id == R.id.ch2o_circleflowview) {
            showAlarmDemo();
        } else if (id == R.id.ch2o_btn_refresh) {
            mCmdHandler.onHappened(mHandle, null);
        }
    }

    /**
     * The device's history UI and parser are reassigned on each call and may be null;
     * refreshHistory checks the parser.
     */
    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if(!(baseDev instanceof McbCh2oSlave)){
            return false;
        }
        mCh2oDev = (McbCh2oSlave) baseDev;
        ClibCh2oStat ch2oStat = mCh2oDev.getCh2oStat();
        // A null status from the device keeps the previous one, so a passing null does not blank
        // the page. The method fails only when no status has ever been obtained.
        mCh2oStat = ch2oStat == null ? mCh2oStat : ch2oStat;

        mHisRecdUI = mCh2oDev.getHisRecdUiInterface();
        mHisRecdParser = mCh2oDev.getHisRecdItemParser();

        return mCh2oStat != null;
    }

    @Override
    protected void initField() {

    }

    /**
     * Binds the views and wires both click targets. The adapter is attached once here, so later
     * updateDatas calls reach the curve view.
     */
    @Override
    protected void initView() {
        // 自身成员.
        mCircleFlowView = (CircleFlowView) findViewById(R.id.ch2o_circleflowview);
        mTvLastDetect = (TextView) findViewById(R.id.ch2o_tv_last_collect);
        mTvExceedTips= (TextView) findViewById(R.id.ch2o_tv_exceed_tips);
        mTvDensity= (TextView) findViewById(R.id.ch2o_tv_hcho_density);
        mTvStandard= (TextView) findViewById(R.id.ch2o_tv_hcho_standard);
        mIvPowerSlash = (SlashBatteryView) findViewById(R.id.ch2o_imgv_ws_power_slash);
        mCurveScroll = (CurveScrollView) findViewById(R.id.ch2o_cs_ws_his);
        mBtnRefresh = (ImageButton) findViewById(R.id.ch2o_btn_refresh);

        setOnClickListener(mCircleFlowView, mBtnRefresh);

        mCurveScroll.setCurveScrollAdapter(mHisRecdAdapter);

        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ch2o_alarm_ic);

        mCircleFlowView.initFlowView(mAnimBitmap, 4);
    }

    @Override
    public void onCompatPause() {
        // The paused flag is set before the sound stops, and the kit events are unregistered after
        // super.
        isPagePause = true;
        stopAlarmSound();

        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        isPagePause = false;
        super.onCompatResume();
        // Registers two event ID ranges for this device handle; onKitEventReceived acts only on
        // IDs 1–4 and 402.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the status is already loaded and reports that a collection is due, a device refresh
        // is requested as the page is created.
        if (mCh2oStat != null && mCh2oStat.needToCollectNow()) {
            mCh2oDev.refreshCh2o();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the alarm bitmap and the circle view's resources after super.onDestroy.
        if (mAnimBitmap != null) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        if(mCircleFlowView != null){
            mCircleFlowView.recly();
        }
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errNo) {
        // Events 1–4 only call doCmdRefresh; event 402 also rebuilds the history list directly.
        switch (eventID){
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            case 402:
                mCmdHandler.doCmdRefresh();
                refreshHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        // Redraws in order: alarm, description, battery, history. The first three return early
        // when there is no status.
        refreshUiCircleAlarm();
        refreshUiCircleDesc();
        refreshUiBattery();
        refreshHistory();
    }

    protected void refreshUiBattery() {
        if (mCh2oStat == null) {
            return;
        }
        // The battery view is visible only when setMacbeeV2Power returns true; otherwise it is
        // made INVISIBLE and keeps its space.
        if (mIvPowerSlash.setMacbeeV2Power(mCh2oStat.getBattery())) {
            mIvPowerSlash.setVisibility(View.VISIBLE);
        } else {
            mIvPowerSlash.setVisibility(View.INVISIBLE);
        }
    }

    // 更新报警.
    protected void refreshUiCircleAlarm() {
        if (mCh2oStat == null) {
            return;
        }
        // A demo forces the alarm display, but the flow count is updated only for a real alarm
        // outside a demo. The sound decision below uses either the real alarm or the demo.
        boolean isAlarm = mCh2oStat.isAlarm();
        if (isAlarmDemo) {
            isAlarm = true;
        } else if (isAlarm) {
            mCircleFlowView.setCh2oFlowNum(mCh2oStat.getExceedTimesInt());
        }
        // 更新声音.
        if (mCh2oStat.isAlarm() || isAlarmDemo) {
            startAlarmSound();
        } else {
            stopAlarmSound();
        }

        // The circle is updated only when the wanted state differs from its current status, so
        // redraws with an unchanged state leave it as it is.
        if (isAlarm != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(isAlarm);
            mCircleFlowView.setFlowStatus(isAlarm);
        }
    }

    @Override
    protected void setContent() {
        // Inflates the layout whose view IDs initView looks up.
        setContentView(R.layout.ch2o_control_fragment);
    }

}
